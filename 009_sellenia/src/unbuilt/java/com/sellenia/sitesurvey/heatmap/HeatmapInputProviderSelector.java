/*
 * Wraps the user-interface input provider. While startReporting has installed a reporting
 * provider, map, model-service, initialization-state, adapter and viewport queries go to reporting
 * instead. endReporting clears it, and every query falls back to the user-interface provider.
 * Domain, requirement, adapter lookup by name and ID data always come from the user-interface
 * provider.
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
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;
import com.sellenia.wifi.ScanningUnit;

public class HeatmapInputProviderSelector implements HeatmapInputProvider {

    private HeatmapInputProvider defaultUserInterfaceInputProvider;
    /**
     * Null outside reporting; each routing method tests it for null.
     */
    private ReportingHeatmapInputProvider reportingInputProvider;

    public HeatmapInputProviderSelector(HeatmapInputProvider defaultUserInterfaceInputProvider) {
        this.defaultUserInterfaceInputProvider = defaultUserInterfaceInputProvider;
    }

    public void startReporting(ReportingHeatmapInputProvider reportingInputProvider) {
        // Calling this again replaces the previous reporting provider; providers do not stack.
        this.reportingInputProvider = reportingInputProvider;
    }

    public void endReporting() {
        this.reportingInputProvider = null;
    }

    @Override
    public SiteSurveyDomain getDomain() {
        return defaultUserInterfaceInputProvider.getDomain();
    }

    @Override
    public WlanAdapter findWlanAdapterWithName(String s) {
        return defaultUserInterfaceInputProvider.findWlanAdapterWithName(s);
    }

    @Override
    public Map getActiveMap() {
        if (reportingInputProvider != null) {
            // While reporting, the reporting provider decides which map the heatmap inputs refer
            // to.
            return reportingInputProvider.getActiveMap();
        }
        return defaultUserInterfaceInputProvider.getActiveMap();
    }

    @Override
    public Requirement getActiveRequirement() {
        // Not routed: the requirement comes from the user-interface provider even while reporting.
        return defaultUserInterfaceInputProvider.getActiveRequirement();
    }

    @Override
    public ModelService createModelService() throws InitializationException {
        if (reportingInputProvider != null) {
            // While reporting, the service is built by the reporting provider rather than the
            // user-interface provider.
            return reportingInputProvider.createModelService();
        }
        return defaultUserInterfaceInputProvider.createModelService();
    }

    @Override
    public VisualizationDataModelInitializationState getVisualizationDataModelInitializationState() {
        if (reportingInputProvider != null) {
            return reportingInputProvider.getVisualizationDataModelInitializationState();
        }
        return defaultUserInterfaceInputProvider.getVisualizationDataModelInitializationState();
    }

    @Override
    public WlanAdapter getSelectedAdapter() {
        if (reportingInputProvider != null) {
            // No adapter is given while reporting, so callers must handle null.
            return null;
        }
        return defaultUserInterfaceInputProvider.getSelectedAdapter();
    }

    @Override
    public Rectangle2D getViewPortMapCoordinates() {
        if (reportingInputProvider != null) {
            // While reporting, the viewport is the whole reporting map: a rectangle from (0, 0)
            // with the map's width and height as its last two arguments.
            Map map = reportingInputProvider.getActiveMap();
            return new Rectangle2D(0, 0, map.getWidth(), map.getHeight());
        }
        return defaultUserInterfaceInputProvider.getViewPortMapCoordinates();
    }

    @Override
    public RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> getBleIdData() {
        // ID data is taken from the user-interface provider in both modes.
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

    @Override
    public void updateModelService(ModelService service, VisualizationDataModelInitializationMode visualizationDataModelInitializationMode) throws InitializationException {
        // The user-interface provider is not touched at all in this branch, so its model service
        // keeps the state it had before reporting began.
        if (reportingInputProvider != null) {
            // Model service updates are skipped while reporting

        } else {
            defaultUserInterfaceInputProvider.updateModelService(service, visualizationDataModelInitializationMode);
        }
    }
}
