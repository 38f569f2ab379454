/*
 * Lists the reasons planning cannot start. Each constant carries its resolution text, looked up
 * from localized messages by key when the enum class initializes, so the text comes from the
 * locale active at that point.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;

public enum PlanningProblem
{
    SCALE_NOT_DEFINED(Messages.getString("PlanningProblem.DefineScaleResolutionText")),

    AREA_MISSING(Messages.getString("PlanningProblem.MissingAreaText")),

    FLOOR_NOT_ALIGNED(Messages.getString("PlanningProblem.AlignFloorResolutionText")),

    AP_LOCATIONS_NOT_DEFINED(Messages.getString("PlanningProblem.ApLocationsNotDefinedText")),

    RADIO_TECHNOLOGIES_NOT_DEFINED(Messages.getString("PlanningProblem.RadioTechnologiesNotDefinedText")),

    CHANNELS_FOR_5GHZ_NOT_SELECTED(Messages.getString("PlanningProblem.ChannelsFor5GHzNotSelected")),

    TRANSMIT_POWER_5GHZ_NOT_DEFINED(Messages.getString("PlanningProblem.TransmitPowerNotDefined5GHz")),

    TRANSMIT_POWER_2GHZ_NOT_DEFINED(Messages.getString("PlanningProblem.TransmitPowerNotDefined2GHz")),

    MAP_MISSING(Messages.getString("PlanningProblem.MapMissingShortDescription"));

    /**
     * The text PlanningProblemPane shows for the problem; MAP_MISSING's text, followed by a colon,
     * also labels the row for maps without content.
     */
    private final String resolution;

    private PlanningProblem(String resolution)
    {
        this.resolution = resolution;
    }

    public String getResolution()
    {
        return resolution;
    }
}
