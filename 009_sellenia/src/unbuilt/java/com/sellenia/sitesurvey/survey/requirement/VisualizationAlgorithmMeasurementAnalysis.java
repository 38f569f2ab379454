/*
 * Builds, once per frequency band, a calculator parameter from the recorded measurements, the
 * repository's Wi-Fi radios and the user's own radio group, and stores it in a per-band map. Each
 * band query (signal strengths, overlap, interference, SNR, data rate, access-point count) looks
 * up that band's parameter and hands it to the shared RequirementValueAdapter, turning the
 * returned double into a domain value. Ping metrics are instead derived directly from the recorded
 * ping list. All state is fixed in the constructor, so queries can be called in any order and
 * repeatedly without changing results.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.requirements.InspectorMeasurementsData;
import com.sellenia.sitesurvey.model.requirements.MeasurementsAnalysis;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.InvalidRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping.Status;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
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
import java.util.function.Function;

public class VisualizationAlgorithmMeasurementAnalysis implements MeasurementsAnalysis {
    private final RequirementValueAdapter requirementValueAdapter;

    /**
     * Filled for every FrequencyBand value in the constructor, so a lookup with any non-null band
     * finds an entry.
     */
    private final Map<FrequencyBand, QuantityCalculatorParameter> parameterPerBandMap;

    private final List<Measurement> measurements;

    private final AccessPointRepository repository;

    private final RadioGroup myAccessPointsGroup;

    private final IdManager<UUID> apIdManager;

    private final List<Ping> pings;

    /**
     * Snapshot of the channel taken when the analyzer created this analysis; read only in
     * association mode, by the channel-overlap query.
     */
    private final NextGenerationRadioBandChannel associatedChannel;
    private final boolean isAssociationMode;

    public VisualizationAlgorithmMeasurementAnalysis(InspectorMeasurementsData inspectorMeasurementsData,
                                                     RequirementValueAdapter requirementValueAdapter,
                                                     NextGenerationRadioBandChannel currentlyAssociatedChannel,
                                                     boolean isAssociationMode) {
        this.associatedChannel = currentlyAssociatedChannel;
        this.measurements = inspectorMeasurementsData.getMeasurements();
        this.requirementValueAdapter = requirementValueAdapter;

        this.myAccessPointsGroup = inspectorMeasurementsData.getNewMyAccessPointsGroup();

        this.repository = inspectorMeasurementsData.getNewRepository();

        // A fresh id manager, shared by every band's parameter of this analysis but not kept as a
        // field.
        IdManager<UUID> requirementManager = new IdManager<>();
        this.apIdManager = new IdManager<>();

        this.isAssociationMode = isAssociationMode;

        // Resolves a radio id to its WifiRadio through the repository, mapping a null id to null
        // instead of looking it up.
        Function<UUID, WifiRadio> myFunction = radioId ->
                radioId != null ? repository.getRadioRepository().get(radioId) : null;
        AccessPointRepositoryDelegate accessPointRepositoryDelegate =
                new AccessPointRepositoryDelegate(myFunction, apIdManager);

        AverageNoiseCalculator averageNoiseCalculator = new AverageNoiseCalculator(measurements);

        parameterPerBandMap = new HashMap<>();

        for (FrequencyBand band : FrequencyBand.values()) {
            List<Data> datas = new ArrayList<>(measurements.size());
            for (Measurement measurement : measurements) {
                // An unknown band takes every measurement, so its parameter covers all bands
                // together; a known band keeps only measurements whose access-point channel lies
                // in it.
                if (!band.isKnown() ||
                        measurement.getAccessPointMeasurement().getChannel().getFrequencyBand().equals(band)) {
                    Data data = createData(measurement);
                    datas.add(data);
                }
            }

            Set<UUID> allRadioIds = new HashSet<>();
            // The same unknown-band rule applies here, so the "all radios" set for the unknown
            // band spans the whole repository.
            for (WifiRadio wifiRadio : Elements.of(this.repository.findAllWifiRadios())) {
                if (!band.isKnown() || wifiRadio.getFrequencyBand().equals(band)) {
                    allRadioIds.add(wifiRadio.getId().toUuid());
                    // Called for its effect on apIdManager with the radio's owner id; the returned
                    // id is discarded.
                    apIdManager.getId(wifiRadio.getOwner().getId().toUuid());
                }
            }
            Set<UUID> myRadioIds = new HashSet<>();
            //noinspection unchecked
            for (Radio radio : myAccessPointsGroup.listMembers()) {
                // Non-WLAN members of the group are skipped, so they never count as the user's own
                // radios.
                if (radio.isWlanRadio()) {
                    if (!band.isKnown() || radio.getFrequencyBand().equals(band)) {
                        myRadioIds.add(radio.getId().toUuid());
                    }
                }
            }

            QuantityCalculatorParameter quantityCalculatorParameter = requirementValueAdapter.createParameter(datas,
                    accessPointRepositoryDelegate, requirementManager,
                    myRadioIds, allRadioIds, inspectorMeasurementsData.getWlanAdapter(), averageNoiseCalculator);

            parameterPerBandMap.put(band, quantityCalculatorParameter);
        }

        this.pings = inspectorMeasurementsData.getPings();
    }

    public int getNumberOfAccessPoints(Power signalStrength, FrequencyBand band) {
        QuantityCalculatorParameter quantityCalculatorParameter = parameterPerBandMap.get(band);

        // Returns -1 as a sentinel when the band has no data, or when no data item passes the
        // parameter's own-AP predicate, so the adapter is never asked to count in those cases.
        if (quantityCalculatorParameter.getData().isEmpty() ||
                quantityCalculatorParameter.getData().stream().noneMatch(quantityCalculatorParameter.getMyApsQuantityManager())) {
            return -1;
        }
        return requirementValueAdapter.getNumberOfAps(quantityCalculatorParameter, signalStrength.dBmValue());
    }

    private Data createData(Measurement measurement) {
        AccessPointMeasurement accessPointMeasurement = measurement.getAccessPointMeasurement();
        // The radio id is taken from the repository's match for the access-point measurement,
        // while signal, noise and channel come from the station measurement.
        WifiRadio wifiRadio = repository.findRadioFor(accessPointMeasurement);

        UUID radioId = wifiRadio.getId().toUuid();

        StationMeasurement stationMeasurement = measurement.getStationMeasurement();
        float signalStrength = (float) stationMeasurement.getSignalStrength().dBmValue();
        float noise = (float) stationMeasurement.getNoise().dBmValue();
        Channel channel = stationMeasurement.getChannel();

        return new Data(radioId, signalStrength, noise, channel);
    }

    @Override
    public Power getSignalStrength(FrequencyBand band) {
        QuantityCalculatorParameter quantityCalculatorParameter = parameterPerBandMap.get(band);

        return powerFromDouble(requirementValueAdapter.getSignalStrength(quantityCalculatorParameter).getRawSignalStrengthDBm());
    }

    @Override
    public Power getSecondarySignalStrength(FrequencyBand band) {
        QuantityCalculatorParameter quantityCalculatorParameter = parameterPerBandMap.get(band);

        return powerFromDouble(requirementValueAdapter.getSecondarySignalStrength(quantityCalculatorParameter));
    }

    @Override
    public Power getTertiarySignalStrength(FrequencyBand band) {
        QuantityCalculatorParameter quantityCalculatorParameter = parameterPerBandMap.get(band);

        return powerFromDouble(requirementValueAdapter.getTertiarySignalStrength(quantityCalculatorParameter));
    }

    @Override
    public int getChannelOverlap(Power signalStrength, FrequencyBand band) {
        QuantityCalculatorParameter quantityCalculatorParameter = parameterPerBandMap.get(band);
        if (quantityCalculatorParameter.getData().isEmpty() ||
                quantityCalculatorParameter.getData().stream().noneMatch(quantityCalculatorParameter.getMyApsQuantityManager())) {
            return -1;
        }
        return requirementValueAdapter.getChannelOverlap(quantityCalculatorParameter, signalStrength.dBmValue(),
                isAssociationMode ? associatedChannel.getChannel() : null);
    }

    @Override
    public Power getInterference(FrequencyBand band) {
        QuantityCalculatorParameter quantityCalculatorParameter = parameterPerBandMap.get(band);

        return powerFromDouble(requirementValueAdapter.getInterference(quantityCalculatorParameter));
    }

    /**
     * The adapter signals a missing value with NaN, which becomes UnknownPower rather than a dBm
     * value; any other double, including a negative one, is wrapped as dBm.
     */
    private Power powerFromDouble(double value) {
        if (Double.isNaN(value)) {
            return UnknownPower.getInstance();
        }
        return Power.dBm(value);
    }

    @Override
    public Decibel getSignalToNoiseRatio(FrequencyBand band) {
        QuantityCalculatorParameter quantityCalculatorParameter = parameterPerBandMap.get(band);

        return Decibel.valueOf(requirementValueAdapter.getSignalToNoiseRatio(quantityCalculatorParameter));
    }

    @Override
    public DataRate getDataRate(FrequencyBand band) {
        QuantityCalculatorParameter quantityCalculatorParameter = parameterPerBandMap.get(band);

        double dataRate = requirementValueAdapter.getDataRate(quantityCalculatorParameter);

        return new DataRate(dataRate);
    }

    @Override
    public RoundTripTime getRoundTripTime() {
        // Outside association mode the round-trip time is reported as invalid, even when pings
        // were recorded.
        if (!isAssociationMode) {
            return InvalidRoundTripTime.INSTANCE;
        }

        // Averages only the known round-trip times; for pings of 10 ms, unknown and 20 ms the
        // result is 30 / 2 = 15 ms.
        int numberOfKnownRoundTimeTimes = 0;
        double value = 0;
        for (RoundTripTime roundTripTime : Elements.of(roundTripTimeFrom(pings.iterator()))) {
            if (roundTripTime.isKnown()) {
                value += roundTripTime.getValueInMilliseconds();
                numberOfKnownRoundTimeTimes++;
            }
        }

        // Guards the division when no ping has a known round-trip time, including an empty ping
        // list.
        if (numberOfKnownRoundTimeTimes == 0) {
            return InvalidRoundTripTime.INSTANCE;
        }

        return DefaultRoundTripTime.fromMillis(value / numberOfKnownRoundTimeTimes);
    }

    /**
     * Wraps the ping iterator so each step yields that ping's round-trip time instead of the ping.
     */
    private TransformingIterator<RoundTripTime, Ping> roundTripTimeFrom(Iterator<Ping> i) {
        return new TransformingIterator<>(i, rttExtractionTransformer());
    }

    private Transformer<Ping, RoundTripTime> rttExtractionTransformer() {
        return new Transformer<Ping, RoundTripTime>() {
            @Override
            public RoundTripTime transform(Ping ping) {
                return ping.getRtt();
            }
        };

    }

    @Override
    public AbsolutePacketLoss getAbsolutePacketLoss() {
        // Counts NO_REPLY pings in every mode, unlike the relative loss and round-trip time, which
        // depend on association mode.
        int numberAbsolutePackageLoss = 0;
        for (Ping ping : pings) {
            if (ping.getStatus().equals(Status.NO_REPLY)) {
                numberAbsolutePackageLoss++;
            }
        }
        return new AbsolutePacketLoss(numberAbsolutePackageLoss);
    }

    @Override
    public RelativePacketLoss getRelativePacketLoss() {
        // NaN marks relative packet loss as not available outside association mode.
        if (!isAssociationMode) {
            return new RelativePacketLoss(Double.NaN);
        }
        PacketLossCounter plCounter = new PacketLossCounter();
        // NO_REPLY counts as sent only, REPLY_RECEIVED as sent and received; pings with any other
        // status are left out of both counts.
        for (Ping ping : pings) {
            if (ping.getStatus().equals(Status.NO_REPLY)) {
                plCounter.incrementSent();
            } else if (ping.getStatus().equals(Status.REPLY_RECEIVED)) {
                plCounter.incrementSent();
                plCounter.incrementReceived();
            }
        }

        // The counter's loss is multiplied by 100, so a value of 0.3 is stored as 30.
        return new RelativePacketLoss(plCounter.getPacketLoss() * 100);
    }

    @Override
    public boolean isPingApplicable() {
        // Ping metrics apply whenever at least one ping was recorded, independent of association
        // mode.
        return !pings.isEmpty();
    }
}
