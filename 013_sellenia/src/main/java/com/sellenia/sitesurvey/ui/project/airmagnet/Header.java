/*
 * Maps the column names in one comma-separated header line to their zero-based positions, so that
 * data rows from the same file can be read by index. parse looks up each of the fifteen known
 * columns through findColumnIndex and stores each position in a final field, which the getters
 * return. A column is matched when its name equals the wanted name, ignoring case, after single
 * quotes are removed and spaces are trimmed. A missing column makes parse throw, except Click,
 * which falls back to the last column.
 */
package com.sellenia.sitesurvey.ui.project.airmagnet;

public class Header {
    
    private final int timeIndex;
    private final int xPosIndex;
    private final int yPosIndex;
    private final int channelIndex;
    private final int ssidIndex;
    private final int apIndex;
    private final int signalDbmIndex;
    private final int signalIndex;
    private final int noiseDbmIndex;
    private final int noiseIndex;
    private final int mediaTypeIndex;
    private final int nodeNameIndex;
    private final int speedIndex;
    private final int throughputIndex;
    private final int clickIndex;
    
    public Header(int timeIndex,
                  int xPosIndex,
                  int yPosIndex,
                  int channelIndex,
                  int ssidIndex,
                  int apIndex,
                  int signalDbmIndex,
                  int signalIndex,
                  int noiseDbmIndex,
                  int noiseIndex,
                  int mediaTypeIndex,
                  int nodeNameIndex,
                  int speedIndex,
                  int throughputIndex,
                  int clickIndex) {
        
        this.timeIndex = timeIndex;
        this.xPosIndex = xPosIndex;
        this.yPosIndex = yPosIndex;
        this.channelIndex = channelIndex;
        this.ssidIndex = ssidIndex;
        this.apIndex = apIndex;
        this.signalDbmIndex = signalDbmIndex;
        this.signalIndex = signalIndex;
        this.noiseDbmIndex = noiseDbmIndex;
        this.noiseIndex = noiseIndex;
        this.mediaTypeIndex = mediaTypeIndex;
        this.nodeNameIndex = nodeNameIndex;
        this.speedIndex = speedIndex;
        this.throughputIndex = throughputIndex;
        this.clickIndex = clickIndex;
    }
    
    /**
     * Splits the header once per column, so fifteen times. Example: for
     * "Time,Xpos,Ypos,Channel,SSID,AP,SignalDBM,Signal,NoiseDBM,Noise,MediaType,NodeName,Speed,ByteCount(throughput)",
     * Time is 0, Signal is 7 and throughput is 13. That header has no Click column, so Click also
     * resolves to 13. Any other missing name ends parse with an IllegalArgumentException.
     */
    public static Header parse(String header) {
        return new Header(findColumnIndex(header, "Time"),
                          findColumnIndex(header, "Xpos"),
                          findColumnIndex(header, "Ypos"),
                          findColumnIndex(header, "Channel"),
                          findColumnIndex(header, "SSID"),
                          findColumnIndex(header, "AP"),
                          findColumnIndex(header, "SignalDBM"),
                          findColumnIndex(header, "Signal"),
                          findColumnIndex(header, "NoiseDBM"),
                          findColumnIndex(header, "Noise"),
                          findColumnIndex(header, "MediaType"),
                          findColumnIndex(header, "NodeName"),
                          findColumnIndex(header, "Speed"),
                          findColumnIndex(header, "ByteCount(throughput)"),
                          findColumnIndex(header, "Click"));
    }
    
    /**
     * Returns the first matching position, so a duplicated column name resolves to its earlier
     * copy. The whole name must match, so "Signal" never picks up "SignalDBM". The split is on
     * every comma, so a comma inside a quoted name would shift all later positions. String.split
     * drops trailing empty strings, so a header ending in commas yields a shorter array.
     */
    private static int findColumnIndex(String header, String columnName) {
        String[] split = header.split(",");
        for (int index = 0; index < split.length; index++) {
            String column = split[index];
            // Quotes are removed before trimming, so " 'Time' " becomes " Time " and then "Time".
            String trimmed = column.replace("'", "").trim();
            if (trimmed.toLowerCase().equals(columnName.toLowerCase())) {
                return index;
            }
        }
        // Only Click has a fallback. For a header with n split entries it returns n - 1, even when
        // that position already belongs to another column.
        if (columnName.equals("Click")) {
            // Assume click is the last column
            return split.length - 1; 
        }
        throw new IllegalArgumentException(columnName + " column not found in '" + header + "'");
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    public int getXPosIndex() {
        return xPosIndex;
    }

    public int getYPosIndex() {
        return yPosIndex;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public int getSsidIndex() {
        return ssidIndex;
    }

    public int getApIndex() {
        return apIndex;
    }

    /**
     * Returns the same field as getXPosIndex.
     */
    public int getxPosIndex() {
        return xPosIndex;
    }

    public int getyPosIndex() {
        return yPosIndex;
    }

    public int getSignalDbmIndex() {
        return signalDbmIndex;
    }

    public int getSignalIndex() {
        return signalIndex;
    }

    public int getNoiseDbmIndex() {
        return noiseDbmIndex;
    }

    public int getNoiseIndex() {
        return noiseIndex;
    }

    public int getMediaTypeIndex() {
        return mediaTypeIndex;
    }

    public int getNodeNameIndex() {
        return nodeNameIndex;
    }

    public int getSpeedIndex() {
        return speedIndex;
    }

    public int getThroughputIndex() {
        return throughputIndex;
    }

    public int getClickIndex() {
        return clickIndex;
    }
    
}
