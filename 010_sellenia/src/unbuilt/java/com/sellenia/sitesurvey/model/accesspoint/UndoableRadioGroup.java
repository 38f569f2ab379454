/*
 * Radio group whose members sit in an UndoableValueList created with NullEventContext.INSTANCE;
 * each mutator changes that list and then calls the inherited stateUpdated. Membership tests,
 * listing and the member-of specification all read this one list.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.MemberOfSetSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.undo.support.UndoableValueList;

import java.util.List;

public class UndoableRadioGroup extends AbstractAccessPointBasedRadioGroup {

    private final UndoableValueList<Radio> members = new UndoableValueList<Radio>(NullEventContext.INSTANCE);

    public UndoableRadioGroup(CompositeAccessPointRepository accessPointRepository) {
        super(accessPointRepository);
    }

    public void add(Radio radio) {
        // Rejecting null here keeps null out of the list on this path.
        if (radio == null) {
            throw new IllegalArgumentException("null radio");
        }
        this.members.add(radio);
        stateUpdated();
    }

    public boolean contains(Radio radio) {
        return this.members.contains(radio);
    }

    public Specification<Radio> createMemberOfGroupSpecification() {
        return new MemberOfSetSpecification<Radio>(this.members.iterator());
    }

    public List<Radio> listMembers() {
        return CollectionUtils.linkedListFrom(this.members.iterator());
    }

    /**
     * stateUpdated is called even when the radio was not a member.
     */
    public void remove(Radio radio) {
        this.members.remove(radio);
        stateUpdated();
    }

    public void removeAll() {
        // An empty group returns without calling stateUpdated, unlike remove.
        if (this.members.isEmpty()) {
            return;
        }
        this.members.clear();
        stateUpdated();
    }

    /**
     * Clears and refills before a single stateUpdated call, which covers the whole replacement; an
     * empty iterable leaves the group empty, and unlike add the elements are not checked for null.
     */
    public void replaceMembers(Iterable<Radio> of) {
        this.members.clear();
        for (Radio each : of) {
            this.members.add(each);
        }
        stateUpdated();
    }

    public int size() {
        return this.members.size();
    }

}
