/*
 * Supplies the inputs a heatmap calculation reads from the running application. These are the
 * domain, the Wi-Fi and BLE id providers, the WLAN adapter selection, the active map and
 * requirement, and new ModelService instances from a factory. Almost every method delegates to a
 * collaborator given to the constructor, so each answer follows what that collaborator holds at
 * call time. The active map comes from the selection taken from the MapCoordinateModel at
 * construction. The viewport rectangle is read from that model's presentation model on each call.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.geometry2d.util.Rectangle2DBuilder;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.heatmap.modelservice.ModelServiceFactory;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.ScanningUnit;

import java.util.UUID;

public class DefaultHeatmapInputProvider implements HeatmapInputProvider {
    /**
     * Package-visible, unlike the other fields; the radio id manager also reads it to look radios
     * up.
     */
    final SiteSurveyDomain siteSurveyDomain;
    private final WlanAdapterService wlanAdapterService;
    private final ActiveMapSelection activeMapSelection;
    private final RequirementsService requirementsService;
    private final ModelServiceFactory modelServiceFactory;
    private final PositioningSystemInitializationAdvisor positioningSystemInitializationAdvisor;
    private final MapCoordinateModel mapCoordinateModel;
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;

    public DefaultHeatmapInputProvider(SiteSurveyDomain siteSurveyDomain,
            RequirementsService requirementsService,
            MapCoordinateModel mapCoordinateModel,
            RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData,
            RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData,
            WlanAdapterService wlanAdapterService,
            ModelServiceFactory modelServiceFactory,
            PositioningSystemInitializationAdvisor positioningSystemInitializationAdvisor) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.requirementsService = requirementsService;
        this.mapCoordinateModel = mapCoordinateModel;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        // Taken once from the coordinate model; getActiveMap reads the current selection from it
        // on each call.
        this.activeMapSelection = mapCoordinateModel.getActiveMapSelection();
        this.wlanAdapterService = wlanAdapterService;
        this.modelServiceFactory = modelServiceFactory;
        this.positioningSystemInitializationAdvisor = positioningSystemInitializationAdvisor;
    }

    @Override
    public RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> getWifiIdData() {
        return this.wifiIdData;
    }

    @Override
    public RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> getBleIdData() {
        return this.bleIdData;
    }

    @Override
    public SiteSurveyDomain getDomain() {
        return siteSurveyDomain;
    }

    @Override
    public WlanAdapter findWlanAdapterWithName(String wlanAdapterName) {
        // This exact, case-sensitive name returns the built-in raw adapter without consulting the
        // adapter selection; a null name fails this check and falls through to the lookup.
        if ("Raw Measurements".equals(wlanAdapterName)) {
            return WlanAdapter.RAW_ADAPTER;
        }
        // Other names are looked up in the current adapter selection, with null passed as the
        // second argument of findByName.
        return wlanAdapterService.getWlanAdapterSelection().findByName(wlanAdapterName, null);
    }

    @Override
    public WlanAdapter getSelectedAdapter() {
        return wlanAdapterService.getWlanAdapterSelection().getSelectedObject();
    }

    @Override
    public Map getActiveMap() {
        return activeMapSelection.getSelectedObject();
    }

    @Override
    public Requirement getActiveRequirement() {
        return requirementsService.getActiveRequirement();
    }

    @Override
    public ModelService createModelService() throws InitializationException {
        // Each call goes to the factory, and initialization failures reach the caller as
        // InitializationException.
        return modelServiceFactory.create();
    }

    @Override
    public PositioningSystemInitializationAdvisor getPositioningSystemInitializationAdvisor() {
        return positioningSystemInitializationAdvisor;
    }

    @Override
    public Rectangle2D getViewPortMapCoordinates() {
        // Uses the map currently shown by the presentation model, not the active map selection.
        Map map = mapCoordinateModel.getMapPresentationModel().getMap();
        // The rectangle is built from the map's two crop corners, the minimum one and the maximum
        // one.
        return new Rectangle2DBuilder()
            .add(map.getCropMinX(), map.getCropMinY())
            .add(map.getCropMaxX(), map.getCropMaxY())
            .build();
    }

    @Override
    public UUIDProvider<Radio> getRadioIdManager() {
        // A new anonymous provider on each call. It converts a radio to a UUID through the radio's
        // own id and resolves a UUID back through the domain's radio repository.
        return new UUIDProvider<Radio>() {
            @Override
            public UUID getId(Radio radio) {
                return radio.getId().toUuid();
            }

            @Override
            public Radio getObject(UUID id) {
                return siteSurveyDomain.getRadioRepository().get(id);
            }
        };
    }
}
