/*
 * Loads a project's domain model from ESX data, either from a file or together with a cloud
 * project container, then schedules follow-up work on the given executor. The follow-up first
 * fills in required initial domain data. It then gives access points to survey measurements that
 * no real radio claims, and marks those with a favorite SSID as the user's own. Parsing runs on
 * the caller's thread and its IOException reaches the caller. IOExceptions in the follow-up go to
 * the error reporter instead.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.wifi.Network;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AccessPointTypesSource;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.FavoriteSsidTracker;
import com.sellenia.support.WallService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class ProjectOpenController {
    private final SiteSurveyDomain domain;
    private final WlanAdapterService wlanAdapterService;
    private final AccessPointEditor accessPointService;
    private final WallService wallService;
    private final AttenuationAreaTypeManager attenuationService;
    private final CapacityRequirementService requirementService;
    private final AccessPointTypesSource templateResource;
    private final CapacitySettingsManager settingService;

    public ProjectOpenController(SiteSurveyDomain domain, WlanAdapterService wlanAdapterService, AccessPointEditor accessPointService, WallService wallService, AttenuationAreaTypeManager attenuationService, CapacityRequirementService requirementService, CapacitySettingsManager settingService, AccessPointTypesSource templateResource) {
        this.domain = domain;
        this.wlanAdapterService = wlanAdapterService;
        this.accessPointService = accessPointService;
        this.wallService = wallService;
        this.attenuationService = attenuationService;
        this.requirementService = requirementService;
        this.settingService = settingService;
        this.templateResource = templateResource;
    }

    public void parseFileBasedData(EsxData esxData, Executor executor) throws IOException {
        // The file path passes a callback that ignores the project details it receives.
        esxData.parseDomainModel(domain, wlanAdapterService, executor, new DefaultAntennaTypeLookup(templateResource.getAntennaTypeSource()), projectDetails -> {
        });
        // This is reached only when parsing did not throw. Depending on the executor, the
        // follow-up work may still be pending when the method returns.
        doPostParseOp(executor);
    }

    public void parseCloudData(EsxData esxData, Executor executor, WholeProjectContainer cloudProjectContainer) throws IOException {
        // This is the same parse as the file path, except that the cloud container is passed in
        // place of a details callback.
        esxData.parseDomainModel(domain, wlanAdapterService, executor, new DefaultAntennaTypeLookup(templateResource.getAntennaTypeSource()), cloudProjectContainer);
        doPostParseOp(executor);
    }

    private void doPostParseOp(Executor executor) {
        executor.execute(() -> {
            try {
                // This runs before the regrouping. If it throws an IOException, the regrouping is
                // skipped as well.
                DomainDataInitializer.ensureInitialDomainData(domain,
                        accessPointService,
                        wallService,
                        attenuationService,
                        wlanAdapterService,
                        requirementService,
                        settingService,
                        templateResource);
                ensureOrphanedApmRegrouped();
            } catch (IOException e) {
                ErrorReporter.INSTANCE.report(e);
            }
        });
    }

    /**
     * Survey measurements that belong to no real radio get access points: a batch for non-frozen
     * ones, and one grouping call for all frozen ones. Access points whose SSID is a favorite are then
     * marked as the user's own.
     */
    private void ensureOrphanedApmRegrouped() {
        // Find all measurements associated with no AP
        List<AccessPointMeasurement> measurementsWithRadios = accessPointService.getAccessPointRepository()
                .stream()
                .flatMap(AccessPoint::wifiRadios)
                .filter(wifiRadio -> !wifiRadio.isSimulated())
                .flatMap(WifiRadio::accessPointMeasurements)
                .toList();
        // Calling distinct means a measurement recorded in several surveys is handled once. A
        // measurement counts as orphaned when no non-simulated radio lists it, so measurements
        // held only by simulated radios are orphans too.
        List<AccessPointMeasurement> orphanMeasurements = domain.getSurveyRepository().stream()
                .flatMap(survey -> survey.getRecording().allAccessPointMeasurements())
                .distinct()
                .filter(accessPointMeasurement -> !measurementsWithRadios.contains(accessPointMeasurement))
                .toList();
        // Nothing is created or marked when every measurement already belongs to a real radio.
        if (orphanMeasurements.isEmpty()) {
            return;
        }

        // Non-frozen measurements get access points in one batch
        Map<AccessPointMeasurement, AccessPoint> splitApms = accessPointService.getWifiSimulator().createAccessPoints(orphanMeasurements.stream().filter(apm -> !apm.isFrozen()).toList());

        // Frozen measurements are grouped together in a single call
        List<AccessPointMeasurement> frozenApms = orphanMeasurements.stream().filter(AccessPointMeasurement::isFrozen).toList();
        // The grouping call is skipped when there is no frozen measurement.
        if (!frozenApms.isEmpty()) {
            accessPointService.getWifiSimulator().groupFrozenMeasurements(frozenApms);
        }

        FavoriteSsidTracker favoriteSsidTracker = accessPointService.getNetworkFilter();

        for (AccessPointMeasurement apm: orphanMeasurements) {
            // The simulator's lookup comes first, and the batch map from the non-frozen creation
            // step is the fallback.
            AccessPoint accessPoint = accessPointService.getWifiSimulator().findAccessPoint(apm)
                    .orElse(splitApms.get(apm));
            Network network = apm.getNetwork();
            // Unknown networks and networks with an empty SSID are passed over without marking.
            if (network.isKnown()) {
                String ssid = network.getSsid();
                if (network.getSsid().isEmpty()) {
                    continue;
                }

                // Mark the access point as own when its SSID is a favorite
                if (favoriteSsidTracker.isFavoriteSsid(ssid)) {
                    // This only ever sets the flag to true and never clears an existing mark.
                    accessPoint.setMyAccessPoint(true);
                }
            }
        }
    }
}
