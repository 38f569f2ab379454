/*
 * Turns a recorded track into model-service scannings, one for each of the track's scanning time
 * intervals. Every scanning carries the same survey track id and device id, and gets a running
 * index from a counter that the caller owns. Because the caller keeps the counter, indexes keep
 * climbing across several calls and tracks.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.util.Counter;
import com.sellenia.wifi.ScanningUnit;

import java.util.UUID;

public class ScanningMapper {
  private final EsxModelService modelService;

  public ScanningMapper(EsxModelService modelService) {
    this.modelService = modelService;
  }

  /**
   * Adds one scanning per scanning time interval of the track, numbered on from the counter, all
   * made by the track's scanning unit.
   */
  public void mapScannings(Counter scanningIndexCounter,
                           UUID surveyTrackId,
                           Track track,
                           UUIDProvider<ScanningUnit> scanningUnitIds) {
    // The device id is looked up once per track, so every scanning of this track shares it.
    UUID deviceId = scanningUnitIds.getId(track.getScanningUnit());
    for (TimeInterval timeInterval : track.getScanningTimeIntervals()) {
      // Takes the counter's current value as this scanning's index before advancing it, so the
      // next interval in the loop, or the next track, gets a different index.
      int scanningIndex = scanningIndexCounter.get();
      scanningIndexCounter.inc();
      modelService.addScanning(new Scanning(surveyTrackId,
                                            scanningIndex,
                                            deviceId,
                                            startAsMilliSeconds(timeInterval),
                                            endAsMilliSeconds(timeInterval)));
    }
  }

  /**
   * Uses epoch milliseconds, as given by java.util.Date.getTime.
   */
  private long endAsMilliSeconds(TimeInterval timeIterval) {
    return timeIterval.end().asJavaUtilDate().getTime();
  }

  private long startAsMilliSeconds(TimeInterval timeIterval) {
    return timeIterval.start().asJavaUtilDate().getTime();
  }
}
