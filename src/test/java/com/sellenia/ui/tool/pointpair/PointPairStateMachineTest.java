/*
 * Feeds mouse events to PointPairStateMachine and records which PointPairActions callbacks fire,
 * as strings built from each point. Two ways of entering a pair are checked: press, drag and
 * release, or a click for each point. Both ways end back in WaitingFirstPoint, ready for another
 * pair.
 */
package com.sellenia.ui.tool.pointpair;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PointPairStateMachineTest {

    /**
     * Shared by the actions below and fresh for each test, since JUnit creates a new instance for
     * every test method.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Only the four point callbacks record anything; activate, deactivate and onComplete are left
     * empty.
     */
    private final PointPairActions actions = new PointPairActions() {
        @Override public void firstPointCandidateUpdated(Point point) { calls.add("first? " + point); }
        @Override public void firstPointEntered(Point point) { calls.add("first " + point); }
        @Override public void secondPointCandidateUpdated(Point point) { calls.add("second? " + point); }
        @Override public void secondPointEntered(Point point) { calls.add("second " + point); }
        @Override public void activate() {}
        @Override public void deactivate() {}
        @Override public void onComplete(Runnable runnable) {}
    };

    @Test
    public void dragEntersSecondPointWhereTheButtonIsReleased() {
        PointPairStateMachine machine = new PointPairStateMachine(actions);
        machine.mouseMoved(new Point(1, 1));
        machine.mousePressed(new Point(2, 2));
        // The drag updates the second-point candidate, and the release, not the press, enters the
        // second point where the button is let go.
        machine.mouseDragged(new Point(5, 5));
        machine.mouseReleased(new Point(6, 6));
        assertEquals(List.of("first? (1.0, 1.0)", "first (2.0, 2.0)", "second? (5.0, 5.0)", "second (6.0, 6.0)"), calls);
        assertEquals("WaitingFirstPoint", machine.getCurrentStateName());
    }

    @Test
    public void clickThenClickEntersBothPoints() {
        PointPairStateMachine machine = new PointPairStateMachine(actions);
        machine.mousePressed(new Point(2, 2));
        machine.mouseReleased(new Point(2, 2));
        // The press enters the first point, and the release and click at the same spot add no
        // further calls.
        machine.mouseClicked(new Point(2, 2));
        machine.mouseMoved(new Point(4, 4));
        machine.mousePressed(new Point(7, 7));
        machine.mouseReleased(new Point(7, 7));
        machine.mouseClicked(new Point(7, 7));
        assertEquals(List.of("first (2.0, 2.0)", "second? (4.0, 4.0)", "second (7.0, 7.0)"), calls);
        assertEquals("WaitingFirstPoint", machine.getCurrentStateName());
    }
}
