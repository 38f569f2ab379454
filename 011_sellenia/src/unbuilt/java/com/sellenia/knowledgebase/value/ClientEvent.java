package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

/**
 * An event triggered by a client.
 */
public class ClientEvent extends EventValue {

    private int level;

    private int cause;

    private String key;

    private String extraInfo;

    /**
     * Leaves level and cause at 0 and both optional strings null.
     */
    public ClientEvent() {
    }

    public ClientEvent(int level, int cause) {
        this(level, cause, null, null);
    }

    public ClientEvent(int level, int cause, String key, String extraInfo) {
        this.level = level;
        this.cause = cause;
        this.key = key;
        this.extraInfo=extraInfo;
    }

    public int getLevel() {
        return level;
    }

    public int getCause() {
        return cause;
    }

    /**
     * Returns a key to associate with the event. This is an optional field.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns an extra info field associated with the event.
     * This is an optional field.
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    public Value createCopy() {
        return new ClientEvent(level, cause, key, extraInfo);
    }

    /**
     * Absent optional fields print as "null".
     */
    public String toString() {
        return "CLIENT_EVENT cause: " + cause + " level:" + level + " key: " + key + " extraInfo: " + extraInfo;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#hashCode()
      */
    public int hashCode() {
        // Consistent with equals, which requires equal level and cause. For example, level 2 and
        // cause 3 hash to 5, as do level 3 and cause 2.
        return level + cause;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    public boolean equals(Object o) {

        // Also rejects null, and accepts instances of subclasses of this object's class.
        if (!getClass().isInstance(o)) {
            return false;
        }

        ClientEvent event = (ClientEvent) o;

        if (level != event.level || cause != event.cause) {
            return false;
        }

        if (key == null ? event.key != null : !key.equals(event.key)) {
            return false;
        }

        if (extraInfo == null ? event.extraInfo != null : !extraInfo.equals(event.extraInfo)) {
            return false;
        }

        return true;
    }


}
