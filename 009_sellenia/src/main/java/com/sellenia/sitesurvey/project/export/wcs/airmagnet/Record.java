/*
 * Holds one CSV data line as trimmed strings, one for each column a Header locates. Record.parse
 * splits the line on commas and takes each value at the index the Header gives; no value is
 * converted here, so numbers are parsed later in AirMagnetParser.parseCsv. All fields are final,
 * and the getters return them unchanged.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

public class Record {

    private final String apId;
    private final String apName;
    private final String radioId;
    private final String macAddress;
    private final String unit;
    private final String x;
    private final String y;
    private final String z;
    private final String interfaceType;
    private final String antennaName;
    private final String azimuthAngle;
    private final String elevation;
    private final String tXPowerDbm;
    private final String floorId;
    private final String floorName;
    private final String floorLength;
    private final String floorWidth;
    private final String floorHeight;
    private final String floorImageName;
    private final String buildingId;
    private final String buildingName;
    private final String siteId;
    private final String siteName;
    private final String level;

    /**
     * The parameter order differs from the field order (radioId comes after z here), and parse
     * passes values by position, so both lists must stay in step.
     */
    public Record(String apId, String apName, String macAddress, String unit, String x, String y, String z, String radioId, String interfaceType, String antennaName, String azimuthAngle, String elevation, String tXPowerDbm, String floorId, String floorName, String floorLength, String floorWidth, String floorHeight, String floorImageName, String buildingId, String buildingName, String siteId, String siteName, String level) {
        this.apId = apId;
        this.apName = apName;
        this.macAddress = macAddress;
        this.unit = unit;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radioId = radioId;
        this.interfaceType = interfaceType;
        this.antennaName = antennaName;
        this.azimuthAngle = azimuthAngle;
        this.elevation = elevation;
        this.tXPowerDbm = tXPowerDbm;
        this.floorId = floorId;
        this.floorName = floorName;
        this.floorLength = floorLength;
        this.floorWidth = floorWidth;
        this.floorHeight = floorHeight;
        this.floorImageName = floorImageName;
        this.buildingId = buildingId;
        this.buildingName = buildingName;
        this.siteId = siteId;
        this.siteName = siteName;
        this.level = level;
    }

    /**
     * Each value is trimmed, so " 12.5 " is stored as "12.5" and an empty field as "".
     * String.split drops trailing empty strings, so "a,b,," yields two columns. Any index at or
     * beyond the column count, such as a fixed offset after "Floorid", throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Record parse(String line, Header header) {
        String[] columns = line.split(",");
        return new Record(
            columns[header.getApIdIndex()].trim(),
            columns[header.getApNameIndex()].trim(),
            columns[header.getMacAddressIndex()].trim(),
            columns[header.getUnitIndex()].trim(),
            columns[header.getXIndex()].trim(),
            columns[header.getYIndex()].trim(),
            columns[header.getZIndex()].trim(),
            columns[header.getRadioIdIndex()].trim(),
            columns[header.getInterfaceTypeIndex()].trim(),
            columns[header.getAntennaIndex()].trim(),
            columns[header.getAzimuthAngleIndex()].trim(),
            columns[header.getElevationAngleIndex()].trim(),
            columns[header.getTxPowerDbmIndex()].trim(),
            columns[header.getFloorIdIndex()].trim(),
            columns[header.getFloorNameIndex()].trim(),
            columns[header.getFloorLengthIndex()].trim(),
            columns[header.getFloorWidthIndex()].trim(),
            columns[header.getFloorHeightIndex()].trim(),
            columns[header.getFloorImageNameIndex()].trim(),
            columns[header.getBuildingIdIndex()].trim(),
            columns[header.getBuildingNameIndex()].trim(),
            columns[header.getSiteIdIndex()].trim(),
            columns[header.getSiteNameIndex()].trim(),
            columns[header.getFloorLevelIndex()].trim());
    }

    public String getApId() { return this.apId; }

    public String getApName() { return this.apName; }

    public String getMacAddress() { return this.macAddress; }

    public String getUnit() { return this.unit; }

    public String getX() { return this.x; }

    public String getY() { return this.y; }

    public String getZ() { return this.z; }

    public String getRadioId() { return this.radioId; }

    public String getInterfaceType() { return this.interfaceType; }

    public String getAntennaName() { return this.antennaName; }

    public String getAzimuthAngle() { return this.azimuthAngle; }

    /**
     * Returns the field named elevation, which parse fills from the elevation column index.
     */
    public String getElevationAngle() { return this.elevation; }

    public String getTxPowerDbm() { return this.tXPowerDbm; }

    public String getFloorId() { return this.floorId; }

    public String getFloorName() { return this.floorName; }

    public String getFloorLength() { return this.floorLength; }

    public String getFloorWidth() { return this.floorWidth; }

    public String getFloorHeight() { return this.floorHeight; }

    public String getFloorImageName() { return this.floorImageName; }

    public String getBuildingId() { return this.buildingId; }

    public String getBuildingName() { return this.buildingName; }

    public String getSiteId() { return this.siteId; }

    public String getSiteName() { return this.siteName; }

    public String getLevel() { return this.level; }
}
