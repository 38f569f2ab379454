package com.sellenia.ui.tool.pointpair;

/**
 * The first point is pressed: dragging enters the second point where the button is released,
 * releasing without a drag waits for a click on the second point.
 */
public class RecognizingSecondPointGestureState extends AbstractPointPairState {

    public RecognizingSecondPointGestureState(Context context, PointPairActions actions) {
        super("RecognizingSecondPointGesture", context, actions);
    }

    @Override
    public void mouseDragged(Point point) {
        actions.secondPointCandidateUpdated(point);
        context.enterWaitingSecondPointReleaseState();
    }

    @Override
    public void mouseReleased(Point point) {
        context.enterWaitingSecondPointClickState();
    }
}
