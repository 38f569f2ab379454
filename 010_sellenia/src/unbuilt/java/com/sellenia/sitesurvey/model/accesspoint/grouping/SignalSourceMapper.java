/*
 * Maps a measured MAC address and channel to the physical signal source IDs (PSSIDs) and model
 * MACs it is bound to. initializeMappings loads from the model service a per-band map from model
 * MAC to logical signal source ID (LSSID) and one map from LSSID to PSSID. findPssid and findMac
 * ask ApBindingResolver for the bound model MACs, translate them through those maps, put an exact
 * MAC match first, and store the result per band and per only-my-AP flag.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signal source mapper to resolve associations between MAC-addresses and
 * signal source Ids.
 */
public class SignalSourceMapper {

    /**
     * Resolved PSSIDs and model MAC-addresses per measured MAC-address.
     */
    private static class MacAddressMapping {
        /**
         * Results keyed by measured MAC; the stored lists are the same objects handed to callers,
         * and this class never clears them.
         */
        private final Map<MACAddress, List<Long>> mPssidMap = new ConcurrentHashMap<MACAddress, List<Long>>();
        private final Map<MACAddress, List<MACAddress>> mMacMap = new ConcurrentHashMap<MACAddress, List<MACAddress>>();
    }

    /**
     * Cache structure for a physical band. Should be used through
     * getCache() and getMacAddressMapping(..) methods.
     */
    private static class Cache {
        /**
         * Model MAC to LSSID for this band, filled only by initMacToLssidMaps.
         */
        private final Map<MACAddress, Long> mLssidMap = new HashMap<MACAddress, Long>();
        /**
         * Kept apart from mAllMappings because the resolver is asked with a different pOnlyMyAp
         * flag, so results can differ.
         */
        private final MacAddressMapping mMyApMappings = new MacAddressMapping();
        private final MacAddressMapping mAllMappings = new MacAddressMapping();
    }

    /** MAC-address resolver */
    private final ApBindingResolver mResolver;

    /** Mapping LSSID -> PSSID */
    private final Map<Long, Long> mLssidToPssidMap;

    /* 802.11a caches for LSSIDs */
    private final Cache mCacheA;

    /* 802.11b and 802.11g caches for LSSIDs */
    private final Cache mCacheBG;

    /**
     * Set this to false to disable caching.
     */
    private final boolean mUseCaching;

    public SignalSourceMapper(ApBindingResolver pResolver) {
        this(pResolver, true);
    }

    /**
     * With pUseCaching false every find call asks the resolver again, though results are still
     * written into the maps.
     */
    public SignalSourceMapper(ApBindingResolver pResolver, boolean pUseCaching) {
        mResolver = pResolver;
        mLssidToPssidMap = new HashMap<Long, Long>();
        mCacheA = new Cache();
        mCacheBG = new Cache();
        mUseCaching = pUseCaching;
    }
    
    /**
     * Must run before find calls for PSSIDs to resolve; with empty LSSID maps findPssid returns
     * empty lists. Running it again adds to or overwrites the maps but leaves earlier cached
     * results in place.
     */
    public void initializeMappings(ModelService pModelService) {
        initMacToLssidMaps(pModelService);
        initLssidToPssidMap(pModelService);
    }


    private boolean isExactMatch(MACAddress measuredMac, MACAddress modelMac) {
        return measuredMac.equals(modelMac);
    }

    private Cache getCache(Channel pChannel) {
        WlanBand wlanBand = bandFromChannel(pChannel);

        // Only channels classified as A use mCacheA; B and UNKNOWN both fall through to mCacheBG.
        if (wlanBand == WlanBand.A) {
            return mCacheA;
        } else {
            return mCacheBG;
        }
    }

    private MacAddressMapping getMacAddressMapping(Cache pCache, boolean pOnlyMyAp) {
        if (pOnlyMyAp) {
            return pCache.mMyApMappings;
        } else {
            return pCache.mAllMappings;
        }
    }

    private static final WlanBand bandFromChannel(Channel pChannel) {
        // B is tested first, so a channel that both bands include is treated as B.
        if (WlanBand.B.includes(pChannel)) {
            return WlanBand.B;
        } else if (WlanBand.A.includes(pChannel)) {
            return WlanBand.A;
        } else {
            return WlanBand.UNKNOWN;
        }
    }

    /**
     * Find PSSIDs. If same MAC-address resolves several LSSIDs, the resolvation
     * to same MAC-address will have higher importance than a match to another
     * access point.
     */
    public List<Long> findPssid(MACAddress pApMac, Channel pChannel, boolean pOnlyMyAp) {
        Cache cache = getCache(pChannel);
        MacAddressMapping macMapping = getMacAddressMapping(cache, pOnlyMyAp);

        List<Long> list = macMapping.mPssidMap.get(pApMac);
        // A stored empty list also counts as a hit, so a MAC with no bindings is not resolved
        // again while caching is on.
        if (list != null && mUseCaching) {
            return list;
        } else {
            List<MACAddress> modelMacs = mResolver.resolveBindings(pApMac, pChannel, pOnlyMyAp);
            if (modelMacs.isEmpty()) {
                list = Collections.emptyList();
                macMapping.mPssidMap.put(pApMac, list);
                return list;
            }

            LinkedList<Long> pssidList = new LinkedList<Long>();
            for (MACAddress modelMac : modelMacs) {
                // Model MACs without an LSSID in this band, or whose LSSID has no PSSID, are
                // skipped, so the list can be shorter than modelMacs.
                Long lssid = cache.mLssidMap.get(modelMac);
                if (lssid == null) {
                    continue;
                }

                Long pssid = mLssidToPssidMap.get(lssid);
                if (pssid == null) {
                    continue;
                }
                // Example: the resolver gives [M2, M1] for measured M1, with M2→LSSID 10→PSSID 20
                // and M1→LSSID 11→PSSID 21; M2 is appended giving [20], then M1 goes to the front,
                // giving [21, 20].
                if (isExactMatch(pApMac, modelMac)) {
                    pssidList.addFirst(pssid);
                } else {
                    pssidList.addLast(pssid);
                }
            }
            macMapping.mPssidMap.put(pApMac, pssidList);
            return pssidList;
        }
    }

    public List<MACAddress> findMac(MACAddress pApMac, Channel pChannel, boolean pOnlyMyAp) {
        Cache cache = getCache(pChannel);
        MacAddressMapping macMap = getMacAddressMapping(cache, pOnlyMyAp);
        List<MACAddress> list = macMap.mMacMap.get(pApMac);
        if (list != null && mUseCaching) {
            return list;
        } else {
            List<MACAddress> modelMacs = mResolver.resolveBindings(pApMac, pChannel, pOnlyMyAp);
            if (modelMacs.isEmpty()) {
                list = Collections.emptyList();
                macMap.mMacMap.put(pApMac, list);
                return list;
            }

            // Same ordering as findPssid but with no LSSID lookup, so every resolved MAC is kept.
            LinkedList<MACAddress> macList = new LinkedList<MACAddress>();
            for (MACAddress modelMac : modelMacs) {
                if (isExactMatch(pApMac, modelMac)) {
                    macList.addFirst(modelMac);
                } else {
                    macList.addLast(modelMac);
                }
            }

            macMap.mMacMap.put(pApMac, macList);
            return macList;
        }
    }
    
    public boolean isIrIdInModel(Long irid) {
        return mResolver.isIrIdInModel(irid);
    }

    private void initMacToLssidMaps(ModelService pModelService) {
        Iterator<WlanAccessPointProperties> allProperties = pModelService.allWlanAccessPointProperties();
        while (allProperties.hasNext()) {
            WlanAccessPointProperties properties = allProperties.next();

            long logicalSignalSourceId = properties.getLogicalSignalSourceId();
            MACAddress macAddress = MACAddress.parse(properties.getMacAddress());

            WLAN_BAND apBand = properties.getWlanBand();

            // Any band other than A lands in the BG cache; a MAC listed twice keeps the later
            // LSSID.
            if (apBand == WLAN_BAND.A) {
                mCacheA.mLssidMap.put(macAddress, Long.valueOf(logicalSignalSourceId));
            } else {
                mCacheBG.mLssidMap.put(macAddress, Long.valueOf(logicalSignalSourceId));
            }
        }
    }

    private void initLssidToPssidMap(ModelService pModelService) {
        Iterator<SignalSourceAssociation> ssas = pModelService.allSignalSourceAssociations();
        while (ssas.hasNext()) {
            SignalSourceAssociation signalSourceAssociation = ssas.next();

            // A later association for the same LSSID replaces the earlier PSSID.
            mLssidToPssidMap.put(Long.valueOf(signalSourceAssociation.getLogicalSignalSourceId()), Long.valueOf(signalSourceAssociation.getPhysicalSignalSourceId()));
        }
    }
}
