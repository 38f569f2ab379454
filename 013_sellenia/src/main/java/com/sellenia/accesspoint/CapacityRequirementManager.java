/*
 * Bundles the capacity repositories and wires them together. On construction it registers a
 * listener that strips device configurations using a removed device class from every capacity
 * requirement, and builds a RequirementShareCalculator over the map, coverage-area and
 * hole-in-floor repositories. importConfiguration validates capacity.xml against capacity.xsd,
 * imports its profiles, and then adds an empty CapacityRequirement. The manager also holds a
 * replaceable statistic listener for other code to read.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirementRepository;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.model.capacity.DeviceClassRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.sitesurvey.selection.MutableOptionsObjectSelection;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.visualization.capacity.stats.CapacityStatisticListener;
import com.sellenia.xml.XmlUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class CapacityRequirementManager
{
    private static final Logger logger = Logger.getLogger( CapacityRequirementManager.class );

    private final CapacityRequirementRepository requirementRepository;
    private final DeviceClassRepository deviceClassRepository;
    private final WlanAdapterService wlanAdapterService;
    private final ApplicationProfileRepository applicationProfileRepository;
    private final RequirementShareProvider shareCalculator;
    private final DeviceProfileRepository deviceProfileRepository;
    private final UsageProfileRepository usageProfileRepository;

    /**
     * Starts as CapacityStatisticListener.NULL, so getStatisticListener returns a non-null value
     * until a setter call changes it.
     */
    private CapacityStatisticListener statisticListener = CapacityStatisticListener.NULL;


    /**
     * The map, coverage-area and hole-in-floor repositories are used only to build the share
     * calculator, which registers its own listeners on them. The device class listener is
     * registered before that happens.
     */
    public CapacityRequirementManager( CapacityRequirementRepository requirementRepository,
                                       DeviceClassRepository deviceClassRepository, ApplicationProfileRepository applicationProfileRepository,
                                       MapRepository mapRepository, CoverageAreaRepository coverageAreaRepository, HoleInFloorRepository holeInFloorRepository,
                                       WlanAdapterService wlanAdapterService, DeviceProfileRepository deviceProfileRepository, UsageProfileRepository usageProfileRepository )
    {
        this.requirementRepository = requirementRepository;
        this.deviceClassRepository = deviceClassRepository;
        this.applicationProfileRepository = applicationProfileRepository;
        this.wlanAdapterService = wlanAdapterService;
        this.deviceProfileRepository = deviceProfileRepository;
        this.usageProfileRepository = usageProfileRepository;
        deviceClassRepository.addListener( createDeviceClassListener( requirementRepository ) );
        shareCalculator = new RequirementShareCalculator( mapRepository, coverageAreaRepository, holeInFloorRepository );
    }


    /**
     * The listener receives this manager and the requirement repository, and acts only when a
     * device class is removed.
     */
    private RepositoryListener<DeviceClass> createDeviceClassListener( CapacityRequirementRepository requirementRepository )
    {
        return new DeviceClassRemovalListener( this, requirementRepository );
    }


    public CapacityRequirementRepository getRequirementRepository()
    {
        return requirementRepository;
    }


    public DeviceClassRepository getDeviceClassRepository()
    {
        return deviceClassRepository;
    }


    /**
     * If validation fails, the error is logged and the method returns before reading the file or
     * adding any requirement.
     */
    public void importConfiguration()
    {
        CapacityXmlImporter importer = new CapacityXmlImporter( applicationProfileRepository, deviceProfileRepository, usageProfileRepository );
        if( !XmlUtil.validate( ConfigurationHelper.getConfigFile( "capacity.xml" ), ConfigurationHelper.getConfigFile( "capacity.xsd" ) ) )
        {
            logger.error( "capacity.xml is not valid" );
            return;
        }
        // try-with-resources closes the stream even when reading or importing throws.
        try( InputStream inputStream = ConfigurationHelper.getConfigFileAsStream( "capacity.xml" ) )
        {
            importer.importProfiles( XmlUtil.readDocument( inputStream ) );
        }
        catch( ValidityException e )
        {
            // Each checked exception from reading is wrapped unchanged in a RuntimeException,
            // which ends the method before the requirement is added.
            throw new RuntimeException( e );
        }
        catch( FileNotFoundException e )
        {
            throw new RuntimeException( e );
        }
        catch( ParsingException e )
        {
            throw new RuntimeException( e );
        }
        catch( IOException e )
        {
            throw new RuntimeException( e );
        }
        // Runs only after a successful import, and each such call adds another empty requirement,
        // so two imports leave two.
        requirementRepository.add( new CapacityRequirement() );
    }


    /**
     * True only when the application, usage and device profile repositories each hold at least one
     * element.
     */
    public boolean hasProfiles()
    {
        return !applicationProfileRepository.isEmpty() && !usageProfileRepository.isEmpty() && !deviceProfileRepository.isEmpty();
    }


    /**
     * Always returns the same calculator instance created in the constructor.
     */
    public RequirementShareProvider getShareProvider()
    {
        return shareCalculator;
    }


    /**
     * Delegates to the requirement repository, so this selection is the one shared by every holder
     * of that repository.
     */
    public MutableOptionsObjectSelection<CapacityRequirement> getRequirementSelection()
    {
        return getRequirementRepository().getCapacityRequirementSelection();
    }


    /**
     * Replaces the listener returned by getStatisticListener; this class stores it but never calls
     * it.
     */
    public void setStatisticListener( CapacityStatisticListener statisticListener )
    {
        this.statisticListener = statisticListener;
    }


    public CapacityStatisticListener getStatisticListener()
    {
        return statisticListener;
    }

}
