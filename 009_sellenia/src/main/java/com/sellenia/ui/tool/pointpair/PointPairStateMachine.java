/*
 * Routes mouse events to the current point-pair state and lets states change it through the
 * Context enter methods. Each enter method swaps in a new state instance built from this machine
 * and the shared actions, so no state carries data over a transition. The actions object is the
 * one place where gestures become effects.
 */
package com.sellenia.ui.tool.pointpair;

public class PointPairStateMachine implements Context, MouseEventHandler {

    private final PointPairActions actions;
    private AbstractPointPairState currentState;

    public PointPairStateMachine(PointPairActions actions) {
        this.actions = actions;
        // Sets the initial state, which every event method relies on, since each one dereferences
        // currentState without a null check.
        enterWaitingFirstPointState();
    }

    public String getCurrentStateName() {
        return currentState.getName();
    }

    @Override
    public void mouseClicked(Point point) {
        currentState.mouseClicked(point);
    }

    @Override
    public void mouseDragged(Point point) {
        currentState.mouseDragged(point);
    }

    @Override
    public void mouseMoved(Point point) {
        currentState.mouseMoved(point);
    }

    @Override
    public void mousePressed(Point point) {
        currentState.mousePressed(point);
    }

    @Override
    public void mouseReleased(Point point) {
        currentState.mouseReleased(point);
    }

    @Override
    public void enterWaitingFirstPointState() {
        // A new instance is created on every entry, so re-entering the same state also resets it.
        currentState = new WaitingFirstPointState(this, actions);
    }

    @Override
    public void enterWaitingSecondPointClickState() {
        currentState = new WaitingSecondPointClickState(this, actions);
    }

    @Override
    public void enterWaitingSecondPointReleaseState() {
        currentState = new WaitingSecondPointReleaseState(this, actions);
    }

    @Override
    public void enterRecognizingSecondPointGestureState() {
        currentState = new RecognizingSecondPointGestureState(this, actions);
    }

}
