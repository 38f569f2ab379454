package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.MemberOfSetSpecification;
import com.sellenia.commons.specification.Specification;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Set semantics: adding a duplicate or removing an absent radio changes nothing but still calls
 * stateUpdated. Member order follows the HashSet, not insertion order.
 */
public class NonUndoableRadioGroup extends AbstractAccessPointBasedRadioGroup {

    private final Set<Radio> members;

    public NonUndoableRadioGroup(CompositeAccessPointRepository accessPointRepository) {
        super(accessPointRepository);
        this.members = new HashSet<Radio>();
    }

    @Override
    public void add(Radio radio) {
        members.add(radio);
        stateUpdated();
    }

    @Override
    public boolean contains(Radio radio) {
        return members.contains(radio);
    }

    @Override
    public Specification<Radio> createMemberOfGroupSpecification() {
        return (Specification) new MemberOfSetSpecification(members);
    }

    @Override
    public List<Radio> listMembers() {
        return CollectionUtils.<Radio> listFrom(members.iterator());
    }

    @Override
    public void remove(Radio radio) {
        members.remove(radio);
        stateUpdated();
    }

    @Override
    public void removeAll() {
        // Skips the notification when nothing would change.
        if (members.isEmpty()) {
            return;
        }
        members.clear();
        stateUpdated();
    }

    @Override
    public void replaceMembers(Iterable<Radio> newMembers) {
        // Clears and refills, then notifies once for the whole replacement.
        members.clear();
        for (Radio each : newMembers) {
            members.add(each);
        }
        stateUpdated();
    }

    @Override
    public int size() {
        return members.size();
    }

}
