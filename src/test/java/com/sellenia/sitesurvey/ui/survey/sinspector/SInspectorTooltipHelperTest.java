/*
 * Tests that the tooltip helper shows its tooltip when the pointer moves over its node and hides
 * it when the pointer moves to another node in the same window. The test shows a small stage with
 * two panes and fires synthetic mouse-move events on the FX thread. It waits for each state of the
 * tooltip and closes the stage in all cases.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.RunningProgram.waitFor;

import com.sellenia.sitesurvey.ui.RunningProgram;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.Test;

public class SInspectorTooltipHelperTest {

    @Test
    public void aShownTooltipHidesWhenThePointerMovesElsewhereInTheWindow() throws Exception {
        RunningProgram.startToolkit();
        Tooltip tooltip = new Tooltip("network");
        Pane strip = new Pane();
        Pane elsewhere = new Pane();
        Stage stage = onFx(() -> {
            // Only the tooltip's behaviour is observed, so the helper is not kept; its provider
            // always returns the same tooltip.
            new SInspectorTooltipHelper(new DefaultSInspectorModel(null), "test", strip, event -> tooltip);
            Stage window = new Stage();
            window.setScene(new Scene(new HBox(strip, elsewhere), 200, 50));
            window.show();
            return window;
        });
        try {
            onFx(() -> moved(strip));
            // waitFor finishes once the lambda returns a non-null value, so null here means the
            // tooltip is not yet in the expected state.
            waitFor(() -> tooltip.isShowing() ? tooltip : null);

            onFx(() -> moved(elsewhere));
            waitFor(() -> tooltip.isShowing() ? null : tooltip, 2);
        } finally {
            // The stage is closed even when a wait fails, so no window stays open after the test.
            onFx(() -> {
                stage.close();
                return null;
            });
        }
    }

    /**
     * Fires a move at (5, 5) with no button or modifier, and returns null so the call fits onFx's
     * value-returning lambda.
     */
    private static Object moved(Node node) {
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_MOVED, 5, 5, 5, 5, MouseButton.NONE, 0,
                false, false, false, false, false, false, false, false, false, false, null));
        return null;
    }
}
