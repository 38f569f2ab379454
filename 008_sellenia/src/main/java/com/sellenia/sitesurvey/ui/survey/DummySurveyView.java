/*
 * Implements SurveyView with a maintainVisible that ignores every click point.
 */
package com.sellenia.sitesurvey.ui.survey;

import java.awt.Point;

public class DummySurveyView implements SurveyView {

    @Override
    public void maintainVisible(Point clickPoint) {

    }

}
