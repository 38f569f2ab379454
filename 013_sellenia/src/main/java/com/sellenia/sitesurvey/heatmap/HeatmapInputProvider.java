/*
 * Supplies the inputs a heatmap computation reads: the domain, active requirement, active map,
 * viewport, a model service, adapters, and id data for BLE, Wi-Fi and radios.
 * `HeatmapInputProviderSelector` implements it, routing some requests to a reporting source.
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

public interface HeatmapInputProvider {

    SiteSurveyDomain getDomain();

    Requirement getActiveRequirement();

    Map getActiveMap();

    /**
     * `HeatmapInputProviderSelector` answers this with the full map bounds while reporting, rather
     * than the on-screen viewport.
     */
    Rectangle2D getViewPortMapCoordinates();

    /**
     * Callers must handle `InitializationException` when the model service cannot be set up.
     */
    ModelService createModelService() throws InitializationException;

    PositioningSystemInitializationAdvisor getPositioningSystemInitializationAdvisor();

    WlanAdapter findWlanAdapterWithName(String adapterName);

    /**
     * May be null: `HeatmapInputProviderSelector` returns null here while a reporting provider is
     * active.
     */
    WlanAdapter getSelectedAdapter();

    RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> getBleIdData();

    RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> getWifiIdData();

    UUIDProvider<Radio> getRadioIdManager();

}
