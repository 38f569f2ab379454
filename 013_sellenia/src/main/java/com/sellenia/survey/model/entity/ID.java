package com.sellenia.survey.model.entity;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identity of a domain entity. New ids are random UUIDs; ids of the older numeric form are held as a
 * UUID whose high half is zero, so both forms compare, hash and print the same way.
 */
public class ID implements Serializable, Comparable<ID> {

    private static final long serialVersionUID = 1L;

    private final UUID uuid;

    public ID() {
        this(UUID.randomUUID());
    }

    public ID(UUID uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("uuid must not be null");
        }
        this.uuid = uuid;
    }

    public ID(long id) {
        this(new UUID(0L, id));
    }

    /**
     * Reads the form written by {@link #toParseableString()}, or a plain number of the older form.
     */
    public static ID parse(String text) {
        String trimmed = text.trim();
        if (trimmed.indexOf('-') > 0) {
            return new ID(UUID.fromString(trimmed));
        }
        return new ID(Long.parseLong(trimmed));
    }

    public UUID toUuid() {
        return uuid;
    }

    public long toLong() {
        return uuid.getLeastSignificantBits();
    }

    public String toParseableString() {
        return uuid.toString();
    }

    @Override
    public int compareTo(ID other) {
        return uuid.compareTo(other.uuid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ID)) {
            return false;
        }
        return uuid.equals(((ID) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return toParseableString();
    }
}
