/*
 * Registers itself with the object factory service under "TrackingAlgorithm" and "default" and
 * builds a ParticleFilter on each createObject call. configure reads the "algorithm" element into
 * settings, boundaries, speed-model transition tables, movement profiles linked to those tables by
 * name, and tracking profiles keyed by name. createObject hands all of these to every new filter,
 * along with a random source and print stream pool that persist across calls. With the no-arg
 * constructor, service must run before initialize, because initialize registers through
 * factoryService.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.util.text.PrintStreamPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * ModelFactory for creating ParticleFilter instances.
 */
public class TrackingAlgorithmFactory implements ObjectFactory, Initializable,
        Configurable, Serviceable {

    protected ObjectFactoryService factoryService;

    private SimulationEnvironment randomSource = null;
    /**
     * -1 together with a null randomSource forces the first createObject to build a random source.
     */
    private int lastSeed = -1;

    /**
     * Starts at 10 and is raised by configure to the largest legend arrow count among tracking
     * profiles.
     */
    private int historyLength = 10;

    private MovementProfile[] movementProfiles;
    private TransitionTable[] speedModels;

    private ModelParameters boundaries = new ModelParameters();

    private Map trackingProfiles = new HashMap();

    private PrintStreamPool printStreams = null;

    private AlgorithmSettings algorithmSettings = new AlgorithmSettings();

    /**
     * Default constructor.
     */
    public TrackingAlgorithmFactory() {
        super();
    }

    /**
     * Registers right away with the given service, so no service lookup is needed on this path.
     */
    public TrackingAlgorithmFactory(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;
        initialize();
    }

    /* @see org.apache.avalon.framework.service.Serviceable#service */
    public void service(ServiceManager servicemanager) throws ServiceException {
        factoryService = (ObjectFactoryService) servicemanager
                .lookup(ObjectFactoryService.ROLE);
    }

    /* @see org.apache.avalon.framework.activity.Initializable#initialize */
    public void initialize() {
        factoryService.register("TrackingAlgorithm", "default", this);
    }

    /* @see com.sellenia.factory.ObjectFactory#createObject */
    public Object createObject(String objectName) {
        // Recreate the random source when none exists or the configured seed has changed
        if (randomSource == null || lastSeed != algorithmSettings.seed) {
            // Seed 0 gives an unseeded Random; any other seed gives a repeatable sequence. Every
            // filter created until the seed changes shares this one source.
            Random random = (algorithmSettings.seed == 0) ? new Random()
                    : new Random(algorithmSettings.seed);
            randomSource = new SimulationEnvironment(random);
            lastSeed = algorithmSettings.seed;
        }

        ParticleFilter particleFilter = new ParticleFilter(
                factoryService, randomSource, algorithmSettings);
        // Applies when configure never ran; a default table from a fresh SpeedModel is stored in
        // the field so later calls reuse it.
        if (speedModels == null || speedModels.length == 0) {
            ParticleFilter.log.warn("No SpeedModels configured! Using defaults");
            SpeedModel speedModel = new SpeedModel();
            speedModels = new TransitionTable[] { speedModel
                    .buildTransitionTable() };
        }
        // The pool is built lazily once a path is set; a failure is swallowed and leaves
        // printStreams null, so the next createObject tries again.
        if (printStreams == null && algorithmSettings.printStreamPath.length() > 0) {
            try {
                printStreams = new PrintStreamPool(algorithmSettings.printStreamPath);
            } catch (Exception e) {
            }
        }

        particleFilter.setPrintStreams(printStreams);
        particleFilter.setTrackingProfiles(trackingProfiles);
        particleFilter.setHistoryLength(historyLength);
        particleFilter.setBoundaries(boundaries);
        particleFilter.setMovementProfiles(movementProfiles);
        particleFilter.setSpeedModels(speedModels);

        return particleFilter;
    }

    /* @see org.apache.avalon.framework.configuration.Configurable#configure */
    public void configure(Configuration config) throws ConfigurationException {
        // Fresh settings keep values from an earlier configure from carrying over, and clearing
        // printStreams makes the next createObject rebuild the pool from the new path.
        algorithmSettings = new AlgorithmSettings();
        Configuration algorithmConfig = config.getChild("algorithm");
        algorithmSettings.configure(algorithmConfig);
        printStreams = null;

        boundaries.configure(algorithmConfig);

        List movementProfileList = new ArrayList();
        List speedModelList = new ArrayList();
        // This local map shadows the speedModels field and maps table names to tables for
        // resolving movement profiles. One SpeedModel is reconfigured for every child and also
        // supplies the default table when none succeed.
        Map speedModels = new HashMap();
        SpeedModel speedModel = new SpeedModel();

        Configuration[] children = algorithmConfig
                .getChildren("speedModel");
        for (int i = 0; i < children.length; i++) {
            // A child whose configure returns false is skipped without a log entry. Each table's
            // index is its list position, so the third accepted table gets 2. A later table with
            // the same name replaces the earlier one in the map, while both stay in the list.
            if (speedModel.configure(children[i])) {
                TransitionTable transitionTable = speedModel
                        .buildTransitionTable();
                if (transitionTable != null) {
                    transitionTable.setIndex(speedModelList.size());
                    speedModelList.add(transitionTable);
                    speedModels.put(transitionTable.getName(), transitionTable);
                    ParticleFilter.log.debug("SpeedModel "
                            + transitionTable.getName() + " OK");
                } else
                    ParticleFilter.log.error("SpeedModel " + "configuration failed");
            }
        }

        children = algorithmConfig
                .getChildren("movementProfile");
        for (int i = 0; i < children.length; i++) {
            MovementProfile movementProfile = new MovementProfile();
            // A profile is kept only when both configure and resolveSpeedModels return true; speed
            // models are parsed first so the name map is complete here.
            if (movementProfile.configure(children[i])
                    && movementProfile.resolveSpeedModels(speedModels)) {
                movementProfileList.add(movementProfile);
                ParticleFilter.log.debug("MovementProfile "
                        + movementProfile.getName() + " OK");
            } else
                ParticleFilter.log.error("MovementProfile "
                        + "configuration failed");
        }

        // Guarantees at least one transition table, so filters never receive an empty speed-model
        // array from configure.
        if (speedModelList.size() == 0) {
            ParticleFilter.log.warn("No SpeedModels configured! Using defaults");
            speedModelList.add(speedModel.buildTransitionTable());
        }
        this.speedModels = (TransitionTable[]) speedModelList
                .toArray(new TransitionTable[speedModelList.size()]);
        this.movementProfiles = (MovementProfile[]) movementProfileList
                .toArray(new MovementProfile[movementProfileList.size()]);

        // Reset on every configure so a smaller legend count from a new configuration can lower it
        // again.
        historyLength = 10;
        Configuration[] trackingProfileConfigs = algorithmConfig
                .getChildren("trackingProfile");
        trackingProfiles = new HashMap();
        for (int i = 0; i < trackingProfileConfigs.length; i++) {
            // A profile without a name is stored as "DEFAULT". Each profile goes in under both
            // lower- and upper-case keys, so "Urban" becomes "urban" and "URBAN"; a later profile
            // with the same name replaces the earlier one.
            String profileName = trackingProfileConfigs[i].getAttribute("name",
                    "DEFAULT");
            ParticleFilterSettings profile = new ParticleFilterSettings();
            profile.configure(trackingProfileConfigs[i]);
            historyLength = Math.max(historyLength,
                    profile.baseSettings.numArrowsInLegend);
            trackingProfiles.put(profileName.toLowerCase(), profile);
            trackingProfiles.put(profileName.toUpperCase(), profile);
        }
    }

}
