/*
 * One-method contract that receives the AWT point of a survey click.
 */
package com.sellenia.sitesurvey.ui.survey;

import java.awt.Point;

public interface SurveyView {

    void maintainVisible(Point clickPoint);
}
