/*
 * Computes requirement quantities from one MeasurementsData snapshot: signal strength,
 * interference, signal-to-noise ratio, data rate, access point count, round trip time and packet
 * loss. The constructor turns each measurement into a Data record keyed by an int radio id from a
 * fresh IdManager. It maps the my-access-points group to the same ids and bundles them with an
 * AccessPointRepositoryDelegate and an AverageNoiseCalculator into the parameter. The radio
 * quantities hand that parameter to a RequirementValueAdapter, and NaN results map to an unknown
 * power or a zero data rate. The ping-based values are computed directly from the ping list, and
 * the access point count filters repository radios.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.requirements.MeasurementsAnalysis;
import com.sellenia.sitesurvey.model.requirements.MeasurementsData;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.InvalidRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.ui.ping.PacketLossCounter;
import com.sellenia.survey.physics.Decibel;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.physics.UnknownPower;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.visualization.requirements.Data;
import com.sellenia.visualization.requirements.NoiseCalculator;
import com.sellenia.visualization.requirements.QuantityCalculatorParameter;
import com.sellenia.visualization.requirements.RequirementValueAdapter;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VisualizationAlgorithmMeasurementAnalysis implements MeasurementsAnalysis {

  private final RequirementValueAdapter requirementValueAdapter;
  private final QuantityCalculatorParameter parameter;
  private final List<Measurement> measurements;
  private final CompositeAccessPointRepository repository;
  private final RadioGroup myAccessPointsGroup;
  private final IdManager<Radio> radioIdManager;
  private final List<Ping> pings;

  public VisualizationAlgorithmMeasurementAnalysis(MeasurementsData data) {
    measurements = data.getMeasurements();
    requirementValueAdapter = new RequirementValueAdapter();
    myAccessPointsGroup = data.getNewMyAccessPointsGroup();
    repository = data.getNewRepository();
    // A fresh manager per analysis, so the ids in this instance mean nothing outside it.
    radioIdManager = new IdManager<Radio>();

    // The delegate shares this id manager, so the ids issued in createData and below are the ones
    // it resolves.
    AccessPointRepositoryDelegate delegate = new AccessPointRepositoryDelegate(radioIdManager);

    // The number of radios in the repository is passed on as the count of quantity ids.
    int quantityIdCount = repository.size();
    List<Data> signalStrengthData = new ArrayList<Data>(measurements.size());
    for (Measurement each : measurements) {
      // createData reads repository and radioIdManager, so both must be assigned before this loop
      // runs.
      signalStrengthData.add(createData(each));
    }
    Set<Integer> myAccessPointsIdSet = new HashSet<Integer>();
    for (Radio each : myAccessPointsGroup.listMembers()) {
      // Group members get ids from the same manager as the measurements, narrowed to int to match
      // the Data ids.
      myAccessPointsIdSet.add((int)radioIdManager.getId(each));
    }
    NoiseCalculator noiseCalculator = new AverageNoiseCalculator(measurements);

    DataRateSettings dataRateSettings = data.getWlanAdapter().getDataRateSettings();
    parameter =
        RequirementValueAdapter.createParameter(signalStrengthData,
                                                quantityIdCount,
                                                delegate,
                                                myAccessPointsIdSet,
                                                dataRateSettings,
                                                dataRateSettings.getConversionFunction(),
                                                noiseCalculator);
    pings = data.getPings();
  }

  @Override
  public int getNumberOfAccessPoints(Specification<Power> spec, DataRateSettings dataRateSettings) {
    // First step: collect the access point measurements whose station signal strength satisfies
    // spec.
    final Set<AccessPointMeasurement> accessPointMeasurements = findAccessPointMeasurements(spec);
    // These are the bands present in the settings. The call throws if any setup has a technology
    // other than A, B, G or N.
    final Set<WlanBand> supportedBands = supportedBandsFrom(dataRateSettings);
    Specification<AccessPointMeasurement> specification = new Specification<AccessPointMeasurement>() {
        @Override
        public boolean matches(AccessPointMeasurement accessPointMeasurement) {
            return supportedBands.contains(accessPointMeasurement.getWlanBand());
        }
    };
    int count = 0;
    // A radio is counted only if all three checks pass: it is the source of a matching
    // measurement, it is in the my-access-points group, and it has a measurement on a supported
    // band. If it fails one check, for example by being outside the group, it is skipped.
    for (Radio each : Elements.of(repository.findAllRadios())) {
      if (!each.isSourceOfAnyMeasurementIn(accessPointMeasurements)) {
        continue;
      }
      if (!myAccessPointsGroup.contains(each)) {
        continue;
      }
      if (!each.containsMatchingMeasurements(specification)) {
        continue;
      }
      count ++;
    }
    return count;
  }

  private Set<AccessPointMeasurement> findAccessPointMeasurements(Specification<Power> spec) {
    // A set, so an access point measurement shared by several measurements is counted once.
    final Set<AccessPointMeasurement> accessPointMeasurements = new HashSet<AccessPointMeasurement>();
    for (Measurement each : measurements) {
      if (spec.matches(each.getStationMeasurement().getSignalStrength())) {
        accessPointMeasurements.add(each.getAccessPointMeasurement());
      }
    }
    return accessPointMeasurements;
  }

  private Data createData(Measurement measurement) {
    Radio radio = repository.findRadioFor(measurement.getAccessPointMeasurement());
    long id = radioIdManager.getId(radio);
    float signalStrength = (float)measurement.getStationMeasurement().getSignalStrength().dBmValue();
    // Data takes an int id and a float dBm value, hence the narrowing casts.
    return new Data((int) id, signalStrength);
  }

  @Override
  public Power getSignalStrength() {
    double value = requirementValueAdapter.getSignalStrength(parameter);
    return powerFromDouble(value);
  }

  @Override
  public Power getInterference(Percentage networkLoad, DataRateSettings dataRateSettings) {
    double value = requirementValueAdapter.getInterference(parameter, dataRateSettings , networkLoad.getValue());
    return powerFromDouble(value);
  }

  private Power powerFromDouble(double power) {
    // The adapter reports no value as NaN, which becomes UnknownPower instead of a NaN dBm.
    if (Double.isNaN(power)) {
      return UnknownPower.INSTANCE;
    }
    return Power.dBm(power);
  }

  @Override
  public Decibel getSignalToNoiseRatio(Percentage networkLoad, DataRate minimumDataRate, DataRateSettings dataRateSettings) {
    double value = requirementValueAdapter.getSignalToNoiseRatio(parameter, dataRateSettings, networkLoad.getValue(), minimumDataRate.toMegabitsPerSecond());
    return new Decibel(value);
  }

  @Override
  public DataRate getDataRate(Percentage networkLoad, DataRateSettings dataRateSettings) {
    double dataRate = requirementValueAdapter.getDataRate(parameter, dataRateSettings, networkLoad.getValue());
    // No data rate (NaN) is reported as 0 rather than as an invalid value.
    if (Double.isNaN(dataRate)) {
      return new DataRate(0.0d);
    } else {
      return new DataRate(dataRate);
    }
  }

  private Set<WlanBand> supportedBandsFrom(DataRateSettings dataRateSettings) {
    Set<WlanBand> results = new HashSet<WlanBand>();
    for (DataRateSetup each : dataRateSettings.getSetups()) {
      results.add(asWlanBand(each.getTechnology()));
    }
    return results;
  }

  private WlanBand asWlanBand(WLAN_BAND technology) {
    switch (technology) {
      case A:
        return WlanBand.A;
      case B:
        return WlanBand.B;
      case G:
        return WlanBand.G;
      case N:
        return WlanBand.N;

      default:
        // For example, WLAN_BAND.UNKNOWN lands here.
        throw new IllegalArgumentException("Unsupported WLAN band: " + technology);
    }
  }

  @Override
  public RoundTripTime getRoundTripTime() {
    int count = 0;
    double sumInMillis = 0.0;
    // Averages only the known round trip times, so 10 ms, 30 ms and one unknown give 20 ms. If
    // none is known, the result is invalid.
    for (RoundTripTime each : Elements.of(roundTripTimeFrom(pings.iterator()))) {
      if (each.isKnown()) {
        ++count;
        sumInMillis = sumInMillis + each.getValueInMilliseconds();
      }
    }
    if (count == 0) {
      return InvalidRoundTripTime.INSTANCE;
    }
    return DefaultRoundTripTime.fromMillis(sumInMillis / count);
  }

  private TransformingIterator<RoundTripTime, Ping> roundTripTimeFrom(Iterator<Ping> pingIterator) {
    return new TransformingIterator<RoundTripTime, Ping>(pingIterator, rttExtractionTransformer());
  }

  private Transformer<Ping, RoundTripTime> rttExtractionTransformer() {
    return new Transformer<Ping, RoundTripTime>() {
      @Override
      public RoundTripTime transform(Ping from) {
        return from.getRtt();
      }
    };
  }

  @Override
  public AbsolutePacketLoss getAbsolutePacketLoss() {
    int count = 0;
    for (Ping each : pings) {
      // Only pings with status NO_REPLY are counted as lost; every other status is ignored.
      if (each.getStatus().equals(Ping.Status.NO_REPLY)) {
        count++;
      }
    }
    return new AbsolutePacketLoss(count);
  }

  @Override
  public RelativePacketLoss getRelativePacketLoss() {
    PacketLossCounter counter = new PacketLossCounter();
    // Pings with any other status are left out of both counts. With 8 replies and 2 without a
    // reply, the counter sees 10 sent and 8 received.
    for (Ping each : pings) {
      if (each.getStatus().equals(Ping.Status.NO_REPLY)) {
        counter.incrementSent();
      }
      else if (each.getStatus().equals(Ping.Status.REPLY_RECEIVED)) {
        counter.incrementSent();
        counter.incrementReceived();
      }
    }
    // The counter's loss value is multiplied by 100 before it is wrapped.
    return new RelativePacketLoss(counter.getPacketLoss() * 100.0);
  }

}
