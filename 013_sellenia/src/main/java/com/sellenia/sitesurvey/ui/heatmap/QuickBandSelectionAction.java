/*
 * Toggles the quick frequency-band selection from a menu item or its keyboard shortcut. The JavaFX
 * event is handed to the AWT thread, which asks the shared band-selection view proxy to toggle. If
 * the view behind the proxy is not initialized yet, the error is logged and nothing is toggled.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import static com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName.TOGGLE_FREQUENCY_BANDS;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.VisualizationLogger;
import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

import org.slf4j.Logger;

public class QuickBandSelectionAction extends BaseAction {

    private final Logger LOGGER = VisualizationLogger.getLogger();

    public QuickBandSelectionAction() {
        super(Messages.getString("QuickBandSelectionAction.ToggleBands"));
        // The key combination comes from the shared shortcut table, so it matches the binding
        // registered for TOGGLE_FREQUENCY_BANDS.
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(TOGGLE_FREQUENCY_BANDS));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Only the hand-off happens on the JavaFX thread; the toggle itself runs later on the AWT
        // thread, so the handler returns before the bands change.
        return event -> SwingUtilitiesSellenia.runInAwtThread(() -> {
            try {
                QuickBandSelectionViewProxy.getInstance().toggleBands();
            } catch (UninitialisedClassVariableException ue) {
                LOGGER.error("QuickBandSelectionView object not initialized", ue);
            }
        }
        );
    }
}
