/*
 * Two static helpers for the access point type choice in planning: one decides whether a type's
 * radios fit the autoplanner, the other picks which option a selection starts on.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.stream.Collectors;

class PlanningControllerHelper
{
    /**
     * Accepts exactly two shapes: one radio with at least one non-directional default antenna, or
     * two radios that together cover the 2.4 and 5 GHz bands where at least one of them has a
     * non-directional default antenna; any other radio count returns false.
     */
    public static boolean hasRadiosSupportedByAutoplanner(final AccessPointType accessPointType)
    {
        List<RadioType> radioTypes = accessPointType.radioTypes().collect(Collectors.toList());

        // Autoplanner supports only omnidirectional radios
        if (radioTypes.size() == 1 &&
                radioTypes.get(0).getAllDefaultAntennas().values().stream().anyMatch(t -> !t.isDirectional()))
        {
            return true;
        }
        if (radioTypes.size() == 2)
        {
            boolean check2GHz = false;
            boolean check5GHz = false;
            // Starts true and is cleared by the first radio carrying any non-directional default
            // antenna, so one omni radio is enough for the pair.
            boolean allRadiosDirectional = true;
            for (RadioType radioType : radioTypes)
            {
                if (FrequencyBand.TWO.equals(radioType.getFrequencyBand()))
                {
                    check2GHz = true;
                }
                if (FrequencyBand.FIVE.equals(radioType.getFrequencyBand()))
                {
                    check5GHz = true;
                }
                if (radioType.getAllDefaultAntennas().values().stream().anyMatch(t -> !t.isDirectional()))
                {
                    allRadiosDirectional = false;
                }
            }
            if (check2GHz && check5GHz && !allRadiosDirectional)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Preference order: the given type if it is among the options, else the first option flagged
     * as default for auto planning, else the first option; with no options nothing is selected.
     */
    public static void setInitialSelection(BaseObjectSelection<AccessPointType> accessPointTypeSelection, AccessPointType selected)
    {
        if (selected != null && accessPointTypeSelection.getOptions().contains(selected))
        {
            accessPointTypeSelection.select(selected);
        }
        else
        {
            // try to select the default access point type
            for (AccessPointType apType : accessPointTypeSelection.getOptions())
            {
                if (apType.isDefaultInAutoPlanning())
                {
                    accessPointTypeSelection.select(apType);
                    return;
                }
            }
            if (!accessPointTypeSelection.getOptions().isEmpty())
            {
                accessPointTypeSelection.select(accessPointTypeSelection.getOptions().get(0));
            }
        }
    }
}
