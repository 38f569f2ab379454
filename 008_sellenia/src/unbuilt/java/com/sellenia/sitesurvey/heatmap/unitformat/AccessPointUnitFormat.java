/*
 * Turns a heatmap bin value into a label for the radio it stands for. The value is cut to a whole
 * number, optionally remapped through apIdMap, and looked up as an ID in the radio IdManager. Only
 * the single-value describe and describeVerbosely produce text; the bound and range methods return
 * empty strings, and the suffix is empty.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.DefaultSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.TrivialReplacedMacResolver;
import com.sellenia.sitesurvey.ui.accesspoint.list.MultiLineFormatter;
import com.sellenia.survey.model.entity.ID;

import java.util.Collections;
import java.util.Map;

public class AccessPointUnitFormat implements UnitFormat {

    /**
     * Maps heatmap indices to radio ids, and indices absent from it are used as ids directly. The
     * one-argument constructor supplies an empty map, so every index is then taken as the id.
     */
    private final Map<Long, Long> apIdMap;
    private final IdManager<Radio>  radioIdManager;

    public AccessPointUnitFormat(IdManager<Radio> radioIdManager) {
        this(Collections.<Long, Long>emptyMap(), radioIdManager);
    }

    public AccessPointUnitFormat(Map<Long, Long> apIdMap, IdManager<Radio> radioIdManager) {
        this.apIdMap = apIdMap;
        this.radioIdManager = radioIdManager;
    }

    @Override
    public String getSuffix() {
        return "";
    }

    @Override
    public String describeVerbosely(Level range) {
        // Labels a level by the radio found at its low bound.
        return describe(range.lowBound());
    }

    @Override
    public String describeUpperBound(Level level) {
        return "";
    }

    @Override
    public String describeLowerBound(Level level) {
        return "";
    }

    @Override
    public String describe(double indexedApDouble) {
        return describeApWithId(indexedApDouble);
    }

    @Override
    public String describe(Level range) {
        return "";
    }

    private String describeApWithId(double indexedApDouble) {
        Radio ap = getRadioAtHeatmapBin(indexedApDouble);
        // No radio for the value yields an empty label.
        if (ap == null) {
            return "";
        }
        // Simulated radios show the owner name only. Other radios get the owner name plus an HTML
        // line with combined MAC and network details.
        if (ap instanceof DefaultSimulatedRadio) {
            return ap.getOwner().getName();
        }
        return ap.getOwner().getName() + formattedHtmlMacFor(ap);
    }

    public Radio getRadioAtHeatmapBin(double indexedApDouble) {
        // The cast truncates toward zero, so 3.9 selects index 3.
        long indexedAp = (long)indexedApDouble;
        ID apId = idForIndexedAp(indexedAp);
        return (Radio)radioIdManager.getObject(apId.toLong());
    }

    public ID idForIndexedAp(double indexedApDouble) {
        long indexedAp = (long)indexedApDouble;
        // Example: with apIdMap mapping 7 to 42, the value 7.0 gives ID 42, while 8.0, absent from
        // the map, gives ID 8.
        if (apIdMap.containsKey(indexedAp)) {
            indexedAp = apIdMap.get(indexedAp);
        }
        return new ID(indexedAp);
    }

    private String formattedHtmlMacFor(Radio ap) {
        // The cast requires the radio to be a DefaultRadio. The leading <br> puts the details on
        // their own line in the HTML tooltip.
        String toolTip = "<br>" + new MultiLineFormatter((DefaultRadio) ap, TrivialReplacedMacResolver.INSTANCE).getCombinedMacAndNetworkToolTip();
        return toolTip;
    }

}
