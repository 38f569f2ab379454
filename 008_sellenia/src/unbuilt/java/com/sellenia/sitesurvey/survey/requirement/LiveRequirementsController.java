/*
 * Collects live scan results and ping events into small rolling buffers and evaluates the active
 * requirement against them on demand. Each push keeps only the latest three scannings, and pings
 * are capped at ten. criterionResults builds MeasurementsData from these buffers according to the
 * identification mode: either an SSID filter, or membership in the model's access point group.
 * Listeners registered through addUpdateListener are notified when the buffers change, when the
 * mode changes, and, in group mode only, when the group changes. Every SSID seen in any scanning
 * is kept for getSSIDOptions.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.grouping.IGroupingLogicFactory;
import com.sellenia.sitesurvey.model.requirements.MeasurementsAnalysis;
import com.sellenia.sitesurvey.model.requirements.MeasurementsData;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingCollector;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurementList;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MeasurementList;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.ping.PingListener;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.ui.requirements.RequirementSelectionController;
import com.sellenia.sitesurvey.ui.requirements.RequirementSelectionView;
import com.sellenia.survey.model.adapter.WlanAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class LiveRequirementsController implements ScanningSink, PingListener {

  private final RequirementsService requirementsService;
  private final VisualizationAlgorithmMeasurementAnalyzer measurementsAnalyzer;
  private final AccessPointsGroup myAccessPointsGroup;
  private final IGroupingLogicFactory groupingLogicFactory;

  private final UpdateSupport updateSupport = new UpdateSupport();

  /**
   * Only the newest three scannings feed the analysis; older ones are dropped oldest first.
   */
  private final int scanningBufferLimit = 3;
  private final LinkedList<Scanning> scanningBuffer = new LinkedList<>();

  public static final int PING_BUFFER_LIMIT = 10;
  private final LinkedList<Ping> pingBuffer = new LinkedList<>();
  private final PingCollector pingCollector = new PingCollector();

  private final CompositeAccessPointRepository accessPointRepository;
  /**
   * Accumulates every SSID seen since construction; the shown code only adds to it.
   */
  private final Set<String> ssidSet;
  private final CommandExecutor commandExecutor;
  /**
   * The constructor then sets SSID mode again with an empty SSID, which accepts every measurement.
   */
  private MyAccessPointIdentificationMode myAccessPointMode = MyAccessPointIdentificationMode.SSID;
  private Specification<AccessPointMeasurement> acceptedMeasurementsSpecification;

  public LiveRequirementsController(IGroupingLogicFactory groupingLogicFactory,
                                    RequirementsService requirementsService,
                                    CompositeAccessPointRepository accessPointRepository,
                                    AccessPointsGroup myAccessPointsGroup,
      CommandExecutor commandExecutor) {
    this.groupingLogicFactory = groupingLogicFactory;
    this.requirementsService = requirementsService;
    this.accessPointRepository = accessPointRepository;
    this.myAccessPointsGroup = myAccessPointsGroup;
    this.commandExecutor = commandExecutor;

    this.myAccessPointsGroup.addUpdateListener(new UpdateListener() {
      @Override
      public void stateUpdated() {
        // Group changes are ignored in SSID mode because that mode never reads the group.
        if (myAccessPointMode != MyAccessPointIdentificationMode.MODEL_MY_ACCESS_POINTS) {
          return;
        }
        updateSupport.stateUpdated();
      }
    });

    measurementsAnalyzer = new VisualizationAlgorithmMeasurementAnalyzer();

    // This also sets the initial specification. It runs before ssidSet is assigned, which works
    // because this path does not touch ssidSet.
    identifyMyAccessPointsBySSID("");
    ssidSet = new HashSet<String>();
  }

  @Override
  public void push(Scanning scanning) {
    Iterator<AccessPointMeasurement> iter = scanning.accessPointMeasurements();
    while(iter.hasNext()){
      AccessPointMeasurement accessPointMeasurement = iter.next();
      ssidSet.add(accessPointMeasurement.getNetwork().getSsid());
    }

    scanningBuffer.add(scanning);
    // After the fourth push, the oldest scanning is removed, so the buffer holds three again.
    while (scanningBuffer.size() > scanningBufferLimit) {
      scanningBuffer.removeFirst();
    }
    updateSupport.stateUpdated();
  }

  public List<RequirementCriterionResult<?>> criterionResults() {
    // Nothing is cached: each call rebuilds the data from the current buffers and runs a fresh
    // analysis.
    MeasurementsAnalysis analysis = measurementsAnalyzer.analyze(createData());
    return requirementsService.getActiveRequirement().requirementCriterionResultsFor(analysis);
  }

  private MeasurementsData createData() {
    // SSID mode relies on acceptedMeasurementsSpecification, which identifyMyAccessPointsBySSID
    // always sets together with the mode.
    switch (myAccessPointMode) {
      case MODEL_MY_ACCESS_POINTS:
        return MeasurementsData.fromModelAccessPoints(measurements().asList(),
            accessPointRepository,
            myAccessPointsGroup,
            groupingLogicFactory,
            requirementsService.getActiveRequirement().getAdapter(),
            pingBuffer);
      case SSID:
        return MeasurementsData.fromAccessPointMeasurementSpec(measurements().asList(),
            acceptedMeasurementsSpecification,
            groupingLogicFactory,
            requirementsService.getActiveRequirement().getAdapter(),
            pingBuffer);
    }
    // Reached only for a mode with no case above.
    throw new IllegalStateException();
  }

  private MeasurementList measurements() {
    // Flattens the buffered scannings oldest first into a single list.
    List<Measurement> measurements = new ArrayList<Measurement>();
    for (Scanning each : scanningBuffer) {
      measurements.addAll(each.getMeasurements().asList());
    }
    return new DefaultMeasurementList(measurements);
  }

  public void addUpdateListener(UpdateListener listener) {
    updateSupport.addUpdateListener(listener);
  }

  public void identifyMyAccessPointsBySSID(String ssid) {
    myAccessPointMode = MyAccessPointIdentificationMode.SSID;
    // The SSID is captured in the specification, so later SSID mode analyses use it until the next
    // call.
    acceptedMeasurementsSpecification = createSpec(ssid);
    updateSupport.stateUpdated();
  }

  public void identifyMyAccessPointsByGroupMembership() {
    myAccessPointMode = MyAccessPointIdentificationMode.MODEL_MY_ACCESS_POINTS;
    updateSupport.stateUpdated();
  }

  private Specification<AccessPointMeasurement> createSpec(final String ssid) {
    if (ssid.isEmpty()) {
      // An empty SSID means no filter. The raw cast fits the fixed true specification to the
      // generic type.
      return (Specification) new FixedBooleanSpecification(true);
    }
    return new Specification<AccessPointMeasurement>() {
      @Override
      public boolean matches(AccessPointMeasurement accessPointMeasurement) {
        // An exact, case-sensitive comparison through equals.
        return accessPointMeasurement.getNetwork().getSsid().equals(ssid);
      }
    };
  }

  public String getRequirementName() {
    return activeRequirement().getDisplayName();
  }

  public Percentage getNetworkLoad() {
    return activeRequirement().getNetworkLoad();
  }

  public WlanAdapter getWlanAdapter() {
    return activeRequirement().getAdapter();
  }

  private Requirement activeRequirement() {
    return requirementsService.getActiveRequirement();
  }

  public List<String> getSSIDOptions() {
    // Returns a copy, so callers cannot change the set; the order follows the HashSet and is not
    // defined.
    return new ArrayList<>(ssidSet);
  }

  public RequirementSelectionController createRequirementSelectionController(
      RequirementSelectionView view) {
    return new RequirementSelectionController(requirementsService, view, commandExecutor);
  }

  @Override
  public void packetSent(IcmpV4Packet packet, TimePoint systemTime, Association association) {
    // The collector returns the Ping that represents this packet, and that Ping is what gets
    // buffered.
    Ping ping = pingCollector.addSuccessfullSendPacket(packet, systemTime);
    addPingToBuffer(ping);
  }

  private void addPingToBuffer(Ping ping) {
    // A ping already buffered, by equals, is not added again and keeps its place. Adding an
    // eleventh ping evicts the oldest. Listeners are notified in either case.
    if (!pingBuffer.contains(ping)) {
      pingBuffer.addLast(ping);
      if (pingBuffer.size() > PING_BUFFER_LIMIT) {
        pingBuffer.removeFirst();
      }
    }
    updateSupport.stateUpdated();
  }

  @Override
  public void replyReceived(Reply reply) {
    // The callback fires when a reply updates a ping. The buffer itself is not changed here, only
    // listeners are told.
    pingCollector.collectReply(reply, new PingCollector.RoundTripTimeListener() {
      @Override
      public void updated(Ping ping) {
        updateSupport.stateUpdated();
      }
    });
  }

  @Override
  public void sendingFailed(IcmpV4Packet packet, TimePoint sendStartTime, Association association) {
    // Failed sends are only recorded in the collector; nothing is buffered and no listener is
    // notified.
    pingCollector.addSendFailurePacket(packet, sendStartTime);
  }

  @Override
  public void started(RemoteHost remoteHost) {
    // A new ping session discards all earlier pings so that statistics cover only this host's run.
    pingCollector.reset();
    pingBuffer.clear();
    updateSupport.stateUpdated();
  }

  @Override
  public void stopped() {
    // Stopping clears the same state as starting, so no stale pings remain visible.
    pingCollector.reset();
    pingBuffer.clear();
    updateSupport.stateUpdated();
  }
}
