/*
 * Holds a building as a numeric id, a name and its site; equality and hashing combine all three,
 * so two buildings with the same id but different sites are unequal.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.lang.LongUtil;

public class WcsBuilding {

    public final long id;
    public final String name;
    public final WcsSite site;

    public WcsBuilding(long id, String name, WcsSite site) {
        this.name = name;
        this.id = id;
        this.site = site;
    }

    public WcsSite getSite() {
        return this.site;
    }

    @Override
    public int hashCode() {
        // The name and site must be non-null, or hashing throws a NullPointerException.
        return this.name.hashCode() ^ LongUtil.longHashCode(this.id) ^ this.site.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        WcsBuilding other = (WcsBuilding) obj;
        return other.name.equals(this.name) && other.id == this.id && other.site.equals(this.site);
    }
}
