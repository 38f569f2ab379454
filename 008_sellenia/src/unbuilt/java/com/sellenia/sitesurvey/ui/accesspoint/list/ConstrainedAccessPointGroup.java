/*
 * Wraps a RadioGroup so that radios belonging to a second constraint group are always added or
 * removed together. Adding or removing a radio that the constraint group contains applies the
 * operation to every member of that constraint group on the delegate. Any other radio is passed
 * through on its own. All queries, bulk replacement, clearing and listener registration go
 * straight to the delegate, so listeners see the delegate's events.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;

import java.util.List;

public class ConstrainedAccessPointGroup extends AbstractRadioGroup {
    private final RadioGroup delegate;
    private final RadioGroup constraintGroup;

    public ConstrainedAccessPointGroup(RadioGroup delegate, RadioGroup constraintGroup) {
        super();
        this.delegate = delegate;
        this.constraintGroup = constraintGroup;
    }

    @Override
    public void add(Radio member) {
        // For example, with constraint group {a, b}, add(a) adds both a and b, while add(c) adds
        // only c.
        if (!constraintGroup.contains(member)) {
            delegate.add(member);
        } else {
            for(Radio ap : constraintGroup.listMembers()) {
                delegate.add(ap);
            }
        }
    }

    @Override
    public boolean contains(Radio member) {
        return delegate.contains(member);
    }

    @Override
    public Specification<Radio> createMemberOfGroupSpecification() {
        return delegate.createMemberOfGroupSpecification();
    }

    @Override
    public List<Radio> listMembers() {
        return delegate.listMembers();
    }

    @Override
    public void remove(Radio member) {
        // Mirrors add: removing any constrained radio removes the whole constraint group from the
        // delegate.
        if (!constraintGroup.contains(member)) {
            delegate.remove(member);
        } else {
            for(Radio ap : constraintGroup.listMembers()) {
                delegate.remove(ap);
            }
        }
    }

    @Override
    public void removeAll() {
        delegate.removeAll();
    }

    @Override
    public void replaceMembers(Iterable<Radio> replacements) {
        delegate.replaceMembers(replacements);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        delegate.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        delegate.removeUpdateListener(listener);
    }

}
