package com.sellenia.ui.tool.pointpair;

/**
 * The first point is entered by a click: the candidate follows the mouse, the next press enters
 * the second point.
 */
public class WaitingSecondPointClickState extends AbstractPointPairState {

    public WaitingSecondPointClickState(Context context, PointPairActions actions) {
        super("WaitingSecondPointClick", context, actions);
    }

    @Override
    public void mouseMoved(Point point) {
        actions.secondPointCandidateUpdated(point);
    }

    @Override
    public void mouseDragged(Point point) {
        actions.secondPointCandidateUpdated(point);
    }

    @Override
    public void mousePressed(Point point) {
        actions.secondPointEntered(point);
        context.enterWaitingFirstPointState();
    }
}
