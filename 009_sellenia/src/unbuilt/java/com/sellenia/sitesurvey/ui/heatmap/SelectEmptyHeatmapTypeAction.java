/*
 * Action that tells the heatmap system to select its empty visualization type, bound to the
 * SELECT_HEATMAPTYPE_NONE shortcut.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class SelectEmptyHeatmapTypeAction extends BaseAction {

    private final HeatmapSystem heatmapSystem;

    public SelectEmptyHeatmapTypeAction(HeatmapSystem heatmapSystem) {
        super("Select visualization - None");
        this.heatmapSystem = heatmapSystem;
        // The key combination comes from ShortcutKeyUtility's mapping for SELECT_HEATMAPTYPE_NONE,
        // so it is changed there.
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.SELECT_HEATMAPTYPE_NONE));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each event triggers selectEmptyHeatmapType; the event object itself is not used.
        return e -> heatmapSystem.selectEmptyHeatmapType();
    }
}
