package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.id.UUIDProvider;

/**
 * The IDs under which the measurements and scanning units of one radio technology (Wi-Fi or BLE) are known to the
 * model service.
 */
public class RadioTechnologyUUIDDataProvider<APM_TYPE, SCANNING_UNIT_TYPE> {

    private final UUIDProvider<APM_TYPE> accessPointMeasurementUUIDProvider;
    private final UUIDProvider<SCANNING_UNIT_TYPE> scanningUnitUUIDProvider;

    public RadioTechnologyUUIDDataProvider(UUIDProvider<APM_TYPE> accessPointMeasurementUUIDProvider,
                                           UUIDProvider<SCANNING_UNIT_TYPE> scanningUnitUUIDProvider) {
        this.accessPointMeasurementUUIDProvider = accessPointMeasurementUUIDProvider;
        this.scanningUnitUUIDProvider = scanningUnitUUIDProvider;
    }

    public UUIDProvider<APM_TYPE> getAccessPointMeasurementUUIDProvider() {
        return accessPointMeasurementUUIDProvider;
    }

    public UUIDProvider<SCANNING_UNIT_TYPE> getScanningUnitUUIDProvider() {
        return scanningUnitUUIDProvider;
    }
}
