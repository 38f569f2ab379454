/*
 * A radio group that is always empty: every query reports no members, and every call that would
 * change it throws UnsupportedOperationException. It can fill a slot that needs a group when there
 * is none.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.util.Collections;
import java.util.List;

public class EmptyRadioGroup extends AbstractRadioGroup {

    /**
     * Adding throws instead of being ignored, so a caller that writes to this group finds out at
     * once.
     */
    @Override
    public void add(Radio radio) {
        throw new UnsupportedOperationException("Cannot add to empty group!");
    }

    @Override
    public boolean contains(Radio accessPoint) {
        return false;
    }

    /**
     * The specification matches no radio, so any filter built from it excludes every radio, just
     * as contains always answers false.
     */
    @Override
    public Specification<Radio> createMemberOfGroupSpecification() {
        return FixedBooleanSpecification.neverMatch();
    }

    @Override
    public List<Radio> listMembers() {
        return Collections.emptyList();
    }

    @Override
    public void remove(Radio accessPoint) {
        throw new UnsupportedOperationException("Cannot remove from empty group!");
    }

    @Override
    public void removeAll() {
        throw new UnsupportedOperationException("Cannot remove from empty group!");
    }

    @Override
    public void replaceMembers(Iterable<Radio> newMembers) {
        throw new UnsupportedOperationException("Cannot modify empty group!");
    }

    @Override
    public int size() {
        return 0;
    }

}
