/*
 * Formats the tooltip for a difference heatmap that compares how many access points are heard at a
 * point in a test survey and in a calibration survey. describeDetailedByArea reads the
 * signal-overlap detailed value for the active map and point, and returns early when comparison is
 * impossible or there is no difference. Otherwise it writes a heading with the count difference
 * and a two-row table of both counts. Optional sections then list radios found only in the test
 * survey and radios found only in the calibration survey. Radio ids are resolved through the
 * injected provider.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.diff;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.diff.DiffSignalOverlapDetailedVisualizationValue;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.Optional;
import java.util.UUID;

public class DiffNumberOfRadiosUnitFormat extends DifferenceUnitFormat {

    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Resolves the radio ids reported in the new and missing sections to WifiRadio objects.
     */
    UUIDProvider<WifiRadio> radioIdManager;
    private Map activeMap;

    public DiffNumberOfRadiosUnitFormat(LevelAreaList list, UUIDProvider<WifiRadio> radioIdManager) {
        // The numeric abbreviation string is passed to the superclass as this format's unit.
        super(Messages.getString("DifferenceUnitFormat.NumericAbbrev"));

        this.detailedInfoModel = list.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        activeMap = list.getMap();
    }

    /**
     * Builds an instance with empty defaults: the EMPTY info model, the NullMap map and no radio
     * provider.
     */
    public DiffNumberOfRadiosUnitFormat() {
        super(Messages.getString("DifferenceUnitFormat.NumericAbbrev"));
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        activeMap = NullMap.INSTANCE;
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        return Optional.of("");
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> point, UUID requestId) {
        DetailedVisualizationValue result = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());

        // Only a signal-overlap value is accepted here; a null result or one of another type gives
        // an empty tooltip.
        if (result == null || !(result instanceof DiffSignalOverlapDetailedVisualizationValue)) {
            return "";
        }

        StringBuilder b = new StringBuilder();

        DiffSignalOverlapDetailedVisualizationValue value = (DiffSignalOverlapDetailedVisualizationValue) result;

        if (!value.isComparisonPossible()) {
            return decribeMissingValues(value);
        }

        if (!value.hasDifference()) {
            return Messages.getString("DifferenceUnitFormat.NoDifference");
        }

        b.append("<b><h3>");
        b.append(surveyName(SurveyType.TEST));
        b.append(" ");
        b.append(Messages.getString("DifferenceUnitFormat.SurveysHave"));
        b.append(" ");
        b.append(TextUtil.getDecimalFormat(0).format(Math.abs(value.getRoundedDifferenceValue())));
        b.append(" ");
        // Singular or plural is chosen from the raw difference. A difference of -1 gives the AP
        // text, while -2 or a raw 1.5 gives the APs text.
        if (Math.abs(value.getDifferenceValue()) > 1.0) {
            b.append(Messages.getString("DiffNumberOfRadiosUnitFormat.APs"));
        } else {
            b.append(Messages.getString("DiffNumberOfRadiosUnitFormat.AP"));
        }
        b.append(" ");
        // Only a strictly positive raw difference selects More; zero or a negative value selects
        // Less.
        if (value.getDifferenceValue() > 0.0) {
            b.append(Messages.getString("DifferenceUnitFormat.More"));
        } else {
            b.append(Messages.getString("DifferenceUnitFormat.Less"));
        }
        b.append(" ");
        b.append(Messages.getString("DifferenceUnitFormat.Than"));
        b.append(" ");
        b.append(surveyName(SurveyType.CALIBRATION));
        b.append("</h3></b>");
        b.append(EOL);
        // The table shows both raw counts, so the absolute levels stay visible beside the rounded
        // difference in the heading.
        b.append(new HTMLTableBuilder()
                .startRow()
                .cell(Messages.getString("DiffNumberOfRadiosUnitFormat.NumberOfAPsIn") + " " + surveyName(SurveyType.CALIBRATION) + ":")
                .cell(value.getCalibrationValue())
                .endRow()
                .startRow()
                .cell(Messages.getString("DiffNumberOfRadiosUnitFormat.NumberOfAPsIn") + " " + surveyName(SurveyType.TEST) + ":")
                .cell(value.getTestValue())
                .endRow().build());
        // Radios seen only in the test survey are listed here. Each section builds its own
        // RadioTableBuilder so the two tables stay separate.
        if (value.hasNewAccessPoints()) {
            b.append(EOL);
            b.append("<h3>");
            b.append(Messages.getString("DiffNumberOfRadiosUnitFormat.NewAPsFoundIn"));
            b.append(" ");
            b.append(surveyName(SurveyType.TEST));
            b.append(" ");
            b.append(Messages.getString("DifferenceUnitFormat.Surveys"));
            b.append("</h3>");
            b.append(EOL);

            final RadioTableBuilder builder = new RadioTableBuilder(false);

            value.forEachNewAccessPointRadio(
                    new DiffRadioOnlyAtTestOperation() {

                        @Override
                        public void accessPointRadio(UUID id, WlanBand band, NextGenerationRadioChannel channel, double power) {
                            WifiRadio radio = radioIdManager.getObject(id);
                            if (radio == null) {
                                return;
                            }
                            // The label is empty because the section heading already names the
                            // survey. Ids the provider cannot resolve add no row.
                            builder.radio("", radio, channel, power);
                        }

                        // The start and done hooks do nothing, since all output goes through the
                        // builder.
                        @Override
                        protected void done() {
                        }

                        @Override
                        protected void start() {
                        }
                    });

            b.append(builder.build());
        }

        // Radios present only in the calibration survey are listed here, using the same unlabeled
        // table layout.
        if (value.hasMissingAccessPoints()) {
            b.append(EOL);
            b.append("<h3>");
            b.append(Messages.getString("DiffNumberOfRadiosUnitFormat.APsMissingFrom"));
            b.append(" ");
            b.append(surveyName(SurveyType.CALIBRATION));
            b.append(" ");
            b.append(Messages.getString("DifferenceUnitFormat.Surveys"));
            b.append("</h3>");
            b.append(EOL);

            final RadioTableBuilder builder = new RadioTableBuilder(false);

            // This callback mirrors the new-radio one above and skips ids the provider cannot
            // resolve.
            value.forEachMissingAccessPointRadio(
                    new DiffRadioOnlyAtCalibrationOperation() {

                        @Override
                        public void accessPointRadio(UUID id, WlanBand band, NextGenerationRadioChannel channel, double power) {
                            WifiRadio radio = radioIdManager.getObject(id);
                            if (radio == null) {
                                return;
                            }
                            builder.radio("", radio, channel, power);
                        }

                        @Override
                        protected void done() {
                        }

                        @Override
                        protected void start() {
                        }
                    });

            b.append(builder.build());
        }

        // Sections always appear in a fixed order: heading, counts table, new radios, then missing
        // radios.
        return b.toString();
    }

}
