package com.sellenia.ui.tool.pointpair;

import com.sellenia.ui.tool.GenericActions;

/**
 * What is done with the two points of a pair: candidates follow the mouse, entered points are
 * final.
 */
public interface PointPairActions extends GenericActions {

    void firstPointCandidateUpdated(Point point);

    void firstPointEntered(Point point);

    void secondPointCandidateUpdated(Point point);

    void secondPointEntered(Point point);
}
