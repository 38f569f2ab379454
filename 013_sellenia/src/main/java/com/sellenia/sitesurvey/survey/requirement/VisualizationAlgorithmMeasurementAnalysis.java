/*
 * Turns recorded survey measurements and pings into per-band requirement values. The constructor
 * builds one QuantityCalculatorParameter for every FrequencyBand constant. Each one holds that
 * band's measurements as Data records, the ids of all radios in the band, and the ids of the
 * band's radios in the my-access-points group. Radio ids come from one IdManager that is shared
 * with the repository delegate. Each per-band getter looks up that band's parameter and delegates
 * to the RequirementValueAdapter. Round-trip time and relative packet loss are worked out from the
 * pings, and only in association mode.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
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
import com.sellenia.sitesurvey.ui.activesurvey.PacketLossCounter;
import com.sellenia.visualization.requirements.Data;
import com.sellenia.visualization.requirements.QuantityCalculatorParameter;
import com.sellenia.visualization.requirements.RequirementValueAdapter;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VisualizationAlgorithmMeasurementAnalysis implements MeasurementsAnalysis {
    private final RequirementValueAdapter requirementValueAdapter;

    /**
     * Filled in the constructor for every FrequencyBand constant, so a lookup with any constant
     * finds a parameter.
     */
    private final Map<FrequencyBand, QuantityCalculatorParameter> parameterPerBandMap;

    private final List<Measurement> measurements;

    private final AccessPointRepository repository;

    private final RadioGroup myAccessPointsGroup;

    /**
     * The same instance hands out ids for Data records, for both id sets and for the repository
     * delegate, so a radio's id matches across all of them.
     */
    private final IdManager<WifiRadio> radioIdManager;

    private final IdManager<UUID> apIdManager;

    private final List<Ping> pings;

    private final NextGenerationRadioBandChannel associatedChannel;

    /**
     * Decides whether round-trip time and relative packet loss are computed, and whether channel
     * overlap is given the associated channel or null.
     */
    private final boolean isAssociationMode;

    public VisualizationAlgorithmMeasurementAnalysis(final MeasurementsData measurementsData,
                                                     RequirementValueAdapter requirementValueAdapter,
                                                     NextGenerationRadioBandChannel associatedChannel,
                                                     boolean isAssociationMode) {
        this.associatedChannel = associatedChannel;
        this.measurements = measurementsData.getMeasurements();
        this.requirementValueAdapter = requirementValueAdapter;

        myAccessPointsGroup = measurementsData.getNewMyAccessPointsGroup();
        repository = measurementsData.getNewRepository();
        radioIdManager = new IdManager<>();
        apIdManager = new IdManager<>();
        this.isAssociationMode = isAssociationMode;
        // One delegate, built on the shared id managers, is passed to every band's parameter.
        AccessPointRepositoryDelegate accessPointRepositoryDelegate = new AccessPointRepositoryDelegate(radioIdManager, apIdManager);

        // Built once from the full measurement list, not per band, and shared by all band
        // parameters.
        AverageNoiseCalculator averageNoiseCalculator = new AverageNoiseCalculator(measurements);
        parameterPerBandMap = new HashMap<>();
        for (FrequencyBand frequencyBand : FrequencyBand.values()) {
            // Sized to all measurements, which is the most a single band can hold.
            List<Data> data = new ArrayList<>(measurements.size());
            for (Measurement m : measurements) {
                // For a band that is not known, the filter is skipped, so that band's parameter
                // covers every measurement and, below, every radio.
                if (frequencyBand.isKnown() && !m.getAccessPointMeasurement().getChannel().getFrequencyBand().equals(frequencyBand)) {
                    continue;
                }
                data.add(createData(m));
            }

            Set<Integer> allBandRadioIds = new HashSet<>();
            for (WifiRadio wifiRadio : Elements.of(repository.findAllWifiRadios())) {
                if (frequencyBand.isKnown() && !wifiRadio.getFrequencyBand().equals(frequencyBand)) {
                    continue;
                }
                // Ids are narrowed from long to int because Data and the id sets hold ints.
                allBandRadioIds.add((int) radioIdManager.getId(wifiRadio));
                apIdManager.getId(wifiRadio.getOwner().getId().toUuid());
            }

            Set<Integer> myBandRadioIds = new HashSet<>();
            for (Radio radio : myAccessPointsGroup.listMembers()) {
                // Only WLAN radios are cast to WifiRadio and given ids; other members of the group
                // are left out of the set.
                if (radio.isWlanRadio()) {
                    if (frequencyBand.isKnown() && !radio.getFrequencyBand().equals(frequencyBand)) {
                        continue;
                    }
                    myBandRadioIds.add((int) radioIdManager.getId((WifiRadio) radio));
                }
            }

            QuantityCalculatorParameter parameter = requirementValueAdapter.createParameter(data, accessPointRepositoryDelegate,
                    myBandRadioIds, allBandRadioIds, measurementsData.getWlanAdapter(), averageNoiseCalculator);
            parameterPerBandMap.put(frequencyBand, parameter);
        }

        this.pings = measurementsData.getPings();
    }

    @Override
    public int getNumberOfAccessPoints(Power power, FrequencyBand frequencyBand) {
        QuantityCalculatorParameter parameter = parameterPerBandMap.get(frequencyBand);
        // Returns -1 when the band has no Data, or when none of its Data passes the my-APs
        // quantity manager used as the stream predicate.
        if (parameter.getData().isEmpty() || parameter.getData().stream().noneMatch(parameter.getMyApsQuantityManager())) {
            return -1;
        }
        return requirementValueAdapter.getNumberOfAps(parameter, power.dBmValue());
    }

    private Data createData(Measurement m) {
        // The id comes from the repository radio that matches the access-point side of the
        // measurement, while signal, noise and channel come from the station side, as float dBm.
        WifiRadio wifiRadio = repository.findRadioFor(m.getAccessPointMeasurement());
        long radioId = radioIdManager.getId(wifiRadio);
        float rawSignalStrength = (float) m.getStationMeasurement().getSignalStrength().dBmValue();
        float rawNoise = (float) m.getStationMeasurement().getNoise().dBmValue();
        Channel channel = m.getStationMeasurement().getChannel();
        return new Data((int) radioId, rawSignalStrength, rawNoise, channel);
    }

    @Override
    public Power getSignalStrength(FrequencyBand frequencyBand) {
        QuantityCalculatorParameter data = parameterPerBandMap.get(frequencyBand);
        return powerFromDouble(requirementValueAdapter.getSignalStrength(data).getRawSignalStrengthDBm());
    }

    /**
     * A NaN from the adapter becomes UnknownPower; for example -67.0 becomes Power.dBm(-67.0).
     */
    private Power powerFromDouble(double raw) {
        if (Double.isNaN(raw)) {
            return UnknownPower.getInstance();
        }
        return Power.dBm(raw);
    }

    public Power getSecondarySignalStrength(FrequencyBand frequencyBand) {
        QuantityCalculatorParameter data = parameterPerBandMap.get(frequencyBand);
        double signalStrength = requirementValueAdapter.getSecondarySignalStrength(data);
        return powerFromDouble(signalStrength);
    }

    @Override
    public Power getTertiarySignalStrength(FrequencyBand frequencyBand) {
        QuantityCalculatorParameter data = parameterPerBandMap.get(frequencyBand);
        double signalStrength = requirementValueAdapter.getTertiarySignalStrength(data);
        return powerFromDouble(signalStrength);

    }

    @Override
    public int getChannelOverlap(Power power, FrequencyBand frequencyBand) {
        QuantityCalculatorParameter data = parameterPerBandMap.get(frequencyBand);
        if (data.getData().isEmpty() || data.getData().stream().noneMatch(data.getMyApsQuantityManager())) {
            return -1;
        }
        // The associated channel is used only in association mode; otherwise the adapter gets null
        // for it.
        return requirementValueAdapter.getChannelOverlap(data, power.dBmValue(), isAssociationMode ? associatedChannel.getChannel() : null);
    }

    @Override
    public Power getInterference(FrequencyBand frequencyBand) {
        QuantityCalculatorParameter data = parameterPerBandMap.get(frequencyBand);
        double interference = requirementValueAdapter.getInterference(data);
        return powerFromDouble(interference);
    }

    @Override
    public Decibel getSignalToNoiseRatio(FrequencyBand frequencyBand) {
        QuantityCalculatorParameter data = parameterPerBandMap.get(frequencyBand);
        double signalToNoiseRatio = requirementValueAdapter.getSignalToNoiseRatio(data);
        // Unlike the power getters, the raw value goes to Decibel.valueOf with no NaN mapping.
        return Decibel.valueOf(signalToNoiseRatio);
    }

    @Override
    public DataRate getDataRate(FrequencyBand frequencyBand) {
        QuantityCalculatorParameter data = parameterPerBandMap.get(frequencyBand);
        double dataRate = requirementValueAdapter.getDataRate(data);
        return new DataRate(dataRate);
    }

    @Override
    public RoundTripTime getRoundTripTime() {
        // Without association no RTT is reported, whatever pings were recorded.
        if (!isAssociationMode) {
            return InvalidRoundTripTime.INSTANCE;
        }
        int count = 0;
        double sum = 0;

        // Averages only known RTTs; for example 10 ms, 20 ms and one unknown give count 2, sum 30
        // and a result of 15 ms.
        for (RoundTripTime rtt : Elements.of(roundTripTimeFrom(pings.iterator()))) {
            if (rtt.isKnown()) {
                count += 1;
                sum += rtt.getValueInMilliseconds();
            }
        }
        // Guards the division when pings exist but none has a known RTT, or when there are no
        // pings.
        if (count == 0) {
            return InvalidRoundTripTime.INSTANCE;
        }
        return DefaultRoundTripTime.fromMillis(sum / count);
    }

    /**
     * Maps each ping to its RTT lazily as the loop advances.
     */
    private TransformingIterator<RoundTripTime, Ping> roundTripTimeFrom(Iterator<Ping> iterator) {
        return new TransformingIterator<>(iterator, rttExtractionTransformer());
    }

    private Transformer<Ping, RoundTripTime> rttExtractionTransformer() {
        return new Transformer<Ping, RoundTripTime>() {
            @Override
            public RoundTripTime transform(Ping object) {
                return object.getRtt();
            }
        };
    }

    @Override
    public AbsolutePacketLoss getAbsolutePacketLoss() {
        // Counts NO_REPLY pings in any mode, unlike the relative loss.
        int count = 0;
        for (Ping pingEntry : pings) {
            if (pingEntry.getStatus().equals(Ping.Status.NO_REPLY)) {
                count++;
            }
        }
        return new AbsolutePacketLoss(count);
    }

    @Override
    public RelativePacketLoss getRelativePacketLoss() {
        if (!isAssociationMode) {
            return new RelativePacketLoss(Double.NaN);
        }
        // NO_REPLY counts as sent only, and REPLY_RECEIVED counts as sent and received; other
        // statuses are ignored. For example, 3 NO_REPLY and 7 REPLY_RECEIVED give 10 sent and 7
        // received, and the counter's result is scaled by 100.
        PacketLossCounter packetLossCounter = new PacketLossCounter();
        for (Ping pingEntry : pings) {
            if (pingEntry.getStatus().equals(Ping.Status.NO_REPLY)) {
                packetLossCounter.incrementSent();
            } else if (pingEntry.getStatus().equals(Ping.Status.REPLY_RECEIVED)) {
                packetLossCounter.incrementSent();
                packetLossCounter.incrementReceived();
            }
        }
        return new RelativePacketLoss(packetLossCounter.getPacketLoss() * 100);
    }

    /**
     * True whenever any ping was recorded, independent of association mode.
     */
    @Override
    public boolean isPingApplicable() {
        return !pings.isEmpty();
    }
}
