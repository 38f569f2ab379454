/*
 * Forwards maintainVisible to a delegate supplied later through setDelegate, and drops the call
 * while no delegate is set or while the scrolling selection reports scrolling disabled.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;

import java.awt.Point;

public class SurveyViewProxy implements SurveyView {

    private SurveyView delegate;
    private final SurveyMapScrollingSelection scrollingSelection;

    public SurveyViewProxy(SurveyMapScrollingSelection scrollingSelection) {
        this.scrollingSelection = scrollingSelection;
    }

    @Override
    public void maintainVisible(Point clickPoint) {
        // Calls made before setDelegate are ignored rather than failing.
        if (delegate == null)
            return;
        if (!scrollingSelection.isScrollingEnabled())
            return;
        delegate.maintainVisible(clickPoint);
    }

    /**
     * May be called at any time; passing null makes the proxy ignore calls again.
     */
    public void setDelegate(SurveyView delegate) {
        this.delegate = delegate;
    }

}
