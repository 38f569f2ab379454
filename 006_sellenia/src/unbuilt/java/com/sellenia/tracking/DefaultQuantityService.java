/*
 * Assigns dense integer quantity ids to WLAN signal sources and infrared transmitters, and keeps
 * lookups between those ids and physical and logical signal source ids, MAC addresses and
 * transmitter ids. initialize fixes the order: clear the mappings, load WLAN sources from the
 * signal source service, append infrared transmitters after them so their ids form one contiguous
 * range, then freeze, which builds the per-id info array and the channel groups. Location
 * dependent ids run upward from zero, while reserved ids -1 to -5 and mutual ids from -100
 * downward lie outside that range. The array-based getters need freeze to have run first. Once
 * frozen, getWlanQuantityId and getChannelGroup no longer create entries.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.AbstractSignalSourceProperties;
import com.sellenia.modelservice.HighThroughputProperties;
import com.sellenia.modelservice.InfraredTransmitterProperties;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.positioning.quantity.InfraredMeasurementBuilder;
import com.sellenia.positioning.quantity.PhysicalSignalSourceSet;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.SignalStrengthMeasurementBuilder;
import com.sellenia.positioning.quantity.WlanMeasurementBuilder;
import com.sellenia.positioning.quantity.imp.QuantityIDSetImp;
import com.sellenia.positioning.quantity.service.InfraredQuantitySupport;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.WLAN_BAND;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class DefaultQuantityService
        implements InfraredQuantitySupport, QuantityService, WlanQuantitySupport, SignalSourceRegistry
{
    /**
     * Keyed by physical signal source id, so every association sharing a physical source reuses
     * one WlanQuantity.
     */
    HashMap                 physicalSignalSources        = new HashMap();
    private HashMap         logicalSignalSources         = new HashMap();
    private TreeMap         wlanByMac                    = new TreeMap();
    /**
     * Keyed by QuantityID and holds every WLAN quantity. Together with infraredSources, it sizes
     * the arrays built by freeze.
     */
    private HashMap         wlanQuantities               = new HashMap();
    HashMap                 quantityByPhysicalId        = new HashMap();
    /**
     * Keyed by the QuantityID object, whereas logicalIdByQuantity below is keyed by the int id
     * number.
     */
    private HashMap         physicalIdByQuantity     = new HashMap();
    private HashMap         quantityByLogicalId         = new HashMap();
    private HashMap         logicalIdByQuantity      = new HashMap();

    /**
     * Maps an infrared transmitter id to its QuantityID. infraredSources maps that QuantityID to
     * its InfraredQuantity.
     */
    HashMap                 infraredQuantities           = new HashMap();
    private HashMap         infraredSources              = new HashMap();

    /**
     * Next free location dependent id. Each new WLAN or infrared quantity takes the current value
     * and increments it, so ids are dense from zero.
     */
    int                     quantityCount                = 0;

    /**
     * Maps a channel (or 0 for everything when grouping is off) to its SearchNode group.
     * channelGroups holds the same groups in creation order, so a group's index equals its list
     * position.
     */
    private HashMap         channelGroupMap              = new HashMap();
    int                     channelGroupCount            = 0;
    boolean                 channelGroupingEnabled       = false;

    public static final Logger logger =
            Logger.getLogger("com.sellenia.possys.quantity");

    /**
     * Set once by freeze. While set, getWlanQuantityId and getChannelGroup return null instead of
     * creating entries.
     */
    private boolean         frozen                       = false;

    boolean                 debugOutput                  = false;

    private ArrayList       channelGroups                = new ArrayList();

    /**
     * Built by initialize with ids 0 to quantityCount-1, indexed by id number.
     */
    private QuantityID[]    allQuantityIds;

    /**
     * Filled by freeze from channelGroups, so entry k is the group whose index is k.
     */
    private SearchNode[]            groupArray;
    private QuantityInfo[]  quantityInfos;

    /**
     * For each quantity id number, holds the index of its channel group.
     */
    private int[]           groupLookup;

    /**
     * Fixed ids -1 to -5, all outside the non-negative range that isLocationDependent accepts.
     */
    final QuantityID        reservedQuantity1            = new QuantityIdImpl(-1);

    final QuantityID        reservedQuantity2            = new QuantityIdImpl(-2);

    final QuantityID        reservedQuantity3            = new QuantityIdImpl(-3);

    final QuantityID        reservedQuantity4            = new QuantityIdImpl(-4);

    final QuantityID        reservedQuantity5            = new QuantityIdImpl(-5);

    private MotionSupportImpl motionSupport               = new MotionSupportImpl(
                                                                  this);

    private MeasurementBuilderSource positionSupport      = new MeasurementBuilderSource(
                                                                  this);

    /**
     * Size of the mutual id block. With base -100, the ids are -100 to -119.
     */
    int                        mutualQuantityCount           = 20;

    private final int          mutualIdBase                  = -100;

    QuantityID              mutualQuantityIds[];

    

    /**
     * Inclusive bounds of the infrared id range, both -1 until loadInfraredQuantities runs. WLAN
     * quantities loaded by initialize all have ids below firstInfraredId.
     */
    private int firstInfraredId = -1;
    private int lastInfraredId = -1;
    InfraredConfig settings;

    public DefaultQuantityService() {
        this (new InfraredConfig());
    }
    
    public DefaultQuantityService(InfraredConfig sett) {
        settings = sett;
        // Mutual ids are created up front and count down from mutualIdBase, so index k holds id
        // -100-k. This matches DefaultMutualQuantitySupport.indexOf.
        mutualQuantityIds = new QuantityID[mutualQuantityCount];
        for (int i = 0; i < mutualQuantityIds.length; i++) {
            mutualQuantityIds[i] = new QuantityIdImpl(mutualIdBase - i);
        }
    }

    public int getLocationDependentQuantityCount()
    {
        return quantityCount;
    }

    public QuantityID getWlanQuantityId(String mac, int channel,
            String network, WLAN_BAND band)
    {
        WlanQuantity wlanQuantity;
        // Upper-casing makes the MAC lookup case-insensitive. Channel, network and band are not
        // part of the key, so a known MAC returns its existing id even if those differ.
        mac = mac.toUpperCase();

        wlanQuantity = (WlanQuantity)wlanByMac.get(mac);
        // Once frozen, an unknown MAC yields null instead of a new id.
        if (wlanQuantity == null && !frozen)
        {
            QuantityIdImpl quantityId = new QuantityIdImpl(
                                              quantityCount++);
            if (logger.isDebugEnabled())
            {
                logger.debug("Creating quantityID, MAC="+mac+" ch="+
                                   channel+" id="+quantityId);
            }

            wlanQuantity=new WlanQuantity(this, quantityId, mac, network,
                                          channel, band);
            wlanQuantities.put(quantityId, wlanQuantity);
            wlanByMac.put(mac, wlanQuantity);
        }
        return wlanQuantity != null ? wlanQuantity.id : null;
    }

    private SearchNode getChannelGroup(int channel)
    {
        SearchNode result;
        // With grouping off, every channel collapses onto key 0, so one group holds all
        // quantities.
        if (!channelGroupingEnabled) channel = 0;

        result = (SearchNode)channelGroupMap.get(channel);
        // After freezing, an unknown channel returns null.
        if (result == null && !frozen) {
            if (logger.isDebugEnabled())
            {
                logger.debug("Creating channel group "+channel+", id="+
                                   channelGroupCount);
            }
            // The index is taken from channelGroupCount before incrementing, so it equals the
            // group's position in channelGroups and groupArray.
            result=new SearchNode(this, channelGroupCount++);
            channelGroupMap.put(channel, result);
            channelGroups.add(result);
        }

        return result;
    }

    public void freeze()
    {
        // Freezing happens only once; later calls keep the arrays built the first time.
        if (frozen) return;

        // Both arrays are indexed directly by id number. This relies on WLAN and infrared ids
        // together filling 0 to size-1.
        quantityInfos=
                new QuantityInfo[wlanQuantities.size()+infraredSources.size()];
        groupLookup=new int[wlanQuantities.size()+infraredSources.size()];

        for (Iterator i=wlanQuantities.values().iterator(); i.hasNext();)
        {
            WlanQuantity wlan = (WlanQuantity)i.next();
            quantityInfos[wlan.id.getIdNumber()]=wlan;
            wlan.channelGroup=getChannelGroup(wlan.channel);
            // Only WLAN ids are queued as group members. Infrared quantities get a group index
            // below but are never added to pending.
            wlan.channelGroup.pending.add(wlan.id);
            wlan.groupMembers=new int[] {wlan.channelGroup.index};
            groupLookup[wlan.id.getIdNumber()]=wlan.channelGroup.index;
        }

        for (Iterator i=infraredSources.values().iterator(); i.hasNext();)
        {
            InfraredQuantity infrared=(InfraredQuantity)i.next();
            quantityInfos[infrared.id.getIdNumber()]=infrared;
            // Infrared always uses the channel 0 group, which is the shared group when grouping is
            // off.
            infrared.channelGroup=getChannelGroup(0);
            groupLookup[infrared.id.getIdNumber()]=infrared.channelGroup.index;
        }

        groupArray=(SearchNode[])channelGroups.toArray(
                                        new SearchNode[channelGroups.size()]);
        for (int i=0;i<groupArray.length;i++) {
            SearchNode group=groupArray[i];
            // Turns each group's pending list into a sorted array of id numbers. For example,
            // pending ids 7, 2, 5 become {2, 5, 7}, which getQuantityGroupMembers returns.
            group.scores=new int[group.pending.size()];
            for (int j=0;j<group.pending.size();j++) {
                group.scores[j]=((QuantityID)group.pending.get(j)).getIdNumber();
            }
            Arrays.sort(group.scores);
        }
        frozen = true;
    }

    public QuantityID getQuantityID(int i)
    {
        // Valid only after freeze and for 0 <= i < total count. A negative id throws
        // ArrayIndexOutOfBoundsException.
        return quantityInfos[i].id;
    }

    public String getQuantityName(QuantityID id)
    {
        return getQuantityName(id.getIdNumber());
    }

    public String getQuantityName(int i) {
        QuantityInfo info=quantityInfos[i]; 
        // type 1 is a WLAN quantity, type 2 an infrared quantity
        if (info.getType()==1) {
            return ((WlanQuantity)info).name;
        } else if (info.getType()==2) {
            return ""+((InfraredQuantity)info).transmitterId;
        } else return info.toString();
    }

    public WlanQuantitySupport getWlanSupport()
    {
        return this;
    }

    public MotionQuantityProvider getMotionSupport()
    {
        return motionSupport;
    }

    public PositionSupport getPositionSupport()
    {
        return positionSupport;
    }

    public WlanMeasurementBuilder createWLANMeasurementBuilder()
    {
        return new WlanMeasurementCollector(this);
    }

    public int getTotalQuantityCount() {
        // Equals the number of WLAN plus infrared quantities. groupLookup is null before freeze,
        // so an earlier call throws NullPointerException.
        return groupLookup.length;
    }

    public boolean isLocationDependent(QuantityID id) {
        // Reserved and mutual ids are negative, so only ids from zero upward count as location
        // dependent.
        return id.getIdNumber()>=0;
    }

    public boolean isLocationDependent(int i)
    {
        return i>=0;
    }

    public int getQuantityGroupCount() {
        return channelGroupCount;
    }

    public int[] getQuantityGroupMembers(int i) {
        // Returns the group's own sorted array rather than a copy, so callers share it.
        return groupArray[i].scores;
    }

    public int getQuantityGroup(QuantityID id) {
        return groupLookup[id.getIdNumber()];
    }

    public int getQuantityGroup(int i) {
        return groupLookup[i];
    }

    public int[] getQuantityGroupLookupTable() {
        // Returns the live array. WeightedPositionEstimator hands it to every SlotData it builds.
        return groupLookup;
    }

    public AbstractSignalSourceProperties getAdditionalProperties(int i) {
        // Ids below firstInfraredId are treated as WLAN. Before loadInfraredQuantities runs,
        // firstInfraredId is -1, so every call returns null.
        if (i<firstInfraredId) {
            return (((WlanQuantity)quantityInfos[i]).getProperties());
        }
        return null;
    }

    public int getQuantityChannel(int i) {
        // Infrared ids, and any id at or above firstInfraredId, report channel 0.
        if (i<firstInfraredId) return ((WlanQuantity)quantityInfos[i]).channel;
        return 0;
    }

    public WLAN_BAND getQuantityWlanBand(int i) {
        if (i<firstInfraredId) return ((WlanQuantity)quantityInfos[i]).band;
        return null;
    }
    
    public void initialize(ModelService modelService) {
        // loadSignalSources clears the same mappings again, so they are empty whichever entry
        // point is used.
        clearMappings();
        // The model service is cast, so it must also implement SignalSourceService or a
        // ClassCastException is thrown.
        loadSignalSources((SignalSourceService)modelService);
        // Infrared loads after WLAN so its ids follow the WLAN ids contiguously.
        loadInfraredQuantities(modelService);
        // freeze must come after both loads because it sizes its arrays from the loaded maps.
        freeze();

        // Creates one id object per location dependent number. isSimulated uses these to look up
        // WLAN quantities by index.
        allQuantityIds = new QuantityID[quantityCount];
        for (int i = 0; i < quantityCount; i++) {
            allQuantityIds[i] = new QuantityIdImpl(i);
        }

        // Only logs a mismatch between allocated ids and loaded quantities. It never throws, so
        // initialization completes either way.
        checkSanity();
    }

    private void checkSanity() {

        // Check that quantityInfos has all our quantities.
        if (allQuantityIds.length != quantityInfos.length) {
            if (logger.isDebugEnabled()) logger.error(
                    "DefaultQuantityService sanity check failed. "+
                    "QuantityInfo not found for all quantityIds");
            return;
        }

        // QuantityIDs in quantityInfos and allQuantityIds match.
        Set sourceIds=new HashSet();
        for (int i = 0; i < allQuantityIds.length; i++) {
            sourceIds.add(allQuantityIds[i].getIdNumber());
        }

        Set infrared=infraredSources.keySet();
        Set wlanid=wlanQuantities.keySet();

        // Removes each id number found in either map from a copy of all ids. An id absent from the
        // copy, or any id left over at the end, fails the check and stops it.
        Set temp=new HashSet(sourceIds);
        for (Iterator iter=infrared.iterator(); iter.hasNext();) {
            QuantityID id=(QuantityID)iter.next();
            if (temp.contains(id.getIdNumber())) {
                temp.remove(id.getIdNumber());
            } else {
                if (logger.isDebugEnabled()) logger.error(
                        "DefaultQuantityService sanity check failed. "+
                        "Infrared QuantityID not found from array");
                return;
            }
        }
        for (Iterator iter=wlanid.iterator(); iter.hasNext();) {
            QuantityID id=(QuantityID)iter.next();
            if (temp.contains(id.getIdNumber())) {
                temp.remove(id.getIdNumber());
            } else {
                if (logger.isDebugEnabled()) logger.error(
                        "DefaultQuantityService sanity check failed. "+
                        "AP QuantityID not found from array");
                return;
            }
        }
        if (!temp.isEmpty()) {
            if (logger.isDebugEnabled()) logger.error(
                    "DefaultQuantityService sanity check failed. "+
                    "Extra quantities found");
            return;
        }
    }

    /**
     * Leaves quantityCount, wlanByMac, physicalSignalSources and the infrared maps as they are.
     */
    private void clearMappings() {
        quantityByLogicalId.clear();
        quantityByPhysicalId.clear();
        logicalIdByQuantity.clear();
        physicalIdByQuantity.clear();
        logicalSignalSources.clear();
        wlanQuantities.clear();
    }


    /**
     * Loads all signal source associations and AP properties from
     * the Signal Source Service. Note that quantities without AP
     * properties are allowed.
     * 
     * Use the method freeze() prior to using the generated entries!
     */
    public void loadSignalSources(SignalSourceService signalSourceService)
    {
        clearMappings();

        Iterator iterator = signalSourceService
                .allSignalSourceAssociations();
        // A null or empty active set disables the filtering below, so every association and
        // properties record is loaded.
        Set activeLogicalSignalSourceIdSet = signalSourceService
                .getActiveLogicalSignalSourceIdSet();

        while (iterator.hasNext())
        {

            SignalSourceAssociation association = (SignalSourceAssociation)iterator
                    .next();

            // Check if this lssid is inactive (filtered away)
            if (activeLogicalSignalSourceIdSet != null
                    && !activeLogicalSignalSourceIdSet.isEmpty()
                    && !activeLogicalSignalSourceIdSet
                            .contains(association.getLogicalSignalSourceId()))
            {
                continue;
            }

            // Keyed by physical id, so two logical ids on the same physical source share one
            // quantity. For example, logical 11 and 12 on physical 5 both get the quantity created
            // for physical 5.
            WlanQuantity wlanQuantity = getOrCreateQuantity(association
                    .getPhysicalSignalSourceId(), physicalSignalSources);
            logicalSignalSources.put(association.getLogicalSignalSourceId(),
                    wlanQuantity);

            quantityByPhysicalId.put(association.getPhysicalSignalSourceId(), wlanQuantity.id);
            physicalIdByQuantity.put(wlanQuantity.id,
                             association.getPhysicalSignalSourceId());
            quantityByLogicalId.put(association.getLogicalSignalSourceId(),
                wlanQuantity.id);

            // Keyed by the int id number, unlike physicalIdByQuantity, so lookups here need the
            // number rather than the QuantityID.
            logicalIdByQuantity.put(wlanQuantity.id.getIdNumber(), association
                    .getLogicalSignalSourceId());

        }
        Iterator wlanAccessPointPropertiesIterator = signalSourceService
                .allWlanAccessPointProperties();

        while (wlanAccessPointPropertiesIterator.hasNext())
        {
            WlanAccessPointProperties wlanAccessPointProperties = (WlanAccessPointProperties)wlanAccessPointPropertiesIterator
                    .next();
            long logicalSignalSourceId = wlanAccessPointProperties
                    .getLogicalSignalSourceId();

            // Check if this lssid is inactive (filtered away)
            if (activeLogicalSignalSourceIdSet != null
                    && !activeLogicalSignalSourceIdSet.isEmpty()
                    && !activeLogicalSignalSourceIdSet
                            .contains(logicalSignalSourceId))
            {
                continue;
            }

            // Properties attach through the logical id, and a logical id with no loaded
            // association is skipped.
            WlanQuantity wlanSignalSource = (WlanQuantity)logicalSignalSources
                    .get(logicalSignalSourceId);
            if (wlanSignalSource == null)
            {
                if (debugOutput)
                {
                    System.err.println("LSSID "
                            + logicalSignalSourceId
                            + " not mapped to any PSSID, ignoring it, props: "
                            + wlanAccessPointProperties);
                }
                continue;

            }

            String mac = wlanAccessPointProperties.getMacAddress()
                    .toUpperCase();
            // A later properties record with the same MAC replaces the earlier mapping.
            wlanByMac.put(mac, wlanSignalSource);

            HighThroughputProperties highThroughputProperties = wlanAccessPointProperties
                    .getHighThroughputProperties();
            // One quantity can collect several access points, one for each properties record whose
            // logical id maps to it.
            wlanSignalSource
                    .addAccessPoint(
                            mac,
                            wlanAccessPointProperties.getNetwork(),
                            wlanAccessPointProperties
                                    .getAccessPointChannel(),
                            wlanAccessPointProperties.getWlanBand(),
                            wlanAccessPointProperties.isSimulated(),
                            highThroughputProperties);

            // Make sure the quantity map has this wlan entry
            WlanQuantity existingWlanQuantity = (WlanQuantity)wlanQuantities
                    .get(wlanSignalSource.id);
            // getOrCreateQuantity already inserted each quantity it created, so this put matters
            // only for quantities missing from the map.
            if (existingWlanQuantity == null)
            {
                wlanQuantities.put(wlanSignalSource.id, wlanSignalSource);
            }

        }

        if (debugOutput)
        {

            System.err.println("## Active LSSID Set ## ");
            TextUtil.printSet(activeLogicalSignalSourceIdSet, System.err);

            TextUtil.printMapping(logicalSignalSources, System.err);

            System.err.println("## LSSID -> Wlan ##");
            TextUtil.printMapping(logicalSignalSources, System.err);

            System.err.println("## LSSID -> QiD ##");
            TextUtil.printMapping(quantityByLogicalId, System.err);

            System.err.println("## PSSID -> QiD ##");
            TextUtil.printMapping(quantityByPhysicalId, System.err);

            System.err.println("## QiD -> Wlan ##");
            TextUtil.printMapping(wlanQuantities, System.err);

            System.err.println("## MAC -> Wlan ##");
            TextUtil.printMapping(wlanByMac, System.err);

            System.err.println("Totals, lssid: "
                    + logicalSignalSources.size() + " pssid: "
                    + quantityByPhysicalId.size() + " quantities: "
                    + quantityCount);
        }

    }

    private void loadInfraredQuantities(ModelService modelService)
    {
        // Set before the enabled check. With infrared disabled, firstInfraredId equals the WLAN
        // count and every WLAN id stays below it.
        firstInfraredId = quantityCount;

        // Only create if infrared is enabled
        if (!getInfraredQuantitySupport().isInfraredEnabled()) {
            if (logger.isDebugEnabled())
            {
                logger.debug("Infrared is disabled, not creating infrared quantities");
            }
            return;
        }
        
        Iterator iterator = modelService.allInfraredTransmitterProperties();
        while (iterator.hasNext())
        {
            InfraredTransmitterProperties infraredTransmitterProperties = (InfraredTransmitterProperties)iterator
                    .next();
            
            // Each transmitter takes the next id, so firstInfraredId..lastInfraredId stays
            // contiguous. For example, 4 WLAN quantities and 2 transmitters give infrared ids 4
            // and 5.
            QuantityIdImpl quantityId = new QuantityIdImpl(quantityCount);
            lastInfraredId = quantityCount;
            quantityCount++;
            
            quantityByPhysicalId.put(
                    infraredTransmitterProperties.getPhysicalSignalSourceId(),
                    quantityId);
            physicalIdByQuantity.put(quantityId,
                    infraredTransmitterProperties.getPhysicalSignalSourceId());

            infraredQuantities.put(infraredTransmitterProperties
                    .getInfraredTransmitterId(), quantityId);

            infraredSources.put(quantityId, new InfraredQuantity(this,
                            quantityId,
                            infraredTransmitterProperties
                                    .getInfraredTransmitterId()));

        }

    }

    public boolean isInfraredQuantity(int i)
    {
        // Have to also check if infrared is disabled
        if (!isInfraredEnabled()) {
            return false;
        }

        // The range is inclusive. When no transmitter was loaded, lastInfraredId is below
        // firstInfraredId and nothing matches.
        if (i>=firstInfraredId && i<=lastInfraredId) {
            return true;
        }
        return false;
    }
    
    public boolean isInfraredEnabled() {
        return settings.infraredEnabled;
    }
    
    public QuantityIDSet getAllInfraredQuantityIds() {
        Set elems = new HashSet();
        // Adds Integer id numbers, not QuantityID objects. The set is empty when the range is
        // empty.
        for (int i=firstInfraredId; i<=lastInfraredId; i++) {
            elems.add(i);
        }
        return new QuantityIDSetImp(elems);        
    }

    /**
     * Create a new signal source to quantity mapping, or returns an existing
     * mapping.
     */
    public WlanQuantity getOrCreateQuantity(long physicalSignalSourceId, HashMap logicalSourceMap)
    {
        // loadSignalSources passes physicalSignalSources here, so the key is the physical signal
        // source id.
        WlanQuantity result = (WlanQuantity) logicalSourceMap.get(physicalSignalSourceId);
        if (result == null)
        {
            // A new quantity takes the next dense id and is registered in wlanQuantities at once.
            QuantityIdImpl quantity = new QuantityIdImpl(quantityCount++);
            result = new WlanQuantity(this, quantity);
            wlanQuantities.put(quantity, result);
            logicalSourceMap.put(physicalSignalSourceId, result);
        }
        return result;
    }
  
    public QuantityID getQuantityByPhysicalSignalSourceId(long physicalSignalSourceId)
    {
        // Returns null when the physical id was never loaded, whether as a WLAN source or an
        // infrared transmitter.
        return (QuantityID)quantityByPhysicalId.get(physicalSignalSourceId);

    }

    public boolean isSimulated(int quantityIndex)
    {
        // Looks up by the QuantityIdImpl built in initialize, so this finds an entry only if
        // QuantityIdImpl equality goes by id number. Infrared and unknown indexes report false,
        // and an index at or above quantityCount throws.
        WlanQuantity quantityInfo = (WlanQuantity)wlanQuantities
                .get(allQuantityIds[quantityIndex]);
        if (quantityInfo == null)
        {
            return false;
        }
        return quantityInfo.simulated;
    }

    public QuantityID getQuantityIdForSource(long id)
    {
        return (QuantityID)quantityByLogicalId.get(id);
    }

    public SignalSourceRegistry getSignalStrengthQuantitySupport()
    {
        return this;
    }

    public SignalStrengthMeasurementBuilder getSignalStrengthBuilder()
    {
        return new SignalStrengthMeasurementBuilderImpl(this);
    }

    public PhysicalSignalSourceSet getPhysicalSignalSourceSet()
    {
        return new SignalSourceIdSet(this);
    }

    public long getPhysicalSignalSourceId(QuantityID id)
    {
        // Returns -1 when the id has no physical source recorded.
        Long pssId = (Long)physicalIdByQuantity.get(id);
        if (pssId != null)
        {
            return pssId.longValue();
        }
        return -1;
    }

    public QuantityIndex getMutualQuantitySupport() {
        // Returns a new view on each call, reading this service's mutual count and id array
        // directly.
        return new DefaultMutualQuantitySupport(this);
    }

    public InfraredQuantitySupport getInfraredQuantitySupport()
    {
        return this;
    }

    public InfraredMeasurementBuilder createInfraredMeasurementBuilder()
    {
        return new InfraredBuilder(this);
    }
}
