/*
 * Value object pairing a building id with its name. Two instances are equal only when class, id
 * and name all match, and the hash XORs both fields' hashes, so equal instances hash alike.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.lang.LongUtil;

/**
 * A building of the WCS map listing, by id and name; name must be non-null.
 */
public class ScrapedBuilding {
    public final long id;
    public final String name;

    public ScrapedBuilding(long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException if name is null, as equals also does.
        return LongUtil.longHashCode(id) ^ name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o.getClass() != getClass()) return false;
        ScrapedBuilding b = (ScrapedBuilding)o;
        return b.id == id && b.name.equals(name);
    }

    @Override
    public String toString() {
        return String.format("%s<%s, %s>", getClass().getSimpleName(), id, name);
    }
}
