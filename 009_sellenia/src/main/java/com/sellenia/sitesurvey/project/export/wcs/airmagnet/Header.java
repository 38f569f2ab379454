/*
 * Turns one comma-separated header line into zero-based column positions that Record.parse then
 * uses to pick values out of each data line. Header.parse locates named columns with
 * findColumnIndex, which matches names case-insensitively after trimming. Several columns (AP
 * name, floor name, length, width, height, image name, building name, site name) are not looked up
 * by name but taken as fixed offsets from an anchor column. Instances are immutable, so one Header
 * serves every data line until AirMagnetParser meets the next header line.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

/**
 * Header contains the column index for accessing the necessary property values of wcs header records.
 */
public class Header {

    /**
     * Each field is an index into the array produced by splitting a data line on commas; nothing
     * checks that a data line is long enough for it.
     */
    private final int apIdIndex;
    private final int apNameIndex;
    private final int macAddressIndex;
    private final int unitIndex;
    private final int xIndex;
    private final int yIndex;
    private final int zIndex;
    private final int radioIdIndex;
    private final int interfaceTypeIndex;
    private final int antennaIndex;
    private final int azimuthAngleIndex;
    private final int elevationAngleIndex;
    private final int tXPowerDbmIndex;
    private final int floorIdIndex;
    private final int floorNameIndex;
    private final int floorLengthIndex;
    private final int floorWidthIndex;
    private final int floorHeightIndex;
    private final int floorImageNameIndex;
    private final int buildingIdIndex;
    private final int buildingNameIndex;
    private final int siteIdIndex;
    private final int siteNameIndex;
    private final int floorLevelIndex;

    /**
     * Parameters follow the field order, and parse passes its arguments by position, so reordering
     * either list silently swaps columns.
     */
    public Header(int apIdIndex, int apNameIndex, int macAddressIndex, int unitIndex, int xIndex, int yIndex, int zIndex, int radioIdIndex, int interfaceTypeIndex, int antennaIndex, int azimuthAngleIndex, int elevationAngleIndex, int tXPowerDbmIndex, int floorIdIndex, int floorNameIndex, int floorLengthIndex, int floorWidthIndex, int floorHeightIndex, int floorImageNameIndex, int buildingIdIndex, int buildingNameIndex, int siteIdIndex, int siteNameIndex, int floorLevelIndex) {
        this.apIdIndex = apIdIndex;
        this.apNameIndex = apNameIndex;
        this.macAddressIndex = macAddressIndex;
        this.unitIndex = unitIndex;
        this.xIndex = xIndex;
        this.yIndex = yIndex;
        this.zIndex = zIndex;
        this.radioIdIndex = radioIdIndex;
        this.interfaceTypeIndex = interfaceTypeIndex;
        this.antennaIndex = antennaIndex;
        this.azimuthAngleIndex = azimuthAngleIndex;
        this.elevationAngleIndex = elevationAngleIndex;
        this.tXPowerDbmIndex = tXPowerDbmIndex;
        this.floorIdIndex = floorIdIndex;
        this.floorNameIndex = floorNameIndex;
        this.floorLengthIndex = floorLengthIndex;
        this.floorWidthIndex = floorWidthIndex;
        this.floorHeightIndex = floorHeightIndex;
        this.floorImageNameIndex = floorImageNameIndex;
        this.buildingIdIndex = buildingIdIndex;
        this.buildingNameIndex = buildingNameIndex;
        this.siteIdIndex = siteIdIndex;
        this.siteNameIndex = siteNameIndex;
        this.floorLevelIndex = floorLevelIndex;
    }

    /**
     * Each findColumnIndex call splits the header line again, and any anchor column that is absent
     * makes the whole call fail. Worked offsets: if "Floorid" is column 10, the name is 11, length
     * 12, width 13, height 14 and image name 16; column 15 is skipped. With "APid" at 3, the AP
     * name is read from column 4.
     */
    public static Header parse(String headerLine) {
        return new Header(
                findColumnIndex(headerLine, "APid"),
                findColumnIndex(headerLine, "APid") + 1, // Note: APname is next column after "APid"
                findColumnIndex(headerLine, "Macaddress"),
                findColumnIndex(headerLine, "Unit"),
                findColumnIndex(headerLine, "Xcoord"),
                findColumnIndex(headerLine, "Ycoord"),
                findColumnIndex(headerLine, "Zcoord"),
                findColumnIndex(headerLine, "RadioId"),
                findColumnIndex(headerLine, "Interface"),
                findColumnIndex(headerLine, "Antenna"),
                findColumnIndex(headerLine, "Azimuth"),
                findColumnIndex(headerLine, "Elevation"),
                findColumnIndex(headerLine, "TxPowerDbm"),
                findColumnIndex(headerLine, "Floorid"),
                findColumnIndex(headerLine, "Floorid") + 1, // Note: FloorName is next column after "Floorid"
                findColumnIndex(headerLine, "Floorid") + 2, // Note: Floor length is next column after "Floorid" + 1
                findColumnIndex(headerLine, "Floorid") + 3, // Note: Floor width is next column after "Floorid" + 2
                findColumnIndex(headerLine, "Floorid") + 4, // Note: Floor height is next column after "Floorid" + 3
                findColumnIndex(headerLine, "Floorid") + 6, // Note: Floor image name is next column after "Floorid" + 5
                findColumnIndex(headerLine, "Buildingid"),
                findColumnIndex(headerLine, "Buildingid") + 1, // Note: Building name is next column after "Buildingid"
                findColumnIndex(headerLine, "Siteid"),
                findColumnIndex(headerLine, "Siteid") + 1, // Note: Site name is next column after "Siteid"
                findColumnIndex(headerLine, "Level"));
    }

    /**
     * Scans the split columns from left to right and returns the first whose trimmed, lower-cased
     * text equals the lower-cased name. For example, with "SiteId, Sitename, APid" and "APid", the
     * third column's text " APid" becomes "apid", so the result is 2.
     */
    private static int findColumnIndex(String headerLine, String column) {
        String[] columns = headerLine.split(",");
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].trim().toLowerCase().equals(column.toLowerCase()))
                return i;
        }
        // The message carries the whole header line so the missing column can be found in the
        // input.
        throw new IllegalArgumentException(column + " column not found in '" + headerLine + "'");
    }

    /**
     * The getters return the stored indexes unchanged.
     */
    public int getApIdIndex() {
        return this.apIdIndex;
    }

    public int getApNameIndex() {
        return this.apNameIndex;
    }

    public int getMacAddressIndex() {
        return this.macAddressIndex;
    }

    public int getUnitIndex() {
        return this.unitIndex;
    }

    public int getXIndex() {
        return this.xIndex;
    }

    public int getYIndex() {
        return this.yIndex;
    }

    public int getZIndex() {
        return this.zIndex;
    }

    public int getRadioIdIndex() {
        return this.radioIdIndex;
    }

    public int getInterfaceTypeIndex() {
        return this.interfaceTypeIndex;
    }

    public int getAntennaIndex() {
        return this.antennaIndex;
    }

    public int getAzimuthAngleIndex() {
        return this.azimuthAngleIndex;
    }

    public int getElevationAngleIndex() {
        return this.elevationAngleIndex;
    }

    public int getTxPowerDbmIndex() {
        return this.tXPowerDbmIndex;
    }

    public int getFloorIdIndex() {
        return this.floorIdIndex;
    }

    public int getFloorNameIndex() {
        return this.floorNameIndex;
    }

    public int getFloorLengthIndex() {
        return this.floorLengthIndex;
    }

    public int getFloorWidthIndex() {
        return this.floorWidthIndex;
    }

    public int getFloorHeightIndex() {
        return this.floorHeightIndex;
    }

    public int getFloorImageNameIndex() {
        return this.floorImageNameIndex;
    }

    public int getBuildingIdIndex() {
        return this.buildingIdIndex;
    }

    public int getBuildingNameIndex() {
        return this.buildingNameIndex;
    }

    public int getSiteIdIndex() {
        return this.siteIdIndex;
    }

    public int getSiteNameIndex() {
        return this.siteNameIndex;
    }

    public int getFloorLevelIndex() {
        return this.floorLevelIndex;
    }
}
