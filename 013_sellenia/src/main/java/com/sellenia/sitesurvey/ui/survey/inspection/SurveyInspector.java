/*
 * Contract for the survey inspector: the selected survey, scanning and time, ways to inspect by
 * time, survey or both for a scanning unit, and observable band and duration selections for
 * bookmarks and interferers. The controller in this package reads the selection and these
 * properties and calls inspect(time, unit) to move the focus.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.accesspoint.PositionSelectionTool;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.ChannelSet;

import javafx.beans.property.Property;

public interface SurveyInspector extends PositionSelectionTool {

    Survey selectedSurvey();

    Scanning selectedScanning();

    TimePoint selectedTime();

    boolean hasSelectedScanning();

    void inspect(TimePoint time, ScanningUnit unit);

    void inspect(TimePoint time, Survey survey, ScanningUnit unit);

    void inspect(Survey survey, ScanningUnit unit);

    ChannelSet channelSet();

    RouteScanning selectedRecordingScanning();

    void clear();

    Property<ScanningUnit> activeScanningUnitProperty();

    /**
     * Sets band and duration together, while the getters below expose each as a separate property
     * that can be listened to.
     */
    void setBookmarkProperties(FrequencyBand band, Duration focusDuration);

    void setInterfererProperties(FrequencyBand band, Duration focusDuration);

    Property<FrequencyBand> getBookmarkSelectedFrequencyBand();

    Property<Duration> getBookmarkDurationSelection();

    Property<FrequencyBand> getInterfererSelectedFrequencyBand();

    Property<Duration> getInterfererDurationSelection();

}
