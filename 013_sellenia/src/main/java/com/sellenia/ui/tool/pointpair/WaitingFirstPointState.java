package com.sellenia.ui.tool.pointpair;

/**
 * No point yet: the candidate follows the mouse, a press enters the first point.
 */
public class WaitingFirstPointState extends AbstractPointPairState {

    public WaitingFirstPointState(Context context, PointPairActions actions) {
        super("WaitingFirstPoint", context, actions);
    }

    @Override
    public void mouseMoved(Point point) {
        actions.firstPointCandidateUpdated(point);
    }

    @Override
    public void mousePressed(Point point) {
        actions.firstPointEntered(point);
        context.enterRecognizingSecondPointGestureState();
    }
}
