package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import com.sellenia.lang.LongUtil;

/**
 * A site, found by id and name.
 */
public class WcsSite {

    public final long id;
    public final String name;

    public WcsSite(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * name must be non-null. Equality compares name and id.
     */
    @Override
    public int hashCode() {
        return this.name.hashCode() ^ LongUtil.longHashCode(this.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        WcsSite other = (WcsSite) obj;
        return other.name.equals(this.name) && other.id == this.id;
    }
}
