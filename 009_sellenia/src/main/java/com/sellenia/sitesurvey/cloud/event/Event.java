package com.sellenia.sitesurvey.cloud.event;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * Analytics event model.
 * 
 * This class is used for (de-)serialization.
 * 
 *
 */
public class Event implements Serializable {

    /**
     * Fixed so Java serialization can still read stored instances after compatible class changes;
     * altering it makes them unreadable.
     */
    private static final long serialVersionUID = 5771523432076464720L;

    /**
     * SerializedName values are the JSON field names Gson reads and writes.
     */
    @SerializedName("timestamp")
    private OffsetDateTime timestamp = null;

    @SerializedName("type")
    private String type = null;

    @SerializedName("details")
    private String details = null;

    @SerializedName("status")
    private Status status = null;

    public Event timestamp(OffsetDateTime timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Time stamp when logged.
     *
     * @return timestamp
     */
    public OffsetDateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(OffsetDateTime timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Stores the enum's text, not its name; a null type throws NullPointerException, as in
     * setType.
     */
    public Event type(EventType type) {
        this.type = type.getTypeAsString();
        return this;
    }

    /**
     * Event type as string.
     * 
     * @return type
     */
    public String getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type.getTypeAsString();
    }

    public Event details(String details) {
        this.details = details;
        return this;
    }

    /**
     * Details about the event.
     *
     * @return details
     */
    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Event status(Status status) {
        this.status = status;
        return this;
    }

    /**
     * Status of event success / fail.
     *
     * @return status
     */
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Event [timestamp=" + timestamp + ", type=" + type + ", details=" + details + ", status=\"" + status + "\"]";
    }

    /**
     * The enum to describe the status of an event.
     *
     */
    @JsonAdapter(Status.Adapter.class)
    public enum Status {
        /**
         * This enum represents the value "success".
         */
        SUCCESS("success"),
        /**
         * This enum represents the value "fail".
         */
        FAIL("fail");

        private String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Returns the value, not the constant name, so Event.toString shows status="success".
            return String.valueOf(value);
        }

        /**
         * Converts the given String to a Status.
         *
         * @param text: String which should be converted to Status.
         * @return the Status which corresponds to the given String or NULL if the
         *         String doesn't correspond to any status.
         */
        public static Status fromValue(String text) {
            // Exact, case-sensitive match on value; "Success" or any unknown text gives null.
            for (Status b : Status.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }

        /**
         * Gson type adapter that (de-)serializes {@link Status} by its string value.
         *
         */
        public static class Adapter extends TypeAdapter<Status> {
            @Override
            public void write(final JsonWriter jsonWriter, final Status enumeration) throws IOException {
                // Writes the lower-case value such as "fail", not the constant name.
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public Status read(final JsonReader jsonReader) throws IOException {
                // nextString also accepts a JSON number and returns its text, which matches no
                // status and reads as null.
                String value = String.valueOf(jsonReader.nextString());
                return Status.fromValue(value);
            }
        }
    }

}
