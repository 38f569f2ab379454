/*
 * Routes each heatmap input request to the default UI-backed provider or, between `startReporting`
 * and `endReporting`, to a reporting provider. Only the active map, model service, initialization
 * advisor, selected adapter and viewport switch source. Domain, requirement, adapter lookup and
 * all id data always come from the default provider. The single mutable piece of state is the
 * reporting field set and cleared by those two calls.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.ScanningUnit;

public class HeatmapInputProviderSelector implements HeatmapInputProvider {

    /**
     * Assigned only in the constructor; every method that does not switch source reads from it.
     */
    private HeatmapInputProvider defaultUserInterfaceInputProvider;

    /**
     * Null means interactive mode; any non-null value redirects the switching methods below.
     */
    private ReportingHeatmapInputProvider reportingInputProvider;

    public HeatmapInputProviderSelector(HeatmapInputProvider defaultUserInterfaceInputProvider) {
        this.defaultUserInterfaceInputProvider = defaultUserInterfaceInputProvider;
    }

    public void startReporting(ReportingHeatmapInputProvider reportingInputProvider) {
        this.reportingInputProvider = reportingInputProvider;
    }

    /**
     * Setting null makes every switching method answer from the default provider again.
     */
    public void endReporting() {
        this.reportingInputProvider = null;
    }

    @Override
    public SiteSurveyDomain getDomain() {
        return defaultUserInterfaceInputProvider.getDomain();
    }

    @Override
    public WlanAdapter findWlanAdapterWithName(String adapterName) {
        return defaultUserInterfaceInputProvider.findWlanAdapterWithName(adapterName);
    }

    @Override
    public Map getActiveMap() {
        if (reportingInputProvider != null) {
            return reportingInputProvider.getActiveMap();
        } else {
            return defaultUserInterfaceInputProvider.getActiveMap();
        }
    }

    @Override
    public Requirement getActiveRequirement() {
        // Not switched: reporting still uses the requirement active in the UI.
        return defaultUserInterfaceInputProvider.getActiveRequirement();
    }

    @Override
    public ModelService createModelService() throws InitializationException {
        if (reportingInputProvider != null) {
            return reportingInputProvider.createModelService();
        } else {
            return defaultUserInterfaceInputProvider.createModelService();
        }
    }

    @Override
    public PositioningSystemInitializationAdvisor getPositioningSystemInitializationAdvisor() {
        if (reportingInputProvider != null) {
            return reportingInputProvider.getPositioningSystemInitializationAdvisor();
        } else {
            return defaultUserInterfaceInputProvider.getPositioningSystemInitializationAdvisor();
        }
    }

    @Override
    public WlanAdapter getSelectedAdapter() {
        // A reporting session has no selected adapter, so callers get null and must cope with it.
        if (reportingInputProvider != null) {
            return null;
        } else {
            return defaultUserInterfaceInputProvider.getSelectedAdapter();
        }
    }

    @Override
    public Rectangle2D getViewPortMapCoordinates() {
        // While reporting, the viewport is the whole map: a map 40 wide and 25 high gives a
        // rectangle spanning from the origin to 40 by 25.
        if (reportingInputProvider != null) {
            Map activeMap = reportingInputProvider.getActiveMap();
            return new Rectangle2D(0.0, 0.0,
                activeMap.getWidth(), activeMap.getHeight());
        }
        return defaultUserInterfaceInputProvider.getViewPortMapCoordinates();
    }


    @Override
    public RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> getBleIdData() {
        // BLE, Wi-Fi and radio id data come from the default provider in both modes.
        return defaultUserInterfaceInputProvider.getBleIdData();
    }


    @Override
    public RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> getWifiIdData() {
        return defaultUserInterfaceInputProvider.getWifiIdData();
    }

    @Override
    public UUIDProvider<Radio> getRadioIdManager() {
        return defaultUserInterfaceInputProvider.getRadioIdManager();
    }

}
