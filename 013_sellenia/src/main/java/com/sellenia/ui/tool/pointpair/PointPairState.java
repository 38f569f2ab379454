package com.sellenia.ui.tool.pointpair;

/**
 * One state of entering a point pair.
 */
public interface PointPairState extends MouseEventHandler {

    String getName();
}
