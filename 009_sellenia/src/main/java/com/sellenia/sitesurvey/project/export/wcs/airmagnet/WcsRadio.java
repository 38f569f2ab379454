/*
 * Immutable value holding one radio's identity and settings as strings. DataPointMapper writes
 * them unchanged into the ApInfo attributes radioUniqueId, ifType, antenna, apAngle, apElevation
 * and apTxPow.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

public class WcsRadio {

    private final String id;
    private final String interfaceType;
    private final String antennaName;
    /**
     * Angles and transmit power are kept as text, so nothing converts units or formats numbers on
     * the way to the XML.
     */
    private final String azimuthAngle;
    private final String elevationAngle;
    private final String tXPowerDbm;

    /**
     * Arguments are stored as given and nothing is checked here, so a null shows up only later, in
     * equals.
     */
    public WcsRadio(String id, String interfaceType, String antennaName, String azimuthAngle, String elevationAngle, String tXPowerDbm) {
        this.id = id;
        this.interfaceType = interfaceType;
        this.antennaName = antennaName;
        this.azimuthAngle = azimuthAngle;
        this.elevationAngle = elevationAngle;
        this.tXPowerDbm = tXPowerDbm;
    }

    public String getId() {
        return id;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public String getAntennaName() {
        return antennaName;
    }

    public String getAzimuthAngle() {
        return azimuthAngle;
    }

    public String getElevationAngle() {
        return elevationAngle;
    }

    public String getTxPowerDbm() {
        return tXPowerDbm;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other.getClass() != getClass()) {
            return false;
        }

        final WcsRadio that = (WcsRadio) other;

        return that.id.equals(this.id)
                && that.interfaceType.equals(this.interfaceType)
                && that.antennaName.equals(this.antennaName)
                && that.azimuthAngle.equals(this.azimuthAngle)
                && that.elevationAngle.equals(this.elevationAngle)
                && that.tXPowerDbm.equals(this.tXPowerDbm);
    }

    @Override
    public String toString() {
        // Renders as WcsRadio<id=...,interfaceType=...,...,txPowerDbm=...>, using the runtime
        // simple class name so subclasses print their own name.
        return String
                .format(
                        "%s<id=%s,interfaceType=%s,antennaName=%s,azimuthAngle=%s,elevationAngle=%s,txPowerDbm=%s>",
                        getClass().getSimpleName(),
                        id,
                        interfaceType,
                        antennaName,
                        azimuthAngle,
                        elevationAngle,
                        tXPowerDbm
                        );
    }

}
