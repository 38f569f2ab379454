/*
 * Keeps a group's radios in a plain hash set and reports changes through the inherited
 * stateUpdated and radioRemoved hooks. Each mutator changes the set first, then calls radioRemoved
 * for each radio that actually left, then calls stateUpdated once per call. Queries read the live
 * set, and the access points are derived on demand as the distinct owners of the members.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NonUndoableRadioGroup extends AbstractAccessPointBasedRadioGroup {

    /**
     * A hash set, so adding a radio already present (by equals) leaves the group unchanged, though
     * stateUpdated still fires.
     */
    private final Set<Radio> members;

    public NonUndoableRadioGroup(AccessPointRepository accessPointRepository) {
        super(accessPointRepository);
        this.members = new HashSet<Radio>();
    }

    @Override
    public void add(Radio radio) {
        members.add(radio);
        stateUpdated();
    }

    @Override
    public void addAll(Collection<Radio> radios) {
        members.addAll(radios);
        stateUpdated();
    }

    @Override
    public boolean contains(Radio radio) {
        return members.contains(radio);
    }

    @Override
    public boolean containsRadioWithSameId(Radio radio) {
        // Compares ids rather than identity, so a different object with an equal id counts as
        // present.
        return members.stream().anyMatch(member -> member.getId().equals(radio.getId()));
    }

    @Override
    public Predicate<Radio> isMemberOfGroup() {
        return members::contains;
    }

    @Override
    public List<Radio> listMembers() {
        return CollectionUtils.<Radio> listFrom(members.iterator());
    }

    @Override
    public Stream<Radio> members() {
        return members.stream();
    }

    @Override
    public Set<AccessPoint> getAccessPoints() {
        return members.stream().map(Radio::getOwner).collect(Collectors.toSet());
    }

    @Override
    public void remove(Radio radio) {
        if (members.remove(radio)) {
            radioRemoved(radio);
        }
        // Runs even when the radio was not a member, so listeners see an update for a removal that
        // changed nothing.
        stateUpdated();
    }

    @Override
    public void removeAll(Collection<Radio> radios) {
        for (Radio each : radios) {
            if (members.remove(each)) {
                radioRemoved(each);
            }
        }
        stateUpdated();
    }

    @Override
    public void clear() {
        if (members.isEmpty()) {
            return;
        }
        // Removes from a copy, because removeAll iterates its argument while deleting from
        // members; an empty group returns early and fires nothing.
        removeAll(new ArrayList<Radio>(members));
    }

    @Override
    public void replaceMembers(Iterable<Radio> newMembers) {
        // Clears and refills, then notifies once for the whole replacement; radios that left are
        // told to the remove listeners once the new members are in.
        Set<Radio> old = new HashSet<Radio>(members);
        members.clear();
        for (Radio each : newMembers) {
            members.add(each);
        }
        old.removeAll(members);
        for (Radio each : old) {
            radioRemoved(each);
        }
        stateUpdated();
    }

    @Override
    public int size() {
        return members.size();
    }

}
