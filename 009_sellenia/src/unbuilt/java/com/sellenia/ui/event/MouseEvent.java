/*
 * Wraps a JavaFX mouse event together with the pane it arrived on and a separately supplied point,
 * answering button, click-count and modifier questions from the wrapped event. Popup menus are
 * shown through a JfxPopupMenuBuilder: the builder is started at the event's position on the pane,
 * the menu is activated on it, and show displays it. Right-click detection also accepts a
 * control-click with the primary button on macOS.
 */
package com.sellenia.ui.event;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.menu.jfx.DefaultJfxPopupMenuBuilder;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;

public class MouseEvent {

    private final javafx.scene.input.MouseEvent jfxMouseEvent;
    /**
     * Returned by getPoint and toString; popup placement uses the wrapped event's own x and y
     * instead, so the two may differ.
     */
    private final Point<Double> point;
    private final Pane parent;
    private final JfxPopupMenuBuilder popupMenuBuilder;

    public MouseEvent(Pane parent, javafx.scene.input.MouseEvent mouseEvent,
            Point<Double> point) {
        // Each event built this way gets its own default popup menu builder.
        this(parent, mouseEvent, point, new DefaultJfxPopupMenuBuilder());
    }

    public MouseEvent(Pane parent, javafx.scene.input.MouseEvent jfxMouseEvent,
            Point<Double> point, JfxPopupMenuBuilder popupMenuBuilder) {
        this.parent = parent;
        this.popupMenuBuilder = popupMenuBuilder;
        this.jfxMouseEvent = jfxMouseEvent;
        this.point = point;
    }

    public Point<Double> getPoint() {
        return point;
    }

    public boolean isLeftMouseButton() {
        return jfxMouseEvent.getButton() == MouseButton.PRIMARY;
    }

    public boolean isRightMouseButton() {
        // Delegates to isRightClick, so a primary-button control-click on macOS also returns true.
        return isRightClick(jfxMouseEvent);
    }

    public boolean isMiddleMouseButton() {
        return jfxMouseEvent.getButton() == MouseButton.MIDDLE;
    }

    public boolean isSingleClick() {
        // Exact comparisons: a click count of 3 makes both isSingleClick and isDoubleClick false.
        return jfxMouseEvent.getClickCount() == 1;
    }

    public boolean isDoubleClick() {
        return jfxMouseEvent.getClickCount() == 2;
    }

    public boolean isPopupTrigger() {
        return jfxMouseEvent.isPopupTrigger();
    }

    public void showPopupMenuIfIsPopupTrigger(PopupMenu popupMenu, Point<Double> offsets) {
        if (!isPopupTrigger()) {
            return;
        }

        showPopupMenu(popupMenu, offsets);
    }

    public void showPopupMenu(PopupMenu popupMenu, Point<Double> offsets) {
        showPopupMenu(popupMenu, popupMenuBuilder, offsets);
    }

    private void showPopupMenu(PopupMenu popupMenu,
            JfxPopupMenuBuilder popupMenuBuilder, Point<Double> offsets) {
        // Order matters: start anchors the builder on the parent pane at the event coordinates
        // truncated to int, then the menu is activated on that started builder with the offsets,
        // and show runs last.
        popupMenuBuilder.start(parent,
                (int) jfxMouseEvent.getX(),
                (int) jfxMouseEvent.getY());
        popupMenu.activate(popupMenuBuilder, offsets);
        popupMenuBuilder.show();
    }

    public boolean isShiftDown() {
        return jfxMouseEvent.isShiftDown();
    }

    public boolean isControlDown() {
        return jfxMouseEvent.isControlDown();
    }

    public boolean isCommandDown() {
        // Command is read from the meta modifier.
        return jfxMouseEvent.isMetaDown();
    }

    public boolean isAltDown() {
        return jfxMouseEvent.isAltDown();
    }

    public boolean isCtrlOrCmdKeyDown() {
        return ShortcutKeyUtility.isCtrlOrCmdKeyDown(jfxMouseEvent);
    }

    @Override
    public String toString() {
        return getPoint().toString();
    }

    /**
     * Checks for a right click directly instead of relying on
     * {@link javafx.scene.input.MouseEvent#isPopupTrigger()}.
     *
     * @return true if the secondary button was used, or the alternative right
     *      click was done
     */
    public static boolean isRightClick(javafx.scene.input.MouseEvent e) {
        return e.getButton() == javafx.scene.input.MouseButton.SECONDARY
                || isAlternativeRightClick(e);
    }

    // On macOS a control-click with the primary button counts as a right click.
    public static boolean isAlternativeRightClick(javafx.scene.input.MouseEvent e) {
        return OS.isMacOS()
                && e.getButton().equals(javafx.scene.input.MouseButton.PRIMARY)
                && e.isControlDown();
    }
}
