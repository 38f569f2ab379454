/*
 * Supplies heatmap input by delegating to the site-survey domain, the requirements and WLAN
 * adapter services, the map coordinate model and a model-service factory. Most methods pass values
 * straight through. A few add logic of their own. The raw-measurement adapter name is answered
 * directly. The selected active map is checked against the domain's map repository. The viewport
 * is built from the presented map's crop bounds. Radio lookups go through a provider that maps
 * between radios and UUIDs. Model-service creation and updates are forwarded to the factory
 * unchanged.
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
import com.sellenia.visualization.control.VisualizationDataModelInitializationMode;
import com.sellenia.wifi.ScanningUnit;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHeatmapInputProvider implements HeatmapInputProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger("com.sellenia.sitesurvey.heatmap.input");
    /**
     * Left package-private, unlike the other fields, so code in the same package can read the
     * domain directly.
     */
    final SiteSurveyDomain siteSurveyDomain;
    private final WlanAdapterService wlanAdapterService;
    private final ActiveMapSelection activeMapSelection;
    private final RequirementsService requirementsService;
    private final ModelServiceFactory modelServiceFactory;
    private final VisualizationDataModelInitializationState visualizationDataModelInitializationState;
    private final MapCoordinateModel mapCoordinateModel;
    private final RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> wifiIdData;
    private final RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> bleIdData;

    public DefaultHeatmapInputProvider(SiteSurveyDomain siteSurveyDomain,
                                       RequirementsService requirementsService,
                                       MapCoordinateModel mapCoordinateModel,
                                       RadioTechnologyUUIDDataProvider<AccessPointMeasurement,
                                               ScanningUnit> wifiIdData,
                                       RadioTechnologyUUIDDataProvider<BleDeviceMeasurement,
                                               BleAdapterInformation> bleIdData,
                                       WlanAdapterService wlanAdapterService,
                                       ModelServiceFactory modelServiceFactory,
                                       VisualizationDataModelInitializationState visualizationDataModelInitializationState) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.requirementsService = requirementsService;
        this.mapCoordinateModel = mapCoordinateModel;
        this.wifiIdData = wifiIdData;
        this.bleIdData = bleIdData;
        // The active map selection is read from the coordinate model once, at construction, and
        // kept for getActiveMap.
        this.activeMapSelection = mapCoordinateModel.getActiveMapSelection();
        this.wlanAdapterService = wlanAdapterService;
        this.modelServiceFactory = modelServiceFactory;
        this.visualizationDataModelInitializationState = visualizationDataModelInitializationState;
    }

    @Override
    public RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> getWifiIdData() {
        return wifiIdData;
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
    public WlanAdapter findWlanAdapterWithName(String adapterName) {
        // The exact name "Raw Measurements" returns the built-in raw adapter without consulting
        // the adapter service; any other name is looked up in the service's adapter selection.
        if ("Raw Measurements".equals(adapterName)) {
            return WlanAdapter.RAW_ADAPTER;
        }
        return this.wlanAdapterService.getWlanAdapterSelection().findByName(adapterName, null);
    }

    @Override
    public WlanAdapter getSelectedAdapter() {
        // The cast assumes the adapter selection's selected object is a WlanAdapter.
        return (WlanAdapter) this.wlanAdapterService.getWlanAdapterSelection().getSelectedObject();
    }

    @Override
    public Map getActiveMap() {
        Map activeMapObject = (Map) this.activeMapSelection.getSelectedObject();
        // A null selection is returned as is. A selected map that is missing from the domain
        // repository is logged and also reported as null, so callers cannot tell the two cases
        // apart.
        if (activeMapObject != null && !siteSurveyDomain.getMapRepository().contains(activeMapObject)) {
            LOGGER.warn("Active map {} does not exist in domain", activeMapObject.getId());
            return null;
        }
        return activeMapObject;
    }

    @Override
    public Requirement getActiveRequirement() {
        return requirementsService.getActiveRequirement();
    }

    @Override
    public ModelService createModelService() throws InitializationException {
        // Creation is fully delegated, and an InitializationException from the factory propagates
        // unchanged.
        return this.modelServiceFactory.create();
    }

    @Override
    public void updateModelService(ModelService modelService, VisualizationDataModelInitializationMode updateMode) throws InitializationException {
        // Update is also delegated; the mode decides in the factory how much of the service is
        // refreshed.
        this.modelServiceFactory.updateModelService(modelService, updateMode);
    }

    @Override
    public VisualizationDataModelInitializationState getVisualizationDataModelInitializationState() {
        return visualizationDataModelInitializationState;
    }

    @Override
    public Rectangle2D getViewPortMapCoordinates() {
        // The rectangle comes from the crop corners of the map currently presented by the
        // coordinate model, not from the selection used by getActiveMap. For crop corners (0, 0)
        // and (100, 50) the builder receives exactly those two points.
        final Map map = mapCoordinateModel.getMapPresentationModel().getMap();
        return new Rectangle2DBuilder()
                .add(map.getCropMinX(), map.getCropMinY())
                .add(map.getCropMaxX(), map.getCropMaxY())
                .build();
    }

    @Override
    public UUIDProvider<Radio>getRadioIdManager() {
        // Each call returns a new provider. Radio to UUID converts the radio's own id, and UUID to
        // radio looks the id up in the domain's radio repository at the time of the call.
        return new UUIDProvider<Radio>() {
            @Override
            public UUID getId(Radio domain) {
                return domain.getId().toUuid();
            }

            @Override
            public Radio getObject(UUID id) {
                return siteSurveyDomain.getRadioRepository().get(id);
            }
        };
    }
}
