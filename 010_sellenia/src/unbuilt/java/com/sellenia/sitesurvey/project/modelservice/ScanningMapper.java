package com.sellenia.sitesurvey.project.modelservice;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.wifi.Card;

import java.util.Iterator;

public class ScanningMapper {
  private final EsxModelService modelService;

  public ScanningMapper(EsxModelService modelService) {
    this.modelService = modelService;
  }

  /**
   * Adds one scanning per time interval, each with a fresh id from idFactory. All of them share
   * the survey id and the id of the recording's card.
   */
  public void mapScannings(IdFactory idFactory,
                           long surveyId,
                           Iterator<TimeInterval> scanningTimeIntervalIter,
                           Survey survey,
                           IdManager<Card> cardIdManager) {
    while (scanningTimeIntervalIter.hasNext()) {
      TimeInterval timeInterval = scanningTimeIntervalIter.next();
      mapScanning(surveyId,
                  idFactory.create(),
                  timeInterval,
                  cardIdManager.getId(survey.getRecording().getCard()));
    }
  }

  private void mapScanning(long surveyId,
                           long currentScanningId,
                           TimeInterval timeIterval,
                           long cardId) {
    modelService.addScanning(createScanning(
        surveyId,
        currentScanningId,
        timeIterval,
        cardId
    ));
  }

  private Scanning createScanning(long surveyId,
                                  long currentScanningId,
                                  TimeInterval timeIterval,
                                  long cardId) {
    // The last two arguments are always -1 for scannings built here.
    return new Scanning(currentScanningId,
                        surveyId,
                        cardId,
                        startAsMilliSeconds(timeIterval),
                        endAsMilliSeconds(timeIterval),
                        -1,
                        -1);
  }

  private long endAsMilliSeconds(TimeInterval timeIterval) {
    // Epoch milliseconds, taken through java.util.Date.getTime().
    return timeIterval.end().asJavaUtilDate().getTime();
  }

  private long startAsMilliSeconds(TimeInterval timeIterval) {
    return timeIterval.start().asJavaUtilDate().getTime();
  }

  /**
   * Overload for a scanning with no card. The card id is passed as -1.
   */
  public void mapScanning(long surveyId,
                          long currentScanningId,
                          TimeInterval timeIterval) {
    mapScanning(surveyId,
                currentScanningId,
                timeIterval,
                -1);
  }
}
