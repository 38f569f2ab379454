/*
 * Lists the conditions that can block or affect planning, each with a user-facing resolution text
 * and a critical flag, plus lookup maps from frequency band to the per-band transmit power and
 * channel problems.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.FrequencyBand;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Map;

public enum PlanningProblem
{
    /**
     * Texts are resolved once, when the enum class initialises, and stay fixed for the rest of the
     * run.
     */
    SCALE_NOT_DEFINED(Messages.getString("PlanningProblem.DefineScaleResolutionText"), true), //$NON-NLS-1$
    AREA_MISSING(Messages.getString("PlanningProblem.MissingAreaText"), true), //$NON-NLS-1$
    FLOOR_NOT_ALIGNED(Messages.getString("PlanningProblem.AlignFloorResolutionText"), true), //$NON-NLS-1$
    AP_LOCATIONS_NOT_DEFINED(Messages.getString("PlanningProblem.ApLocationsNotDefinedText"), true), //$NON-NLS-1$
    RADIO_TECHNOLOGIES_NOT_DEFINED(Messages.getString("PlanningProblem.RadioTechnologiesNotDefinedText"), true), //$NON-NLS-1$
    /**
     * The three channel problems share one message pattern, with the band's description formatted
     * into it.
     */
    CHANNELS_FOR_2GHZ_NOT_SELECTED(MessageFormat.format(Messages.getString("PlanningProblem.ChannelsForBandNotSelected"), FrequencyBand.TWO.describe()), true), //$NON-NLS-1$
    CHANNELS_FOR_5GHZ_NOT_SELECTED(MessageFormat.format(Messages.getString("PlanningProblem.ChannelsForBandNotSelected"), FrequencyBand.FIVE.describe()), true), //$NON-NLS-1$
    CHANNELS_FOR_6GHZ_NOT_SELECTED(MessageFormat.format(Messages.getString("PlanningProblem.ChannelsForBandNotSelected"), FrequencyBand.SIX.describe()), true), //$NON-NLS-1$
    TRANSMIT_POWER_5GHZ_NOT_DEFINED(Messages.getString("PlanningProblem.TransmitPowerNotDefined5GHz"), true), //$NON-NLS-1$
    TRANSMIT_POWER_2GHZ_NOT_DEFINED(Messages.getString("PlanningProblem.TransmitPowerNotDefined2GHz"), true), //$NON-NLS-1$
    TRANSMIT_POWER_6GHZ_NOT_DEFINED(Messages.getString("PlanningProblem.TransmitPowerNotDefined6GHz"), true), //$NON-NLS-1$
    MAP_MISSING(Messages.getString("PlanningProblem.MapMissingShortDescription"), true), //$NON-NLS-1$
    /**
     * The only problem marked non-critical.
     */
    SIMULATED_AND_MEASURED_RADIOS_MIXED(Messages.getString("PlanningProblem.SelectionContainsBothSimulatedAndMeasured"), false); //$NON-NLS-1$

    /**
     * Covers only the 2.4, 5 and 6 GHz bands; looking up any other band returns null, and the map
     * rejects modification.
     */
    public static Map<FrequencyBand, PlanningProblem> TRANSMIT_POWER_NOT_DEFINED_MAP = ImmutableMap.of(
            FrequencyBand.TWO, TRANSMIT_POWER_2GHZ_NOT_DEFINED,
            FrequencyBand.FIVE, TRANSMIT_POWER_5GHZ_NOT_DEFINED,
            FrequencyBand.SIX, TRANSMIT_POWER_6GHZ_NOT_DEFINED);

    public static Map<FrequencyBand, PlanningProblem> CHANNEL_NOT_DEFINED_MAP = ImmutableMap.of(
            FrequencyBand.TWO, CHANNELS_FOR_2GHZ_NOT_SELECTED,
            FrequencyBand.FIVE, CHANNELS_FOR_5GHZ_NOT_SELECTED,
            FrequencyBand.SIX, CHANNELS_FOR_6GHZ_NOT_SELECTED);

    /**
     * Shown as label text by PlanningProblemPane for each listed problem.
     */
    private final String resolution;
    /**
     * Read through isCritical; true for every constant except the mixed simulated and measured
     * radio case.
     */
    private final boolean critical;

    private PlanningProblem(String resolution, boolean critical)
    {
        this.resolution = resolution;
        this.critical = critical;
    }

    public String getResolution()
    {
        return resolution;
    }

    public boolean isCritical()
    {
        return critical;
    }
}
