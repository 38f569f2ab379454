/*
 * Each constant holds one RadioTechnology, and isSameWith tests whether it is the given one.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.visualization.RadioTechnology;

/**
 * The radio technology an antenna type is made for.
 */
public enum AntennaTechnology {
    WIFI(RadioTechnology.IEEE802_11), BLUETOOTH(RadioTechnology.BLUETOOTH);

    private final RadioTechnology radioTechnology;

    AntennaTechnology(RadioTechnology radioTechnology) {
        this.radioTechnology = radioTechnology;
    }

    /**
     * This compares the constant itself, not its radio technology.
     */
    public boolean isBluetooth() {
        return this == BLUETOOTH;
    }

    public boolean isSameWith(RadioTechnology technology) {
        return radioTechnology == technology;
    }
}
