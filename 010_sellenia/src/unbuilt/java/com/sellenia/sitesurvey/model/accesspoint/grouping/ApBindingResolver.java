/*
 * Answers which known MAC addresses belong with a given MAC and channel, and whether an infrared
 * beacon ID is in the model. It is built from a survey domain read from a stream; the constructor
 * fixes the grouping logic, the repository, the my-access-points specification and the set of
 * beacon IDs, and later queries only read them.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointReplacementInfo;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitter;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitterRepository;
import com.sellenia.sitesurvey.project.DomainOperation;
import com.sellenia.sitesurvey.project.DomainReader;
import com.sellenia.sitesurvey.project.DomainWarning;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApBindingResolver {

    private final GroupingLogic groupingLogic;
    private final CompositeAccessPointRepository accessPointRepository;
    private final Specification<AccessPointMeasurement> myApSpecification;
    private final Set<Long> irBeaconIds;

    /**
     * The domain is available only inside the callback, so each needed part is taken out there and
     * the resolver is built from them; the cast relies on doWithDomain handing back the callback's
     * return value.
     */
    public static ApBindingResolver create(InputStream modelDataStream, DomainReader domainReader) throws IOException {
        return (ApBindingResolver) domainReader.doWithDomain(modelDataStream, new DomainOperation() {
            public Object doWithDomain(SiteSurveyDomain domain, BinaryStore modelBinary, List<DomainWarning> warnings) {
                Specification<AccessPointMeasurement> myApSpec = domain.getMyAccessPointsGroup().createAccessPointMeasurementSpecification();
                CompositeAccessPointRepository apRepos = domain.getCompositeAccessPointRepository();
                InfraredTransmitterRepository irRepos = domain.getInfraredTransmitterRepository();
                List<AccessPointReplacementInfo> apReplacementInfos = domain.getAccessPointReplacementInfos();
                return new ApBindingResolver(apRepos, myApSpec, irRepos, apReplacementInfos);
            }
        });
    }

    ApBindingResolver(CompositeAccessPointRepository apRepos, Specification<AccessPointMeasurement> myApSpec,
                      InfraredTransmitterRepository irRepos, List<AccessPointReplacementInfo> apReplacementInfos) {

        // Registered with the factory before getGroupingLogic is called, which is the only place
        // the resolver obtains its logic.
        ReplacedAccessPointGroupingLogic replacedLogic = new ReplacedAccessPointGroupingLogic(apReplacementInfos);
        GroupingLogicFactory groupingFactory = new GroupingLogicFactory();
        groupingFactory.addGroupingLogic(replacedLogic);
        groupingLogic = groupingFactory.getGroupingLogic();
        accessPointRepository = apRepos;
        myApSpecification = myApSpec;
        irBeaconIds = new HashSet<Long>();
        Iterable<InfraredTransmitter> beacons = irRepos.allElements();
        for (InfraredTransmitter transmitter : beacons) {
            // Identifiers are parsed as hexadecimal, so "1A" becomes 26; an identifier that is not
            // valid hex throws NumberFormatException and construction fails.
            irBeaconIds.add(Long.parseLong(transmitter.getIdentifier(), 16));
        }
    }

    public List<MACAddress> resolveBindings(MACAddress apMac, Channel channel, boolean mustBeMyAp) {
        // A throwaway measurement built only from the MAC and channel lets the grouping logic
        // judge it like a surveyed one.
        AccessPointMeasurement measurement = AccessPointMeasurementBuilder.create(apMac, Network.parse(""), channel);
        // A MAC the logic cannot group yields an immutable empty list, and no repository search
        // runs.
        if (!groupingLogic.isMeasurementGroupable(measurement)) {
            return Collections.emptyList();
        }
        Specification<IAccessPointMeasurementGroup> spec = groupingLogic.createGroupMatchSpecification(measurement);
        Specification<AccessPointMeasurement> measurementSpec;
        // With mustBeMyAp only measurements that match the my-access-points specification count;
        // otherwise every measurement passes.
        if (mustBeMyAp) {
            measurementSpec = myApSpecification;
        } else {
            measurementSpec = FixedBooleanSpecification.alwaysMatch();
        }
        return accessPointRepository.allMacsFromMatchingMeasuredAndSimulatedRadios(spec, measurementSpec);
    }

    public boolean isIrIdInModel(Long irid) {
        // Looks up the hash set of parsed IDs; a null ID is never found, because none was added.
        return irBeaconIds.contains(irid);
    }
}
