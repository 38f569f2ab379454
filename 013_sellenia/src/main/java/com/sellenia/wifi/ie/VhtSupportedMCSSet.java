/*
 * Pairs the receive and transmit VHT MCS maps into one value object, with equality and hashing
 * over both. filter returns a new set whose maps are narrowed to the receive and transmit spatial
 * stream counts of a MIMO definition.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.mimo.MimoDefinition;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

public class VhtSupportedMCSSet {

    /**
     * Guava's goodFastHash may produce different values in different JVM runs, so these hash codes
     * are only meaningful within one process and should not be stored.
     */
    private static final HashFunction hashFunc = Hashing.goodFastHash(16);

    private final VhtMCSMap rxMCSMap;
    private final VhtMCSMap txMCSMap;

    public static VhtSupportedMCSSet from(VhtMCSMap rxMCSMap, VhtMCSMap txMCSMap) {
        return new VhtSupportedMCSSet(rxMCSMap, txMCSMap);
    }

    public VhtSupportedMCSSet(VhtMCSMap rxMCSMap, VhtMCSMap txMCSMap) {
        this.rxMCSMap = rxMCSMap;
        this.txMCSMap = txMCSMap;
    }

    public VhtMCSMap getRxMCSMap() {
        return rxMCSMap;
    }

    public VhtMCSMap getTxMCSMap() {
        return txMCSMap;
    }

    @Override
    public int hashCode() {
        // Both maps must be non-null here, as they must also be in equals and toString.
        Hasher hasher = hashFunc.newHasher();
        return hasher.putInt(rxMCSMap.hashCode())
                     .putInt(txMCSMap.hashCode())
                     .hash()
                     .asInt();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        VhtSupportedMCSSet that = (VhtSupportedMCSSet) obj;
        return that.rxMCSMap.equals(this.rxMCSMap) && that.txMCSMap.equals(this.txMCSMap);
    }

    @Override
    public String toString() {
        return "txMcsMap:" + txMCSMap.toString() + " rxMcsMap:" + rxMCSMap.toString();
    }

    public VhtSupportedMCSSet filter(MimoDefinition mimo) {
        // The receive map is cut by the receive stream count and the transmit map by the transmit
        // stream count.
        return VhtSupportedMCSSet.from(rxMCSMap.filter(mimo.getSpatialStreamsRx()), txMCSMap.filter(mimo.getSpatialStreamsTx()));
    }

}
