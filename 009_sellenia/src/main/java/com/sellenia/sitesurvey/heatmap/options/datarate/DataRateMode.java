/*
 * Enumerates the three data-rate modes, each pairing a localized label with its visualization
 * option value. Only AUTOMATIC is flagged as automatic, and its displayed text can be extended
 * with a suffix. getByVisuOptionValue maps a visualization value back to its mode.
 */
package com.sellenia.sitesurvey.heatmap.options.datarate;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.options.DataRateModeEnumType;

public enum DataRateMode
{
    AUTOMATIC(Messages.getString("DataRateMode.Automatic"), DataRateModeEnumType.AUTO),
    MEASURED(Messages.getString("DataRateMode.Measured"), DataRateModeEnumType.MEASURED),
    SIMULATED(Messages.getString("DataRateMode.Simulated"), DataRateModeEnumType.SIMULATED);

    private final String description;
    private final DataRateModeEnumType.DataRateModeEnumTypeValue visuOptionValue;
    private final boolean isAutomaticDataRateMode;
    /**
     * Not final: it starts equal to description and is replaced by setAutomaticDescriptionEnding.
     * Because this is enum state, the change is seen by every user of that constant.
     */
    private String automaticDescription;

    DataRateMode(String description, DataRateModeEnumType.DataRateModeEnumTypeValue visuOptionValue)
    {
        this.description = description;
        this.visuOptionValue = visuOptionValue;
        isAutomaticDataRateMode = visuOptionValue == DataRateModeEnumType.AUTO;
        automaticDescription = description;
    }

    public String describe()
    {
        if (isAutomaticDataRateMode) {
            return automaticDescription;
        } else {
            return description;
        }
    }

    public DataRateModeEnumType.DataRateModeEnumTypeValue getVisuOptionValue()
    {
        return visuOptionValue;
    }

    public boolean isAutomaticDataRateMode()
    {
        return isAutomaticDataRateMode;
    }

    public void setAutomaticDescriptionEnding(String descriptionEnding)
    {
        // Always appends to the original description rather than to the previous result, so
        // repeated calls don't stack suffixes; "Auto" plus " (x)" gives "Auto (x)" every time.
        this.automaticDescription = description + descriptionEnding;
    }
    public String getAutomaticDescription()
    {
        return automaticDescription;
    }

    public static DataRateMode getByVisuOptionValue(DataRateModeEnumType.DataRateModeEnumTypeValue visOptionValue)
    {
        for (DataRateMode value : values()) {
            if (value.visuOptionValue == visOptionValue) {
                return value;
            }
        }
        // Reached when no constant holds the given value, because the loop compares values by
        // reference.
        return null;
    }
}
