package com.sellenia.ui.tool.pointpair;

/**
 * Dragging from the first point: the candidate follows the mouse, the release enters the second
 * point.
 */
public class WaitingSecondPointReleaseState extends AbstractPointPairState {

    public WaitingSecondPointReleaseState(Context context, PointPairActions actions) {
        super("WaitingSecondPointRelease", context, actions);
    }

    @Override
    public void mouseDragged(Point point) {
        actions.secondPointCandidateUpdated(point);
    }

    @Override
    public void mouseReleased(Point point) {
        actions.secondPointEntered(point);
        context.enterWaitingFirstPointState();
    }
}
