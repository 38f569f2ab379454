/*
 * Immutable pairing of a channel range with a group id. Equality and hashing use both fields, so
 * two instances are equal only when the ids match and the ranges are equal or both null.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.sellenia.sitesurvey.ui.spectrum.SpectrumUtils.ChannelRange;

public class SpectrumChannelRangeGroup {

    private final ChannelRange range;
    private final int groupId;

    public SpectrumChannelRangeGroup(ChannelRange range, int groupId) {
        this.range = range;
        this.groupId = groupId;
    }

    public ChannelRange getRange() {
        return range;
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + groupId;
        result = prime * result + ((range == null) ? 0 : range.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because the class itself must match, a subclass instance never equals a base instance,
        // even when id and range agree.
        if (getClass() != obj.getClass())
            return false;
        SpectrumChannelRangeGroup other = (SpectrumChannelRangeGroup) obj;
        if (groupId != other.groupId)
            return false;
        if (range == null) {
            if (other.range != null)
                return false;
        } else if (!range.equals(other.range))
            return false;
        return true;
    }
}
