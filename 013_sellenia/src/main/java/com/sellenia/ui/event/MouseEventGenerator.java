/*
 * Drives a ToolContext with synthetic JavaFX mouse events, as a scripted user would. A click sends
 * pressed, released and clicked at one spot, and a drag sends pressed, one dragged per further
 * point, and released. The button and click count come from a MouseEventFactory built with this
 * generator, and a single Pane created with the generator is passed as the parent of every event.
 * The shift, control and command flags persist between calls until the matching up method clears
 * them.
 */
package com.sellenia.ui.event;

import com.sellenia.accesspoint.ManualTimeSource;
import com.sellenia.ui.tool.ToolContext;

import java.awt.Point;
import java.util.Arrays;
import java.util.Iterator;

import javafx.scene.input.MouseButton;
import javafx.scene.layout.Pane;

public class MouseEventGenerator {

    private final Pane parent = new Pane();
    private final ToolContext toolContext;
    /**
     * Modifier state read by moveTo; the shiftDown/shiftUp style methods below set and clear it.
     */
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
        // A double click is sent as a one-count click followed by a two-count click at the same
        // spot, so the tool sees both events as a real mouse delivers them.
        click(createLeftMouseEventFactory(), x, y);
        click(new LeftButtonMouseEventFactory(this, 2), x, y);
    }

    public void doubleClickAtWithOnceSecondDelay(int x,
                                                 int y,
                                                 ManualTimeSource time) {
        click(createLeftMouseEventFactory(), x, y);
        // Advancing the manual clock between the two clicks lets a test check how a slow second
        // click is handled; the second event still carries count 2.
        time.advanceOneSecond();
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
        // One factory is reused for pressed, released and clicked, and create gives each of them a
        // fresh event.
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

    public void drag(int startX, int startY, int endX, int endY) {
        drag(new Point(startX, startY), new Point(endX, endY));
    }

    public void rightDrag(int startX, int startY, int endX, int endY) {
        rightDrag(new Point(startX, startY), new Point(endX, endY));
    }

    public void middleDrag(int startX, int startY, int endX, int endY) {
        middleDrag(new Point(startX, startY), new Point(endX, endY));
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

    public MouseEventFactory createLeftMouseEventFactory(int clicks) {
        return new LeftButtonMouseEventFactory(this, clicks);
    }

    public void rightDrag(Point... points) {
        drag(createRightMouseEventFactory(), points);
    }

    public MouseEventFactory createRightMouseEventFactory() {
        return createRightMouseEventFactory(1);
    }

    public MouseEventFactory createRightMouseEventFactory(int clicks) {
        return new RightButtonMouseEventFactory(this, clicks);
    }

    public void middleDrag(Point... points) {
        drag(createMiddleMouseEvent(), points);
    }

    public MouseEventFactory createMiddleMouseEvent() {
        return new MiddleButtonMouseEventFactory(this, 1);
    }

    /**
     * Example: points (0,0), (5,5), (10,10) send pressed at (0,0), dragged at (5,5) and at
     * (10,10), then released at (10,10). One point gives pressed and released with no drag, and no
     * points send nothing.
     */
    public void drag(MouseEventFactory eventFactory, Point... points) {
        Iterator<Point> iterator = Arrays.asList(points).iterator();

        if (iterator.hasNext()) {
            Point point = iterator.next();
            toolContext.mousePressed(parent, eventFactory.create(point.x, point.y));

            while (iterator.hasNext()) {
                point = iterator.next();
                toolContext.mouseDragged(parent, eventFactory.create(point.x, point.y));
            }

            // point holds the last point visited, so the release happens where the drag ended.
            toolContext.mouseReleased(parent, eventFactory.create(point.x, point.y));
        }
    }

    public void moveTo(int x, int y) {
        // Screen coordinates equal scene coordinates, the button is NONE with click count 0, alt
        // is always false and command is passed as meta; the source, target and pick result are
        // null.
        javafx.scene.input.MouseEvent mouseEvent = new javafx.scene.input.MouseEvent(
                null,
                null,
                javafx.scene.input.MouseEvent.MOUSE_MOVED,
                x,
                y,
                x,
                y,
                MouseButton.NONE,
                0,
                shiftDown,
                ctrlDown,
                false,
                commandDown,
                false,
                false,
                false,
                false,
                false,
                false,
                null);

        toolContext.mouseMoved(parent, mouseEvent);
    }

    /**
     * The generate methods forward a ready-made JavaFX event unchanged, for cases the factories do
     * not cover.
     */
    public void generateMousePressed(javafx.scene.input.MouseEvent jfxMouseEvent) {
        toolContext.mousePressed(parent, jfxMouseEvent);
    }

    public void generateMouseDragged(javafx.scene.input.MouseEvent jfxMouseEvent) {
        toolContext.mouseDragged(parent, jfxMouseEvent);
    }

    public void generateMouseReleased(javafx.scene.input.MouseEvent jfxMouseEvent) {
        toolContext.mouseReleased(parent, jfxMouseEvent);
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
