/*
 * Loads antenna types from a source into an access point editor, then reads access point types
 * against the editor's full antenna list. Before the new types are added, they fill in unknown
 * mounting and AP coupling on matching antenna types already in the editor. Simulated radios with
 * unknown mounting then take their antenna type's default mounting. The first loaded type becomes
 * the editor's default antenna, which the access point parser receives.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AccessPointTypesSource;

import java.util.List;

public class AntennaTypesLoader {

    public static void loadInitialAntennaTypes(AccessPointEditor model, AccessPointTypesSource source) {
        final List<AntennaType> antennaTypes = source.getAntennaTypeSource().listAntennaTypes();
        antennaTypes.forEach(antennaType -> antennaType.setStatus(EntityStatus.UNDEFINED));
        
        // Called before addAntennaTypes, so the editor list compared here holds only the types
        // present before this load.
        updateDefaultMountingAndAPCouplingInformation(model.getAllRadios(), model.getAntennaTypes(), antennaTypes);
        model.addAntennaTypes(antennaTypes);
        // An empty load leaves the editor's current default antenna unchanged.
        if (!antennaTypes.isEmpty()) {
            model.setDefaultAntenna(antennaTypes.get(0));
        }

        AccessPointTypesLoader.readAccessPointTypes(model, model.getAntennaTypes(), source.getAccessPointTypesRootElement());
    }

    private static void updateDefaultMountingAndAPCouplingInformation(List<Radio> allRadios, List<AntennaType> editorAntennaTypes, List<AntennaType> loadedAntennaTypes) {
        for (AntennaType editorAntennaType : editorAntennaTypes) {
            for (AntennaType loadedAntennaType : loadedAntennaTypes) {
                // A match needs the same name, equal tilt and both alignment angles in degrees,
                // and equal gains in both planes; only UNKNOWN fields are overwritten, so values
                // the editor already has are kept.
                if (editorAntennaType.getName().equals(loadedAntennaType.getName()) &&
                    editorAntennaType.getDefaultTiltAngle().toDegreeValue() == loadedAntennaType.getDefaultTiltAngle().toDegreeValue() &&
                    editorAntennaType.getHorizontalAlignmentAngle().toDegreeValue() == loadedAntennaType.getHorizontalAlignmentAngle().toDegreeValue() &&
                    editorAntennaType.getElevationAlignmentAngle().toDegreeValue() == loadedAntennaType.getElevationAlignmentAngle().toDegreeValue() &&
                    editorAntennaType.getHorizontalPlane().getGains().equals(loadedAntennaType.getHorizontalPlane().getGains()) &&
                    editorAntennaType.getElevationPlane().getGains().equals(loadedAntennaType.getElevationPlane().getGains())) {
                    if (editorAntennaType.getDefaultMounting().equals(AntennaType.Mounting.UNKNOWN)) {
                        editorAntennaType.setDefaultMounting(loadedAntennaType.getDefaultMounting());
                    }
                    if (editorAntennaType.getApCoupling().equals(AntennaType.ApCouplingType.UNKNOWN)) {
                        editorAntennaType.setApCoupling(loadedAntennaType.getApCoupling());
                    }
                }

            }
        }
        // Runs after the antenna types are updated, so a radio whose antenna type has just
        // received a mounting picks that value up.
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
