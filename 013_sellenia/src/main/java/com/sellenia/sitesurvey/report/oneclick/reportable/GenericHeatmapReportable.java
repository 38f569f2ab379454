/*
 * Emits a heatmap visualization into the report template, optionally guarded by template if/endif
 * tags built from configured conditions. Subclasses configure it through the setters and
 * addCustomVisuTag before doReport runs. The stored settings are read on every createConditions
 * call, and the custom tags are passed with each visualization. doReport writes either one heatmap
 * per selected band, in settings order, or one heatmap for all bands together. createConditions
 * and doReportForBands are protected, so subclasses can wrap extra content in the same guard.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.JcEnumeration;

public class GenericHeatmapReportable extends AbstractReportable {
    private final String heatmapTypeName;
    private final boolean separateBands;

    /**
     * Passed to helper.buildVisualization on every call. A later put with the same name replaces
     * the earlier value, so a filter can change between calls.
     */
    private final Map<String, Object> customVisuTags = new HashMap<>();
    private boolean addHasSignalsCondition = false;
    private boolean isMainConditionOr = false;
    /**
     * Names added as empty-object conditions next to has-signals; null means none.
     */
    private String[] activeAndConditions = null;
    /**
     * Names grouped under a nested "or" entry; null means none.
     */
    private String[] activeOrConditions = null;

    public GenericHeatmapReportable(String heatmapTypeName, boolean addHasSignalsCondition, boolean separateBands) {
        super(heatmapTypeName, Collections.emptyList(), false);
        this.heatmapTypeName = heatmapTypeName;
        this.addHasSignalsCondition = addHasSignalsCondition;
        this.separateBands = separateBands;
    }

    public void addCustomVisuTag(String name, Object value) {
        customVisuTags.put(name, value);
    }

    public void setActiveAndConditional(String[] activeConditions) {
        activeAndConditions = activeConditions;
    }

    public void setActiveOrConditional(String[] activeConditions) {
        activeOrConditions = activeConditions;
    }

    public void setMainConditionOr(boolean use) {
        isMainConditionOr = use;
    }

    @Override
    public void doReport(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage template, com.sellenia.survey.model.map.Map map) throws TemplateBuilderException {
        // With separateBands, each band gets its own heatmap with a one-element set, which also
        // lets has-signals carry a band value. Otherwise all selected bands share one heatmap.
        if(separateBands) {
            for (FrequencyBand freqBand : settings.getFreqBandsOrdered()) {
                doReportForBands(settings, helper, template, map, Collections.singleton(freqBand));
            }
        } else {
            doReportForBands(settings, helper, template, map, settings.getFreqBands());
        }
    }

    /**
     * Builds the JSON object of the if tag. Example: isMainConditionOr and has-signals set, bands
     * {TWO}, activeOrConditions {"x"} give {"or": {"has-signals": {"band": "2.4"}, "or": {"x":
     * {}}}}. With every option off the map is empty and callers write no guard.
     */
    protected Map<String, Object> createConditions(Set<FrequencyBand> frequencyBands) {
        Map<String, Object> conditions = new HashMap<>();
        // curCompareTo receives all later conditions. It is the top-level map, or the nested "or"
        // map when isMainConditionOr is set.
        Map<String, Object> curCompareTo = conditions;
        if(isMainConditionOr) {
            Map<String, Object> orConditions = new HashMap<>();
            curCompareTo.put("or", orConditions);
            curCompareTo = orConditions;
        }
        if(addHasSignalsCondition) {
            Map<String, String> condition = new HashMap<>();
            // A band is named only for exactly one band: "2.4" for FrequencyBand.TWO and "5" for
            // any other. With zero or several bands the condition has no band.
            if(frequencyBands.size() == 1) {
                condition.put("band", frequencyBands.contains(FrequencyBand.TWO) ? "2.4" : "5");
            }
            curCompareTo.put("has-signals", condition);
        }

        if(activeAndConditions != null) {
            // Each name maps to an empty object. Because these are map keys, a duplicate name
            // keeps one entry and could replace has-signals.
            for(String activeAndCondition : activeAndConditions) {
                curCompareTo.put(activeAndCondition, new HashMap<String, String>());
            }
        }

        if(activeOrConditions != null) {
            Map<String, Object> orConditions = new HashMap<>();
            for(String activeOrCondition : activeOrConditions) {
                orConditions.put(activeOrCondition, new HashMap<String, String>());
            }
            // Stored under "or" in curCompareTo. When isMainConditionOr is set, this nests a
            // second "or" inside the first.
            curCompareTo.put("or", orConditions);
        }
        return conditions;
    }

    protected void doReportForBands(ReportSettings settings, TemplateBuilderHelper helper, WordprocessingMLPackage template, com.sellenia.survey.model.map.Map map, Set<FrequencyBand> freqBands) throws TemplateBuilderException {
        MainDocumentPart documentPart = template.getMainDocumentPart();
        Map<String, Object> conditions = createConditions(freqBands);
        // An empty condition map means no if/endif is written, so the heatmap is included
        // unconditionally. Both checks test the same map, so the two tags stay paired.
        if(conditions.isEmpty() == false) {
            TemplateTools.addParagraphWithText(template, documentPart, TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if", conditions))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        }
        helper.buildVisualization(template, heatmapTypeName, map, freqBands, customVisuTags);
        if(conditions.isEmpty() == false) {
            TemplateTools.addParagraphWithText(template, documentPart, TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag()))), JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        }
    }
}
