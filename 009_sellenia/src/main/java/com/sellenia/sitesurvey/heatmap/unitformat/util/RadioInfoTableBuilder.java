/*
 * Extends RadioTableBuilder with extra text columns identified by keys. The constructor appends
 * one header per key after the inherited headers and then closes the header. Each radio call
 * writes the inherited radio columns and, only if that succeeds, one cell per key in key order
 * before ending the radio row.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RadioInfoTableBuilder extends RadioTableBuilder {

    /** Keys of the additional info columns, in column order */
    private List<String> additionalInfoColumKeys;

    /**
     * The keys are copied into a new ArrayList, so later changes to the caller's list leave the
     * columns unchanged. A key that is missing from the header map produces a null header.
     */
    public RadioInfoTableBuilder(boolean compactMode, int maxNumberOfRadios, List<String> additionalInfoColumKeys, Map<String, String> additionalInfoColumHeaderByKey) {
        super(Optional.empty(), compactMode, Optional.of(maxNumberOfRadios), true);
        this.additionalInfoColumKeys = new ArrayList<>(additionalInfoColumKeys);

        com.sellenia.util.html.HTMLTableBuilder t = getHtmlTableBuilder();
        for (String columKey : additionalInfoColumKeys) {
            t.header(additionalInfoColumHeaderByKey.get(columKey));
        }
        endHeader();
    }

    public void radio(Radio radio, NextGenerationRadioChannel channel, double rawRssiDbm, Map<String, String> additionRadioInfoByColumKey) {
        // Extra cells are written only when addRadioColumns returns true. A key absent from the
        // info map passes null to cell.
        if (addRadioColumns(Optional.empty(), radio, channel, rawRssiDbm)) {

            com.sellenia.util.html.HTMLTableBuilder t = getHtmlTableBuilder();
            for (String columKey : additionalInfoColumKeys) {
                t.cell(additionRadioInfoByColumKey.get(columKey));
            }
            endRadio();
        }
    }

    /** A radio with the info of one additional column. */
    public void radio(Radio radio, NextGenerationRadioChannel channel, double rawRssiDbm, String columKey, String info) {
        // With a singleton map, every column other than columKey receives null.
        radio(radio, channel, rawRssiDbm, Collections.singletonMap(columKey, info));
    }

}
