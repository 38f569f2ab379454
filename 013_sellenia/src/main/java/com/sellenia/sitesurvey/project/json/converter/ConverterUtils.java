/*
 * Converts values in both directions between the JSON project model types and the survey domain
 * types. Enum-like values such as security, channel width, technology, frequency band, radio
 * technology, regulatory domain, status and interferer types go through pairs of static lookup
 * tables. The static initializer fills these tables once, and no method writes to them afterwards.
 * Channels, times, durations, coordinates and colours are computed directly. Entity helpers copy
 * base fields and history, rebuild deleted placeholders, sync note lists and move tags. Depending
 * on the type, an unknown value either throws InvalidProjectFormatException or falls back to an
 * UNKNOWN, OTHER, UNDEFINED or null result.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.geometry.Point;
import com.sellenia.ess.model.AccessPointMeasurement;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.Base.StatusEnum;
import com.sellenia.ess.model.ChannelBandwidth;
import com.sellenia.ess.model.Coord;
import com.sellenia.ess.model.FloorPlanCoord;
import com.sellenia.ess.model.FrequencyBand;
import com.sellenia.ess.model.InterferenceDetectionEvent.DeviceTypeEnum;
import com.sellenia.ess.model.InterferenceDetectionEventAttributes.ModulationTypeEnum;
import com.sellenia.ess.model.ObjectHistory;
import com.sellenia.ess.model.RadioTechnology;
import com.sellenia.ess.model.Tag;
import com.sellenia.ess.model.Technology;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.math.series.MinimumCalculator;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.interferer.InterfererDeviceType;
import com.sellenia.sitesurvey.model.interferer.InterfererModulationType;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ConverterUtils {
    
    /**
     * Model durations are held in nanoseconds and domain durations in milliseconds; nanosToMillis
     * and millisToNanos convert between them with this factor.
     */
    private static final long NANOS_PER_MILLI = 1000000L;
    private static final long NANOS_PER_SECOND = 1000000000L;
    
    /**
     * Each forward table has a reverse partner that the static initializer fills from it, so every
     * value added to a forward table can also be converted back.
     */
    private static final Map<AccessPointMeasurement.SecurityEnum, Security> securityModelToDomainMap = new HashMap<>();
    private static final Map<Security, AccessPointMeasurement.SecurityEnum> securityDomainToModelMap = new HashMap<>();
    private static final Map<ChannelBandwidth, com.sellenia.wifi.channel.ChannelBandwidth> channelBandwidthModelToDomainMap = new HashMap<>();
    private static final Map<com.sellenia.wifi.channel.ChannelBandwidth, ChannelBandwidth> channelBandwidthDomainToModelMap = new HashMap<>();
    private static final Map<Technology, WlanBand> technologyModelToDomainMap = new HashMap<>();
    private static final Map<WlanBand, Technology> technologyDomainToModelMap = new HashMap<>();
    /**
     * Gives the number of entries a model channel list holds for each width; channelModelToDomain
     * reads the reverse table to infer the width from the list length.
     */
    private static final Map<com.sellenia.wifi.channel.ChannelBandwidth, Integer> channelBandwidthToNarrowChannelCountMap = new HashMap<>();
    private static final Map<Integer, com.sellenia.wifi.channel.ChannelBandwidth> narrowChannelCountToChannelBandwidthMap = new HashMap<>();
    private static final Map<FrequencyBand, com.sellenia.wifi.FrequencyBand> frequencyBandModelToDomainMap = new HashMap<>();
    private static final Map<com.sellenia.wifi.FrequencyBand, FrequencyBand> frequencyBandDomainToModelMap = new HashMap<>();
    private static final Map<RadioTechnology, com.sellenia.visualization.RadioTechnology> radioTechnologyModelToDomainMap = new HashMap<>();
    private static final Map<com.sellenia.visualization.RadioTechnology, RadioTechnology> radioTechnologyDomainToModelMap = new HashMap<>();
    private static final Map<com.sellenia.ess.model.RegulatoryDomain, RegulatoryDomain> regulatoryDomainModelToDomainMap = new HashMap<>();
    private static final Map<RegulatoryDomain, com.sellenia.ess.model.RegulatoryDomain> regulatoryDomainDomainToModelMap = new HashMap<>();
    /**
     * statusModelToDomainMap is keyed by EntityStatus and yields StatusEnum, and
     * statusDomainToModelMap is keyed by StatusEnum and yields EntityStatus;
     * EntityStatus.UNDEFINED is in neither table.
     */
    private static final Map<EntityStatus, StatusEnum> statusModelToDomainMap = new HashMap<>();
    private static final Map<StatusEnum, EntityStatus> statusDomainToModelMap = new HashMap<>();
    
    /**
     * Both interferer tables are filled by matching constant names, so they cover every domain
     * constant; model constants with no same-named domain constant are absent.
     */
    private static final Map<InterfererModulationType, ModulationTypeEnum> interfererModulationDomainToModelMap = new HashMap<>();
    private static final Map<ModulationTypeEnum, InterfererModulationType> interfererModulationModelToDomainMap = new HashMap<>();
    private static final Map<InterfererDeviceType, DeviceTypeEnum> interfererDeviceDomainToModelMap = new HashMap<>();
    private static final Map<DeviceTypeEnum, InterfererDeviceType> interfererDeviceModelToDomainMap = new HashMap<>();
    
    static {
        // Security
        securityModelToDomainMap.put(AccessPointMeasurement.SecurityEnum.NONE, Security.none());
        securityModelToDomainMap.put(AccessPointMeasurement.SecurityEnum.WEP, Security.wep());
        securityModelToDomainMap.put(AccessPointMeasurement.SecurityEnum.WPA, Security.wpa());
        securityModelToDomainMap.put(AccessPointMeasurement.SecurityEnum.WPA2, Security.wpa2());
        securityModelToDomainMap.put(AccessPointMeasurement.SecurityEnum.WPA3, Security.wpa3());
        // Builds the reverse table from the forward one, so the two cannot drift apart; two
        // forward keys sharing one value would leave only the last one in the reverse table.
        securityModelToDomainMap.forEach((se, s) -> securityDomainToModelMap.put(s, se));
        
        // Channel widths
        channelBandwidthModelToDomainMap.put(ChannelBandwidth._20, com.sellenia.wifi.channel.ChannelBandwidth.BW_20);
        channelBandwidthModelToDomainMap.put(ChannelBandwidth._40, com.sellenia.wifi.channel.ChannelBandwidth.BW_40);
        channelBandwidthModelToDomainMap.put(ChannelBandwidth._80, com.sellenia.wifi.channel.ChannelBandwidth.BW_80);
        channelBandwidthModelToDomainMap.put(ChannelBandwidth._160, com.sellenia.wifi.channel.ChannelBandwidth.BW_160);
        channelBandwidthModelToDomainMap.forEach((m, d) -> channelBandwidthDomainToModelMap.put(d, m));
        
        channelBandwidthToNarrowChannelCountMap.put(com.sellenia.wifi.channel.ChannelBandwidth.BW_20, 1);
        channelBandwidthToNarrowChannelCountMap.put(com.sellenia.wifi.channel.ChannelBandwidth.BW_40, 2);
        channelBandwidthToNarrowChannelCountMap.put(com.sellenia.wifi.channel.ChannelBandwidth.BW_80, 4);
        channelBandwidthToNarrowChannelCountMap.put(com.sellenia.wifi.channel.ChannelBandwidth.BW_160, 8);
        // The reverse table lets a list length of 1, 2, 4 or 8 select BW_20, BW_40, BW_80 or
        // BW_160; any other length has no entry.
        channelBandwidthToNarrowChannelCountMap.forEach((bw, i) -> narrowChannelCountToChannelBandwidthMap.put(i, bw));
        
        // Technologies
        technologyModelToDomainMap.put(Technology.A, WlanBand.A);
        technologyModelToDomainMap.put(Technology.B, WlanBand.B);
        technologyModelToDomainMap.put(Technology.G, WlanBand.G);
        technologyModelToDomainMap.put(Technology.N, WlanBand.N);
        technologyModelToDomainMap.put(Technology.AC, WlanBand.AC);
        technologyModelToDomainMap.put(Technology.AX, WlanBand.AX);
        technologyModelToDomainMap.forEach((t, b) -> technologyDomainToModelMap.put(b, t));
        
        // Frequency bands
        frequencyBandModelToDomainMap.put(FrequencyBand.TWO, com.sellenia.wifi.FrequencyBand.TWO);
        frequencyBandModelToDomainMap.put(FrequencyBand.FIVE, com.sellenia.wifi.FrequencyBand.FIVE);
        frequencyBandModelToDomainMap.forEach((m, d) -> frequencyBandDomainToModelMap.put(d, m));
        // UNKNOWN gets an explicit null entry after the reverse fill, so
        // frequencyBandDomainToModel finds the key and returns null instead of throwing; UNKNOWN
        // has no forward counterpart.
        frequencyBandDomainToModelMap.put(com.sellenia.wifi.FrequencyBand.UNKNOWN, null);
        
        // Radio technology
        radioTechnologyModelToDomainMap.put(RadioTechnology.BLUETOOTH, com.sellenia.visualization.RadioTechnology.BLUETOOTH);
        radioTechnologyModelToDomainMap.put(RadioTechnology.IEEE802_11, com.sellenia.visualization.RadioTechnology.IEEE802_11);
        radioTechnologyModelToDomainMap.forEach((m, d) -> radioTechnologyDomainToModelMap.put(d, m));
        
        // Regulatory domains
        for (RegulatoryDomain domain : RegulatoryDomain.list()) {
            com.sellenia.ess.model.RegulatoryDomain model = com.sellenia.ess.model.RegulatoryDomain.fromValue(domain.getCode());
            regulatoryDomainDomainToModelMap.put(domain, model);
            if (model != null) {
                regulatoryDomainModelToDomainMap.put(model, domain);
            }
        }
        
        // Status
        statusModelToDomainMap.put(EntityStatus.NO_CHANGES, StatusEnum.NO_CHANGES);
        statusModelToDomainMap.put(EntityStatus.CREATED, StatusEnum.CREATED);
        statusModelToDomainMap.put(EntityStatus.UPDATED, StatusEnum.UPDATED);
        statusModelToDomainMap.put(EntityStatus.DELETED, StatusEnum.DELETED);
        statusModelToDomainMap.forEach((t, b) -> statusDomainToModelMap.put(b, t));
        
        // Interferer modulation type
        for (InterfererModulationType type : InterfererModulationType.values()) {
            interfererModulationDomainToModelMap.put(type, ModulationTypeEnum.valueOf(type.name()));
        }
        interfererModulationDomainToModelMap.forEach((d, m) -> interfererModulationModelToDomainMap.put(m, d));
        
        // Interferer device type
        for (InterfererDeviceType type : InterfererDeviceType.values()) {
            interfererDeviceDomainToModelMap.put(type, DeviceTypeEnum.valueOf(type.name()));
        }
        interfererDeviceDomainToModelMap.forEach((d, m) -> interfererDeviceModelToDomainMap.put(m, d));
    }

    /**
     * The lookup converters follow one pattern: a table hit is returned and a miss throws
     * InvalidProjectFormatException naming the offending value.
     */
    public static com.sellenia.wifi.channel.ChannelBandwidth channelBandwidthModelToDomain(ChannelBandwidth model) throws InvalidProjectFormatException {
        com.sellenia.wifi.channel.ChannelBandwidth channelBandwidth = channelBandwidthModelToDomainMap.get(model);
        if (channelBandwidth == null) {
            throw new InvalidProjectFormatException("Unknown channel bandwidth: " + model.getValue());
        }
        return channelBandwidth;
    }
    
    public static ChannelBandwidth channelBandwidthDomainToModel(com.sellenia.wifi.channel.ChannelBandwidth model) throws InvalidProjectFormatException {
        ChannelBandwidth channelBandwidth = channelBandwidthDomainToModelMap.get(model);
        if (channelBandwidth == null) {
            throw new InvalidProjectFormatException("Unknown channel bandwidth: " + model.name());
        }
        return channelBandwidth;
    }
    
    /**
     * The result is always one of the five Security instances created in the static initializer.
     */
    public static Security securityModelToDomain(AccessPointMeasurement.SecurityEnum model) throws InvalidProjectFormatException {
        Security security = securityModelToDomainMap.get(model);
        if (security == null) {
            throw new InvalidProjectFormatException("Unknown security: " + model.getValue());
        }
        return security;
    }
    
    /**
     * The reverse lookup succeeds only for a Security that equals one of the five registered
     * instances under equals and hashCode; any other value throws.
     */
    public static AccessPointMeasurement.SecurityEnum securityDomainToModel(Security domain) throws InvalidProjectFormatException {
        AccessPointMeasurement.SecurityEnum security = securityDomainToModelMap.get(domain);
        if (security == null) {
            throw new InvalidProjectFormatException("Unknown security: " + domain.getDisplayString());
        }
        return security;
    }
    
    public static WlanBand technologyModelToDomain(Technology model) throws InvalidProjectFormatException {
        WlanBand technology = technologyModelToDomainMap.get(model);
        if (technology == null) {
            throw new InvalidProjectFormatException("Unknown technology: " + model);
        }
        return technology;
    }
    
    public static Technology technologyDomainToModel(WlanBand domain) throws InvalidProjectFormatException {
        Technology technology = technologyDomainToModelMap.get(domain);
        if (technology == null) {
            throw new InvalidProjectFormatException("Unknown technology: " + domain.getBandName());
        }
        return technology;
    }
    
    /**
     * Returns a set, so repeated technologies in the model list collapse into one entry. The first
     * unknown value aborts the whole conversion.
     */
    public static Set<WlanBand> technologiesModelToDomain(List<Technology> model) throws InvalidProjectFormatException {
        Set<WlanBand> retVal = new HashSet<>();
        for (Technology t : model) {
            retVal.add(technologyModelToDomain(t));
        }
        return retVal;
    }
    
    /**
     * Keeps the iteration order of the given collection and any duplicates it yields.
     */
    public static List<Technology> technologiesDomainToModel(Collection<WlanBand> domain) throws InvalidProjectFormatException {
        List<Technology> retVal = new ArrayList<>();
        for (WlanBand t : domain) {
            retVal.add(technologyDomainToModel(t));
        }
        return retVal;
    }
    
    /**
     * The model channel is a list of channel numbers whose first entry is the primary. Its length
     * determines the width, and a length outside 1, 2, 4 or 8 throws before any numbers are read.
     */
    public static Channel channelModelToDomain(com.sellenia.ess.model.Channel model, boolean isBluetooth) throws InvalidProjectFormatException {
        com.sellenia.wifi.channel.ChannelBandwidth bandwidth = narrowChannelCountToChannelBandwidthMap.get(model.size());
        if (bandwidth == null) {
            throw new InvalidProjectFormatException("Invalid channel: " + model.toString());
        }
        MinimumCalculator min = new MinimumCalculator();
        MaximumCalculator max = new MaximumCalculator();
        model.forEach(c -> {
            min.update(c); 
            max.update(c);
        });
        // The center is the midpoint of the smallest and largest entries, computed with integer
        // division. For example, [36, 40, 44, 48] has size 4, giving BW_80, a center of (36 + 48)
        // / 2 = 42 and a primary of 36.
        return Channel.wide(Channel.fromNumber(model.get(0), isBluetooth), ((int) min.getValue() + (int) max.getValue()) / 2, bandwidth);
    }
    
    /**
     * Rebuilds the list with the primary first, then the numbers below it, then those above it,
     * all in steps of 4 between the bounds from IEEE80211ChannelConfigurationUtil. With bounds 36
     * and 48 and primary 44, the list is [44, 36, 40, 48], which keeps the primary at index 0
     * where channelModelToDomain reads it.
     */
    public static com.sellenia.ess.model.Channel channelDomainToModel(Channel domain) throws InvalidProjectFormatException {
        int primary = domain.getPrimaryNumber();
        int center = domain.getCenterChannelNumber();
        com.sellenia.wifi.channel.ChannelBandwidth bandwidth = domain.getBandwidth();
        int lowest = IEEE80211ChannelConfigurationUtil.getMinChannelIndex(center, bandwidth);
        int highest =  IEEE80211ChannelConfigurationUtil.getMaxChannelIndex(center, bandwidth);
        com.sellenia.ess.model.Channel model = new com.sellenia.ess.model.Channel();
        model.add(primary);
        for (int channel = lowest; channel < primary; channel += 4) {
            model.add(channel);
        }
        for (int channel = primary + 4; channel <= highest; channel += 4) {
            model.add(channel);
        }
        return model;
    }
    
    /**
     * Keeps only the instant, at millisecond precision; the offset and any sub-millisecond part
     * are dropped.
     */
    public static TimePoint timeModelToDomain(OffsetDateTime model) throws InvalidProjectFormatException {
        return TimePoint.from(model.toInstant().toEpochMilli());
    }

    /**
     * Always produces a GMT (zero-offset) value, so a round trip keeps the instant but not the
     * original offset.
     */
    public static OffsetDateTime timeDomainToModel(TimePoint domain) throws InvalidProjectFormatException {
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(domain.asJavaUtilDate().getTime()), ZoneId.of("GMT"));
    }
    
    public static Power powerModelToDomain(Double model) throws InvalidProjectFormatException {
        return Power.dBm(model);
    }

    public static Double powerDomainToModel(Power domain) throws InvalidProjectFormatException {
        return domain.dBmValue();
    }
    
    /**
     * The division truncates, so 1,999,999 ns becomes 1 ms. A null model fails with
     * NullPointerException when it is unboxed.
     */
    public static Duration durationModelToDomain(Long model) throws InvalidProjectFormatException {
        return Duration.milliseconds(nanosToMillis(model));
    }
    
    /**
     * Multiplies by one million, so a value truncated by durationModelToDomain does not come back
     * to its original nanosecond count.
     */
    public static Long durationDomainToModel(Duration domain) throws InvalidProjectFormatException {
        return millisToNanos(TimeUtil.millisecondsFrom(domain));
    }
    
    public static Point<Double> coordModelToDomain(Coord model) throws InvalidProjectFormatException {
        return new Point<>(model.getX(), model.getY());
    }
    
    public static Coord coordDomainToModel(Point<Double> domain) throws InvalidProjectFormatException {
        Coord model = new Coord();
        model.setX(domain.getX());
        model.setY(domain.getY());
        return model;
    }
    
    /**
     * The floor plan must already be registered in domainReference under the model's floor plan
     * id, so maps have to be converted before any position that refers to them; an unknown id
     * throws.
     */
    public static Position floorPlanCoordModelToDomain(FloorPlanCoord model, DomainReference domainReference) throws InvalidProjectFormatException {
        DefaultMap map = domainReference.getDomainObject(new ID(model.getFloorPlanId()), DefaultMap.class);
        if (map == null) {
            throw new InvalidProjectFormatException("FloorPlanCoord refers to nonexistent map: " + model.getFloorPlanId());
        }
        return new Position(map, coordModelToDomain(model.getCoord()));
    }

    /**
     * Writes only the map's id; the reverse direction resolves that id to the map through
     * DomainReference.
     */
    public static FloorPlanCoord floorPlanCoordDomainToModel(Position domain) throws InvalidProjectFormatException {
        FloorPlanCoord model = new FloorPlanCoord();
        model.setFloorPlanId(domain.getMap().getId().toUuid());
        model.setCoord(coordDomainToModel(domain.getPoint()));
        return model;
    }
    
    /**
     * A null model band means unknown rather than an error, but a non-null band missing from the
     * table still throws.
     */
    public static com.sellenia.wifi.FrequencyBand frequencyBandModelToDomain(FrequencyBand model) throws InvalidProjectFormatException {
        if (model == null) {
            return com.sellenia.wifi.FrequencyBand.UNKNOWN;
        }
        com.sellenia.wifi.FrequencyBand frequencyBand = frequencyBandModelToDomainMap.get(model);
        if (frequencyBand == null) {
            throw new InvalidProjectFormatException("Unknown frequency band: " + model.getValue());
        }
        return frequencyBand;
    }
    
    /**
     * Uses containsKey because UNKNOWN is stored with a null value: UNKNOWN yields null, and only
     * bands absent from the table throw.
     */
    public static FrequencyBand frequencyBandDomainToModel(com.sellenia.wifi.FrequencyBand domain) throws InvalidProjectFormatException {
        if (!frequencyBandDomainToModelMap.containsKey(domain)) {
            throw new InvalidProjectFormatException("Unknown frequency band: " + domain.getName());
        }
        return frequencyBandDomainToModelMap.get(domain);
    }
    
    public static com.sellenia.visualization.RadioTechnology radioTechnologyModelToDomain(RadioTechnology model) throws InvalidProjectFormatException {
        com.sellenia.visualization.RadioTechnology radioTechnology = radioTechnologyModelToDomainMap.get(model);
        if (radioTechnology == null) {
            throw new InvalidProjectFormatException("Unknown radio technology: " + model.getValue());
        }
        return radioTechnology;
    }
    
    /**
     * Only BLUETOOTH and IEEE802_11 are registered; any other domain value throws.
     */
    public static RadioTechnology radioTechnologyDomainToModel(com.sellenia.visualization.RadioTechnology domain) throws InvalidProjectFormatException {
        if (!radioTechnologyDomainToModelMap.containsKey(domain)) {
            throw new InvalidProjectFormatException("Unknown radio technology: " + domain.toString());
        }
        return radioTechnologyDomainToModelMap.get(domain);
    }
    
    /**
     * Never throws. Returns null for a domain whose code had no model constant, or that was not in
     * RegulatoryDomain.list() when the class was initialised.
     */
    public static com.sellenia.ess.model.RegulatoryDomain regulatoryDomainDomainToModel(RegulatoryDomain regulatoryDomain) throws InvalidProjectFormatException {
        return regulatoryDomainDomainToModelMap.get(regulatoryDomain);
    }
    
    /**
     * Null or unmapped model values fall back to RegulatoryDomain.OTHER instead of failing.
     */
    public static RegulatoryDomain regulatoryDomainModelToDomain(com.sellenia.ess.model.RegulatoryDomain regulatoryDomain) throws InvalidProjectFormatException {
        RegulatoryDomain domain = regulatoryDomainModelToDomainMap.get(regulatoryDomain);
        if (domain == null) {
            return RegulatoryDomain.OTHER;
        }
        return domain;
    }
    
    /**
     * The four interferer converters never throw: any value missing from their tables, null
     * included, maps to the UNKNOWN constant of the target type.
     */
    public static InterfererDeviceType interfererDeviceModelToDomain(DeviceTypeEnum model) throws InvalidProjectFormatException {
        InterfererDeviceType deviceType = interfererDeviceModelToDomainMap.get(model);
        if (deviceType == null) {
            return InterfererDeviceType.UNKNOWN;
        }
        return deviceType;
    }
    
    public static DeviceTypeEnum interfererDeviceDomainToModel(InterfererDeviceType domain) throws InvalidProjectFormatException {
        if (!interfererDeviceDomainToModelMap.containsKey(domain)) {
            return DeviceTypeEnum.UNKNOWN;
        }
        return interfererDeviceDomainToModelMap.get(domain);
    }
    
    public static InterfererModulationType interfererModulationModelToDomain(ModulationTypeEnum model) throws InvalidProjectFormatException {
        InterfererModulationType deviceType = interfererModulationModelToDomainMap.get(model);
        if (deviceType == null) {
            return InterfererModulationType.UNKNOWN;
        }
        return deviceType;
    }
    
    public static ModulationTypeEnum interfererModulationDomainToModel(InterfererModulationType domain) throws InvalidProjectFormatException {
        if (!interfererModulationDomainToModelMap.containsKey(domain)) {
            return ModulationTypeEnum.UNKNOWN;
        }
        return interfererModulationDomainToModelMap.get(domain);
    }
    
    /**
     * Formats the colour as #RRGGBB in uppercase hex and drops alpha; for example, red 255, green
     * 128, blue 0 gives "#FF8000".
     */
    public static String colorDomainToModel(Color color) {
        return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }
    
    /**
     * Reads two hex digits each from positions 1–3, 3–5 and 5–7 without checking the first
     * character. A null, short or non-hex string raises an exception that is rethrown as
     * InvalidProjectFormatException, and anything after position 7 is ignored.
     */
    public static Color colorModelToDomain(String color) throws InvalidProjectFormatException {
        try {
            return new Color(
                    Integer.parseInt(color.substring(1,3), 16), 
                    Integer.parseInt(color.substring(3,5), 16), 
                    Integer.parseInt(color.substring(5,7), 16));
        } catch (Exception ex) {
            throw new InvalidProjectFormatException("Color is incorrectly formatted: " + color, ex);
        }
    }
    
    public static long nanosToMillis(long nanos) {
        return nanos / NANOS_PER_MILLI;
    }
    
    /**
     * Divides in floating point so fractions survive; for example, 1,500,000,000 ns gives 1.5.
     */
    public static double nanosToSeconds(long nanos) {
        return nanos / (double) NANOS_PER_SECOND;
    }
    
    public static long millisToNanos(long millis) {
        return millis * NANOS_PER_MILLI;
    }

    /**
     * Looks up statusDomainToModelMap, which is keyed by StatusEnum; a null or unmapped status
     * becomes EntityStatus.UNDEFINED rather than an error.
     */
    public static EntityStatus statusModelToDomain(StatusEnum modelStatus) {
        EntityStatus domainStatus = statusDomainToModelMap.get(modelStatus);
        if (domainStatus == null) {
            domainStatus = EntityStatus.UNDEFINED;
        }
        return domainStatus;
    }

    /**
     * UNDEFINED maps to null, mirroring statusModelToDomain, so an entity with no model status
     * round-trips as no status.
     */
    public static StatusEnum statusDomainToModel(EntityStatus domainStatus) {
        if (domainStatus == EntityStatus.UNDEFINED) {
            return null;
        }
        return statusModelToDomainMap.get(domainStatus);
    }
    
    /**
     * Copies the id, legacy id and status onto the model; the model's legacy id and status are
     * left untouched when the domain has none.
     */
    public static void copyBaseFieldsDomainToModel(Entity domain, Base model) throws InvalidProjectFormatException {
        model.setId(domain.getId().toUuid());
        if (domain.getLegacyId().isPresent()) {
            model.setLegacyId(domain.getLegacyId().getAsLong());
        }
        if (domain.getStatus() != null) {
            // UNDEFINED has no entry in this table, so an UNDEFINED domain status sets the model
            // status to null.
            StatusEnum status = statusModelToDomainMap.get(domain.getStatus());
            model.setStatus(status);
        }
    }
    
    /**
     * The id is not copied; domain.getId() is read only for the error message.
     */
    public static void copyBaseFieldsModelToDomain(Base model, Entity domain) throws InvalidProjectFormatException {
        if (model.getLegacyId() != null) {
            domain.setLegacyId(OptionalLong.of(model.getLegacyId()));
        }
        if (model.getStatus() != null) {
            EntityStatus status = statusDomainToModelMap.get(model.getStatus());
            if (status == null) {
                throw new InvalidProjectFormatException("Uknown status for model object " + domain.getId().toParseableString() + ": " + domain.getStatus());
            }
            domain.setStatus(status);
        } else {
            // An absent model status is stored as UNDEFINED, replacing whatever status the domain
            // entity held.
            domain.setStatus(EntityStatus.UNDEFINED);
        }
    }
    
    /**
     * A null history leaves the domain untouched, and each null field keeps the domain's existing
     * value instead of clearing it.
     */
    public static void copyObjectHistoryModelToDomain(ObjectHistory model, com.sellenia.survey.model.entity.ObjectHistory domain) throws InvalidProjectFormatException {
        if (model != null) {
            if (model.getModifiedAt() != null) {
                domain.setModifiedAt(ConverterUtils.timeModelToDomain(model.getModifiedAt()));
            }
            if (model.getModifiedBy() != null) {
                domain.setModifiedBy(model.getModifiedBy());
            }
            if (model.getCreatedAt() != null) {
                domain.setCreatedAt(ConverterUtils.timeModelToDomain(model.getCreatedAt()));
            }
            if (model.getCreatedBy() != null) {
                domain.setCreatedBy(model.getCreatedBy());
            }
        }
    }
    
    /**
     * Returns null instead of an empty ObjectHistory when none of the four optional fields is
     * present, so the caller can leave the model's history unset.
     */
    public static ObjectHistory copyObjectHistoryDomainToModel(com.sellenia.survey.model.entity.ObjectHistory domain) throws InvalidProjectFormatException {
        ObjectHistory model = new ObjectHistory();
        boolean hasValue = false;
        if (domain.getModifiedAt().isPresent()) {
            hasValue = true;
            model.setModifiedAt(ConverterUtils.timeDomainToModel(domain.getModifiedAt().get()));
        }
        if (domain.getModifiedBy().isPresent()) {
            hasValue = true;
            model.setModifiedBy(domain.getModifiedBy().get());
        }
        if (domain.getCreatedAt().isPresent()) {
            hasValue = true;
            model.setCreatedAt(ConverterUtils.timeDomainToModel(domain.getCreatedAt().get()));
        }
        if (domain.getCreatedBy().isPresent()) {
            hasValue = true;
            model.setCreatedBy(domain.getCreatedBy().get());
        }
        return hasValue ? model : null;
    }
    
    /**
     * Builds a placeholder model object that carries only the id and DELETED status, then
     * registers it in modelReference. getConstructor finds only public constructors, so the class
     * needs a public no-argument one. Reflection failures surface as an unchecked
     * RuntimeException, not InvalidProjectFormatException.
     */
    public static <E extends Base> void createDeletedObjectAndAddToModel(UUID id, Class<E> modelCls, ModelReference modelReference) {
        try {
            E model = modelCls.getConstructor().newInstance();
            model.setId(id);
            model.setStatus(StatusEnum.DELETED);
            modelReference.putModelObject(model, modelCls);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new RuntimeException("Failed to create deleted instance", e);
        }
    }
    
    /**
     * Makes the notes of current match newNotes exactly. For example, if current holds A and B and
     * newNotes is [B, C], then B is kept, C is resolved and added, and A is removed. Every new id
     * must resolve to a Note in domainReference or the method throws.
     */
    public static void ensureNotesAreSame(DomainReference domainReference, Base parentObject, CustomNote current, List<UUID> newNotes) throws InvalidProjectFormatException {
        // Collectors.toMap throws IllegalStateException if two current notes share an id.
        Map<ID,Note> currentNotes = current.getNotes().stream().collect(Collectors.toMap(n -> n.getId(), Function.identity()));
        if (newNotes != null && !newNotes.isEmpty()) {
            for (UUID modelNoteId : newNotes) {
                Note note = domainReference.getDomainObject(new ID(modelNoteId), Note.class);
                if (note == null) {
                    throw new InvalidProjectFormatException(parentObject.getClass().getSimpleName() + " " + parentObject.getId().toString() + " refers to nonexistent note: " + modelNoteId.toString());
                }
                // Removing a matched note from the map marks it as kept; a null return means the
                // note is new to current and is added.
                if (currentNotes.remove(note.getId()) == null) {
                    current.addNote(note);
                }
            }
        }
        // Anything still in the map was not referenced by newNotes and is removed, so a null or
        // empty newNotes list removes every current note.
        for (Note toRemove : currentNotes.values()) {
            current.removeNote(toRemove);
        }
    }
    
    /**
     * A null value becomes the empty string and a null list gives an empty map; a repeated tag key
     * keeps the value of its last occurrence.
     */
    public static Map<UUID, String> mapTagKeyUUIDsToValues(List<Tag> modelTags) {
        Map<UUID,String> tags = new HashMap<>();
        if (modelTags != null) {
            for (Tag tag : modelTags) {
                final String tagValue = tag.getValue();
                tags.put(tag.getTagKeyId(), (tagValue == null) ? "" : tagValue);
            }
        }
        return tags;
    }

    /**
     * An empty string is left unset on the model tag, the inverse of mapTagKeyUUIDsToValues, so
     * null and empty values both come back unset. The list order follows the map's key iteration
     * order, and a null value in the map would fail on isEmpty.
     */
    public static List<Tag> listTagsForModel(Map<UUID,String> tagKeyUUIDsToTagValues) {
        List<Tag> modelTags = new ArrayList<>();
        for (UUID tagKeyUUID : tagKeyUUIDsToTagValues.keySet()) {
            Tag modelTag = new Tag();
            modelTag.setTagKeyId(tagKeyUUID);
            String tagValue = tagKeyUUIDsToTagValues.get(tagKeyUUID);
            if (!tagValue.isEmpty()) {
                modelTag.setValue(tagValue);
            }
            modelTags.add(modelTag);
        }
        return modelTags;
    }
}
