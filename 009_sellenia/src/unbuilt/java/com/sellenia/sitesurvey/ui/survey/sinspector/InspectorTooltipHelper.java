/*
 * Shows a factory-built tooltip once the pointer rests over a node, and hides it again on later
 * activity. Each move over the node hides any open tooltip and schedules a show 2000 ms later
 * under an id-based key. Leaving the node cancels that show, and a press hides the tooltip. While
 * a tooltip is open, a handler on the node's scene schedules a hide 500 ms after any mouse move in
 * the scene.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

public class InspectorTooltipHelper {
    private static final String SHOW_POSTFIX = ".Tooltip.Show";
    private static final String HIDE_POSTFIX = ".Tooltip.Hide";
    private final Node node;
    private final TooltipFactory tooltipFactory;
    /**
     * Added to the scene only while a tooltip is open; the same instance must be passed when it is
     * removed.
     */
    private EventHandler<MouseEvent> sceneMouseHandler;
    private Tooltip currentTooltip = null;
    /**
     * Scene the handler was added to, kept so removal targets that scene even if the node has
     * moved to another one.
     */
    private Scene handlerScene = null;

    public InspectorTooltipHelper(InspectorModel model, String id, Node node, TooltipFactory tooltipFactory) {
        this.node = node;
        this.tooltipFactory = tooltipFactory;

        node.addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
            hideTooltip();
            model.getUiScheduler().schedule(id + SHOW_POSTFIX, () -> showTooltip(event), 2000);
        });
        node.addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
            model.getUiScheduler().cancel(id + SHOW_POSTFIX);
        });
        node.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> hideTooltip());
        sceneMouseHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                model.getUiScheduler().schedule(id + HIDE_POSTFIX, () -> hideTooltip(), 500);
            }
        };
    }

    /**
     * A null from the factory shows nothing; otherwise the tooltip is placed 5 px right of and
     * below the pointer's screen position.
     */
    private void showTooltip(MouseEvent event) {
        hideTooltip();
        Tooltip tooltip = tooltipFactory.createTooltip(event);
        if (tooltip == null) {
            return;
        }
        handlerScene = node.getScene();
        if (handlerScene != null) {
            handlerScene.addEventHandler(MouseEvent.MOUSE_MOVED, sceneMouseHandler);
        }
        currentTooltip = tooltip;
        currentTooltip.show(node, event.getScreenX() + 5, event.getScreenY() + 5);
    }

    /**
     * Does nothing when no tooltip is open, so repeated calls from handlers and scheduled tasks
     * have no effect.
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

    /**
     * Builds the tooltip for the pointer event that triggered it, or returns null to show none.
     */
    public interface TooltipFactory {
        Tooltip createTooltip(MouseEvent event);
    }
}
