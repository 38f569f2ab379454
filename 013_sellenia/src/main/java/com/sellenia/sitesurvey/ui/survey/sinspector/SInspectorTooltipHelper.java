/*
 * Shows a tooltip built by a factory once the pointer rests over a node, and hides it again when
 * the pointer moves or a button is pressed. The constructor adds mouse handlers to the node. These
 * handlers drive the model's UI scheduler under two keys built from the given id: one for the
 * delayed show and one for the delayed hide. showTooltip and hideTooltip share currentTooltip and
 * handlerScene, so the scene-wide move handler is attached only while a tooltip is open.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

public class SInspectorTooltipHelper {

    public interface TooltipFactory {

        Tooltip createTooltip(MouseEvent event);
    }

    private static final String SHOW_POSTFIX = ".Tooltip.Show";
    private static final String HIDE_POSTFIX = ".Tooltip.Hide";
    private final Node node;
    private final TooltipFactory tooltipFactory;
    /**
     * Added to the scene only while a tooltip is visible; a move anywhere in the scene then
     * schedules a hide 500 ms later.
     */
    private EventHandler<MouseEvent> sceneMouseHandler;
    private Tooltip currentTooltip = null;
    /**
     * Remembers the scene the handler was added to, so removal targets that same scene even if the
     * node has since moved elsewhere.
     */
    private Scene handlerScene = null;

    public SInspectorTooltipHelper(SInspectorModel model,
                                   String id,
                                   Node node,
                                   TooltipFactory tooltipFactory) {
        this.node = node;
        this.tooltipFactory = tooltipFactory;

        // Each move closes any open tooltip and schedules a show 2000 ms later under the same key,
        // using this event's position.
        node.addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
            hideTooltip();
            model.getUiScheduler().schedule(id + SHOW_POSTFIX, () -> showTooltip(event), 2000L);
        });

        // Leaving the node cancels a pending show; an already open tooltip is left for the scene
        // handler to hide.
        node.addEventHandler(MouseEvent.MOUSE_EXITED,
                event -> model.getUiScheduler().cancel(id + SHOW_POSTFIX));

        node.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> hideTooltip());

        sceneMouseHandler = new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                model.getUiScheduler().schedule(id + HIDE_POSTFIX,
                        () -> hideTooltip(),
                        500L);
            }
        };
    }

    private void showTooltip(MouseEvent event) {
        hideTooltip();

        Tooltip tooltip = tooltipFactory.createTooltip(event);
        // A null from the factory means no tooltip for this position, so nothing is shown and no
        // scene handler is added.
        if (tooltip != null) {
            // Registered on the scene, so moves anywhere in the window hide the tooltip.
            handlerScene = node.getScene();
            if (handlerScene != null) {
                handlerScene.addEventHandler(MouseEvent.MOUSE_MOVED, sceneMouseHandler);
            }
            currentTooltip = tooltip;
            // Placed 5 px right of and below the pointer's screen position, so a pointer at (400,
            // 300) puts the tooltip at (405, 305).
            currentTooltip.show(node, event.getScreenX() + 5, event.getScreenY() + 5);
        }
    }

    /**
     * Does nothing when no tooltip is open, so it is called freely before every show and on each
     * move.
     */
    void hideTooltip() {
        if (currentTooltip != null) {
            if (handlerScene != null) {
                handlerScene.removeEventHandler(MouseEvent.MOUSE_MOVED, sceneMouseHandler);
                handlerScene = null;
            }
            currentTooltip.hide();
            currentTooltip = null;
        }
    }
}
