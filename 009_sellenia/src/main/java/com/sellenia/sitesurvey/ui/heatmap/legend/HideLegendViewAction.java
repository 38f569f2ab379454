/*
 * Keeps a legend-visibility flag in step with the shared display settings and pushes it to the
 * legend model and to this action's label. The constructor reads the starting state and registers
 * a settings listener, so changes made elsewhere reach update(). A user trigger flips the flag,
 * writes it back to the settings, then calls update().
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class HideLegendViewAction extends BaseAction {

    private boolean legendShown;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final LegendModel legendModel;

    public HideLegendViewAction(LegendModel legendModel, CurrentDisplaySettings currentDisplaySettings) {
        super(Messages.getString("HideLegendViewAction.HideLegend"));
        this.legendModel = legendModel;
        this.currentDisplaySettings = currentDisplaySettings;
        this.legendShown = currentDisplaySettings.isLegendVisible();
        update();
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.HIDE_LEGEND));

        // Re-reads the setting whenever the display settings report an update, so the label and
        // model follow changes that did not come through this action.
        currentDisplaySettings.addUpdateListener(() -> {
            this.legendShown = currentDisplaySettings.isLegendVisible();
            update();
        });
    }

    public void update() {
        // Snapshots the field so the deferred label change uses the value at call time, not a
        // value toggled again before the JavaFX thread runs it.
        boolean legendShown = this.legendShown;
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (legendShown) {
                setText(Messages.getString("HideLegendViewAction.HideLegend"));
            } else {
                setText(Messages.getString("HideLegendViewAction.RevealLegend"));
            }
        });
        // Unlike the label, the model property is set at once on the calling thread.
        legendModel.isVisibleProperty().set(this.legendShown);
    }

    public boolean isLegendShown() {
        return legendShown;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (e) -> {
            legendShown = !legendShown;
            currentDisplaySettings.setLegendVisible(legendShown);
            update();
        };
    }

}
