/*
 * Wraps a JavaFX mouse event together with a point supplied separately and the pane it occurred
 * in, and answers button, click-count and modifier questions from the JavaFX event. Popup menus
 * are shown through a JfxPopupMenuBuilder: the builder is started at the event's own coordinates
 * in the pane, the PopupMenu fills it for a world location, and then it is shown. The stored point
 * and the raw JavaFX coordinates are kept apart, and inverse maps the stored point back through a
 * scale transform.
 */
package com.sellenia.ui.event;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.os.OS;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.menu.jfx.DefaultJfxPopupMenuBuilder;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;

/**
 * Wrapper class for JavaFX's MouseEvent.
 */
public class MouseEvent {

    private final javafx.scene.input.MouseEvent jfxMouseEvent;
    private final Point<Double> point;
    private final JfxPopupMenuBuilder popupMenuBuilder;
    private final Pane parent;

    public MouseEvent(Pane parent, javafx.scene.input.MouseEvent jfxMouseEvent, Point<Double> point) {
        // Each event built this way gets its own default builder.
        this(parent, jfxMouseEvent, point, new DefaultJfxPopupMenuBuilder());
    }

    public MouseEvent(Pane parent,
                      javafx.scene.input.MouseEvent jfxMouseEvent,
                      Point<Double> point,
                      JfxPopupMenuBuilder jfxPopupMenuBuilder) {
        this.parent = parent;
        this.popupMenuBuilder = jfxPopupMenuBuilder;
        this.jfxMouseEvent = jfxMouseEvent;
        this.point = point;
    }

    public Point<Double> getPoint() {
        return point;
    }

    public boolean isLeftMouseButton() {
        return jfxMouseEvent.getButton() == MouseButton.PRIMARY;
    }

    /**
     * On macOS a Ctrl+primary press counts as right, so such an event is both left and right here;
     * check for right first when the two must be told apart.
     */
    public boolean isRightMouseButton() {
        return jfxMouseEvent.getButton() == MouseButton.SECONDARY
                || isAlternativeRightClick(jfxMouseEvent);
    }

    public boolean isMiddleMouseButton() {
        return jfxMouseEvent.getButton() == MouseButton.MIDDLE;
    }

    public boolean isSingleClick() {
        return jfxMouseEvent.getClickCount() == 1;
    }

    /**
     * The count must be exactly two, so a third rapid click, with count 3, is neither single nor
     * double.
     */
    public boolean isDoubleClick() {
        return jfxMouseEvent.getClickCount() == 2;
    }

    public Point<Double> inverse(ScaleTransform scaleTransform) {
        return scaleTransform.inverseTransform(getPoint());
    }

    public boolean isPopupTrigger() {
        return jfxMouseEvent.isPopupTrigger();
    }

    public void showPopupMenuIfIsPopupTrigger(PopupMenu popupMenu,
                                              Point<Double> worldLocation) {
        if (!isPopupTrigger()) {
            return;
        }

        showPopupMenu(popupMenu, worldLocation);
    }

    public void showPopupMenu(PopupMenu popupMenu,
                              Point<Double> worldLocation) {
        showPopupMenu(popupMenu, popupMenuBuilder, worldLocation);
    }

    /**
     * Order matters: start must come before activate so that the menu's items go into a started
     * builder. The coordinates are truncated, so x = 10.7 becomes 10.
     */
    private void showPopupMenu(PopupMenu popupMenu,
                               JfxPopupMenuBuilder jfxPopupMenuBuilder,
                               Point<Double> worldLocation) {
        jfxPopupMenuBuilder.start(parent, (int)jfxMouseEvent.getX(), (int)jfxMouseEvent.getY());
        popupMenu.activate(jfxPopupMenuBuilder, worldLocation);
        jfxPopupMenuBuilder.show();
    }

    public boolean isShiftDown() {
        return jfxMouseEvent.isShiftDown();
    }

    public boolean isControlDown() {
        return jfxMouseEvent.isControlDown();
    }

    /**
     * Maps to the JavaFX meta modifier.
     */
    public boolean isCommandDown() {
        return jfxMouseEvent.isMetaDown();
    }

    /**
     * Raw JavaFX coordinates, unlike getPoint.
     */
    public Point2D getJfxMouseEventPoint() {
        return new Point2D(jfxMouseEvent.getX(), jfxMouseEvent.getY());
    }

    public WindowContext getParentWindow() {
        return WindowContext.getWindowParentForNode(this.parent);
    }

    @Override
    public String toString() {
        return getPoint().toString();
    }

    public static boolean isAlternativeRightClick(javafx.scene.input.MouseEvent event) {
        return OS.isMacOS()
                && event.getButton().equals(MouseButton.PRIMARY)
                && event.isControlDown();
    }
}
