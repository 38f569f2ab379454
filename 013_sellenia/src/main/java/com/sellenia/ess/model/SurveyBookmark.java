/*
 * Marks a point or span within a survey: a survey UUID, a time point and duration as Longs, a
 * frequency band and note UUIDs. All are null until set.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): SurveyBookmark.
 */
public class SurveyBookmark extends Base {
    private UUID surveyId;
    /**
     * timePoint and duration are independent fields. The class neither computes an end time nor
     * checks that the duration is non-negative.
     */
    private Long timePoint;
    private Long duration;
    private FrequencyBand frequencyBand;
    private List<UUID> noteIds;

    public UUID getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(UUID surveyId) {
        this.surveyId = surveyId;
    }

    public Long getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(Long timePoint) {
        this.timePoint = timePoint;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    public void setFrequencyBand(FrequencyBand frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public List<UUID> getNoteIds() {
        return noteIds;
    }

    public void setNoteIds(List<UUID> noteIds) {
        this.noteIds = noteIds;
    }
}
