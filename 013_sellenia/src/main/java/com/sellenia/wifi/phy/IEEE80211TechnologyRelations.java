package com.sellenia.wifi.phy;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IEEE80211TechnologyRelations {

    /**
     * Each list starts with the technology itself, followed by the older ones a client can
     * associate with, newest first. A and AC have no entry here, so for 2.4 GHz they fall through
     * to an empty list.
     */
    private static final Map<WlanBand, List<WlanBand>> technologyRelations2_4GHz = ImmutableMap.<WlanBand, List<WlanBand>> builder()//
        .put(WlanBand.B, Arrays.asList(new WlanBand[] {WlanBand.B}))//
        .put(WlanBand.G, Arrays.asList(new WlanBand[] {WlanBand.G, WlanBand.B}))//
        .put(WlanBand.N, Arrays.asList(new WlanBand[] {WlanBand.N, WlanBand.G, WlanBand.B}))//
        .put(WlanBand.AX, Arrays.asList(new WlanBand[] {WlanBand.AX, WlanBand.N, WlanBand.G, WlanBand.B}))//
        .put(WlanBand.UNKNOWN, Collections.emptyList())//
        .build();

    /**
     * B and G have no entry here, so for 5 GHz they fall through to an empty list.
     */
    private static final Map<WlanBand, List<WlanBand>> technologyRelations5GHz = ImmutableMap.<WlanBand, List<WlanBand>> builder()//
        .put(WlanBand.A, Arrays.asList(new WlanBand[] {WlanBand.A}))//
        .put(WlanBand.N, Arrays.asList(new WlanBand[] {WlanBand.N, WlanBand.A}))//
        .put(WlanBand.AC, Arrays.asList(new WlanBand[] {WlanBand.AC, WlanBand.N, WlanBand.A}))//
        .put(WlanBand.AX, Arrays.asList(new WlanBand[] {WlanBand.AX, WlanBand.AC, WlanBand.N, WlanBand.A}))//
        .put(WlanBand.UNKNOWN, Collections.emptyList())//
        .build();

    /**
     * Returns the relations of applicable technologies for the given technology in the given frequency band. <br>
     * <br>
     * E.g. Technology WlanBand.AX (802.11ax) in FrequencyBand.TWO (2,4GHz) frequency, applicable technologies are
     * WlanBand.B, WlanBand.G, WlanBand.N and WlanBand.AX. <br>
     * With WlanBand.B, WlanBand.G, WlanBand.N and WlanBand.AX the client device is able to associate with such AP.
     */
    public static List<WlanBand> getApplicapleAssociationTechnologiesFor(WlanBand technology, FrequencyBand frequencyBand) {
        // Any other band, including null, skips both maps and gets an empty list.
        if (FrequencyBand.TWO.equals(frequencyBand)) {
            List<WlanBand> list = technologyRelations2_4GHz.get(technology);
            if (list != null) {
                return list;
            }
        } else if (FrequencyBand.FIVE.equals(frequencyBand)) {
            List<WlanBand> list = technologyRelations5GHz.get(technology);
            if (list != null) {
                return list;
            }
        }
        // The shared empty list is immutable.
        return Collections.emptyList();
    }
}
