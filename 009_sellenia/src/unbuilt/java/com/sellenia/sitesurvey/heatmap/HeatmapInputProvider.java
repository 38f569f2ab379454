/*
 * Supplies the inputs a heatmap computation reads: the domain model, the active requirement and
 * map, and the visible map region. It also gives adapter lookups, per-technology ID data and radio
 * IDs. It creates and updates the model service, and both of those calls can fail with
 * InitializationException.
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

public interface HeatmapInputProvider {

    SiteSurveyDomain getDomain();

    Requirement getActiveRequirement();

    Map getActiveMap();

    Rectangle2D getViewPortMapCoordinates();

    /**
     * Callers must handle the checked InitializationException, which both this and
     * updateModelService declare.
     */
    ModelService createModelService() throws InitializationException;

    VisualizationDataModelInitializationState getVisualizationDataModelInitializationState();

    WlanAdapter findWlanAdapterWithName(String s);

    /**
     * May return null: the selector returns null while reporting.
     */
    WlanAdapter getSelectedAdapter();

    RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> getBleIdData();

    RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> getWifiIdData();

    UUIDProvider<Radio> getRadioIdManager();

    void updateModelService(ModelService service, VisualizationDataModelInitializationMode visualizationDataModelInitializationMode) throws InitializationException;

}
