/*
 * Formats the tooltip for the heatmap that compares the number of APs between the calibration and
 * test surveys at a point. The detailed value for the active map at that point produces one of
 * three results: the missing-values text when no comparison is possible, a no-difference message,
 * or full HTML. The full HTML has a heading stating how many APs more or fewer the test survey
 * has, a two-row count table, and optional radio tables for new and missing APs. All visible text
 * comes from Messages keys and the superclass's surveyName.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.diff;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;
import com.sellenia.visualization.detailed.diff.DiffSignalOverlapDetailedVisualizationValue;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.Optional;
import java.util.UUID;

public class DiffNumberOfRadiosUnitFormat extends DifferenceUnitFormat {

    /**
     * Source of per-point comparison values; it is taken from the level area list, or is EMPTY for
     * the no-argument constructor.
     */
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Resolves radio ids from the comparison value into radios for the new and missing AP tables;
     * the anonymous callbacks below read it.
     */
    UUIDProvider<WifiRadio> radioIdManager;
    /**
     * The value lookup is keyed by this map's id.
     */
    private Map activeMap;

    public DiffNumberOfRadiosUnitFormat(LevelAreaList levelAreaList, UUIDProvider<WifiRadio> radioIdManager) {
        // The localized numeric abbreviation is handed to the superclass as this format's unit
        // text.
        super(Messages.getString("DifferenceUnitFormat.NumericAbbrev"));
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }

    /**
     * Default instance with an EMPTY model, no radio provider and NullMap in place of a level area
     * list.
     */
    public DiffNumberOfRadiosUnitFormat() {
        super(Messages.getString("DifferenceUnitFormat.NumericAbbrev"));
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        // Returns a present but empty text, whereas the signal-strength format returns
        // Optional.empty().
        return Optional.of("");
    }

    @Override
    public String describeDetailedByArea(Level levelIdentifier, Point<Double> point, UUID mapId, boolean drawnPositionInUnit) {
        DetailedVisualizationValue detailedValue = this.detailedInfoModel.getDetailedValueFor(this.activeMap.getId().toUuid(), point.getX(), point.getY());
        // Anything that is not a signal-overlap difference value gives an empty tooltip.
        if (detailedValue == null || !(detailedValue instanceof DiffSignalOverlapDetailedVisualizationValue)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        DiffSignalOverlapDetailedVisualizationValue detailed = (DiffSignalOverlapDetailedVisualizationValue) detailedValue;
        // Comparability is checked before difference, so a point missing one survey's data shows
        // the missing-values text rather than "no difference".
        if (!detailed.isComparisonPossible()) {
            return decribeMissingValues(detailed);
        }
        if (!detailed.hasDifference()) {
            return Messages.getString("DifferenceUnitFormat.NoDifference");
        }
        sb.append("<b><h3>");
        sb.append(surveyName(SurveyType.TEST));
        sb.append(" ");
        sb.append(Messages.getString("DifferenceUnitFormat.SurveysHave"));
        sb.append(" ");
        // Only the magnitude is printed and the direction is left to the More/Less word; a rounded
        // difference of -2 prints "2" followed by the Less text.
        sb.append(TextUtil.getDecimalFormat(0).format(Math.abs(detailed.getRoundedDifferenceValue())));
        sb.append(" ");
        // The plural key is used when the unrounded difference is beyond ±1; exactly 1 or -1 takes
        // the singular key.
        if (Math.abs(detailed.getDifferenceValue()) > 1) {
            sb.append(Messages.getString("DiffNumberOfRadiosUnitFormat.APs"));
        } else {
            sb.append(Messages.getString("DiffNumberOfRadiosUnitFormat.AP"));
        }
        sb.append(" ");
        // A positive difference reads as the test survey having more; any other value reads as
        // less.
        if (detailed.getDifferenceValue() > 0) {
            sb.append(Messages.getString("DifferenceUnitFormat.More"));
        } else {
            sb.append(Messages.getString("DifferenceUnitFormat.Less"));
        }
        sb.append(" ");
        sb.append(Messages.getString("DifferenceUnitFormat.Than"));
        sb.append(" ");
        sb.append(surveyName(SurveyType.CALIBRATION));
        sb.append("</h3></b>");
        sb.append("<br/>");

        // Calibration count row first, then test count row, each labeled with its survey name.
        HTMLTableBuilder thBuilder = new HTMLTableBuilder();
        sb.append(thBuilder.startRow()
                .cell(Messages.getString("DiffNumberOfRadiosUnitFormat.NumberOfAPsIn") + " " + surveyName(SurveyType.CALIBRATION) + ":").cell(detailed.getCalibrationValue())
                .endRow()
                .startRow()
                .cell(Messages.getString("DiffNumberOfRadiosUnitFormat.NumberOfAPsIn") + " " + surveyName(SurveyType.TEST) + ":").cell(detailed.getTestValue())
                .endRow()
                .build());

        // Radios of APs found in the test survey get their own heading and table.
        if (detailed.hasNewAccessPoints()) {
            sb.append("<br/>");
            sb.append("<h3>");
            sb.append(Messages.getString("DiffNumberOfRadiosUnitFormat.NewAPsFoundIn"));
            sb.append(" ");
            sb.append(surveyName(SurveyType.TEST));
            sb.append(" ");
            sb.append(Messages.getString("DifferenceUnitFormat.Surveys"));
            sb.append("</h3>");
            sb.append("<br/>");

            // A fresh builder per section keeps new and missing radios in separate tables.
            final RadioTableBuilder radioTableBuilder = new RadioTableBuilder(false);
            detailed.forEachNewAccessPointRadio(new WifiAccessPointRadioOperation() {
                @Override
                public void radio(UUID radioId, WlanBand band, NextGenerationRadioChannel radioChannel, double unused1, double unused2) {
                    // Ids the provider cannot resolve are skipped, so the table lists only known
                    // radios.
                    Radio radio = (Radio) radioIdManager.getObject(radioId);
                    if (radio == null) {
                        return;
                    }
                    // The channel and the first numeric argument come from the comparison value,
                    // not from the radio itself.
                    radioTableBuilder.radio(radio, radioChannel, unused1);
                }
            });
            sb.append(radioTableBuilder.build());
        }
        // Same layout as the new-AP section, but it iterates the missing radios and names the
        // calibration survey in the heading.
        if (detailed.hasMissingAccessPoints()) {
            sb.append("<br/>");
            sb.append("<h3>");
            sb.append(Messages.getString("DiffNumberOfRadiosUnitFormat.APsMissingFrom"));
            sb.append(" ");
            sb.append(surveyName(SurveyType.CALIBRATION));
            sb.append(" ");
            sb.append(Messages.getString("DifferenceUnitFormat.Surveys"));
            sb.append("</h3>");
            sb.append("<br/>");

            final RadioTableBuilder radioTableBuilder = new RadioTableBuilder(false);
            detailed.forEachMissingAccessPointRadio(new WifiAccessPointRadioOperation() {
                @Override
                public void radio(UUID radioId, WlanBand band, NextGenerationRadioChannel radioChannel, double unused1, double unused2) {
                    Radio radio = (Radio) radioIdManager.getObject(radioId);
                    if (radio == null) {
                        return;
                    }
                    radioTableBuilder.radio(radio, radioChannel, unused1);
                }
            });
            sb.append(radioTableBuilder.build());
        }
        return sb.toString();
    }
}
