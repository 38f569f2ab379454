/*
 * Value key pairing a ping's sequence number with its ID, equal when both match, for hash-based
 * lookups; note the argument order is sequence first, then id.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

public class PingKey {
    
    private final int sequence;
    private final int id;
    
    public PingKey(int sequence, int id) {
        this.sequence = sequence;
        this.id = id;
    }
    
    public static PingKey from(int sequence, int id) {
        return new PingKey(sequence, id);
    }
    
    @Override
    public int hashCode() {
        // XOR makes swapped pairs collide, e.g. (1,2) and (2,1) both hash to 3; equals still tells
        // them apart.
        return this.sequence ^ this.id;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        final PingKey that = (PingKey) obj;
        return that.sequence == this.sequence &&
                that.id == this.id;
    }

}
