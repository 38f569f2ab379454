/*
 * Supplies recorded ping sessions to the model service's ping interface. Surveys whose recording
 * holds a ping session, one that is not the null object, are selected. Each is wrapped as a
 * model-service PingSession. Pings and association intervals are converted into lists once, when
 * the wrapper is created, while the survey id and name are read from the survey each time they are
 * asked for. Each ping's status chooses the factory used to build it, and association intervals
 * without an end get a zero-length span.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.ping.Association;
import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.modelservice.ping.DefaultAssociation;
import com.sellenia.modelservice.ping.DefaultAssociationInterval;
import com.sellenia.modelservice.ping.Ping;
import com.sellenia.modelservice.ping.PingService;
import com.sellenia.modelservice.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SiteSurveyPingService implements PingService {

  private final SurveyRepository repository;

  public SiteSurveyPingService(SurveyRepository repository) {
    this.repository = repository;
  }

  /**
   * The specification skips surveys whose ping session reports isNull, so the transformer below
   * only ever sees real sessions.
   */
  public Iterator<PingSession> allPingSessions() {
    Iterator<Survey> surveysWithPingSession =
        repository.findAll(new Specification<Survey>() {
          public boolean matches(Survey t) {
            return !t.getRecording().getPingSession().isNull();
          }
        });

    Transformer<Survey, PingSession> transformer = new Transformer<Survey, PingSession>() {
      public PingSession transform(Survey survey) {
        com.sellenia.sitesurvey.model.survey.recording.ping.PingSession pingSession =
            survey.getRecording().getPingSession();
        return createModelServicePingSession(pingSession, survey);
      }
    };
    // Each survey is converted to a model-service session only as the returned iterator reaches
    // it.
    return new TransformingIterator<>(surveysWithPingSession, transformer);
  }

  /**
   * Pings keep the source order. Only replied pings carry a round-trip time, given in nanoseconds;
   * the other two statuses record just the sequence number and the two send times.
   */
  private static List<Ping> mapPings(
      com.sellenia.sitesurvey.model.survey.recording.ping.PingSession pingSession) {
    List<Ping> result = new ArrayList<>();
    Iterator<com.sellenia.sitesurvey.model.survey.recording.ping.Ping> pings =
        pingSession.getPings();
    while (pings.hasNext()) {
      com.sellenia.sitesurvey.model.survey.recording.ping.Ping
          next = pings.next();
      com.sellenia.sitesurvey.model.survey.recording.ping.Ping.Status status =
          next.getStatus();
      // For example, a ping with status NO_REPLY becomes Ping.createWithNoReply with its sequence
      // number, send time and send system time, and no round-trip time.
      switch (status) {
        case REPLY_RECEIVED:
          result.add(Ping.create(next.getSequence(),
                                 next.getSendTime(),
                                 next.getSendSystemTime().asJavaUtilDate(),
                                 next.getRtt().getValueInNanos()));
          break;
        case NO_REPLY:
          result.add(Ping.createWithNoReply(next.getSequence(),
                                            next.getSendTime(),
                                            next.getSendSystemTime().asJavaUtilDate()));
          break;
        case SEND_FAILED:
          result.add(Ping.createWithSendingFailed(next.getSequence(),
                                                  next.getSendTime(),
                                                  next.getSendSystemTime().asJavaUtilDate()));
          break;
        // Any other status stops the whole session's conversion with an exception rather than
        // dropping that ping.
        default:
          throw new IllegalArgumentException("Unknown Status:" + status);
      }
    }
    return result;
  }

  private PingSession createModelServicePingSession(
      final com.sellenia.sitesurvey.model.survey.recording.ping.PingSession pingSession,
      final Survey survey) {
    // The anonymous session keeps references to the source session and the survey, and reads
    // getSurveyId and the name used in toString from the survey on each call.
    return new PingSession() {
      // These field initializers run when the wrapper is built, so both lists are converted once.
      // Every call to allPings or allAssociationIntervals then iterates the same lists.
      final List<Ping> pings = mapPings(pingSession);
      final List<AssociationInterval> associationIntervals = mapAccosiationIntervals(pingSession);

      public long getSurveyId() {
        return survey.getId().toLong();
      }

      public Iterator<Ping> allPings() {
        return pings.iterator();
      }

      public String toString() {
        return String.format("PingSession<survey: %s, pings: %s>",
                             survey.getName(),
                             pings.size());
      }

      public Iterator<AssociationInterval> allAssociationIntervals() {
        return associationIntervals.iterator();
      }
    };
  }

  /**
   * Each source interval becomes a DefaultAssociationInterval with the BSSID and ESSID of its
   * association, in iterator order.
   */
  private List<AssociationInterval> mapAccosiationIntervals(
      com.sellenia.sitesurvey.model.survey.recording.ping.PingSession pingSession) {
    List<AssociationInterval> result = new ArrayList<>();
    Iterator<com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval>
        associationIntervals = pingSession.getAssociationIntervals();
    while (associationIntervals.hasNext()) {
      com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval next =
          associationIntervals.next();
      TimeInterval interval = next.getTimeInterval();
      Association modelserviceAssociation =
          new DefaultAssociation(next.getAssociation().getBssid(),
                                 next.getAssociation().getEssid());
      // An interval without an upper limit has no end date, so its start is used as its end. For
      // example, an open association starting at 10:00 is reported as starting and ending at
      // 10:00.
      if (interval.hasUpperLimit()) {
        result.add(new DefaultAssociationInterval(interval.start().asJavaUtilDate(),
                                                  interval.end().asJavaUtilDate(),
                                                  modelserviceAssociation));
      } else {
        result.add(new DefaultAssociationInterval(interval.start().asJavaUtilDate(),
                                                  interval.start().asJavaUtilDate(),
                                                  modelserviceAssociation));
      }
    }
    return result;
  }
}
