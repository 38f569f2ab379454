/*
 * Loads antenna types from the provider, fills gaps in the service's existing antenna and radio
 * data from them, registers them with the service, and then loads access point types from the
 * provider's XML element. The order matters. The merge reads the service's antenna list before the
 * new types are added. The access point step reads that list only after the add.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.preferences.ApplicationPreferences;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AccessPointTypesProvider;

import java.util.List;

import nu.xom.Element;

public class AntennaTypesLoader {

    public static void loadInitialAntennaTypes(AccessPointService accessPointService, ApplicationPreferences applicationPreferences,
                                                AccessPointTypesProvider accessPointTypesProvider) {
        List<AntennaType> antennaTypes = accessPointTypesProvider.getAntennaTypeSource().listAntennaTypes();
        // Every loaded type is marked UNDEFINED before it is handed to the service.
        antennaTypes.forEach(at -> at.setStatus(EntityStatus.UNDEFINED));
        // This runs before addAntennaTypes, so the current list passed here holds only the types
        // the service already had.
        updateDefaultMountingAndAPCouplingInformation(accessPointService.getAllRadios(), accessPointService.getAntennaTypes(), antennaTypes);
        accessPointService.addAntennaTypes(antennaTypes);
        // An empty load leaves the service's default antenna type unchanged. Otherwise the first
        // type in provider order becomes the default.
        if (!antennaTypes.isEmpty()) {
            accessPointService.setDefaultAntennaType(antennaTypes.get(0));
        }
        Element accessPointTypesRootElement = accessPointTypesProvider.getAccessPointTypesRootElement();

        AccessPointTypesLoader.readAccessPointTypes(accessPointService, accessPointService.getAntennaTypes(), accessPointTypesRootElement,
                applicationPreferences);
    }

    /**
     * Fills only values still UNKNOWN, so mounting or coupling already set on a current type is
     * kept. If several loaded types match one current type, the first match with a known value
     * fills the field. Later matches no longer see UNKNOWN, unless that first loaded value was
     * UNKNOWN itself.
     */
    private static void updateDefaultMountingAndAPCouplingInformation(List<Radio> allRadios, List<AntennaType> currentAntennaTypes,
                                                                      List<AntennaType> loadedAntennaTypes) {

        for (AntennaType currentAntennaType : currentAntennaTypes) {
            for (AntennaType loadedAntennaType : loadedAntennaTypes) {
                // A match needs the same name, the same tilt, horizontal and elevation alignment
                // compared by exact equality of degree values, and equal gain data for both
                // planes. One differing angle means no fields are copied.
                if (currentAntennaType.getName().equals(loadedAntennaType.getName()) &&
                        currentAntennaType.getDefaultTiltAngle().toDegreeValue() ==
                                loadedAntennaType.getDefaultTiltAngle().toDegreeValue() &&
                        currentAntennaType.getHorizontalAlignmentAngle().toDegreeValue() ==
                                loadedAntennaType.getHorizontalAlignmentAngle().toDegreeValue() &&
                        currentAntennaType.getElevationAlignmentAngle().toDegreeValue() ==
                                loadedAntennaType.getElevationAlignmentAngle().toDegreeValue() &&
                        currentAntennaType.getHorizontalPlane().getGains().equals(loadedAntennaType.getHorizontalPlane().getGains()) &&
                        currentAntennaType.getElevationPlane().getGains().equals(loadedAntennaType.getElevationPlane().getGains())) {
                    if (currentAntennaType.getDefaultMounting().equals(AntennaType.Mounting.UNKNOWN)) {
                        currentAntennaType.setDefaultMounting(loadedAntennaType.getDefaultMounting());
                    }
                    if (currentAntennaType.getApCoupling().equals(AntennaType.ApCouplingType.UNKNOWN)) {
                        currentAntennaType.setApCoupling(loadedAntennaType.getApCoupling());
                    }
                }
            }
        }
        // This runs after the type merge, so a simulated radio with UNKNOWN mounting takes its
        // antenna type's default mounting, which may have just been filled above. That default can
        // still be UNKNOWN. Radios that are not SimulatedRadio are skipped.
        for (Radio radio : allRadios) {
            if (radio instanceof SimulatedRadio) {
                SimulatedRadio simulatedRadio = (SimulatedRadio) radio;
                if (simulatedRadio.getMounting().equals(AntennaType.Mounting.UNKNOWN)) {
                    simulatedRadio.setMounting(simulatedRadio.getAntennaType().getDefaultMounting());
                }
            }
        }
    }

}
