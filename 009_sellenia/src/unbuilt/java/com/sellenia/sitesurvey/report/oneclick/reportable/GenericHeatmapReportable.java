/*
 * Emits one or more heatmap visualizations through templateBuilderHelper.buildVisualization. Each
 * can be wrapped in an if/endif tag pair whose condition map comes from createConditions. With
 * separateBands set, doReport calls doReportForBands once per ordered band; otherwise it makes one
 * call covering all selected bands. The setters and addCustomVisuTag only change fields that
 * createConditions and doReportForBands read on each call, so they take effect only if made before
 * doReport.
 */
package com.sellenia.sitesurvey.report.oneclick.reportable;

import com.sellenia.sitesurvey.report.oneclick.ReportSettings;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderException;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.report.oneclick.TemplateTools;
import com.sellenia.sitesurvey.report.template.reporting.FrequencyBandFilter;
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
     * The same map instance is passed to every buildVisualization call. Adding a tag that is
     * already present replaces its value, as HashMap.put does.
     */
    private final java.util.Map<String, Object> customVisuTags = new HashMap<>();
    private boolean addHasSignalsCondition = false;
    private boolean isMainConditionOr = false;
    private String[] activeAndConditions = null;
    private String[] activeOrConditions = null;

    public GenericHeatmapReportable( String heatmapTypeName,
                                     boolean addHasSignalsCondition,
                                     boolean separateBands ) {
        super(heatmapTypeName, Collections.emptyList(), false);
        this.heatmapTypeName = heatmapTypeName;
        this.addHasSignalsCondition = addHasSignalsCondition;
        this.separateBands = separateBands;
    }

    public void addCustomVisuTag( String tag, Object value ) {
        customVisuTags.put( tag, value );
    }

    public void setActiveAndConditional( String[] activesAndConditions ) {
        this.activeAndConditions = activesAndConditions;
    }

    public void setActiveOrConditional( String[] activesOrConditions ) {
        this.activeOrConditions = activesOrConditions;
    }

    public void setMainConditionOr( boolean mainConditionOr ) {
        isMainConditionOr = mainConditionOr;
    }

    @Override
    public void doReport( ReportSettings reportSettings, TemplateBuilderHelper templateBuilderHelper, WordprocessingMLPackage wmlPackage, com.sellenia.survey.model.map.Map map ) throws TemplateBuilderException {

        // Each band gets its own singleton set, in getFreqBandsOrdered order, so each band
        // produces a separate visualization and a separate condition.
        if ( separateBands ) {
            for ( FrequencyBand frequencyBand : reportSettings.getFreqBandsOrdered() ) {
                doReportForBands( reportSettings, templateBuilderHelper, wmlPackage, map, Collections.singleton( frequencyBand ) );
            }
        } else {
            doReportForBands( reportSettings, templateBuilderHelper, wmlPackage, map, reportSettings.getFreqBands() );
        }
    }

    /**
     * Builds the if-tag condition map. For example, with isMainConditionOr and
     * addHasSignalsCondition set, one known band and activeAndConditions {"a"}, the result is
     * {"or": {"has-signals": {"band": strFrom(band)}, "a": {}}}. With isMainConditionOr set, the
     * map is never empty, even when nothing else is added.
     */
    protected java.util.Map<String, Object> createConditions( Set<FrequencyBand> bands ) {
        java.util.Map<String, Object> conditionMap = new HashMap<>();
        java.util.Map<String, Object> conditionRoot;
        if ( isMainConditionOr ) {
            java.util.Map<String, Object> conditionOr = new HashMap<>();
            conditionMap.put("or", conditionOr);
            conditionRoot = conditionOr;
        } else {
            conditionRoot = conditionMap;
        }

        if ( addHasSignalsCondition ) {
            java.util.Map<String, Object> hasSignalsMap = new HashMap<>();
            // A band parameter is added only for a single known band. With several bands, or an
            // unknown one, has-signals gets an empty parameter map.
            if ( bands.size() == 1 ) {
                FrequencyBand fb = bands.iterator().next();
                if ( fb.isKnown() ) {
                    hasSignalsMap.put("band", FrequencyBandFilter.strFrom( fb ));
                }
            }
                conditionRoot.put("has-signals", hasSignalsMap);
        }
        // Each name becomes a key with an empty map. Duplicate names collapse into one key, and a
        // name equal to "has-signals" replaces that entry.
        if ( this.activeAndConditions != null ) {
            for ( String activeCond : activeAndConditions ) {
                conditionRoot.put( activeCond, new HashMap<>() );
            }
        }
        // The or-map goes under conditionRoot. When isMainConditionOr is set, it therefore nests
        // inside the outer "or" map and replaces nothing at the top level.
        if ( this.activeOrConditions != null ) {
            java.util.Map<String, Object> orMap = new HashMap<>();
            for ( String activeOrCond : activeOrConditions ) {
                orMap.put( activeOrCond, new HashMap<>() );
            }
            conditionRoot.put( "or", orMap );
        }

        return conditionMap;
    }

    protected void doReportForBands( ReportSettings reportSettings, TemplateBuilderHelper templateBuilderHelper, WordprocessingMLPackage wmlPackage, com.sellenia.survey.model.map.Map map, Set<FrequencyBand> bands ) throws TemplateBuilderException {
        MainDocumentPart mainDocumentPart = wmlPackage.getMainDocumentPart();

        java.util.Map<String, Object> conditions = createConditions( bands );

        // The if/endif pair is written only for a non-empty condition map. Otherwise the
        // visualization is emitted unconditionally.
        if ( !conditions.isEmpty() ) {
            TemplateTools.addParagraphWithText(wmlPackage, mainDocumentPart,
                    TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("if",
                            conditions))),
                    JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10);
        }

        templateBuilderHelper.buildVisualization( wmlPackage, heatmapTypeName, map, bands, customVisuTags );

        if ( !conditions.isEmpty() ) {
            TemplateTools.addParagraphWithText(wmlPackage, mainDocumentPart,
                    TemplateTools.encloseInTag(TemplateTools.toJson(TemplateTools.createTag("endif", TemplateTools.createTag()))),
                    JcEnumeration.LEFT, TemplateTools.COURIER_PLAIN_10 );
        }
    }
}
