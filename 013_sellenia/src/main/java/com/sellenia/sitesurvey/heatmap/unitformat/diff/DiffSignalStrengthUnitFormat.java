/*
 * Formats the tooltip for a signal-strength difference heatmap that compares a test survey against
 * a calibration survey. describeDetailedByArea fetches the detailed value at a point on the active
 * map. It stops early with a missing-value description or a no-difference message. Otherwise it
 * writes an HTML heading saying how many dB higher or lower the test signal is, followed by a
 * table of the source radios from each survey. Radio ids carried by the value are resolved through
 * the injected provider.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.diff;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.diff.DiffSignalStrengthDetailedVisualizationValue;

import java.util.Optional;
import java.util.UUID;

public class DiffSignalStrengthUnitFormat extends DifferenceUnitFormat {

    private static final String EOL = "<br/>";
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Resolves radio ids reported by the detailed value to Radio objects for the source table.
     */
    UUIDProvider<Radio> radioIdManager;
    private Map activeMap;

    public DiffSignalStrengthUnitFormat(LevelAreaList list, UUIDProvider<Radio> radioIdManager) {
        super(Messages.getString("DifferenceUnitFormat.DB"));
        this.detailedInfoModel = list.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        activeMap = list.getMap();
    }

    /**
     * Builds an instance with empty defaults: the EMPTY info model, the NullMap map and no radio
     * provider.
     */
    public DiffSignalStrengthUnitFormat() {
        super(Messages.getString("DifferenceUnitFormat.DB"));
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
        // The lookup is keyed by the active map's UUID and the point's x and y coordinates; a null
        // result or one of another type gives an empty tooltip.
        DetailedVisualizationResultInfoModel.DetailedVisualizationValue result = detailedInfoModel.getDetailedValueFor(activeMap.getId().toUuid(), point.getX(), point.getY());

        if (result == null || !(result instanceof DiffSignalStrengthDetailedVisualizationValue)) {
            return "";
        }

        StringBuilder b = new StringBuilder();

        DiffSignalStrengthDetailedVisualizationValue value = (DiffSignalStrengthDetailedVisualizationValue) result;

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
        // The magnitude comes from the rounded difference and the direction from the raw one. A
        // raw difference of -6.2 that rounds to -6 prints 6 dB with the Lower text.
        b.append(TextUtil.getDecimalFormat(0).format(Math.abs(value.getRoundedDifferenceValue())));
        b.append(" ");
        b.append(Messages.getString("DifferenceUnitFormat.DB"));
        b.append(" ");
        // Only a strictly positive raw difference selects Higher; zero or a negative value selects
        // Lower.
        if (value.getDifferenceValue() > 0.0) {
            b.append(Messages.getString("DifferenceUnitFormat.Higher"));
        } else {
            b.append(Messages.getString("DifferenceUnitFormat.Lower"));
        }
        b.append(" ");
        b.append(Messages.getString("DiffSignalStrenghtUnitFormat.Signal"));
        b.append(" ");
        b.append(Messages.getString("DifferenceUnitFormat.Than"));
        b.append(" ");
        b.append(surveyName(SurveyType.CALIBRATION));
        b.append("</h3></b>");

        b.append(EOL);

        if (value.hasCalibrationValue() || value.hasTestValue()) {
            final RadioTableBuilder radioTableBuilder = new RadioTableBuilder(Optional.of(Messages.getString("DiffSignalStrenghtUnitFormat.Source")), false);
            if (value.hasCalibrationValue()) {
                // Calibration radios are added before test radios, so their rows come first in the
                // table. Ids the provider cannot resolve are skipped and get no row.
                value.fetchCalibrationRadio((id, band, channel, signal, ignored) -> {
                    Radio radio = radioIdManager.getObject(id);

                    if (radio == null) {
                        return;
                    }

                    radioTableBuilder.radio(
                            surveyName(SurveyType.CALIBRATION),
                            radio,
                            channel,
                            signal);
                });
            }

            if (value.hasTestValue()) {
                value.fetchTestRadio((id, band, channel, signal, ignored) -> {

                    Radio radio = radioIdManager.getObject(id);
                    if (radio == null) {
                        return;
                    }

                    radioTableBuilder.radio(
                            surveyName(SurveyType.TEST),
                            radio,
                            channel,
                            signal);
                });
            }
            b.append(radioTableBuilder.build());
        }

        return b.toString();
    }

}
