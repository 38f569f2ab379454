/*
 * Brings a site survey domain into a consistent state before use. Antenna types are loaded, radio
 * owners and access point indexes are fixed, and radios with unknown antenna types get the default
 * one. Floor types, requirement templates, attenuation area types and wall types are loaded only
 * when their repository is empty. Placeholder wall coefficients are then replaced, capacity
 * settings normalized, missing vendor models inferred from radio antennas, and missing per-band
 * default antenna types filled in.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.project.reader.FloorTypesLoader;
import com.sellenia.sitesurvey.project.reader.RequirementTemplateLoader;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.PropagationProperties;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AccessPointTypesSource;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.WallService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DomainDataInitializer {
  /*
   * You can use this method to make sure that certain data is initialized to the domain. It also takes care that data pulled from
   * older versions of the domain file, is upgraded to match with later versions.
   */
  public static void ensureInitialDomainData(SiteSurveyDomain siteSurveyDomain, AccessPointEditor accessPointEditor, WallService wallService,
      AttenuationAreaTypeManager attenuationAreaTypeManager, WlanAdapterLookUp wlanAdapterLookUp, CapacityRequirementService capacityRequirementService,
      CapacitySettingsManager capacitySettingsManager, AccessPointTypesSource accessPointTypesSource) throws IOException {

    // Runs before the antenna check below, so that check sees the repository after loading.
    AntennaTypesLoader.loadInitialAntennaTypes(accessPointEditor, accessPointTypesSource);
    accessPointEditor.verifyRadioOwners();
    accessPointEditor.assignAccessPointIndexes();

    // A radio whose antenna type is not in the repository is switched to the repository's default;
    // radios with known types are untouched.
    siteSurveyDomain.getAccessPointRepository().simulatedRadios().forEach( radio -> {
      if (!siteSurveyDomain.getAntennaTypeRepository().contains(radio.getAntennaType())) {
        radio.setAntenna(siteSurveyDomain.getAntennaTypeRepository().getDefaultAntennaType());
      }
    });

    if (siteSurveyDomain.getFloorTypeRepository().isEmpty()) {
      FloorTypesLoader.loadInitialFloorTypes(siteSurveyDomain.getFloorTypeRepository());
    }
    if (siteSurveyDomain.getRequirementsRepository().isEmpty()) {
      RequirementTemplateLoader.loadRequirementTemplates(siteSurveyDomain.getRequirementsRepository(), wlanAdapterLookUp);
    }
    // Capacity requirements are guarded by the service's own initialized flag instead of an
    // empty-repository check.
    if (!capacityRequirementService.isInitialized()) {
      capacityRequirementService.initialize();
    }
    if (siteSurveyDomain.getAttenuationAreaTypeRepository().isEmpty()) {
      attenuationAreaTypeManager.loadDefaultTypes();
    }
    if (siteSurveyDomain.getWallTypeRepository().isEmpty()) {
      wallService.loadDefaultWallTypes();
    }

    // Runs after the wall type defaults are loaded, so freshly loaded types also pass through the
    // coefficient check.
    complementWallTypePropagationValues(siteSurveyDomain, wallService);

    capacitySettingsManager.normalizeSettings();

    try {
      // The batch counter is raised before the loop and lowered in finally, so it stays balanced
      // even if one access point throws.
      siteSurveyDomain.getAccessPointRepository().incrementBatchChange();
      siteSurveyDomain.getAccessPointRepository().forEach( ap -> {        
        // Access points that already carry a vendor model are left alone; only the rest get one
        // inferred.
        if (ap.getApVendorModel().isPresent()) {
           return;
        }      
        // With only measured radios no antenna can supply a model, so the vendor name is stored if
        // known; otherwise nothing changes.
        if (ap.hasOnlyMeasuredRadios()) {
          Optional<String> vendorName = ap.getVendorName();
          if (vendorName.isPresent()) {
            ap.setApVendor(vendorName.get());
          }
        }
        else if (ap.getSimulatedRadios().size() > 0) {

          // findAny picks a single WLAN radio, and the description test applies to that radio
          // alone; an empty description sends the access point to the Bluetooth branch.
          Optional<SimulatedWifiRadio> wifiRadio =
              ap.getSimulatedRadios()
                  .stream()
                  .filter(SimulatedRadio::isWlanRadio)
                  .map(SimulatedWifiRadio.class::cast)
                  .findAny();
          if (wifiRadio.isPresent() && !wifiRadio.get().getAntennaType().getAccessPointVendorModel().describe().isEmpty()) {
            ap.setApVendorModel(
                Optional.of(
                    wifiRadio.get()
                        .getAntennaType()
                        .getAccessPointVendorModel()));
            } else { //check if ap has bluetooth
            // Reached when there is no WLAN radio or its model description is empty; if Bluetooth
            // gives no model either, the access point stays without one.
            Optional<SimulatedBleRadio> bleRadio =
                ap.getSimulatedRadios()
                    .stream()
                    .filter(SimulatedRadio::isBluetooth)
                    .map(SimulatedBleRadio.class::cast)
                    .findAny();
            if (bleRadio.isPresent() && !bleRadio.get().getAntennaType().getAccessPointVendorModel().describe().isEmpty()) {
              ap.setApVendorModel(
                  Optional.of(
                      bleRadio.get()
                          .getAntennaType()
                          .getAccessPointVendorModel()));
            }
          }
        }
      });
    }finally {
        siteSurveyDomain.getAccessPointRepository().decrementBatchChange();
    }
    //belt 'n' braces here
    setMissingDefaultAntennaTypesForSimulatedRadios(siteSurveyDomain);
  }

  /**
   * A band-to-antenna map is built from each access point's WLAN radios, and a later radio on the
   * same band overwrites an earlier one. Each WLAN radio then gets a default for every mapped band
   * it lacks. Example: R1 on band X with antenna A, R2 on band Y with antenna B; R1 gets B for Y,
   * R2 gets A for X, and existing defaults stay.
   */
  private static void setMissingDefaultAntennaTypesForSimulatedRadios(SiteSurveyDomain siteSurveyDomain) {
    siteSurveyDomain
        .getAccessPointRepository().accessPoints()
        .filter(ap -> ap.hasSimulatedRadios())
        .forEach(ap -> {
          Map<FrequencyBand, AntennaType> antennaTypeMap = new HashMap<>();
          ap.getSimulatedWifiRadios().forEach(sKey -> antennaTypeMap.put(sKey.getChannel().getFrequencyBand(), sKey.getAntennaType()));
          ap.getSimulatedWifiRadios().forEach(sr -> {
            antennaTypeMap.keySet().forEach(freqBand -> {
              if (!sr.getAllDefaultAntennaTypes().contains(RadioTechnology.IEEE802_11, freqBand))
                  sr.getAllDefaultAntennaTypes().set(RadioTechnology.IEEE802_11, freqBand, antennaTypeMap.get(freqBand));
            });
          });
    });
  }

  // 0.5 and 11.0 mark reflection and diffraction values that were never set
  private static void complementWallTypePropagationValues(SiteSurveyDomain siteSurveyDomain, WallService wallService) {
    // Defaults are fetched at most once per wall type, by its name key, and only when some band
    // holds a placeholder. Each coefficient is replaced on its own: reflection 0.5 with
    // diffraction 8.0 replaces only the reflection. Without defaults the placeholders stay.
    siteSurveyDomain.getWallTypeRepository().stream().forEach( wallType -> {
      PropagationProperties defaultProp = null;
      for (FrequencyBand band : FrequencyBand.values()) {
        if (wallType.getReflectionCoefficient(band).equals(0.5) ||
            wallType.getDiffractionCoefficient(band).equals(11.0)) {
          if (defaultProp == null)
            defaultProp = wallService.getDefaultPropagationProperties(wallType.getName().getKey());
          if (wallType.getReflectionCoefficient(band).equals(0.5) && defaultProp != null)
            wallType.setReflectionCoefficient(defaultProp.getReflectionCoefficient(band), band);
          if (wallType.getDiffractionCoefficient(band).equals(11.0) && defaultProp != null)
            wallType.setDiffractionCoefficient(defaultProp.getDiffractionCoefficient(band), band);
        }
      }
    });

  }

}
