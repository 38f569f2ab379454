/*
 * Converts a survey bookmark domain object into its JSON model and stores it in the
 * ModelReference. The survey and notes are written as UUIDs, and the bookmark's time point is
 * written as its offset from the start of its survey's recording, in nanoseconds.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class SurveyBookmarkDomainToModelConverter implements DomainToModelConverter<SurveyBookmark> {

    private final static Logger LOGGER = Logger.getLogger(SurveyBookmarkDomainToModelConverter.class);

    public SurveyBookmarkDomainToModelConverter() {

    }

    @Override
    public void domainToModel(ID id, EntityStatus status, SurveyBookmark domain, ModelReference modelReference)
            throws InvalidProjectFormatException {
        com.sellenia.ess.model.SurveyBookmark model = new com.sellenia.ess.model.SurveyBookmark();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);

        model.setSurveyId(domain.getSurvey().getId().toUuid());

        List<UUID> noteIds = new ArrayList<>();
        // A null note list and a list without notes both produce an empty ID list, so the model
        // always gets a list of note IDs.
        if (domain.getNotes() != null && domain.containsNotes()) {
            for (Note domainNote : domain.getNotes()) {
                noteIds.add(domainNote.getId().toUuid());
            }
        }
        model.setNoteIds(noteIds);

        model.setDuration(ConverterUtils.durationDomainToModel(domain.getDurationSelection()));

        // Both instants pass through java.util.Date, so the offset has millisecond precision
        // before the nanosecond conversion. For example, a recording that begins at 1,000 ms and a
        // bookmark at 4,500 ms give an offset of 3,500 ms.
        long surveyStartMillis = domain.getSurvey().getRecording().getBegin().asJavaUtilDate().getTime();
        model.setTimePoint(ConverterUtils.millisToNanos(domain.getTimePoint().asJavaUtilDate().getTime()
                - surveyStartMillis));

        model.setFrequencyBand(ConverterUtils.frequencyBandDomainToModel(domain.getFrequencyBandSelection()));

        modelReference.putModelObject(model, com.sellenia.ess.model.SurveyBookmark.class);
    }
}
