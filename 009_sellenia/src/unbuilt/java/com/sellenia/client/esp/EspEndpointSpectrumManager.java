/*
 * Receives spectrum-analysis packets from an ESP data stream and turns them into assembled
 * spectrum sweeps and interference detection events, both handed to Sidekick.SIDEKICK. While
 * Sidekick reports scanning, a sweep start opens buffers keyed by sweep id, spectrum packets
 * carrying that id are appended, and the matching sweep end joins contiguous packets into parts
 * and emits one Spectrum. ID events are decoded into attributes, filtered by device type and
 * completeness, and given a stable instance ID per raw device type, instance id and band before
 * being forwarded. Every Sidekick state change clears the sweep buffers and instance IDs, while
 * the latest stream start is kept as a fallback band for events without frequency data.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.esp2.packet.data.DataSpectrumIdEventAttribute;
import com.sellenia.esp2.packet.data.DataSpectrumIdEventObject;
import com.sellenia.esp2.packet.data.DataSpectrumObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumStreamStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumWifiChannelObject;
import com.sellenia.esp2.packet.data.DataSpectrumWifiStatusObject;
import com.sellenia.fraction.Percentage;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEventAttributes;
import com.sellenia.sitesurvey.model.interferer.InterfererDeviceType;
import com.sellenia.sitesurvey.model.interferer.InterfererModulationType;
import com.sellenia.sitesurvey.model.interferer.SignalClassificationBasedInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPowerMeasurements;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.support.EspDataListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EspEndpointSpectrumManager implements EspDataListener {
    /**
     * Threshold used only by filterSk2Interference: values at or above it are lowered by
     * SK2_INTERFERENCE_OFFSET, and since the lowest lowered value becomes -117 + -10 = -127 the
     * result stays within byte range.
     */
    public static final int SMALLEST_BYTE_VIABLE = -117;
    private static final Logger LOGGER = LoggerFactory.getLogger(EspEndpointSpectrumManager.class);

    /**
     * Equals 2^-31, so multiplying a raw clock error by it turns 1073741824 (2^30) into 0.5.
     */
    private static final double Q_CONVERSION_FACTOR = Math.pow(2, -31.0);

    /**
     * Only used to stamp sweep starts; that stamp is checked for presence when the sweep ends,
     * while the emitted interval is measured back from the system clock.
     */
    private final TimeSource timeSource;
    /**
     * These three maps are filled together on sweep start and drained together on sweep end, all
     * keyed by the same sweep id; a sweep only counts as complete when all three hold an entry.
     */
    private final Map<Integer,DataSpectrumSweepStartObject> spectrumActiveSweeps = new HashMap<>();
    private final Map<Integer,TimePoint> spectrumSweepStartTimeMap = new HashMap<>();
    private final Map<Integer,List<DataSpectrumObject>> spectrumSweepSpectrums = new HashMap<>();
    // offset added to SK2 6 GHz bleed-over values in the spectrum sweep when not recording
    final byte SK2_INTERFERENCE_OFFSET = -10;

    /**
     * Maps a source key to the ID shared by all its events; entries are only removed when the
     * whole map is cleared on a state change.
     */
    private final Map<InterferenceDetectionEventInstance, ID> interferenceDetectionEventInstances = new HashMap<>();
    /**
     * Null until the first stream start arrives; not cleared on state changes, so it may refer to
     * an earlier stream.
     */
    private DataSpectrumStreamStartObject latestStreamStartObject;
    EspEndpointSpectrumManager(TimeSource timeSource) {
        this.timeSource = timeSource;

        // Any Sidekick state transition, whatever the old and new states, discards all buffered
        // sweeps and instance IDs.
        Sidekick.SIDEKICK.addStateChangeListener((oldState, newState) -> scanModeActivityChanged());
    }

    private void scanModeActivityChanged() {
        spectrumActiveSweeps.clear();
        spectrumSweepStartTimeMap.clear();
        spectrumSweepSpectrums.clear();
        // Clearing the instance map means a source seen again after a state change is given a
        // fresh ID.
        interferenceDetectionEventInstances.clear();
    }

    @Override
    public void receivedSessionStart(final DataSpectrumSessionStartObject sessionStart) {
        // While scanning, a new session keeps any open sweeps, so a sweep may span a session
        // boundary; instance IDs are never touched here.
        if(! Sidekick.SIDEKICK.isScanning()) {
            spectrumActiveSweeps.clear();
            spectrumSweepStartTimeMap.clear();
            spectrumSweepSpectrums.clear();
        }
    }

    @Override
    public void receivedSweepStart(final DataSpectrumSweepStartObject sweepStart) {
        if(! Sidekick.SIDEKICK.isScanning()) {
            // Sweeps that start while not scanning are never buffered, so their spectra and end
            // are dropped later.
            return;
        }

        Integer sweepId = sweepStart.getId().get();
        // A repeated sweep id replaces the earlier start, time and an emptied list, discarding
        // spectra gathered under that id.
        spectrumActiveSweeps.put(sweepId, sweepStart);
        spectrumSweepStartTimeMap.put(sweepId, this.timeSource.now());
        spectrumSweepSpectrums.put(sweepId, new ArrayList<>());
    }

    @Override
    public void receivedSpectrum(final DataSpectrumObject spectrumData) {
        if(! Sidekick.SIDEKICK.isScanning()) {
            return;
        }

        Integer sweepId = spectrumData.getSweepId().get();
        List<DataSpectrumObject> sweepSpectrums = spectrumSweepSpectrums.get(sweepId);
        // Packets for a sweep id with no open buffer, for example one started before scanning
        // began or before a clear, are dropped silently.
        if(sweepSpectrums != null) {
            sweepSpectrums.add(spectrumData);
        }
    }


    @Override
    public void receivedSweepEnd(final DataSpectrumSweepEndObject sweepEnd) {
        if(Sidekick.SIDEKICK.isScanning()) {
            // Sweep ends outside scanning are ignored, leaving any buffers for that id until the
            // next clear or a sweep start reusing the id.
            assembleSpectrumSweeps(sweepEnd);
        }
    }

    @Override
    public void receivedSessionEnd(final DataSpectrumSessionEndObject sessionEnd) {
    }

    @Override
    public void receivedStreamStart(final DataSpectrumStreamStartObject streamStart) {
        // Only the newest stream start is kept; it feeds the last fallback when an event carries
        // no frequency data.
        latestStreamStartObject = streamStart;
    }

    @Override
    public void receivedIdEvent(DataSpectrumIdEventObject packet) {
        SignalClassificationBasedInterferenceDetectionEvent interferenceDetectionEvent = new SignalClassificationBasedInterferenceDetectionEvent();

        // The device type is resolved first so ignored types return before any time, attributes or
        // instance ID are set.
        interferenceDetectionEvent.setDeviceType(resolveInterfererDeviceType(packet.getDeviceType().get()));
        FrequencyBand interfererFrequencyBand = FrequencyBand.UNKNOWN;

        if(interferenceDetectionEvent.getDeviceType().equals(InterfererDeviceType.WIFI)) {
            LOGGER.debug("WiFi detected but ignored");
            return;
        }

        if(interferenceDetectionEvent.getDeviceType().isBluetooth()) {
            LOGGER.debug("Bluetooth detected but ignored");
            return;
        }

        if(interferenceDetectionEvent.getDeviceType().equals(InterfererDeviceType.FH_GENERIC)) {
            LOGGER.debug("Generic frequency hopping detected but ignored");
            return;
        }

        // UNKNOWN covers any raw id outside 1 to 15; the raw id is logged to help trace it.
        if(interferenceDetectionEvent.getDeviceType().equals(InterfererDeviceType.UNKNOWN)) {
            LOGGER.warn("UNKNOWN device detected, received type id " + packet.getDeviceType().get());
            return;
        }

        interferenceDetectionEvent.setTime(TimePoint.from(System.currentTimeMillis()));
        if(packet.getEventType().isPresent()) {
            Byte eventType = packet.getEventType().get();
            // Only 0, 1 and 2 are mapped; any other byte leaves the event type unset and
            // processing continues.
            switch(eventType) {
                case 0: interferenceDetectionEvent.setEventType(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.UP);
                break;
                case 1: interferenceDetectionEvent.setEventType(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN);
                break;
                case 2: interferenceDetectionEvent.setEventType(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.ACTIVE);
                break;
            }

            if (packet.getEventAttributes().isPresent()) {
                // Attributes are parsed against the latest stream start, which supplies a
                // whole-band interval when the packet has no frequency fields.
                interferenceDetectionEvent.setAttributes(parseInterferenceDetectionEventAttributes(packet.getEventAttributes().get(), latestStreamStartObject));

                // Flip video devices to video camera type
                if (interferenceDetectionEvent.getAttributes().getModulationType().isPresent()) {
                    // The flip to VIDEO_CAMERA happens after the device-type filters above, and
                    // the instance key below still uses the raw device type id.
                    if (interferenceDetectionEvent.getAttributes().getModulationType().get().isVideoModulation()) {
                        interferenceDetectionEvent.setDeviceType(InterfererDeviceType.VIDEO_CAMERA);
                    }
                }

                if (interferenceDetectionEvent.getAttributes().getFrequencyInterval().isPresent()) {
                    // The band is taken from the interval midpoint, tested against TWO, FIVE and
                    // SIX in that order; with no interval or a midpoint outside all three it stays
                    // UNKNOWN.
                    if (FrequencyBand.TWO.contains(interferenceDetectionEvent.getAttributes().getFrequencyInterval().get().middle())) {
                        interfererFrequencyBand = FrequencyBand.TWO;
                    } else if (FrequencyBand.FIVE.contains(interferenceDetectionEvent.getAttributes().getFrequencyInterval().get().middle())) {
                        interfererFrequencyBand = FrequencyBand.FIVE;
                    } else if (FrequencyBand.SIX.contains(interferenceDetectionEvent.getAttributes().getFrequencyInterval().get().middle())) {
                        interfererFrequencyBand = FrequencyBand.SIX;
                    }
                }
                interferenceDetectionEvent.setBand(interfererFrequencyBand);

                //Keeps all events from one source on one ID
                InterferenceDetectionEventInstance instance = new InterferenceDetectionEventInstance(packet.getDeviceType().get(), packet.getInstanceId().get(), interfererFrequencyBand);

                // The ID is reserved here, before the pulse-period and band checks below, so an
                // event dropped by those checks still creates a map entry.
                if (interferenceDetectionEventInstances.containsKey(instance)) {
                    interferenceDetectionEvent.setInstanceId(interferenceDetectionEventInstances.get(instance));
                } else {
                    ID interferenceEventInstanceId = new ID();
                    interferenceDetectionEvent.setInstanceId(interferenceEventInstanceId);
                    interferenceDetectionEventInstances.put(instance, interferenceEventInstanceId);
                }

                // For these three device types an event is only kept when a pulse period was
                // decoded.
                if (interferenceDetectionEvent.getDeviceType().equals(InterfererDeviceType.FH_APERIODIC) ||
                        interferenceDetectionEvent.getDeviceType().equals(InterfererDeviceType.TDD_APERIODIC) ||
                        interferenceDetectionEvent.getDeviceType().equals(InterfererDeviceType.TDD_PERIODIC)){
                    if (interferenceDetectionEvent.getAttributes().getPulsePeriod().isEmpty())
                    {
                        // Ignore these when no pulse period is known
                        LOGGER.debug("Uncertain event ignored");
                        return;
                    }
                }

                // Events with a null band or a band that reports itself unknown are logged and not
                // forwarded to the gateway.
                if(interferenceDetectionEvent.getBand() == null || !interferenceDetectionEvent.getBand().isKnown())
                    LOGGER.warn("Unknown event, or null band parsed! Event: " + interferenceDetectionEvent);
                else {
                    LOGGER.info("Event: " + interferenceDetectionEvent);
                    Sidekick.SIDEKICK.gateway.interferenceDetectionEvent(interferenceDetectionEvent);
                }
            } else {
                LOGGER.warn("Event without attributes received!");
            }
        } else {
            LOGGER.warn("Event without event type received");
        }
    }

    @Override
    public void receivedWifiStatus(final DataSpectrumWifiStatusObject wifiStatus) {
    }

    @Override
    public void receivedWifiChannel(final DataSpectrumWifiChannelObject wifiChannel) {
    }

    /**
     * Maps raw ids 1 to 15 to device types; anything else, such as 0 or 16, yields UNKNOWN, which
     * receivedIdEvent rejects.
     */
    private InterfererDeviceType resolveInterfererDeviceType(short deviceTypeId) {
        switch(deviceTypeId) {
            case 1: return InterfererDeviceType.BLUETOOTH;
            case 2: return InterfererDeviceType.BLUETOOTH_INQUIRY;
            case 3: return InterfererDeviceType.BLE;
            case 4: return InterfererDeviceType.DECT;
            case 5: return InterfererDeviceType.FH80211;
            case 6: return InterfererDeviceType.ZIGBEE;
            case 7: return InterfererDeviceType.CONTINUOUS;
            case 8: return InterfererDeviceType.TDD_PERIODIC;
            case 9: return InterfererDeviceType.TDD_APERIODIC;
            case 10: return InterfererDeviceType.WIFI;
            case 11: return InterfererDeviceType.MWO;
            case 12: return InterfererDeviceType.JAM;
            case 13: return InterfererDeviceType.FH_GENERIC;
            case 14: return InterfererDeviceType.FH_APERIODIC;
            case 15: return InterfererDeviceType.RADAR;
            default:
                return InterfererDeviceType.UNKNOWN;
        }
    }

    /**
     * Copies each optional raw field into attributes with its unit or scale applied, then derives
     * one frequency interval from the first available source in a fixed order of precedence.
     */
    private InterferenceDetectionEventAttributes parseInterferenceDetectionEventAttributes(DataSpectrumIdEventAttribute eventAttributes, DataSpectrumStreamStartObject streamStartObject) {
        InterferenceDetectionEventAttributes attributes = new InterferenceDetectionEventAttributes();

        if(eventAttributes.getBitsPerSymbol().isPresent()) attributes.setBitsPerSymbol(eventAttributes.getBitsPerSymbol().get());
        if(eventAttributes.getBandWidth().isPresent()) attributes.setBandwidth(Frequency.kiloHertz(eventAttributes.getBandWidth().get()));
        // A raw clock error is scaled by 2^-31 into a fraction.
        if(eventAttributes.getClockError().isPresent()) attributes.setClockError(eventAttributes.getClockError().get() * Q_CONVERSION_FACTOR);
        if(eventAttributes.getDeviceAddress().isPresent()) {
            // The first element is masked to its unsigned low 32 bits and the second is shifted
            // into the high 32 bits, so elements 1 and 2 give 0x200000001, rendered as
            // "200000001".
            long deviceAddress = eventAttributes.getDeviceAddress().get()[0] & 0xFFFFFFFFL;
            deviceAddress |= (long) eventAttributes.getDeviceAddress().get()[1] << 32;
            attributes.setDeviceAddress(Long.toHexString(deviceAddress));
        }
        // Handle time values
        if(eventAttributes.getDuration().isPresent()) attributes.setPulseDuration(eventAttributes.getDuration().get() * 1000);
        // The raw duty is scaled by 16 before becoming a percentage, so a raw 5 becomes 80
        // percent.
        if(eventAttributes.getDuty().isPresent()) attributes.setDuty(Percentage.fromPercents(eventAttributes.getDuty().get() * 16));
        // Frequency deviation and type
        if(eventAttributes.getFrequencyDeviation().isPresent()) {
            // The first element holds the deviation in kHz and the second its type code.
            int frequencyDeviation = eventAttributes.getFrequencyDeviation().get()[0];
            int frequencyDeviationType = eventAttributes.getFrequencyDeviation().get()[1];
            attributes.setFrequencyDeviation(Frequency.kiloHertz(frequencyDeviation));
            // Type 1 means RMS and type 0 means peak; any other code leaves the deviation type
            // unset while the deviation value is still stored.
            if(frequencyDeviationType == 1) attributes.setFrequencyDeviationType(InterferenceDetectionEventAttributes.FrequencyDeviationType.FREQUENCY_DEVIATION_RMS);
            else if(frequencyDeviationType == 0) attributes.setFrequencyDeviationType(InterferenceDetectionEventAttributes.FrequencyDeviationType.FREQUENCY_DEVIATION_PEAK);
        }
        // Modulation type
        if(eventAttributes.getModulationType().isPresent()) {
            // Codes 1 to 13 map to named modulations; any other present code becomes UNKNOWN
            // rather than leaving the type unset.
            switch(eventAttributes.getModulationType().get()) {
                case 1: attributes.setModulationType(InterfererModulationType.TONE);
                break;
                case 2: attributes.setModulationType(InterfererModulationType.VIDEO_GENERIC);
                break;
                case 3: attributes.setModulationType(InterfererModulationType.VIDEO_NTSC);
                break;
                case 4: attributes.setModulationType(InterfererModulationType.VIDEO_PAL);
                break;
                case 5: attributes.setModulationType(InterfererModulationType.VIDEO_NTSC2);
                break;
                case 6: attributes.setModulationType(InterfererModulationType.VIDEO_PAL2);
                break;
                case 7: attributes.setModulationType(InterfererModulationType.FM);
                break;
                case 8: attributes.setModulationType(InterfererModulationType.FSK);
                break;
                case 9: attributes.setModulationType(InterfererModulationType.OFDM);
                break;
                case 10: attributes.setModulationType(InterfererModulationType.CHIRP);
                break;
                case 11: attributes.setModulationType(InterfererModulationType.AM);
                break;
                case 12: attributes.setModulationType(InterfererModulationType.QAM);
                break;
                case 13: attributes.setModulationType(InterfererModulationType.PSK);
                break;
                default:
                    attributes.setModulationType(InterfererModulationType.UNKNOWN);
                break;
            }
        }

        // Rendered as unsigned hex, so 255 becomes "ff" and -1 becomes "ffffffff".
        if(eventAttributes.getNetworkAddress().isPresent()) attributes.setNetworkAddress(Integer.toHexString(eventAttributes.getNetworkAddress().get()));
        // Handle decibels
        if(eventAttributes.getPeakToAverage().isPresent()) attributes.setPeakToAveragePowerRatio(Decibel.valueOf(eventAttributes.getPeakToAverage().get() * 16));
        // Phase offset is scaled by 1000, like pulse duration and pulse period.
        if(eventAttributes.getPhaseOffset().isPresent()) attributes.setPhaseOffset(eventAttributes.getPhaseOffset().get() * 1000);
        if(eventAttributes.getPower().isPresent()) attributes.setPower(Power.dBm(eventAttributes.getPower().get()));

        // Pulses per second is scaled by 16, the same factor used for duty and peak-to-average
        // ratio.
        if(eventAttributes.getPps().isPresent()) attributes.setPulsesPerSecond(eventAttributes.getPps().get() * 16);
        // Whether this field is present decides if FH and TDD aperiodic and TDD periodic events
        // are forwarded.
        if(eventAttributes.getPulsePeriod().isPresent()) attributes.setPulsePeriod(eventAttributes.getPulsePeriod().get() * 1000);
        if(eventAttributes.getSymbolRate().isPresent()) attributes.setSymbolRate(eventAttributes.getSymbolRate().get());
        if(eventAttributes.getTransmitGroup().isPresent()) attributes.setTransmitGroupId(eventAttributes.getTransmitGroup().get());
        if(eventAttributes.getChirpRate().isPresent()) attributes.setChirpRate(Frequency.kiloHertz(eventAttributes.getChirpRate().get()));
        if(eventAttributes.getNetworkId().isPresent()) attributes.setNetworkId(eventAttributes.getNetworkId().get());

        if (eventAttributes.getCenterFreqAr().isPresent()) {
            // Each centre frequency is converted from kHz; this list is also the third source for
            // the frequency interval below.
            attributes.setCenterFrequencyArray(Arrays.stream(eventAttributes.getCenterFreqAr().get()).mapToObj(Frequency::kiloHertz).collect(Collectors.toList()));
        }
        if (eventAttributes.getFreqHopperAr().isPresent()) {
            attributes.setFrequencyHopperAttributes(eventAttributes.getFreqHopperAr().get());
        }

        // Interval precedence is centre frequency with bandwidth, then explicit low and high, then
        // the span of the centre array, then the span of the hopper frequencies, then the whole
        // band of the latest stream; a centre frequency without bandwidth yields no interval and
        // skips all later sources.
        if(eventAttributes.getCenterFrequency().isPresent()) {
            if(attributes.getBandwidth().isPresent()) {
                attributes.setFrequencyInterval(FrequencyInterval.createFromCenterFrequencyAndSpan(Frequency.kiloHertz(eventAttributes.getCenterFrequency().get()), Frequency.kiloHertz(eventAttributes.getBandWidth().get())));
            }

        } else if(eventAttributes.getCenterFrequencyHigh().isPresent() && eventAttributes.getCenterFrequencyLow().isPresent()) {
            attributes.setFrequencyInterval(new FrequencyInterval(Frequency.kiloHertz(eventAttributes.getCenterFrequencyLow().get()), Frequency.kiloHertz(eventAttributes.getCenterFrequencyHigh().get())));
        } else if(attributes.getCenterFrequencyArray().isPresent()) {
            // The extremes start at opposite sentinels so the first element replaces both; a
            // one-element array gives a zero-width interval, and an empty one leaves the sentinels
            // as bounds.
            Frequency lower = Frequency.megaHertz(Integer.MAX_VALUE);
            Frequency higher = Frequency.megaHertz(Integer.MIN_VALUE);
            for(Frequency frequency : attributes.getCenterFrequencyArray().get()) {
                if(frequency.lessThan(lower)) lower = frequency;
                if(frequency.greaterThan(higher)) higher = frequency;
            }
            attributes.setFrequencyInterval(new FrequencyInterval(lower, higher));
        } else if (attributes.getFrequencyHopperAttributes().isPresent()) {
            // Same min and max scan as for the centre array, over each hopper attribute's
            // frequency.
            Frequency lower = Frequency.megaHertz(Integer.MAX_VALUE);
            Frequency higher = Frequency.megaHertz(Integer.MIN_VALUE);
            for(InterferenceDetectionEventAttributes.FrequencyHopperAttribute hopperAttribute : attributes.getFrequencyHopperAttributes().get()) {
                if(hopperAttribute.getFrequency().lessThan(lower)) lower = hopperAttribute.getFrequency();
                if(hopperAttribute.getFrequency().greaterThan(higher)) higher = hopperAttribute.getFrequency();
            }
            attributes.setFrequencyInterval(new FrequencyInterval(lower, higher));
        } else if (streamStartObject != null) {
            // The stream start frequency is read in Hz and widened to the full band containing it.
            FrequencyBand interfererFrequencyBand = FrequencyBand.forFrequency(Frequency.hertz(latestStreamStartObject.getFrequency().get()));
            attributes.setFrequencyInterval(new FrequencyInterval(interfererFrequencyBand.lowestFrequency(), interfererFrequencyBand.highestFrequency()));
        }
        return attributes;
    }

    /**
     * Turns the buffered packets of one finished sweep into spectrum parts: packets are walked in
     * arrival order, consecutive ones that touch and share a step resolution are merged, and the
     * whole sweep is sent to Sidekick as one Spectrum.
     */
    private void assembleSpectrumSweeps(DataSpectrumSweepEndObject sweepEnd) {
        Integer sweepId = sweepEnd.getId().get();
        // All three entries are removed before the completeness check, so a partially recorded
        // sweep is forgotten either way.
        DataSpectrumSweepStartObject sweepStartObject = spectrumActiveSweeps.remove(sweepId);
        TimePoint sweepStartTime = spectrumSweepStartTimeMap.remove(sweepId);
        List<DataSpectrumObject> spectrums = spectrumSweepSpectrums.remove(sweepId);

        if(sweepStartObject == null || sweepStartTime == null || spectrums == null) {
            // the sweep was not fully recorded
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Discarding incomplete spectrum sweep: " + sweepEnd);
            }
            return;
        }

        Optional<Integer> timeRel = sweepEnd.getTimeRel();
        // The relative time is taken as the sweep duration in milliseconds; when it is missing or
        // negative the sweep is dropped, its buffers already released.
        if(timeRel.isEmpty() || timeRel.get() < 0) {
            // don't know the sweep's duration
            return;
        }

        List<SpectrumPart> spectrumParts = new ArrayList<>();

        // -1 marks an unset bound; afterwards these hold the lowest start and highest end over
        // every packet, even when the parts have gaps.
        long freqStart = -1;
        long freqEnd = -1;

        List<DataSpectrumObject> currentSpectrums = new ArrayList<>();
        int currentLength = 0;
        for(DataSpectrumObject spectrum : spectrums) {

            // The SK2 filter may change the packet's values in place before they are copied into a
            // part.
            if(filterSk2Interference(spectrum)) {
                LOGGER.debug("Equalised SK2 6Ghz spectrum interference.");
            }

            if(freqStart == -1 || freqStart > spectrum.getFreqFrom().get()) {
                freqStart = spectrum.getFreqFrom().get();
            }
            if(freqEnd == -1 || freqEnd < spectrum.getFreqTo().get()) {
                freqEnd = spectrum.getFreqTo().get();
            }

            DataSpectrumObject lastSpectrum = currentSpectrums.isEmpty() ? null : currentSpectrums.get(currentSpectrums.size() - 1);
            // A packet starts a new group when none is open; it joins the open group only if its
            // start equals the previous packet's end and both have the same step resolution.
            if(lastSpectrum == null) {
                currentSpectrums.add(spectrum);
                currentLength = spectrum.getValues().get().length;
            }
            else if(lastSpectrum.getFreqTo().get().longValue() == spectrum.getFreqFrom().get().longValue() &&
                    getStepResolution(lastSpectrum).equals(getStepResolution(spectrum))) {
                // the spectrum parts are continuous and can be connected
                currentSpectrums.add(spectrum);
                // Joined packets share their boundary point, so two packets of 5 values each add
                // up to 5 + 4 = 9 values.
                currentLength += spectrum.getValues().get().length - 1;
            }
            else {
                // it is time to finish part of the accumulated spectrum
                spectrumParts.add(joinAndCompactSpectrum(currentSpectrums, currentLength));

                // joinAndCompactSpectrum removes the first element from the list it is given, so
                // the list is cleared before the next group starts.
                currentSpectrums.clear();
                currentSpectrums.add(spectrum);
                currentLength = spectrum.getValues().get().length;
            }
        }

        // The last open group is not closed inside the loop and has to be flushed here.
        if(!currentSpectrums.isEmpty()) {
            spectrumParts.add(joinAndCompactSpectrum(currentSpectrums, currentLength));
        }

        TimePoint now = TimePoint.from(System.currentTimeMillis());
        // The time interval runs back from now by the relative time, so 250 gives the last 250 ms;
        // the frequency interval spans freqStart to freqEnd across all parts.
        Spectrum spectrum = new Spectrum(TimeInterval.over(now.minus(Duration.milliseconds(sweepEnd.getTimeRel().get())), now),
                new FrequencyInterval(Frequency.hertz(freqStart), Frequency.hertz(freqEnd)),
                spectrumParts);

        Sidekick.SIDEKICK.spectrumResult(spectrum);
    }

    /**
     * Divides the packet span by the gaps between its values and rounds down, so 2400000000 to
     * 2400010000 Hz with 11 values gives 1000 Hz; rounding can make truly equal steps compare
     * unequal.
     */
    private Frequency getStepResolution(DataSpectrumObject spectrum) {
        // be aware that minor frequency inaccuracies may present in this formula,
        // the real step resolution should have been available
        return Frequency.hertz(Math.floor((spectrum.getFreqTo().get() - spectrum.getFreqFrom().get()) / (spectrum.getValues().get().length - 1.0)));
    }

    /**
     * Only acts while an SK2 is connected and Sidekick is not recording, and only on packets whose
     * range covers bandStart to bandEnd completely; it then lowers the single value at index 1408
     * in place and reports whether the array was rewritten.
     */
    private boolean filterSk2Interference(DataSpectrumObject spectrum) {
        if(Sidekick.SIDEKICK.isSk2Connected() && Sidekick.SIDEKICK.getState() != Sidekick.State.RECORDING) {
            long bandStart = 5945000000L;
            long bandEnd = 6025000000L;
            //Test range
            if (spectrum.getFreqFrom().get() > bandStart || spectrum.getFreqTo().get() < bandEnd) {
                // this scan does not cover the 6Ghz band, then it is not possible to have bleed over
                return false;
            }

            long fivetosixStartIndex = 1408;
            long fivetosixEndIndex = 1409;
            byte[] datapoints = spectrum.getValues().get();
            // Clamps the index range to the array; a packet with 1408 values or fewer is left
            // unchanged and returns false.
            if(fivetosixStartIndex < datapoints.length && fivetosixEndIndex >= 0){ //clamp the index range to the available values
                if (fivetosixStartIndex < 0) fivetosixStartIndex = 0;
                if (fivetosixEndIndex >= datapoints.length) fivetosixEndIndex = datapoints.length;
                for(long i=fivetosixStartIndex; i<fivetosixEndIndex;i++) {
                    //only values at or above SMALLEST_BYTE_VIABLE are lowered
                    if (datapoints[(int) i] >= SMALLEST_BYTE_VIABLE) datapoints[(int) i] += SK2_INTERFERENCE_OFFSET;
                }
                //replace values
                spectrum.setValues(datapoints);
                // Returns true whenever the range was in bounds, even if the value there was below
                // the threshold and kept.
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a non-empty list whose packets are contiguous, and a totalLength equal to the first
     * packet's length plus each later length minus one; it removes the first element from the
     * caller's list.
     */
    private SpectrumPart joinAndCompactSpectrum(List<DataSpectrumObject> spectrums, int totalLength) {
        byte[] values = new byte[totalLength];
        int pos = 0;

        DataSpectrumObject firstSpectrum = spectrums.get(0);
        Frequency freqStart = Frequency.hertz(firstSpectrum.getFreqFrom().get());
        Frequency freqEnd = Frequency.hertz(spectrums.get(spectrums.size() - 1).getFreqTo().get());

        byte[] vals = firstSpectrum.getValues().get();
        for(int i=0; i<vals.length; ++i) {
            // Every value is converted from dBm to the compact byte form as it is copied.
            values[pos + i] = Power.convertDbmToCompact(vals[i]);
        }
        pos += vals.length;

        // Dropping the first packet lets the loop below treat all remaining ones as continuations
        // that skip their shared first value.
        spectrums.remove(0);

        for(DataSpectrumObject spectrum : spectrums) {
            vals = spectrum.getValues().get();
            for(int i=0; i<vals.length - 1; ++i) {
                // skips the first value, which is at the previous part's last frequency
                values[pos + i] = Power.convertDbmToCompact(vals[i + 1]);
            }

            pos += vals.length - 1;
        }

        // Step resolution and listen time come from the first packet only, which holds because
        // grouping only joins packets of equal step.
        return new DefaultSpectrumPart(new FrequencyInterval(freqStart, freqEnd), getStepResolution(firstSpectrum), firstSpectrum.getListenTime().get(), new DefaultSpectrumPowerMeasurements(values));
    }

    /**
     * Map key identifying one interference source; equals and hashCode cover the same three
     * fields, so keys agree in HashMap lookups.
     */
    static class InterferenceDetectionEventInstance {

        private final short deviceType;
        private final int instanceId;
        private final FrequencyBand frequencyBand;

        public InterferenceDetectionEventInstance(short deviceType, int instanceId, FrequencyBand band) {
            this.deviceType = deviceType;
            this.instanceId = instanceId;
            this.frequencyBand = band;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            InterferenceDetectionEventInstance that = (InterferenceDetectionEventInstance) o;
            // Device type and instance id are compared by value and the band by reference.
            return deviceType == that.deviceType && instanceId == that.instanceId && frequencyBand == that.frequencyBand;
        }

        @Override
        public int hashCode() {
            return Objects.hash(deviceType, instanceId, frequencyBand);
        }
    }

}
