/*
 * Holds an immutable MIMO setting: spatial stream counts for transmit and receive, plus chain
 * counts that may be absent. Both constructors fill every field and then compute the hash once
 * from those fields, so hashCode returns a stored value. equals compares the same four values the
 * hash mixes. The shared constants UNDEFINED and ABG are built when the class loads.
 */
package com.sellenia.wifi.mimo;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.io.Serializable;
import java.util.Optional;

/**
 * Represents MIMO configuration.
 * MIMO configuration is commonly given as AxB:C-D (e.g. 2x2:2) where
 * <ul>
 * <li>A = number of TX chains in use</li>
 * <li>B = number of RX chains in use</li>
 * <li>C = number of spatial streams for TX chain</li>
 * <li>D = number of spatial streams for RX chain</li>
 * </ul>
 */
public class MimoDefinition
{
    public enum MIMO_TYPE {
        SU,  // single user
        MU   // multiple user
    }

    /**
     * Must stay declared above UNDEFINED and ABG. Static initializers run in textual order, and
     * those constructors call calculateHashCode, which would otherwise find this field null.
     * Guava's goodFastHash picks its seed at startup, so hash values may differ between JVM runs.
     */
    private static final HashFunction hashFunc = Hashing.goodFastHash(16);

    public static final UndefinedMimoDefinition UNDEFINED = new UndefinedMimoDefinition();
    public static final MimoDefinition ABG = new MimoDefinition(1, 1, 1, 1);

    // Chain counts are optional; empty when only the spatial stream counts are known.
    private final Optional<Integer> numberOfTxChains;
    private final Optional<Integer> numberOfRxChains;

    private final int spatialStreamsTx;
    private final int spatialStreamsRx;

    private final int preCalculatedHashCode;

    public MimoDefinition(final int spatialStreamsTx, final int spatialStreamsRx) {
        this.numberOfTxChains = Optional.empty();
        this.numberOfRxChains = Optional.empty();
        this.spatialStreamsTx = spatialStreamsTx;
        this.spatialStreamsRx = spatialStreamsRx;

        // Must follow the field assignments, since the hash reads all four fields.
        this.preCalculatedHashCode = calculateHashCode();
    }

    public MimoDefinition(final int txChains, final int rxChains, final int spatialStreamsTx, final int spatialStreamsRx) {
        this.numberOfTxChains = Optional.of(txChains);
        this.numberOfRxChains = Optional.of(rxChains);
        this.spatialStreamsTx = spatialStreamsTx;
        this.spatialStreamsRx = spatialStreamsRx;

        preCalculatedHashCode = calculateHashCode();
    }

    public Optional<Integer> getNumberOfTxChains() {
        return numberOfTxChains;
    }

    public Optional<Integer> getNumberOfRxChains() {
        return numberOfRxChains;
    }

    public int getSpatialStreamsTx() {
        return spatialStreamsTx;
    }

    public int getSpatialStreamsRx() {
        return spatialStreamsRx;
    }

    /**
     * Only the stream counts are checked; chain counts play no part. ABG is valid, while new
     * MimoDefinition(0, 2) is not.
     */
    public boolean isValid() {
        return this.spatialStreamsTx > 0 && this.spatialStreamsRx > 0;
    }

    public String describe() {
        // The Serializable cast gives the ternary a common type for its Integer and String
        // branches. ABG gives "1x1:1"; new MimoDefinition(2, 2) gives "NAxNA:2".
        String txChains = "" + (numberOfTxChains.isPresent() ? (Serializable) numberOfTxChains.get() : "NA");
        String rxChains = "" + (numberOfRxChains.isPresent() ? (Serializable) numberOfRxChains.get() : "NA");

        return txChains + "x" + rxChains + ":" + spatialStreamsTx;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Requires an exact class match, so UNDEFINED never equals a plain new MimoDefinition(0,
        // 0, 0, 0) even though their fields agree.
        if (obj.getClass() != getClass()) {
            return false;
        }

        MimoDefinition other = (MimoDefinition) obj;

        return numberOfTxChains.equals(other.numberOfTxChains) &&
                numberOfRxChains.equals(other.numberOfRxChains) &&
                spatialStreamsTx == other.spatialStreamsTx &&
                spatialStreamsRx == other.spatialStreamsRx;
    }

    @Override
    public int hashCode() {
        return preCalculatedHashCode;
    }

    private int calculateHashCode() {

        Hasher hasher = hashFunc.newHasher();

        // Absent chain counts are fed in as 0. So new MimoDefinition(2, 2) and new
        // MimoDefinition(0, 0, 2, 2) hash alike, while equals tells them apart because
        // Optional.empty() differs from Optional.of(0).
        return hasher
                .putInt(numberOfTxChains.isPresent() ? numberOfTxChains.get() : 0)
                .putInt(numberOfRxChains.isPresent() ? numberOfRxChains.get() : 0)
                .putInt(spatialStreamsTx)
                .putInt(spatialStreamsRx)
                .hash()
                .asInt();
    }

    @Override
    public String toString() {

        // ABG prints as MIMO(1x1:1x1); the two-argument form prints NA for both chain counts.
        return "MIMO(" +
                (numberOfTxChains.isPresent() ? (Serializable) numberOfTxChains.get() : "NA") +  "x" +
                (numberOfRxChains.isPresent() ? (Serializable) numberOfRxChains.get() : "NA") +  ":" + spatialStreamsTx + "x" +
                spatialStreamsRx + ")";
    }

}
