/*
 * Builds a positioning ModelService from a parsed SiteSurveyDomain and the binary store of its ESX
 * data. create first gathers the Wi-Fi and BLE measurements of access points flagged by
 * isMyAccessPoint. It wraps each set in a membership specification, so only those measurements
 * reach the model, and hands both to a full DomainToModelServiceMapper together with the stored
 * conversion provider. Every call builds a new mapper and a new ModelService, and the domain is
 * only read.
 */
package com.sellenia.survey.modelservice;

import com.sellenia.commons.specification.MemberOfSetSpecification;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.granularity.ImmutableGranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologySpecificationCapsule;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public class PositioningModelServiceFactory {

    /**
     * Both flags are fixed to true; this one goes to map, and ALLOW_PROPAGATION goes into the
     * mapper's construction.
     */
    private static final boolean ALLOW_THREE_DEE_PROPAGATION = true;
    private static final boolean ALLOW_PROPAGATION = true;
    private final ConversionFunctionProvider conversionFunctionProvider;

    public PositioningModelServiceFactory(ConversionFunctionProvider conversionFunctionProvider) {
        this.conversionFunctionProvider = conversionFunctionProvider;
    }

    /**
     * The measurements are collected into sets, so a measurement reached through more than one
     * path counts once.
     */
    public ModelService create(BinaryStore binaryStore, SiteSurveyDomain domain) {
        final Collection<AccessPointMeasurement> accessPointMeasurements = domain.getAccessPointRepository().accessPoints()
                .filter(AccessPoint::isMyAccessPoint)
                .flatMap(AccessPoint::accessPointMeasurements)
                .collect(Collectors.toSet());
        final Collection<BleDeviceMeasurement> bleDeviceMeasurements = domain.getAccessPointRepository().accessPoints()
                .filter(AccessPoint::isMyAccessPoint)
                .flatMap(AccessPoint::bleDeviceMeasurements)
                .collect(Collectors.toSet());
        // Unlike the filtering variant in BaseModelServiceService, this mapper takes no MapFilter
        // and no id mapper, so no map of the domain is filtered out.
        DomainToModelServiceMapper mapper = DomainToModelServiceMapper.createFullModelServiceMapper(
                conversionFunctionProvider,
                VisualizationViewAsType.NORMAL,
                RadioTechnologyUUIDDataProviderUtil.createWifi(domain),
                RadioTechnologyUUIDDataProviderUtil.createBle(domain),
                new RadioTechnologySpecificationCapsule<>(
                        new MemberOfSetSpecification<AccessPointMeasurement>(accessPointMeasurements),
                        new MemberOfSetSpecification<BleDeviceMeasurement>(bleDeviceMeasurements)
                ),
                new ImmutableGranularityPolicy(),
                Collections.emptyMap(),
                ALLOW_PROPAGATION,
                1.0,
                PropagationService.NO_PREDICTION_NORMALIZATION,
                ExtrapolationModeEnumType.HYBRID
        );
        return mapper.map(domain, ALLOW_THREE_DEE_PROPAGATION, binaryStore);
    }
}
