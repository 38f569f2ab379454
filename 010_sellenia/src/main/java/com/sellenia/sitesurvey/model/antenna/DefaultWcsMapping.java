/*
 * Holds one fixed set of access point model, antenna name and antenna type as a known WcsMapping,
 * with equality and hashing over all three strings.
 */
package com.sellenia.sitesurvey.model.antenna;

public class DefaultWcsMapping implements WcsMapping {

    private String accessPointModel;
    private String antennaName;
    private String antennaType;

    public DefaultWcsMapping(String accessPointModel, String antennaName, String antennaType) {
        this.accessPointModel = accessPointModel;
        this.antennaName = antennaName;
        this.antennaType = antennaType;
    }

    @Override
    public String getAccessPointModel() {
        return this.accessPointModel;
    }

    @Override
    public String getAntennaName() {
        return this.antennaName;
    }

    @Override
    public String getAntennaType() {
        return this.antennaType;
    }

    @Override
    public boolean isKnown() {
        return true;
    }

    @Override
    public int hashCode() {
        // XOR of the three string hashes keeps equal mappings on equal hashes; all three fields
        // must be non-null or this throws a NullPointerException.
        return this.accessPointModel.hashCode() ^ this.antennaName.hashCode() ^ this.antennaType.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Only the exact same class can be equal, so an instance of any subclass never equals a
        // DefaultWcsMapping.
        if (obj.getClass() != getClass()) {
            return false;
        }

        DefaultWcsMapping that = (DefaultWcsMapping) obj;
        return that.accessPointModel.equals(accessPointModel) &&
                that.antennaName.equals(antennaName) &&
                that.antennaType.equals(antennaType);
    }
}
