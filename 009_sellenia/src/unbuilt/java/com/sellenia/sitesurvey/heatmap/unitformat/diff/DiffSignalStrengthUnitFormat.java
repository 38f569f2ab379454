/*
 * Formats the tooltip for the heatmap of signal-strength differences between the calibration and
 * test surveys. It follows the same point lookup and early exits as the AP-count format. The
 * heading states how many dB higher or lower the test survey's signal is. When both surveys have
 * values, one table follows that holds radios from both surveys, each tagged with its survey name
 * and signal strength.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.diff;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.DiffInSignalStrengthRadioData;
import com.sellenia.sitesurvey.heatmap.unitformat.util.DiffInSignalStrengthRadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;
import com.sellenia.visualization.detailed.diff.DiffSignalStrengthDetailedVisualizationValue;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class DiffSignalStrengthUnitFormat extends DifferenceUnitFormat {

    private static final String EOL = "<br/>";
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    /**
     * Typed to Radio, so the provider's result needs no cast in the callbacks below.
     */
    UUIDProvider<Radio> radioIdManager;
    private Map activeMap;

    public DiffSignalStrengthUnitFormat(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        // The localized dB text serves as this format's unit and is repeated in the heading.
        super(Messages.getString("DifferenceUnitFormat.DB"));
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }

    public DiffSignalStrengthUnitFormat() {
        super(Messages.getString("DifferenceUnitFormat.DB"));
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public Optional<String> overrideHeatmapTypeNameToTooltip() {
        // An empty Optional, unlike the present-but-empty text returned by the AP-count format.
        return Optional.empty();
    }

    @Override
    public String describeDetailedByArea(Level levelIdentifier, Point<Double> point, UUID mapId, boolean drawnPositionInUnit) {
        DetailedVisualizationValue detailedValue = this.detailedInfoModel.getDetailedValueFor(this.activeMap.getId().toUuid(), point.getX(), point.getY());
        // Only signal-strength difference values are described; any other value gives an empty
        // tooltip.
        if (detailedValue == null || !(detailedValue instanceof DiffSignalStrengthDetailedVisualizationValue)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        DiffSignalStrengthDetailedVisualizationValue detailed = (DiffSignalStrengthDetailedVisualizationValue) detailedValue;
        if (!detailed.isComparisonPossible()) {
            return decribeMissingValues(detailed);
        }
        if (!detailed.hasDifference()) {
            return Messages.getString("DifferenceUnitFormat.NoDifference");
        }

        // Unlike the AP-count heading, this heading carries a white-color class.
        sb.append("<b><h3 class=white-color>");
        sb.append(surveyName(SurveyType.TEST));
        sb.append(" ");
        sb.append(Messages.getString("DifferenceUnitFormat.SurveysHave"));
        sb.append(" ");
        // The magnitude is printed with no decimals; a rounded value of -3 prints "3", and the
        // Lower word supplies the sign.
        sb.append(TextUtil.getDecimalFormat(0).format(Math.abs(detailed.getRoundedDifferenceValue())));
        sb.append(" ");
        sb.append(Messages.getString("DifferenceUnitFormat.DB"));
        sb.append(" ");
        // A positive difference reads as a higher test signal; any other value reads as lower.
        if (detailed.getDifferenceValue() > 0) {
            sb.append(Messages.getString("DifferenceUnitFormat.Higher"));
        } else {
            sb.append(Messages.getString("DifferenceUnitFormat.Lower"));
        }
        sb.append(" ");
        sb.append(Messages.getString("DiffSignalStrenghtUnitFormat.Signal"));
        sb.append(" ");
        sb.append(Messages.getString("DifferenceUnitFormat.Than"));
        sb.append(" ");
        sb.append(surveyName(SurveyType.CALIBRATION));
        sb.append("</h3></b>");
        sb.append("<br/>");

        // Without values from both surveys, the tooltip ends after the heading.
        if (detailed.hasCalibrationValue() && detailed.hasTestValue()) {
            DiffInSignalStrengthRadioTableBuilder builder = new DiffInSignalStrengthRadioTableBuilder();
            // Calibration radios are collected first and test radios after them, then handed to
            // the builder as one list.
            List<DiffInSignalStrengthRadioData> allRadios = new ArrayList<>();
            detailed.fetchCalibrationRadio(new WifiAccessPointRadioOperation() {
                @Override
                public void radio(UUID radioId, WlanBand band, NextGenerationRadioChannel radioChannel, double signalStrenghDbm, double unused2) {
                    Radio radio = radioIdManager.getObject(radioId);
                    if (radio == null) {
                        return;
                    }
                    // Each row is tagged with the calibration survey name so the builder can tell
                    // the two surveys' entries apart.
                    allRadios.add(new DiffInSignalStrengthRadioData(surveyName(SurveyType.CALIBRATION), radio, radioChannel, signalStrenghDbm));
                }
            });
            detailed.fetchTestRadio(new WifiAccessPointRadioOperation() {
                @Override
                public void radio(UUID radioId, WlanBand band, NextGenerationRadioChannel radioChannel, double signalStrenghDbm, double unused2) {
                    Radio radio = radioIdManager.getObject(radioId);
                    if (radio == null) {
                        return;
                    }
                    // The same radio can appear again here with the test survey's name and its own
                    // signal strength.
                    allRadios.add(new DiffInSignalStrengthRadioData(surveyName(SurveyType.TEST), radio, radioChannel, signalStrenghDbm));
                }
            });
            builder.addRadioColumns(allRadios);
            sb.append(builder.build());
        }

        // Holds the heading, plus the radio table when both surveys had values.
        return sb.toString();
    }
}
