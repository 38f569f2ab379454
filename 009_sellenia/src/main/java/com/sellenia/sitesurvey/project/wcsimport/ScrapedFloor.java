/*
 * Immutable value object for one floor found on the server, holding its site, its building, a
 * numeric id and a display name; equals and hashCode both use all four fields, so two floors built
 * from the same data compare equal.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.lang.LongUtil;

public class ScrapedFloor {
    public final ScrapedSite site;
    public final ScrapedBuilding building;
    public final long id;
    public final String name;

    public ScrapedFloor(ScrapedSite site, ScrapedBuilding building, long id, String name) {
        this.site = site;
        this.building = building;
        this.id = id;
        this.name = name;
    }

    @Override
    public int hashCode() {
        // The four field hashes are combined with XOR; a null site, building or name throws
        // NullPointerException here and in equals.
        return site.hashCode() ^ building.hashCode() ^ LongUtil.longHashCode(id) ^ name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o.getClass() != getClass()) return false;
        ScrapedFloor f = (ScrapedFloor)o;
        return f.site.equals(site) && f.building.equals(building) && f.id == id && f.name.equals(name);
    }

    @Override
    public String toString() {
        return String.format("%s<%s, %s, %s, %s>", getClass().getSimpleName(), site, building, id, name);
    }
}
