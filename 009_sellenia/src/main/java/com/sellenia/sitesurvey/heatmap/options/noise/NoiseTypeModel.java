/*
 * Combo-box model limited to the automatic, measured and co-channel-interference noise types,
 * starting with automatic selected and offering helpers to test or restore that choice.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;

import java.util.ArrayList;

public class NoiseTypeModel extends SelectableComboBoxBase<NoiseType>
{
    /**
     * Shared by every instance and filled once by the static block below.
     */
    private static final ArrayList<NoiseType> initialOptions = new ArrayList<>();

    static  {
        initialOptions.add(NoiseType.AUTOMATIC);
        initialOptions.add(NoiseType.MEASURED);
        initialOptions.add(NoiseType.CO_CHANNEL_INTERFERENCE);
    }

    public NoiseTypeModel()
    {
        super(initialOptions);
        selectAutomaticNoiseType();
    }

    public NoiseType getSelectedNoiseType()
    {
        return getSelectedItem();
    }

    public boolean isSelected(NoiseType noiseType)
    {
        // Calls equals on the argument, so a null noiseType throws NullPointerException instead of
        // returning false.
        return noiseType.equals(getSelectedNoiseType());
    }

    public void selectAutomaticNoiseType()
    {
        select(NoiseType.AUTOMATIC);
    }

    public boolean isAutomaticNoiseTypeSelected()
    {
        return isSelected(NoiseType.AUTOMATIC);
    }
}
