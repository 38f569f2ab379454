/*
 * Feeds a live inspector view from outside sources: scannings, spectrum frames, Wi-Fi
 * associations, interference events and active-survey results are written into an InspectorModel.
 * Most callbacks do light preparation on the thread that delivered them and then hand model
 * changes to the JavaFX Application Thread. Spectrum frames are the exception: they are pushed
 * into the summaries directly on the delivering thread. A one-second timer advances the short,
 * long and focus time windows through updateTime, and listeners on those windows prune old
 * spectrums, interferer sessions, scannings, throughputs and pings. Radios built from scannings
 * are reference counted, so a radio, its SSID counts and its cache entries go away when the last
 * scanning holding it expires, and dispose unregisters the outside listeners and stops the timer.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.SpectrumListener;
import com.sellenia.sitesurvey.interference.InterferenceDetectionListener;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.LiveBatchMeasurementGrouper;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.DefaultThroughputSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanning.DelegatingScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.ActiveSurveyConfiguration;
import com.sellenia.support.ActiveSurveyListener;
import com.sellenia.support.ActiveSurveyManager;
import com.sellenia.support.AssociationListener;
import com.sellenia.support.AssociationSource;
import com.sellenia.support.WorkspaceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the InspectorRadioFactory for the scannings it converts, so creating a radio or merging
 * a measurement into one also updates the SSID counts, band lists and lookup cache held here.
 */
public class InspectorControllerFromLiveData
  implements InspectorRadioFactory
{
  // State:
  private static final String                                 UI_SCHEDULER_UPDATE_TASK          = "SInspectorControllerFromLiveData.Update";
  /**
   * Name of the delayed flush on the JavaFX scheduler; using one fixed name lets flushScannings
   * cancel whatever flush is still waiting once it has run.
   */
  private static final String                                 UI_SCHEDULER_FLUSH_TASK           = "SInspectorControllerFromLiveData.flushScannings";

  public static final int                                     MAX_SCAN_UPDATE_INTERVAL_MS       = 250;
  public static final int                                     UNLIMITED_SCAN_UPDATE_INTERVAL_MS = -1;
  /**
   * A selected scanning stays selected for this long after its time interval ends; expireScannings
   * drops it once now exceeds that end plus 10,000 ms.
   */
  private static final long                                   SELECTED_SCANNING_EXPIRY_MILLIS   = 10000;

  private final InspectorModel                                model;
  private final InspectorLiveSpectrumBuffer          specBuffer;
  private final DelegatingScanningSource                      scanningSource;
  private final AssociationSource                             wifiAssociationMonitor;
  private final ActiveSurveyManager                           activeSurveyManager;
  private final TimeSource                                    timeSource;
  private final InterferenceDetectionManager                  interferenceDetectionManager;

  /**
   * Scannings received by the sink but not yet converted; touched only inside JavaFX-thread code
   * and emptied by flushScannings.
   */
  private final LinkedList<Scanning>                          pendingScannings                  = new LinkedList<>();
  /**
   * Converted scannings still inside the short view window, in flush order.
   */
  private final LinkedList<InspectorScanning>        scannings                         = new LinkedList<>();
  /**
   * Runs parallel to scannings: entry i is the expiry base time of scannings entry i, so both
   * lists are appended in flushScannings and removed in expireScannings together.
   */
  private final LinkedList<Long>                              addedTimes                        = new LinkedList<>();

  /**
   * Receives spectrums entering and leaving the focus window of specBuffer and mirrors them into
   * the model per band.
   */
  private final InspectorLiveSpectrumListener        focusedSpecListener;
  private final AssociationListener                           associationListener;
  private final ScanningSink                                  sink;
  private final InterferenceDetectionListener                 interferenceDetectionListener;
  private final SpectrumListener                              spectrumListener;
  /**
   * SSIDs of the current Wi-Fi associations, kept by updateAssociation and shared with the color
   * helper.
   */
  private final ObservableSet<String>                         associatedSsids                   = FXCollections
      .observableSet();
  /**
   * One observable radio list per frequency band, shared with the color and filter helpers;
   * createRadio appends to it and a radio leaves it when its reference count reaches zero.
   */
  private final Map<FrequencyBand, ObservableList<InspectorRadio>> allRadios                         = new HashMap<>();
  private final InspectorRadioColorHelper             radioColorHelper;
  private final InspectorRadioFilterHelper            radioFilterHelper;

  private final InspectorControllerPingScaleHelper    pingScalehelper;

  private final ActiveSurveyListener                          activeSurveyListener;
  /**
   * Maps each access point measurement to the radio that holds it, so
   * findExistingRadioByMeasurement can reuse a radio across scannings.
   */
  private final Map<AccessPointMeasurement, InspectorRadio>   radioByApmCache                   = new HashMap<>();
  /**
   * Number of converted scannings that currently contain each radio; see
   * changeRadioReferenceCount.
   */
  private final Map<InspectorRadio, AtomicInteger>   radioReferenceCountMap = new HashMap<>();
  /**
   * Number of measurements naming each SSID; an SSID is added to the model when its count goes
   * from 0 to 1 and removed when it returns to 0.
   */
  private final Map<String, AtomicInteger>                    ssidReferenceCountMap             = new HashMap<>();

  /**
   * Spectrums already taken by a summary on a background thread, waiting for the next short view
   * interval change to be pushed into the summaries of every band.
   */
  final List<Spectrum>                                        pendingSummarySpectrums           = new ArrayList<>();

  private final Timer                                         timer;
  /**
   * Time of the last flush in ms; -1 until the first flush, which makes the sink flush the very
   * first scanning at once.
   */
  private long pendingScanningsLastFlushedAt = -1;
  /**
   * Latest active survey configuration, refreshed by newActiveSurveyConfiguration and read when a
   * ping result arrives or a throughput session is created.
   */
  ActiveSurveyConfiguration                                   activeSurveyConf                  = null;

  /**
   * Association last applied; compared ignoring data rate, so a change of rate alone does not
   * start a new association interval.
   */
  private Association                                         lastAssociation                   = null;

  /**
   * Gates the focus-time listener; false until addWorkSpaceModel is called and the workspace model
   * reports a change, then true only while that model is live or survey.
   */
  private boolean                                             correctWorkSpace                  = false;
  private static final Logger                                 LOG                               = LoggerFactory
      .getLogger(InspectorControllerFromLiveData.class);
  // Number of previous seconds displayed
  public static final int                                     LONG_VIEW_PRE_DEFAULT_SECONDS     = 5;
  private static final int                                    SHORT_VIEW_PRE_DEFAULT_SECONDS    = 120;

  /**
   * How much history the long view shows; changing it re-applies the long summary resolution for
   * each band through the constructor's listener.
   */
  private final ObjectProperty<Duration>                      longViewPreDurationProperty       = new SimpleObjectProperty<>(
      Duration.seconds(LONG_VIEW_PRE_DEFAULT_SECONDS));
  /**
   * How much history the short view shows; it also sets the spectrum buffer's retention and the
   * time after which converted scannings expire.
   */
  private final ObjectProperty<Duration>                      shortViewPreDurationProperty      = new SimpleObjectProperty<>(
      Duration.seconds(SHORT_VIEW_PRE_DEFAULT_SECONDS));

  // Interferer sessions with either termination event or last update older
  // than this are removed from the UI
  public static final int                                     MAX_DURATION_MS             = 1_200_000; // 20MIN

  /**
   * Groups measurements from successive scannings into radios; a radio is removed from it when its
   * reference count drops to zero.
   */
  private final LiveBatchMeasurementGrouper                   liveGrouper;

  /**
   * Sets up the summaries, buffer and helpers, starts the timer, then registers listeners on the
   * scanning source, spectrum feed, association monitor, interference manager, active survey
   * manager, regulatory domain selection and several model properties. A flushIntervalMillis of
   * zero or less makes every incoming scanning flush immediately.
   */
  public InspectorControllerFromLiveData(InspectorModel model,
                                         DelegatingScanningSource scanningSource,
                                         AssociationSource wifiAssociationMonitor,
                                         ActiveSurveyManager activeSurveyManager,
                                         RequirementsService requirementsService,
                                         ScanningService scanningService,
                                         RegulatoryDomainSelection regulatoryDomainSelection,
                                         TimeSource timeSource,
                                         long flushIntervalMillis,
                                         InterferenceDetectionManager interferenceDetectionManager)
  {
    this.model = model;

    this.scanningSource = scanningSource;
    this.wifiAssociationMonitor = wifiAssociationMonitor;
    this.activeSurveyManager = activeSurveyManager;
    this.timeSource = timeSource;
    this.interferenceDetectionManager = interferenceDetectionManager;
    liveGrouper = new LiveBatchMeasurementGrouper();

    for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS)
    {
      // Each band's summaries are sized from the current pre-durations in ms; the two listeners
      // below re-apply the same settings with the new value whenever a duration changes.
      model.longSpectrumSummaryProperty(band).get().setResolution(1_000, 200,
                                                                  TimeUtil.millisecondsFrom(longViewPreDurationProperty.get()));
      model.shortSpectrumSummaryProperty(band).get().setResolution(500, 500,
                                                                   TimeUtil.millisecondsFrom(shortViewPreDurationProperty.get()));

    }

    longViewPreDurationProperty.addListener((observable, oldValue, newValue) ->
                                            {
                                              for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS)
                                              {
                                                model.longSpectrumSummaryProperty(band).get()
                                                    .setResolution(1_000, 200,
                                                                   TimeUtil.millisecondsFrom(newValue));
                                              }
                                            });
    shortViewPreDurationProperty.addListener((observable, oldValue, newValue) ->
                                             {
                                               for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS)
                                               {
                                                 model.shortSpectrumSummaryProperty(band).get()
                                                     .setResolution(500, 500,
                                                                    TimeUtil.millisecondsFrom(newValue));
                                               }
                                             });

    // The buffer keeps spectrums for the short view duration in ms, 120,000 with the default of
    // 120 s; its focus time follows configuredFocusDuration through a listener added further down.
    specBuffer = new InspectorLiveSpectrumBuffer(TimeUtil.millisecondsFrom(shortViewPreDurationProperty.get()),
                                        timeSource);
    specBuffer.setFocusTimeMillis(
                                  TimeUtil.millisecondsFrom(model.configuredFocusDurationProperty().get()));
    for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS)
    {
      allRadios.put(band, FXCollections.observableArrayList());
      // When a band's focus frequency interval changes, every buffered spectrum of that band is
      // pushed again into both summaries, with no consumer, so nothing is queued into
      // pendingSummarySpectrums.
      model.focusFrequencyIntervalProperty(band).addListener((observable, oldValue, newValue) ->
                                                             {
                                                               // Repopulate render queue
                                                               InspectorUtils.runWhenSuspendCtrIsZero(model,
                                                                                                      "SInspectorControllerFromLiveData.RepopulateSpectrumSummary",
                                                                                                      () -> {
                                                                                                        List<InspectorFocusedSpectrum> spectrums = specBuffer
                                                                                                            .getSpectrumsByBand(band);
                                                                                                        spectrums.forEach(spectrum -> model.shortSpectrumSummaryProperty(band)
                                                                                                                                           .get()
                                                                                                                                           .pushSpectrum(spectrum
                                                                                                                                                             .getSpectrum(),
                                                                                                                                                         Optional.empty()));
                                                                                                        spectrums.forEach(spectrum -> model.longSpectrumSummaryProperty(band)
                                                                                                                                           .get()
                                                                                                                                           .pushSpectrum(spectrum
                                                                                                                                                             .getSpectrum(),
                                                                                                                                                         Optional.empty()));
                                                                                                      });
                                                             });
    }

    radioColorHelper = new InspectorRadioColorHelper(associatedSsids, allRadios);
    radioFilterHelper = new InspectorRadioFilterHelper(model, allRadios);
    pingScalehelper = new InspectorControllerPingScaleHelper(requirementsService,
                                                             model.pingRttScaleMaxProperty());

    // java.util.Timer runs its tasks on its own thread, so each tick only posts updateTime to the
    // JavaFX thread; ticks start at once and repeat every 1,000 ms until dispose cancels the
    // timer.
    timer = new Timer();
    timer.scheduleAtFixedRate(new TimerTask()
    {
      @Override
      public void run()
      {
        // run on the JAT JavaFX Application Thread
        Platform.runLater(() -> updateTime());
      }
    }, 0, 1_000); // every one second


    this.sink = scanning ->
      {
        // The channel set is gathered on the delivering thread from every recent scanner
        // configuration before work moves to the JavaFX thread.
        Map<?, ScanningConfiguration> scannerConfs = scanningService.getRecentScanningConfigurations();
        Set<Channel> scannedChannels = new HashSet<>();
        for (ScanningConfiguration scanningConfig : scannerConfs.values())
        {
          scannedChannels.addAll(scanningConfig.getChannels().asCollection());
        }
        JavaFXUtil.runLaterInJfxThread(() ->
        {
          final long now = timeSource.now().asJavaUtilDate().getTime();
          pendingScannings.add(scanning);
          // Flushes at once on the first scanning or when throttling is off; otherwise flushes if
          // the last flush is at least flushIntervalMillis old, else schedules one for the
          // remainder. Example: interval 1,000 ms, last flush at 10,000, now 10,300 gives an age
          // of 300 and a flush scheduled in 700 ms.
          if (this.pendingScanningsLastFlushedAt <= 0 || flushIntervalMillis <= 0)
          {
            flushScannings();
          }
          else
          {
            long flushAge = now - this.pendingScanningsLastFlushedAt;
            if (flushAge >= flushIntervalMillis)
            {
              flushScannings();
            }
            else
            {
              DefaultUiScheduler.getJfxInstance()
                  .schedule(UI_SCHEDULER_FLUSH_TASK, this::flushScannings,
                            flushIntervalMillis - flushAge);
            }
          }
          if (!model.scannedChannelsProperty().equals(scannedChannels))
          {
            model.scannedChannelsProperty().set(new ChannelSet(scannedChannels));
          }
        });
      };

    spectrumListener = new SpectrumListener()
    {
      @Override
      public void newSpectrum(Spectrum spectrum)
      {
        // The same consumer is handed to both summaries of every band the spectrum covers, so the
        // flag makes sure the spectrum is queued for the JavaFX thread at most once.
        AtomicBoolean consumed = new AtomicBoolean(false);
        Optional<Runnable> specHandledConsumer = Optional.of(() ->
        {
          // Consume on background thread and queue for spec summary
          // update
          if (!consumed.getAndSet(true))
          {
            JavaFXUtil.runLaterInJfxThread(() -> pendingSummarySpectrums.add(spectrum));
          }
        });

        // Pushing happens on the thread that delivered the spectrum; only the queueing into
        // pendingSummarySpectrums moves to the JavaFX thread.
        for (FrequencyBand band : InspectorUtils.getFrequencyBands(spectrum))
        {
          model.longSpectrumSummaryProperty(band).get().pushSpectrum(spectrum, specHandledConsumer);
          model.shortSpectrumSummaryProperty(band).get().pushSpectrum(spectrum, specHandledConsumer);
        }
      }
    };
    Sidekick.SIDEKICK.addSpectrumListener(spectrumListener);

    this.focusedSpecListener = (added, removed) ->
      {
        // Splits added and removed spectrums by band on the delivering thread; a spectrum spanning
        // several bands goes into the list of each band it covers.
        Map<FrequencyBand, List<InspectorFocusedSpectrum>> addedByBand = new HashMap<>();
        Map<FrequencyBand, Set<InspectorFocusedSpectrum>> removedByBand = new HashMap<>();
        for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS)
        {
          addedByBand.put(band, new ArrayList<>());
          removedByBand.put(band, new HashSet<>());
        }
        for (InspectorFocusedSpectrum spec : added)
        {
          for (FrequencyBand band : InspectorUtils.getFrequencyBands(spec.getSpectrum()))
          {
            addedByBand.get(band).add(spec);
          }
        }
        for (InspectorFocusedSpectrum spec : removed)
        {
          for (FrequencyBand band : InspectorUtils.getFrequencyBands(spec.getSpectrum()))
          {
            removedByBand.get(band).add(spec);
          }
        }
        JavaFXUtil.runLaterInJfxThread(() ->
        {
          // Changes are applied with the suspend counter raised and lowered in finally; adds run
          // before removes, so a spectrum present in both sets ends up absent.
          model.addToSuspendUpdatesCounter();
          try
          {
            for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS)
            {
              model.focusedSpectrumsProperty(band).addAll(addedByBand.get(band));
              model.focusedSpectrumsProperty(band).removeAll(removedByBand.get(band));
            }
          }
          finally
          {
            model.subtractSuspendUpdatesCounter();
          }
        });
      };

    // The current associations are applied before the listener is registered, so the model is
    // filled even if no change is ever reported.
    updateAssociation(wifiAssociationMonitor.getAssociations());
    associationListener = associations -> Platform.runLater(() -> updateAssociation(associations));

    this.interferenceDetectionListener = (ev, frequencyBand) ->
      {
        // Only events of a known detection type are kept, and they are converted off the JavaFX
        // thread.
        List<InspectorInterfererEvent> interfererEvents = ev.stream()
            .filter(e -> e.getDetectionType().isKnown()).map(InspectorInterfererEvent::new)
            .collect(Collectors.toList());
        JavaFXUtil.runLaterInJfxThread(() ->
        {
          // Raises the suspend counter while sessions change and lowers it in finally, so an
          // exception while applying events cannot leave updates suspended.
          model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() + 1);
          try
          {
            for (InspectorInterfererEvent interfererEvent : interfererEvents)
            {
              // DOWN events leave sessions untouched; every other event either updates the first
              // session that accepts it or opens a new session.
              if (interfererEvent.getEventType()
                  .equals(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN))
              {
                // DOWN events are not applied
              }
              else
              {
                applyToExistingInterfererSessionOrCreateNew(interfererEvent, frequencyBand,
                                                            model::interfererSessionsProperty);
              }
            }

            // After the whole batch is applied, the band's interferer display is refreshed once.
            model.updateInterferers(frequencyBand);
          }
          finally
          {
            model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() - 1);
          }

        });
      };

    interferenceDetectionManager.addListener(interferenceDetectionListener);

    wifiAssociationMonitor.addListener(associationListener);

    // Loads the current configuration before the listener exists, so the mode and throughput scale
    // are set from the start.
    newActiveSurveyConfiguration();
    activeSurveyListener = new ActiveSurveyListener()
    {
      // Session of the test in progress; set on throughputStarting and cleared on
      // throughputStopping, both on the JavaFX thread.
      private ThroughputSession currThroughputSession = null;

      @Override
      public void throughputTestStatusReport(long dataAmount, long timeIntervalMillis)
      {
        Platform.runLater(() ->
        {
          // Reports with neither data nor elapsed time are dropped. The rate is in bits per
          // second: 1,250,000 bytes over 500 ms gives 10,000,000 bits / 0.5 s = 20,000,000. The
          // entry's interval ends at the short view's end and reaches back by the reported
          // duration.
          if (dataAmount > 0 || timeIntervalMillis > 0)
          {
            model.throughputsProperty().add(
                                            new InspectorThroughput(
                                                currThroughputSession,
                                                                    TimeInterval.closed(
                                                      model.shortViewTimeIntervalProperty().get().end()
                                                          .minus(
                                                                 Duration.milliseconds(timeIntervalMillis)),
                                                      model.shortViewTimeIntervalProperty().get().end()),
                                                                   dataAmount * 8.0 /
                                                                   (timeIntervalMillis / 1000.0),
                                                                   InspectorThroughput.ThroughputState.ONGOING));
          }
        });
      }

      @Override
      public void throughputStopping()
      {
        Platform.runLater(() ->
        {
          // Removes the provisional ONGOING entries; final results arrive through
          // activeSurveyThroughputResult.
          model.throughputsProperty()
              .removeIf(t -> InspectorThroughput.ThroughputState.ONGOING.equals(t.getState()));
          currThroughputSession = null;
        });
      }

      @Override
      public void throughputStarting()
      {
        Platform.runLater(() -> currThroughputSession = createThroughputSession());
      }

      @Override
      public void pingStopping()
      {
      }

      @Override
      public void pingStarting()
      {
      }

      @Override
      public void activeSurveyConfigurationChanged(ActiveSurveyConfiguration conf)
      {
        Platform.runLater(() ->
                          {
                            newActiveSurveyConfiguration();
                          });
      }

      @Override
      public void activeSurveyThroughputResult(Association association, List<Throughput> throughputs)
      {
        // The session is read on the callback thread before posting, so the results carry the
        // session current at the moment of the call.
        final ThroughputSession finalCurrThroughputSession = currThroughputSession;
        Platform.runLater(() ->
        {
          // Drops ONGOING entries and results that ended before the short view window, then adds
          // each new result as SUCCESS or FAIL.
          model.throughputsProperty().removeIf(t -> InspectorThroughput.ThroughputState.ONGOING
              .equals(t.getState()) || t.getTimeInterval().end()
                  .isBefore(model.shortViewTimeIntervalProperty().get()));
          for (Throughput t : throughputs)
          {
            model.throughputsProperty().add(new InspectorThroughput(finalCurrThroughputSession,
                                                                    TimeInterval.closed(t.getStartTime(),
                                                                                        t.getEndTime()),
                                                                    t.getBitsPerSecond(),
                                                                    t.isSuccess() ? InspectorThroughput.ThroughputState.SUCCESS
                                                                        : InspectorThroughput.ThroughputState.FAIL));
          }
        });
      }

      @Override
      public void activeSurveyPingResult(RemoteHost remoteHost, Association association, Ping ping)
      {
        // The destination shown is the ping target host of the configuration current when the
        // result arrives; remoteHost is not used.
        final String destination = activeSurveyConf.getPingTargetHost();
        Platform.runLater(() ->
        {
          // Pings sent before the short view window are pruned each time a new one arrives.
          model.pingsProperty().removeIf(p -> p.getPing().getSendSystemTime()
              .isBefore(model.shortViewTimeIntervalProperty().get()));

          model.pingsProperty().add(new InspectorPing(destination, ping));
        });
      }

    };

    model.configuredFocusDurationProperty().addListener((observable, oldValue, newValue) ->
                                                        {
                                                          specBuffer.setFocusTimeMillis(
                                                                                        TimeUtil.millisecondsFrom(model.configuredFocusDurationProperty().get()));
                                                        });

    this.activeSurveyManager.addListener(activeSurveyListener);
    scanningSource.addSink(sink);
    this.specBuffer.addFocusedSpectrumlistener(focusedSpecListener);

    // The listener reads the selection from regulatoryDomainSelection rather than from its
    // argument; the line below sets the initial value.
    regulatoryDomainSelection.addListener((RegulatoryDomain domain) -> model.regulatoryDomainProperty()
        .set(regulatoryDomainSelection.getSelection()));

    model.regulatoryDomainProperty().set(regulatoryDomainSelection.getSelection());

    // Runs only while correctWorkSpace is true: refreshes radio signal values and drops spectrums
    // that have left the buffer's window.
    model.focusTimeProperty().addListener((observable, oldValue, newValue) ->
                                          {
                                            if (correctWorkSpace)
                                            {
                                              model.updateRadioSignals();
                                              specBuffer.expireOldSpectrums();
                                            }
                                          });

    // On each new short view interval the long summary starts at the end minus the long
    // pre-duration and the short summary at the interval's start. With the defaults and an end at
    // 1,000,000 ms these are 995,000 and 880,000. Queued spectrums are then pushed into both
    // summaries of every band and expired interferer sessions are removed.
    model.shortViewTimeIntervalProperty().addListener((observable, oldInterval, newInterval) ->
                                                      {
                                                        long newTimeMillis = newInterval.start()
                                                            .asJavaUtilDate().getTime();
                                                        for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS)
                                                        {
                                                          model.longSpectrumSummaryProperty(band).get().updateFromTime(
                                                                                                                       newInterval
                                                                                                                           .end()
                                                                                                                           .minus(longViewPreDurationProperty.get())
                                                                                                                           .asJavaUtilDate()
                                                                                                                           .getTime());
                                                          model.shortSpectrumSummaryProperty(band).get()
                                                              .updateFromTime(newTimeMillis);
                                                          for (Spectrum spec : pendingSummarySpectrums)
                                                          {
                                                            model.longSpectrumSummaryProperty(band).get()
                                                                .pushSpectrum(spec, Optional.empty());
                                                            model.shortSpectrumSummaryProperty(band).get()
                                                                .pushSpectrum(spec, Optional.empty());
                                                          }
                                                          removeInterfererSessionIfExpired(model::interfererSessionsProperty,
                                                                                           band);
                                                        }
                                                        // Cleared only after the loop, so every band
                                                        // receives every queued spectrum.
                                                        pendingSummarySpectrums.clear();
                                                      });

  }

  /**
   * correctWorkSpace is set only when the workspace model notifies its listener, not at the time
   * of this call.
   */
  public void addWorkSpaceModel(WorkspaceModel workspaceModel)
  {
    workspaceModel.addListener(workSpace ->
    {
      correctWorkSpace = workspaceModel.isLiveOrSurvey();
    });
  }

  /**
   * Converts every pending scanning into an InspectorScanning using the band radio lists, this
   * object as radio factory and the shared grouper, and adds one reference for each radio it
   * contains. It then publishes the full scanning list and makes the newest scanning of each
   * flushed scanning unit the selected one for that unit.
   */
  private void flushScannings()
  {
    final long now = timeSource.now().asJavaUtilDate().getTime();
    Map<ScanningUnit, InspectorScanning> scanningUnitToInspectorScanning = new HashMap<>();
    for (Scanning scanning : this.pendingScannings)
    {
      final InspectorScanning inspectorScanning = InspectorUtils.createInspectorScanning(scanning,
                                                                                         allRadios.get(
                                                                                                       FrequencyBand.TWO),
                                                                                         allRadios.get(
                                                                                                       FrequencyBand.FIVE),
                                                                                         allRadios.get(
                                                                                                       FrequencyBand.SIX),
                                                                                         this,
                                                                                         liveGrouper);

      for (InspectorRadio radio : inspectorScanning.getMeasurementsByRadio().keySet())
      {
        changeRadioReferenceCount(radio, true);
      }
      scannings.add(inspectorScanning);
      // The expiry base is flush time plus the scanning's own length. Example: flushed at 100,000
      // ms, a 2,000 ms scanning and the default 120 s window give a base of 102,000, removed at
      // the first tick with now of at least 222,000.
      addedTimes.add(now + TimeUtil.millisecondsFrom(scanning.getTimeInterval().length()));
      // If several pending scannings share a unit, the later one overwrites the earlier, so only
      // the newest is selected.
      scanningUnitToInspectorScanning.put(scanning.getScanningUnit(), inspectorScanning);
    }

    this.pendingScanningsLastFlushedAt = now;
    // Every pending scanning has just been flushed, so a delayed flush scheduled by the sink is no
    // longer needed.
    DefaultUiScheduler.getJfxInstance().cancel(UI_SCHEDULER_FLUSH_TASK);
    pendingScannings.clear();
    model.scanningsProperty().setAll(scannings);
    // remove ones with previous values
    for (ScanningUnit scanningUnit : scanningUnitToInspectorScanning.keySet())
    {
      // Older selections from the flushed units are removed before the new ones are added, so each
      // flushed unit keeps a single selection.
      model.selectedScanningsProperty()
          .removeIf(scanning -> scanning.getScanning().getScanningUnit().equals(scanningUnit));
    }
    // add new ones
    model.selectedScanningsProperty().addAll(scanningUnitToInspectorScanning.values());
  }

  /**
   * Maps the configured mode onto the inspector mode, with any mode other than NONE and PING shown
   * as THROUGHPUT. The throughput scale maximum is the TCP or UDP data amount plus 10%, so
   * 10,000,000 becomes 11,000,000; a non-positive amount falls back to the fixed default.
   */
  final void newActiveSurveyConfiguration()
  {
    activeSurveyConf = activeSurveyManager.getActiveSurveyConfiguration();
    if (ActiveSurveyMode.NONE.equals(activeSurveyConf.getMode()))
    {
      model.activeSurveyModeProperty().set(InspectorActiveSurveyMode.NONE);
    }
    else if (ActiveSurveyMode.PING.equals(activeSurveyConf.getMode()))
    {
      model.activeSurveyModeProperty().set(InspectorActiveSurveyMode.PING);
    }
    else
    {
      model.activeSurveyModeProperty().set(InspectorActiveSurveyMode.THROUGHPUT);
    }

    double scaleMax = activeSurveyManager.getActiveSurveyConfiguration()
        .getProtocol() == ActiveSurveyProtocol.TCP
            ? activeSurveyManager.getActiveSurveyConfiguration().getTcpDataAmount()
            : activeSurveyManager.getActiveSurveyConfiguration().getUdpDataAmount();
    if (scaleMax > 0)
    {
      model.throughputRateScaleMaxProperty().set(scaleMax * 1.1);
    }
    else
    {
      model.throughputRateScaleMaxProperty().set(52_428_800d);
    }
  }

  /**
   * Builds a session description from the current configuration, taking the TCP or UDP settings by
   * protocol. A target of "host:5201" splits into host "host" and port 5201; without a colon the
   * port stays -1. Text after the first colon must parse as an int, or Integer.parseInt throws
   * NumberFormatException.
   */
  ThroughputSession createThroughputSession()
  {
    String targetAddress = activeSurveyConf.getTargetAddress();
    int port = -1;
    int portPos = targetAddress.indexOf(':');
    if (portPos != -1)
    {
      port = Integer.parseInt(targetAddress.substring(portPos + 1));
      targetAddress = targetAddress.substring(0, portPos);
    }

    ActiveSurveyDirection direction;
    int streams;
    long dataAmount;
    int packetSize;
    int durationSeconds;
    if (activeSurveyConf.getProtocol() == ActiveSurveyProtocol.TCP)
    {
      direction = activeSurveyConf.getTcpDirection();
      streams = activeSurveyConf.getTcpStreams();
      dataAmount = activeSurveyConf.getTcpDataAmount();
      packetSize = activeSurveyConf.getTcpPacketSize();
      durationSeconds = activeSurveyConf.getTcpDurationSeconds();
    }
    else
    {
      direction = activeSurveyConf.getUdpDirection();
      streams = activeSurveyConf.getUdpStreams();
      dataAmount = activeSurveyConf.getUdpDataAmount();
      packetSize = activeSurveyConf.getUdpPacketSize();
      durationSeconds = activeSurveyConf.getUdpDurationSeconds();
    }

    return new DefaultThroughputSession(activeSurveyConf.getMode(), targetAddress, port, streams,
                                        durationSeconds, packetSize, direction,
                                        activeSurveyConf.getProtocol(), dataAmount,
                                        Collections.emptyList());
  }

  /**
   * Keeps associatedSsids equal to the SSIDs of all current associations, then follows only one
   * association: the first key in the map's iteration order. When it differs from the last one in
   * anything but data rate, closed intervals that ended before the short view are dropped,
   * open-ended intervals are closed at now, and an open-ended interval starts for the new
   * association if there is one.
   */
  private void updateAssociation(Map<MACAddress, Association> associations)
  {
    Set<String> ssids = new HashSet<>();
    for (Association as : associations.values())
    {
      if (as.getEssid().isPresent())
      {
        ssids.add(as.getEssid().get());
        associatedSsids.add(as.getEssid().get());
      }
    }
    // Runs after the adds, so SSIDs no longer named by any association are dropped while current
    // ones stay.
    associatedSsids.removeIf(ssid -> !ssids.contains(ssid));

    MACAddress mac = associations.isEmpty() ? null : associations.keySet().iterator().next();
    Association association = associations.get(mac);

    if (this.lastAssociation == null || !this.lastAssociation.equalsExceptDataRate(association))
    {
      this.lastAssociation = association;
      for (Iterator<AssociationInterval> iter = model.associationsProperty().iterator(); iter
          .hasNext();)
      {
        final AssociationInterval interval = iter.next();
        if (!interval.getTimeInterval().end().equals(InspectorModel.POSITIVE_INFINITY_TIME))
        {
          if (interval.getTimeInterval().end()
              .isBefore(model.shortViewTimeIntervalProperty().get().start()))
          {
            iter.remove();
          }
          // Closed intervals are never rewritten; only intervals still ending at
          // POSITIVE_INFINITY_TIME reach the closing step below.
          continue;
        }

        model.associationsProperty().set(model.associationsProperty().size() - 1,
                                         new DefaultAssociationInterval(interval.getAdapterMac(),
                                                                        interval.getAssociation(),
                                                                        TimeInterval.closed(interval
                                                                            .getTimeInterval()
                                                                            .start(),
                                                                                            timeSource.now())));
      }
      if (association != null)
      {
        model.associationsProperty()
            .add(new DefaultAssociationInterval(mac == null ? Optional.empty() : Optional.of(mac),
                                                association,
                                                TimeInterval.closed(timeSource.now(),
                                                                    InspectorModel.POSITIVE_INFINITY_TIME)));
      }
      // With no association the model gets NullAssociation.INSTANCE rather than null.
      model.currentAssociationProperty()
          .set(association == null ? NullAssociation.INSTANCE : association);
    }
  }

  /**
   * Skipped entirely while the suspend counter is non-zero; the next timer tick, a second later,
   * tries again. Otherwise every window is set from the same now, with the counter raised during
   * the update and lowered in finally.
   */
  void updateTime()
  {
    if (model.suspendUpdatesCtr().get() == 0)
    {
      TimePoint now = timeSource.now();
      model.addToSuspendUpdatesCounter();
      try
      {
        // Expiring first means scannings that have left the window are already gone when listeners
        // of the new intervals run.
        expireScannings();
        model.shortViewTimeIntervalProperty()
            .set(TimeInterval.closed(now.minus(shortViewPreDurationProperty.get()), now));
        model.longViewTimeIntervalProperty()
            .set(TimeInterval.closed(now.minus(longViewPreDurationProperty.get()), now));
        // The focus interval covers configuredFocusDuration back from now; setting it fires the
        // focus-time listener registered in the constructor.
        model.focusTimeProperty()
            .set(new InspectorFocus(
                TimeInterval.closed(now.minus(model.configuredFocusDurationProperty().get()), now),
                                    now));
        model.referenceTimeProperty().set(new InspectorReferenceTime(now, true));
      }
      finally
      {
        model.subtractSuspendUpdatesCounter();
      }
    }
  }

  /**
   * Counts how many live scannings reference a radio. flushScannings adds one per scanning and
   * expireScannings takes one away. When the count reaches zero the radio is fully unregistered:
   * SSID counts released, measurement cache entries dropped, removed from its band list, power
   * reset and removed from the grouper, and its map entry is dropped.
   */
  private void changeRadioReferenceCount(InspectorRadio radio, boolean incrementCount)
  {
    // A counter is created on first use, so the first increment of a new radio yields 1.
    AtomicInteger ctr = radioReferenceCountMap.get(radio);
    if (ctr == null)
    {
      ctr = new AtomicInteger(0);
      radioReferenceCountMap.put(radio, ctr);
    }
    if (incrementCount)
    {
      ctr.incrementAndGet();
    }
    else
    {
      if (ctr.decrementAndGet() == 0)
      {
        radioReferenceCountMap.remove(radio);
        for (AccessPointMeasurement ap : radio.getRadio().allAccessPointMeasurements())
        {
          if (ap.getNetwork().isKnown())
          {
            changeSSidReferenceCount(ap.getNetwork().getSsid(), false);
          }
          radioByApmCache.remove(ap);
        }
        // Only a radio with a known channel can be found in a band list, so removal from the list
        // and the power reset are skipped for others.
        if (radio.getChannel() != null && radio.getChannel().isKnown())
        {
          allRadios.get(FrequencyBand.forChannel(radio.getChannel())).remove(radio);
          radio.powerValueProperty().set(RadioPowerValue.UNKNOWN);
        }
        // Removing the radio from the grouper as well means no later grouping can reach a radio
        // that is no longer shown.
        this.liveGrouper.removeRadio(radio.getRadio());
      }
    }
  }

  private void changeSSidReferenceCount(String ssid, boolean incrementCount)
  {
    // Counter entries are created on first use and left in the map at zero, so a later increment
    // goes from 0 to 1 and adds the SSID to the model again.
    AtomicInteger ctr = ssidReferenceCountMap.get(ssid);
    if (ctr == null)
    {
      ctr = new AtomicInteger(0);
      ssidReferenceCountMap.put(ssid, ctr);
    }
    if (incrementCount)
    {
      if (ctr.incrementAndGet() == 1)
      {
        model.ssidsProperty().add(ssid);
      }
    }
    else
    {
      if (ctr.decrementAndGet() == 0)
      {
        model.ssidsProperty().remove(ssid);
      }
    }
  }

  /**
   * Offers the event to each session of the band in order; the first session whose
   * updateInterferer returns true takes it and the search stops. If none accepts it, a new session
   * is started from the event. The function gives the band's session list and is called again for
   * the add.
   */
  private void applyToExistingInterfererSessionOrCreateNew(InspectorInterfererEvent interfererEvent,
                                                           FrequencyBand frequencyBand,
                                                           Function<FrequencyBand, List<InspectorInterfererSession>> interfererSessionsFn)
  {
    boolean interfererCreated = true;
    for (InspectorInterfererSession interfererSession : interfererSessionsFn.apply(frequencyBand))
    {
      if (interfererSession.updateInterferer(interfererEvent))
      {
        interfererCreated = false;
        break;
      }
    }
    if (interfererCreated)
    {
      interfererSessionsFn.apply(frequencyBand)
          .add(new InspectorInterfererSession(interfererEvent));
    }
  }

  /**
   * Lets each session finish itself if timed out at the time source's now, then keeps it only if
   * still valid and its end is no older than MAX_DURATION_MS before the system clock. Example: a
   * clock at 2,000,000 ms gives a threshold of 800,000, so a session ending at 700,000 is removed.
   */
  private void removeInterfererSessionIfExpired(Function<FrequencyBand, List<InspectorInterfererSession>> interfererSessionsFn,
                                                FrequencyBand frequencyBand)
  {
    final long oldSessionThreshold = System.currentTimeMillis() - MAX_DURATION_MS;
    for (Iterator<InspectorInterfererSession> iter = interfererSessionsFn.apply(frequencyBand)
        .iterator(); iter.hasNext();)
    {
      InspectorInterfererSession session = iter.next();
      session.finishIfTimedOut(timeSource.now().asJavaUtilDate().getTime());
      if (session.isValid()
          && session.getTimeIntervalEndProperty().get() >= oldSessionThreshold)
      {
        continue;
      }
      iter.remove();
    }
  }

  /**
   * Factory callback: wraps the measured radio with a null second argument, counts an SSID
   * reference for each measurement with a known network, caches every measurement to this radio
   * and appends it to its band's list. The radio's own reference count is added afterwards by
   * flushScannings.
   */
  @Override
  public InspectorRadio createRadio(MeasuredWifiRadio measuredRadio)
  {
    InspectorRadio radio = new InspectorRadio(measuredRadio, null);
    for (AccessPointMeasurement ap : measuredRadio.allAccessPointMeasurements())
    {
      if (ap.getNetwork().isKnown())
      {
        changeSSidReferenceCount(ap.getNetwork().getSsid(), true);
      }
      radioByApmCache.put(ap, radio);
    }
    allRadios.get(measuredRadio.getFrequencyBand()).add(radio);
    return radio;
  }

  /**
   * Merges a further measurement into an existing radio: counts SSIDs for the measurement and each
   * child, casts each child to AccessPointMeasurement, which throws ClassCastException for any
   * other type, then adds the measurement, marks the radio modified, caches it and lets the color
   * and filter helpers re-evaluate it.
   */
  @Override
  public void addToRadio(InspectorRadio radio, AccessPointMeasurement apm)
  {
    if (apm.getNetwork().isKnown())
    {
      changeSSidReferenceCount(apm.getNetwork().getSsid(), true);
    }
    for (GenericDeviceMeasurement child : apm.getChildren())
    {
      final AccessPointMeasurement cd = (AccessPointMeasurement) child;
      if (cd.getNetwork().isKnown())
      {
        changeSSidReferenceCount(cd.getNetwork().getSsid(), true);
      }
    }
    radio.getRadio().addMeasurement(apm);
    radio.radioModified();

    radioByApmCache.put(apm, radio);
    radioColorHelper.radioUpdated(radio);
    radioFilterHelper.radioUpdated(radio);
  }

  /**
   * Returns null for a measurement no radio holds.
   */
  @Override
  public InspectorRadio findExistingRadioByMeasurement(AccessPointMeasurement apm)
  {
    return radioByApmCache.get(apm);
  }

  /**
   * Calls the static dispose of InspectorSpectrumWaterfallView, disposes the model and ping scale
   * helper, unregisters the listeners added to the scanning source, buffer, association monitor,
   * active survey manager, interference manager and spectrum feed, and cancels the timer so no
   * further updateTime is posted.
   */
  public void dispose()
  {
    InspectorSpectrumWaterfallView.dispose();
    model.dispose();
    pingScalehelper.dispose();
    model.getUiScheduler().cancel(UI_SCHEDULER_UPDATE_TASK);
    scanningSource.removeSink(sink);
    specBuffer.removeFocusedSpectrumlistener(focusedSpecListener);
    wifiAssociationMonitor.removeListener(associationListener);
    activeSurveyManager.removeListener(activeSurveyListener);
    interferenceDetectionManager.removeListener(interferenceDetectionListener);
    Sidekick.SIDEKICK.removeSpectrumListener(spectrumListener);
    timer.cancel();
  }

  /**
   * Removes selections whose scanning ended more than 10 s ago, then walks scannings and
   * addedTimes together, dropping each scanning whose expiry time has passed and releasing one
   * reference for each radio it holds. The model's scanning list is replaced only when something
   * was removed.
   */
  private void expireScannings()
  {
    final long now = timeSource.now().asJavaUtilDate().getTime();
    model.selectedScanningsProperty().removeIf(ins -> now > ins.getScanning().getTimeInterval()
        .end().asJavaUtilDate().getTime() + SELECTED_SCANNING_EXPIRY_MILLIS);
    boolean modified = false;
    Iterator<InspectorScanning> iter = scannings.iterator();
    Iterator<Long> addedTimesIter = addedTimes.iterator();
    while (iter.hasNext())
    {
      InspectorScanning scanning = iter.next();
      // The two iterators advance in lockstep, which depends on both lists always having the same
      // length.
      Long addedTime = addedTimesIter.next();
      if (now >= addedTime + TimeUtil.millisecondsFrom(shortViewPreDurationProperty.get()))
      {
        for (InspectorRadio radio : scanning.getMeasurementsByRadio().keySet())
        {
          changeRadioReferenceCount(radio, false);
        }
        iter.remove();
        addedTimesIter.remove();
        modified = true;
      }
    }
    if (modified)
    {
      model.scanningsProperty().setAll(scannings);
    }
  }

  /**
   * Callers can change the long view's history through this property; the constructor's listener
   * then re-applies the summary resolution for each band.
   */
  public ObjectProperty<Duration> getLongViewPreDurationProperty()
  {
    return longViewPreDurationProperty;
  }

  public ObjectProperty<Duration> getShortViewPreDurationProperty()
  {
    return shortViewPreDurationProperty;
  }
}
