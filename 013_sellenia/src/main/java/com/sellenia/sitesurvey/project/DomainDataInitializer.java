/*
 * Brings a freshly loaded domain to a usable state. It loads antenna types and has the access
 * point service verify radio owners and assign indexes. It fills empty floor type, requirement,
 * attenuation area type and wall type repositories with defaults, imports capacity configuration
 * when no profiles exist, and synchronizes network capacity settings. It then derives missing
 * vendor models for access points and fills missing per-band default antenna types on simulated
 * Wi-Fi radios. Each default load is guarded by an emptiness check, so data the project already
 * has is kept.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AccessPointTypesProvider;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.preferences.ApplicationPreferences;
import com.sellenia.sitesurvey.project.reader.FloorTypesLoader;
import com.sellenia.sitesurvey.project.reader.RequirementsLoader;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DomainDataInitializer {
    
    public static void ensureInitialDomainData(
            SiteSurveyDomain domain,
            AccessPointService accessPointService,
            WallService wallService,
            AttenuationAreaManager attenuationAreaManager,
            WlanAdapterLookUp wlanAdapterLookUp,
            CapacityRequirementManager capacityRequirementService,
            NetworkCapacityConfigurator networkCapacityConfigurator,
            ApplicationPreferences applicationPreferences,
            AccessPointTypesProvider accessPointTypesProvider) throws IOException {
        
        // Antenna types are loaded before the radio check below, so a radio whose type is in the
        // freshly loaded repository keeps that type.
        AntennaTypesLoader.loadInitialAntennaTypes(accessPointService, applicationPreferences, accessPointTypesProvider);
        accessPointService.verifyRadioOwners();
        accessPointService.assignAccessPointIndexes();
        domain.getAccessPointRepository().simulatedRadios().forEach(rd ->  {
                if (!domain.getAntennaTypeRepository().contains(rd.getAntennaType())) {
                    // antenna type not in the repository: fall back to the default antenna type
                    rd.setAntenna(domain.getAntennaTypeRepository().getDefaultAntennaType());
                }
            }
        );

        if (domain.getFloorTypeRepository().isEmpty()) {
            FloorTypesLoader.loadInitialFloorTypes(domain.getFloorTypeRepository());
        }

        if (domain.getRequirementsRepository().isEmpty()) {
            RequirementsLoader.loadInitialRequirements(domain.getRequirementsRepository(), wlanAdapterLookUp);
        }
        
        if (!capacityRequirementService.hasProfiles()) {
            capacityRequirementService.importConfiguration();
        }
		if (domain.getAttenuationAreaTypeRepository().isEmpty()) {
			attenuationAreaManager.loadDefaultTypes();
		}
		if (domain.getWallTypeRepository().isEmpty()) {
		    wallService.loadDefaultWallTypes();
		}

        networkCapacityConfigurator.synchronizeSettings();

        // Only access points without a vendor model are changed. Purely measured ones get a vendor
        // name if one can be predicted. Others take the vendor model from the antenna type of a
        // simulated Wi-Fi radio, or else of a Bluetooth radio, and only when that model describes
        // to a non-empty string.
        domain.getAccessPointRepository().forEach(a -> {
            if (!a.getApVendorModel().isPresent()) {
                if (a.hasOnlyMeasuredRadios()) {
                    Optional<String> predictedVendorName = a.getVendorName();
                    if (predictedVendorName.isPresent()) {
                        a.setApVendor(predictedVendorName.get());
                    }
                } else {
                    // AP simulated
                    if (a.getSimulatedRadios().size() > 0) {
                        // findAny picks one matching radio, so with several Wi-Fi radios whose
                        // antenna types differ, this code does not fix which model is used.
                        Optional<SimulatedWifiRadio> wifRadioOptional = a.getSimulatedRadios().stream().filter(rb -> rb.isWlanRadio()).map(SimulatedWifiRadio.class::cast).findAny();
                        if (wifRadioOptional.isPresent() && !wifRadioOptional.get().getAntennaType().getAccessPointVendorModel().describe().isEmpty()) {
                            a.setApVendorModel(Optional.of(wifRadioOptional.get().getAntennaType().getAccessPointVendorModel()));
                        } else {
                            // Also reached when a Wi-Fi radio exists but its model description is
                            // empty.
                            Optional<SimulatedBleRadio> bleRadioOptional = a.getSimulatedRadios().stream().filter(rb -> rb.isBluetooth()).map(SimulatedBleRadio.class::cast).findAny();
                            if (bleRadioOptional.isPresent() && !bleRadioOptional.get().getAntennaType().getAccessPointVendorModel().describe().isEmpty()) {
                                a.setApVendorModel(Optional.of(bleRadioOptional.get().getAntennaType().getAccessPointVendorModel()));
                            }
                        }
                    }  
                }
            }});
        
        //some AP might have missing radio default antennas
        setMissingDefaultAntennaTypesForSimulatedRadios(domain);
    }
    
    /**
     * Sets missing default antenna types of simulated Wi-Fi radios, per frequency band,
     * from the antenna types used by the access point's simulated Wi-Fi radios.
     */
    private static void setMissingDefaultAntennaTypesForSimulatedRadios(SiteSurveyDomain domain) {
        // Builds one antenna type per band from the access point's Wi-Fi radios, then sets that
        // type as the IEEE 802.11 default for the band on every Wi-Fi radio lacking one. Example:
        // radios on band X with type A and band Y with type B mean a radio missing a band Y
        // default gets B, while defaults already set stay unchanged.
        domain.getAccessPointRepository().accessPoints()
                .filter(ap -> ap.hasSimulatedRadios())
                .forEach(ap -> {
                    
                    Map<FrequencyBand, AntennaType> freqBands = new HashMap<>();
                    for (SimulatedWifiRadio rb : ap.getSimulatedWifiRadios()) {
                        // With two radios on the same band, the later one in iteration order wins
                        // the map entry.
                        freqBands.put(rb.getChannel().getFrequencyBand(), rb.getAntennaType());
                    }
                    for (SimulatedWifiRadio rb : ap.getSimulatedWifiRadios()) {
                        for (FrequencyBand fBand : freqBands.keySet()) {
                            if (!rb.getAllDefaultAntennaTypes().contains(RadioTechnology.IEEE802_11, fBand)) {
                                rb.getAllDefaultAntennaTypes().set(RadioTechnology.IEEE802_11, fBand, freqBands.get(fBand));
                            }
                        }
                    }
                });
    }
}
