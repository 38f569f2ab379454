/*
 * Describes the choices for which ranked access point a heatmap layer shows, pairing a display
 * title with a zero-based rank; NthStrongestSignalStrengthModel loads createDefaultOptions into a
 * combo box and finds options by that rank.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.locale.Messages;

import java.util.ArrayList;
import java.util.List;

public class NthStrongestSignalStrengthLayerOption {

    private final String title;
    private final int nthAccessPointCounted;

    /**
     * Returns a new list on each call, ordered by rank: Primary 0, Secondary 1, Tertiary 2, with
     * titles looked up by message key.
     */
    public static List<NthStrongestSignalStrengthLayerOption> createDefaultOptions() {
        List<NthStrongestSignalStrengthLayerOption> list = new ArrayList<>();
        list.add(new NthStrongestSignalStrengthLayerOption(Messages.getString("NthStrongestSignalStrengthLayerOption.Primary"), 0));
        list.add(new NthStrongestSignalStrengthLayerOption(Messages.getString("NthStrongestSignalStrengthLayerOption.Secondary"), 1));
        list.add(new NthStrongestSignalStrengthLayerOption(Messages.getString("NthStrongestSignalStrengthLayerOption.Tertiary"), 2));
        return list;
    }

    public NthStrongestSignalStrengthLayerOption(String title, int nthAccessPointCounted) {
        this.title = title;
        this.nthAccessPointCounted = nthAccessPointCounted;
    }

    public int getNthAccessPointCounted() {
        return this.nthAccessPointCounted;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
