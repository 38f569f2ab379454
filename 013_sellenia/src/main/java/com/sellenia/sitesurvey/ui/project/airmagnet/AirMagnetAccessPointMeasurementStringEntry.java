/*
 * Turns one comma-separated line of an AirMagnet access point measurement export into twelve
 * trimmed string fields and holds them. parse first removes apostrophes that belong to possessive
 * "'s" so that they cannot unbalance the quote-aware split. It then takes each column at the index
 * that the supplied Header gives for it. No values are converted here; every field stays a String.
 */
package com.sellenia.sitesurvey.ui.project.airmagnet;

public class AirMagnetAccessPointMeasurementStringEntry {
    private final String time;
    private final String xPos;
    private final String yPos;
    private final String channel;
    private final String ssid;
    private final String ap;
    private final String signalDbm;
    private final String noiseDbm;
    private final String mediaType;
    private final String nodeName;
    private final String speed;
    private final String clickOnMap;

    public AirMagnetAccessPointMeasurementStringEntry(String time, String xPos, String yPos, String channel, String ssid, String ap,
                                                      String signalDbm, String noiseDbm, String mediaType, String nodeName,
                                                      String speed, String clickOnMap) {
        this.time = time;
        this.xPos = xPos;
        this.yPos = yPos;
        this.channel = channel;
        this.ssid = ssid;
        this.ap = ap;
        this.signalDbm = signalDbm;
        this.noiseDbm = noiseDbm;
        this.mediaType = mediaType;
        this.nodeName = nodeName;
        this.speed = speed;
        this.clickOnMap = clickOnMap;
    }

    /**
     * The Header maps each field to a column index; an index beyond the number of split parts
     * throws ArrayIndexOutOfBoundsException.
     */
    public static AirMagnetAccessPointMeasurementStringEntry parse(final String lineBeforeFix, final Header header) {
        String line = lineBeforeFix;

        // Drop the apostrophe of possessive "'s" unless it opens a quoted field
        int nextQuot = line.indexOf("'s");
        // The loop stops on -1 and also on 0, so an "'s" at the very start of the line is left
        // alone. The search resumes at nextQuot + 1 because removing a character shifts the text
        // left. For example, a,Bob's AP becomes a,Bobs AP, while a,'ssid' keeps its quote because
        // a comma comes right before it.
        while (nextQuot > 0) {
            if (line.charAt(nextQuot - 1) != ',') {
                line = line.substring(0, nextQuot) + line.substring(nextQuot + 1);
            }
            nextQuot = line.indexOf("'s", nextQuot + 1);
        }
        // Split on commas that are outside single-quoted fields
        final String[] parts = line.split(",(?=([^']*'[^']*')*[^']*$)", -1);
        return new AirMagnetAccessPointMeasurementStringEntry(
                parts[header.getTimeIndex()].trim(),
                parts[header.getXPosIndex()].trim(),
                parts[header.getYPosIndex()].trim(),
                parts[header.getChannelIndex()].trim().replace("'", ""),
                parts[header.getSsidIndex()].trim().replace("'", ""),
                parts[header.getApIndex()].trim().replace("'", ""),
                parts[header.getSignalDbmIndex()].trim(),
                parts[header.getNoiseDbmIndex()].trim(),
                parts[header.getMediaTypeIndex()].trim().replace("'", ""),
                parts[header.getNodeNameIndex()].trim().replace("'", ""),
                parts[header.getSpeedIndex()].trim().replace("'", ""),
                parts[header.getClickIndex()].trim().replace("'", ""));
    }

    public String getTime() {
        return time;
    }

    public String getXPos() {
        return xPos;
    }

    public String getYPos() {
        return yPos;
    }

    public String getChannel() {
        return channel;
    }

    public String getSsid() {
        return ssid;
    }

    public String getAp() {
        return ap;
    }

    public String getSignalDbm() {
        return signalDbm;
    }

    public String getNoiseDbm() {
        return noiseDbm;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getSpeed() {
        return speed;
    }

    public String getClickOnMap() {
        return clickOnMap;
    }
}
