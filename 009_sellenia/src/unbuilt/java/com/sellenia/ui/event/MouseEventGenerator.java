/*
 * Drives a ToolContext with synthetic mouse gestures, all delivered with one private Pane as the
 * pane argument. Clicks send pressed, released and clicked in that order; drags send pressed, one
 * dragged per extra point, and released, with no clicked. Events come from button factories that
 * read this object's shift, control and command fields when each event is built, so the modifier
 * methods must be called before a gesture and undone afterwards to keep later gestures unaffected.
 */
package com.sellenia.ui.event;

import com.sellenia.support.DelayAction;
import com.sellenia.ui.tool.ToolContext;

import java.awt.Point;
import java.util.Arrays;
import java.util.Iterator;

import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;

public class MouseEventGenerator {

    /**
     * Created here and passed as the pane argument to every tool context callback.
     */
    private final Pane parent = new Pane();
    private final ToolContext toolContext;
    // Modifier key states applied to the generated mouse events.
    boolean shiftDown = false;
    boolean ctrlDown = false;
    boolean commandDown = false;

    public MouseEventGenerator(ToolContext toolContext) {
        this.toolContext = toolContext;
    }

    public void clickAt(int x, int y) {
        click(new LeftButtonMouseEventFactory(this), x, y);
    }

    public void doubleClickAt(int x, int y) {
        // A full count-1 click followed by a full count-2 click, so the tool context sees six
        // events, the last three reporting two clicks.
        click(createLeftMouseEventFactory(), x, y);
        click(new LeftButtonMouseEventFactory(this, 2), x, y);
    }

    public void doubleClickAtWithOnceSecondDelay(int x, int y, DelayAction delayAction) {
        click(createLeftMouseEventFactory(), x, y);
        // Whatever pause the supplied action makes falls between the first and second click.
        delayAction.run();
        click(new LeftButtonMouseEventFactory(this, 2), x, y);
    }

    public void rightClickAt(int x, int y) {
        click(new RightButtonMouseEventFactory(this), x, y);
    }

    public void rightDoubleClickAt(int x, int y) {
        click(createRightMouseEventFactory(), x, y);
        click(new RightButtonMouseEventFactory(this, 2), x, y);
    }

    public void rightClickWithPopupTriggerOnMouseUpAt(int x, int y) {
        // The popup flag is set on all three events, not only the release.
        MouseEventFactory factory = new RightButtonMouseEventFactory(this, 1, true);

        toolContext.mousePressed(parent, factory.create(x, y));
        toolContext.mouseReleased(parent, factory.create(x, y));
        toolContext.mouseClicked(parent, factory.create(x, y));
    }

    private void click(MouseEventFactory factory, int x, int y) {
        toolContext.mousePressed(parent, factory.create(x, y));
        toolContext.mouseReleased(parent, factory.create(x, y));
        toolContext.mouseClicked(parent, factory.create(x, y));
    }

    public void drag(int x1, int y1, int x2, int y2) {
        drag(new Point(x1, y1), new Point(x2, y2));
    }

    public void rightDrag(int x1, int y1, int x2, int y2) {
        rightDrag(new Point(x1, y1), new Point(x2, y2));
    }

    public void middleDrag(int x1, int y1, int x2, int y2) {
        middleDrag(new Point(x1, y1), new Point(x2, y2));
    }

    public void drag(Point... points) {
        leftDrag(points);
    }

    public void leftDrag(Point... points) {
        drag(createLeftMouseEventFactory(), points);
    }

    public MouseEventFactory createLeftMouseEventFactory() {
        return createLeftMouseEventFactory(1);
    }

    public MouseEventFactory createLeftMouseEventFactory(int clickCount) {
        return new LeftButtonMouseEventFactory(this, clickCount);
    }

    public void rightDrag(Point... points) {
        drag(createRightMouseEventFactory(), points);
    }

    public MouseEventFactory createRightMouseEventFactory() {
        return createRightMouseEventFactory(1);
    }

    public MouseEventFactory createRightMouseEventFactory(int clickCount) {
        return new RightButtonMouseEventFactory(this, clickCount);
    }

    public void middleDrag(Point... points) {
        drag(createMiddleMouseEvent(), points);
    }

    public MouseEventFactory createMiddleMouseEvent() {
        return new MiddleButtonMouseEventFactory(this, 1);
    }

    public void drag(MouseEventFactory factory, Point... points) {
        // No points means no events; one point gives a press and a release at that point with no
        // drag in between.
        Iterator<Point> i = Arrays.asList(points).iterator();
        if (!i.hasNext()) {
            return;
        }

        Point point = i.next();
        toolContext.mousePressed(parent, factory.create(point.x, point.y));

        while (i.hasNext()) {
            point = i.next();
            // For points (0,0), (5,5), (10,10): press at (0,0), dragged at (5,5) and (10,10), then
            // release at (10,10).
            toolContext.mouseDragged(parent, factory.create(point.x, point.y));
        }

        // Release reuses the last point seen, and no clicked event follows a drag.
        toolContext.mouseReleased(parent, factory.create(point.x, point.y));
    }

    public void moveTo(int x, int y) {
        // Unlike factory events, moves carry type MOUSE_MOVED, no button and a click count of 0,
        // with the current modifier flags.
        toolContext.mouseMoved(parent, new javafx.scene.input.MouseEvent(
                null, null, javafx.scene.input.MouseEvent.MOUSE_MOVED,
                x, y, x, y,
                MouseButton.NONE, 0,
                shiftDown, ctrlDown, false, commandDown,
                false, false, false, false, false, false, null));
    }

    /**
     * These pass a caller-built event through unchanged, so the modifier fields here do not affect
     * it.
     */
    public void generateMousePressed(javafx.scene.input.MouseEvent mouseEvent) {
        toolContext.mousePressed(parent, mouseEvent);
    }

    public void generateMouseDragged(javafx.scene.input.MouseEvent mouseEvent) {
        toolContext.mouseDragged(parent, mouseEvent);
    }

    public void generateMouseReleased(javafx.scene.input.MouseEvent mouseEvent) {
        toolContext.mouseReleased(parent, mouseEvent);
    }

    public void shiftDown() {
        shiftDown = true;
    }

    public void shiftUp() {
        shiftDown = false;
    }

    public void controlDown() {
        ctrlDown = true;
    }

    public void controlUp() {
        ctrlDown = false;
    }

    public void commandDown() {
        commandDown = true;
    }

    public void commandUp() {
        commandDown = false;
    }
}
