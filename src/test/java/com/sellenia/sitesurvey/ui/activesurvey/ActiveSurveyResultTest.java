package com.sellenia.sitesurvey.ui.activesurvey;

import static org.junit.Assert.assertEquals;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeSpecification;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;

import javafx.scene.paint.Color;

import org.junit.Test;

/**
 * The mini active survey view draws each ping reply green when it meets the round-trip time requirement and red
 * when it is slower.
 */
public class ActiveSurveyResultTest {

    @Test
    public void aReplySlowerThanTheRequiredRoundTripTimeIsDrawnRed() {
        Ping reply = Ping.create(0, 1, TimePoint.from(1_000L), 50_000_000L);

        assertEquals(Color.web("#e74c3c"), ActiveSurveyResult.resultFromPing(reply,
                RoundTripTimeSpecification.atMost(DefaultRoundTripTime.fromNanos(20_000_000L))).getFxColor());
        assertEquals(Color.web("#27ae60"), ActiveSurveyResult.resultFromPing(reply,
                RoundTripTimeSpecification.atMost(DefaultRoundTripTime.fromNanos(100_000_000L))).getFxColor());
        assertEquals(Color.web("#27ae60"), ActiveSurveyResult.resultFromPing(reply, null).getFxColor());
    }
}
