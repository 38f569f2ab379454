/*
 * Resolves the bookmark's survey first, since both the survey link and the absolute time depend on
 * it, then turns the stored relative time into an absolute TimePoint. An existing bookmark with
 * the same ID is updated field by field; otherwise a new one is built from the same four values.
 * Notes are reconciled and base fields copied before the bookmark is registered.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.survey.model.entity.ID;

/**
 * Creates or updates a survey bookmark. Its time is stored relative to the start of its survey, so surveys and
 * notes must be converted first.
 */
public class SurveyBookmarkModelToDomainConverter implements ModelToDomainConverter<com.sellenia.ess.model.SurveyBookmark> {

    @Override
    public void modelToDomain(com.sellenia.ess.model.SurveyBookmark model, DomainReference domainReference) throws InvalidProjectFormatException {
        // A missing survey aborts before any bookmark is created or changed.
        Survey survey = domainReference.getDomainObject(new ID(model.getSurveyId()), Survey.class);
        if (survey == null) {
            throw new InvalidProjectFormatException("Survey bookmark " + model.getId() + " refers to nonexistent survey: " + model.getSurveyId());
        }
        // The survey start in epoch milliseconds plus the model offset after nanosToMillis; e.g. a
        // start of 1,000,000 ms and a converted offset of 2,500 ms give a TimePoint at 1,002,500
        // ms.
        long surveyStartMillis = survey.getRecording().getBegin().asJavaUtilDate().getTime();
        TimePoint timePoint = TimePoint.from(surveyStartMillis + ConverterUtils.nanosToMillis(model.getTimePoint()));

        SurveyBookmark domain = domainReference.getDomainObject(new ID(model.getId()), SurveyBookmark.class);
        if (domain == null) {
            domain = new SurveyBookmark(new ID(model.getId()), survey, timePoint,
                    ConverterUtils.durationModelToDomain(model.getDuration()),
                    ConverterUtils.frequencyBandModelToDomain(model.getFrequencyBand()));
        } else {
            domain.setSurvey(survey);
            domain.setTimePoint(timePoint);
            domain.setDurationSelection(ConverterUtils.durationModelToDomain(model.getDuration()));
            domain.setFrequencyBandSelection(ConverterUtils.frequencyBandModelToDomain(model.getFrequencyBand()));
        }
        ConverterUtils.ensureNotesAreSame(domainReference, model, domain, model.getNoteIds());
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, SurveyBookmark.class);
    }
}
