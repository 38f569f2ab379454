/*
 * Lists the modulation schemes a packet can use, each paired with a readable label; toString
 * yields the constant name while describe yields the label, such as "QAM-16" for QAM16.
 */
package com.sellenia.wifi.phy;

public enum IEEE80211Modulation {

    CCK5_5("CCK 5.5"),
    CCK11("CCK 11"),
    DBPSK("DBPSK"),
    DQPSK("DQPSK"),
    BPSK("BPSK"),
    QPSK("QPSK"),
    QAM16("QAM-16"),
    QAM64("QAM-64"),
    QAM256("QAM-256"),
    QAM1024("QAM-1024"),
    
    /** Use for packets where the modulation is not known */
    UNDEFINED("N/A");

    private final String descriptiveName;

    private IEEE80211Modulation(String descriptiveName) {
        this.descriptiveName = descriptiveName;
    }

    /**
     * Returning name() keeps toString usable with valueOf for a round trip.
     */
    @Override
    public String toString() {
        return name();
    }

    public String describe() {
        return descriptiveName;
    }

}
