package com.sellenia.ui.tool.pointpair;

/**
 * Lets a state move the point pair entry on to the next state.
 */
public interface Context {

    void enterWaitingFirstPointState();

    void enterWaitingSecondPointClickState();

    void enterWaitingSecondPointReleaseState();

    void enterRecognizingSecondPointGestureState();
}
