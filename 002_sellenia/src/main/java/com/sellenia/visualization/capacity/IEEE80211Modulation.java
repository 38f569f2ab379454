/*
 * Lists each modulation with a fixed bits-per-symbol count, which the modulation and coding
 * schemes refer to.
 */
package com.sellenia.visualization.capacity;

public enum IEEE80211Modulation {
    CCK5_5(4), CCK11(8), DBPSK( 1), DQPSK( 2), BPSK( 48), QPSK( 96), QAM16(192), QAM64(288);

    private final int bitsPerSymbol;

    IEEE80211Modulation(int bitsPerSymbol) {
        this.bitsPerSymbol = bitsPerSymbol;
    }

    public int getBitsPerSymbol() {
        return bitsPerSymbol;
    }

    /**
     * Renders the constant name followed by its count, so QAM16 prints as QAM16(192).
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(name());
        builder.append("(");
        builder.append(bitsPerSymbol);
        builder.append(")");
        return builder.toString();
    }

}
