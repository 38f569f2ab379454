/*
 * Declares what a survey inspector adds to Inspector: reading the selected survey, scanning,
 * recording scanning and time; checking for and stepping to the next or previous scanning;
 * inspecting by time, by survey or by both; and clearing the selection.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.inspection.Inspector;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

public interface SurveyInspector extends Inspector {

    Survey selectedSurvey();

    Scanning selectedScanning();

    TimePoint selectedTime();

    boolean hasSelectedScanning();

    boolean hasNextScanning();

    boolean hasPreviousScanning();

    Scanning nextScanning();

    Scanning previousScanning();

    void inspectNextScanning();

    void inspectPreviousScanning();

    void inspect(TimePoint time);

    void inspect(final TimePoint time, final Survey survey);

    void inspect(Survey survey);

    RouteScanning selectedRecordingScanning();

    void clear();
}
