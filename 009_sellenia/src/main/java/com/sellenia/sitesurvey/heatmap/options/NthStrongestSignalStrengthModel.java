/*
 * Combo box model over the three default rank options, whose selection is read and written as the
 * zero-based rank; a rank with no matching option is rejected with an exception.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;

import java.util.ArrayList;
import java.util.Optional;

public class NthStrongestSignalStrengthModel extends SelectableComboBoxBase<NthStrongestSignalStrengthLayerOption> {

    /**
     * Filled once when the class loads and passed to every instance's super constructor.
     */
    private static final ArrayList<NthStrongestSignalStrengthLayerOption> initialOptions = new ArrayList<>();

    static {
        NthStrongestSignalStrengthLayerOption.createDefaultOptions().forEach(o -> initialOptions.add(o));
    }

    public NthStrongestSignalStrengthModel(int selected) {
        super(initialOptions);
        setSignalStrengthOfNthStrongestAccessPoint(selected);
    }

    public int getIntValue() {
        return this.selectedItemProperty().get().getNthAccessPointCounted();
    }

    public void setSignalStrengthOfNthStrongestAccessPoint(int nthAccessPointCounted) {
        // Takes the first item whose rank matches: passing 1 selects Secondary, while passing 3
        // matches nothing and throws.
        Optional<NthStrongestSignalStrengthLayerOption> config = this.streamItems().filter(option -> option.getNthAccessPointCounted() == nthAccessPointCounted).findFirst();
        if (config.isPresent()) {
            this.select(config.get());
            return;
        }
        throw new IllegalArgumentException("cannot choose option " + nthAccessPointCounted);
    }
}
