/*
 * Tests Requirement against a stubbed MeasurementsAnalysis. requirementCriterionResultsFor gives
 * one result per criterion, in criteria order, each Pass, Fail or NotApplicable. isSatisfiedBy is
 * true here only when every criterion passes. The voice requirement combines a minimum signal, a
 * minimum SNR and a maximum relative packet loss. The analysis helper fixes every other measure,
 * so only those three inputs vary.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult.Status;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossSpecification;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A requirement checked against the measurements at a place: each criterion passes, fails or does
 * not apply, and the requirement holds only when every criterion matches.
 */
public class RequirementTest {

    /** Measurements at one place: the same values in every band. */
    private static MeasurementsAnalysis analysis(double signalDbm, double snrDb, Double packetLossPercent) {
        // Every band returns the same values; the measures voice does not use return constants or
        // null.
        return new MeasurementsAnalysis() {
            public int getNumberOfAccessPoints(Power power, FrequencyBand frequencyBand) { return 0; }
            public Power getSignalStrength(FrequencyBand frequencyBand) { return Power.dBm(signalDbm); }
            public Power getSecondarySignalStrength(FrequencyBand frequencyBand) { return Power.dBm(signalDbm); }
            public Power getTertiarySignalStrength(FrequencyBand frequencyBand) { return Power.dBm(signalDbm); }
            public int getChannelOverlap(Power power, FrequencyBand frequencyBand) { return 0; }
            public Power getInterference(FrequencyBand frequencyBand) { return Power.dBm(-95); }
            public Decibel getSignalToNoiseRatio(FrequencyBand frequencyBand) { return Decibel.valueOf(snrDb); }
            public DataRate getDataRate(FrequencyBand frequencyBand) { return DataRate.megaBitsPerSecond(54); }
            public RoundTripTime getRoundTripTime() { return null; }
            public AbsolutePacketLoss getAbsolutePacketLoss() { return null; }
            public RelativePacketLoss getRelativePacketLoss() {
                // A null loss still yields a value, 0 %, but ping is then reported as not
                // applicable.
                return new RelativePacketLoss(packetLossPercent == null ? 0 : packetLossPercent);
            }
            // This flag decides whether the packet-loss criterion applies at all.
            public boolean isPingApplicable() { return packetLossPercent != null; }
        };
    }

    /**
     * Limits: at least -67 dBm of signal, at least 25 dB of SNR and at most 5 % relative packet
     * loss, in that order.
     */
    private static Requirement voice() {
        List<RequirementCriterion<?>> criteria = Arrays.asList(
                new RequirementCriterion<>(new SignalStrengthFunction(), PowerLevelSpecification.atLeast(Power.dBm(-67))),
                new RequirementCriterion<>(new SignalToNoiseRatioFunction(), DecibelLevelSpecification.atLeast(Decibel.valueOf(25))),
                new RequirementCriterion<>(new RelativePacketLossFunction(), RelativePacketLossSpecification.atMost(new RelativePacketLoss(5))));
        return new Requirement("Voice", criteria);
    }

    /**
     * Keeps only the statuses, in result order, so the list can be compared with one equals.
     */
    private static List<Status> statuses(List<RequirementCriterionResult<?>> results) {
        List<Status> statuses = new ArrayList<>();
        for (RequirementCriterionResult<?> result : results) {
            statuses.add(result.getStatus());
        }
        return statuses;
    }

    @Test
    public void eachCriterionPassesFailsOrDoesNotApply() {
        // Signal -60 ≥ -67 passes, SNR 20 < 25 fails, and the null loss makes ping not applicable.
        List<RequirementCriterionResult<?>> results =
                voice().requirementCriterionResultsFor(analysis(-60, 20, null), FrequencyBand.FIVE);

        assertEquals(Arrays.asList(Status.Pass, Status.Fail, Status.NotApplicable), statuses(results));
    }

    @Test
    public void theRequirementHoldsOnlyWhenEveryCriterionMatches() {
        // -60 dBm, 30 dB and 2 % meet all three limits.
        assertTrue(voice().isSatisfiedBy(analysis(-60, 30, 2.0)));
        // -70 dBm is below -67, so the signal criterion alone fails the requirement.
        assertFalse(voice().isSatisfiedBy(analysis(-70, 30, 2.0)));
        // A 10 % loss is above the 5 % limit.
        assertFalse(voice().isSatisfiedBy(analysis(-60, 30, 10.0)));
    }
}
