/*
 * Pairs one criterion result with its box and header text, and formats the display string once at
 * construction. getDisplayString checks the value's runtime type in a fixed order: Power, Decibel,
 * DataRate, RoundTripTime, relative loss, absolute loss. After that come two measurement function
 * types that count access points; anything else falls back to toString. Infinite or NaN power and
 * decibel values become "N/A" strings with their units.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTimeFormatter;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

import java.awt.geom.Rectangle2D;

public class CriterionPresentationElement {
    /**
     * Used in place of a number when a dBm or dB value is infinite or NaN.
     */
    private static final String NOT_APPLICABLE_DBM = "N/AdBm";
    private static final String NOT_APPLICABLE_DECIBEL = "N/AdB";

    public final RequirementCriterionResult<?> criterionResult;
    public final Rectangle2D.Double box;
    public final String displayString;
    public final String headerString;

    public CriterionPresentationElement(RequirementCriterionResult<?> criterionResult, Rectangle2D.Double box, String headerString) {
        this.criterionResult = criterionResult;
        this.box = box;
        this.headerString = headerString;
        this.displayString = getDisplayString(criterionResult);
    }

    private static String getDisplayString(RequirementCriterionResult<?> criterionResult) {
        if (criterionResult.getValue() instanceof Power) {
            double valueDBm = ((Power) criterionResult.getValue()).dBmValue();
            if (!isOrdinaryNumber(valueDBm)) {
                return NOT_APPLICABLE_DBM;
            } else {
                // %.0f rounds to a whole number, e.g. -67.4 becomes "-67dBm".
                return String.format("%.0f%s", valueDBm, "dBm");
            }
        } else if (criterionResult.getValue() instanceof Decibel) {
            double valueDB = ((Decibel) criterionResult.getValue()).toDecibelValue();
            if (!isOrdinaryNumber(valueDB)) {
                return NOT_APPLICABLE_DECIBEL;
            } else {
                return String.format("%.0f%s", valueDB, "dB");
            }
        } else if (criterionResult.getValue() instanceof DataRate) {
            double valueMbps = ((DataRate) criterionResult.getValue()).toMegabitsPerSecond();
            // Same rounding in megabits per second, e.g. 54.0 becomes "54" followed by the unit
            // constant.
            return String.format("%.0f%s", valueMbps, DataRate.MEGABITS_PER_SECOND);
        } else if (criterionResult.getValue() instanceof RoundTripTime) {
            return RoundTripTimeFormatter.format((RoundTripTime) criterionResult.getValue());
        } else if (criterionResult.getValue() instanceof RelativePacketLoss) {
            // The value is padded to width 5 with no decimals, e.g. 12.3 becomes "   12%".
            return String.format("%5.0f%%", ((RelativePacketLoss) criterionResult.getValue()).getValue().doubleValue());
        } else if (criterionResult.getValue() instanceof AbsolutePacketLoss) {
            return criterionResult.getValue().toString();
        } else if (criterionResult.getCriterion().getMeasurementListFunction().getType().equals("number_of_access_points")
                || criterionResult.getCriterion()
                                  .getMeasurementListFunction()
                                  .getType()
                                  .equals("channel_overlap")) {
            Integer numAPs = ((Integer) criterionResult.getValue());
            String suffixWord;
            // Only exactly 1 gets the singular, e.g. 1 gives "1AP", while 0 gives "0APs" and 3
            // gives "3APs".
            if (numAPs == 1) {
                suffixWord = "AP";
            } else {
                suffixWord = "APs";
            }
            return numAPs + suffixWord;
        } else {
            return criterionResult.getValue().toString();
        }
    }

    /**
     * Used for both dBm and dB values; returns false for positive or negative infinity and for
     * NaN.
     */
    public static boolean isOrdinaryNumber(double valueDBm) {
        return !(Double.isInfinite(valueDBm) || Double.isNaN(valueDBm));
    }

}
