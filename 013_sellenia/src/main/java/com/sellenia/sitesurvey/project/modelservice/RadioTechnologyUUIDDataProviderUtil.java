/*
 * Builds the Wi-Fi and BLE ID data providers for a site survey domain. Each provider pairs two
 * UUIDProvider adapters, one for measurements and one for scanning units or adapter information.
 * Each adapter works on the matching ID cache of the domain, so lookups from object to UUID and
 * from UUID to object go through the same cache.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.ScanningUnit;

import java.util.UUID;

/**
 * ID data of a domain: its measurements and scanning units keep the IDs the domain's ID caches give them (the
 * same IDs the project file stores).
 */
public final class RadioTechnologyUUIDDataProviderUtil {

    /**
     * Only static factories, so no instances are made.
     */
    private RadioTechnologyUUIDDataProviderUtil() {
    }

    public static RadioTechnologyUUIDDataProvider<AccessPointMeasurement, ScanningUnit> createWifi(SiteSurveyDomain domain) {
        return new RadioTechnologyUUIDDataProvider<>(fromCache(domain.getAccessPointMeasurementIdCache()),
                fromCache(domain.getScanningUnitIdCache()));
    }

    public static RadioTechnologyUUIDDataProvider<BleDeviceMeasurement, BleAdapterInformation> createBle(SiteSurveyDomain domain) {
        return new RadioTechnologyUUIDDataProvider<>(fromCache(domain.getBleDeviceMeasurementIdCache()),
                fromCache(domain.getBleAdapterInformationIdCache()));
    }

    private static <E> UUIDProvider<E> fromCache(NonBaseEntityIdCache<E> cache) {
        return new UUIDProvider<E>() {
            @Override
            public UUID getId(E object) {
                // Asking for an object's id creates one in the cache if the object has none yet,
                // so this call can change the cache.
                return cache.getOrCreateIdFor(object).toUuid();
            }

            @Override
            public E getObject(UUID id) {
                // The reverse lookup only reads the cache, and getById decides what comes back for
                // an id it does not know.
                return cache.getById(new ID(id));
            }
        };
    }
}
