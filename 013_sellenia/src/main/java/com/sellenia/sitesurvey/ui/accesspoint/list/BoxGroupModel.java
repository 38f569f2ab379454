/*
 * Sorts values into BoxGroups keyed by a Strategy, creating a group when its first value arrives
 * and dropping it when its last value leaves, and reports each change to registered listeners.
 * Values whose key or sort position has changed go through elementUpdated, which relocates them by
 * removing and re-adding. New groups start collapsed except the first group when it has nullKey,
 * or a group named earlier through setSoleGroupExpandedByKey. groupAdded fires before the first
 * elementAdded for that group.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.locale.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoxGroupModel<KEY, VALUE> {

    private final Map<KEY, BoxGroup<KEY, VALUE>> groups;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * breaking the iteration.
     */
    private final List<BoxGroupModelListener<KEY, VALUE>> listenerList;
    private final Strategy<KEY, VALUE> strategy;
    private final KEY nullKey;
    /**
     * Key waiting for its group to be created; only one is remembered, and it is cleared once that
     * group is added.
     */
    private KEY expandWhenAdded = null;

    public BoxGroupModel(Strategy<KEY, VALUE> strategy, KEY nullKey) {
        this.nullKey = nullKey;
        this.groups = new HashMap<>();
        this.listenerList = new CopyOnWriteArrayList<>();
        this.strategy = strategy;
    }

    private BoxGroup<KEY, VALUE> getGroupByElement(VALUE element) {
        return groups.get(groupKeyFrom(element));
    }

    private KEY groupKeyFrom(VALUE element) {
        return strategy.groupKeyFrom(element);
    }

    public List<BoxGroup<KEY, VALUE>> listGroups() {
        List<BoxGroup<KEY, VALUE>> list = new ArrayList<>(groups.values());
        // The map has no order, so the strategy's comparator fixes the order on every call.
        Collections.sort(list, strategy.getGroupComparator());
        return list;
    }

    public void addElement(VALUE element) {
        BoxGroup<KEY, VALUE> group;
        KEY key = strategy.groupKeyFrom(element);
        boolean newGroup = !containsElementsInGroup(key);
        if (newGroup) {
            group = new BoxGroup<>(key, strategy.getValueComparator());
            // expand the null-key group when it is the first one
            if (groups.isEmpty() && nullKey.equals(key)) {
                group.setExpanded(true);
            } else if (expandWhenAdded != null && expandWhenAdded.equals(key)) {
                expandWhenAdded = null;
                // The new group is not yet in the map, so this collapses every existing group and
                // leaves only the new one open; listeners see elementVisibilitiesUpdated before
                // groupAdded.
                expandSoleGroup(group);
            } else {
                group.setExpanded(false);
            }
            groups.put(key, group);
            for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
                listener.groupAdded(group);
            }
        } else {
            group = groups.get(key);
        }
        // An element already in the group is not added again and produces no event.
        if (!group.contains(element)) {
            group.add(element);
            for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
                listener.elementAdded(group, element);
            }
        }
    }

    public void removeElement(VALUE element) {
        BoxGroup<KEY, VALUE> group = groups.get(groupKeyFrom(element));
        if (group == null) {
            return;
        }
        if (!group.contains(element)) {
            return;
        }
        doRemoveElement(group, element);
        // The group is dropped only after elementRemoved has fired, so listeners see the element
        // leave before its group does.
        if (group.isEmpty()) {
            groups.remove(groupKeyFrom(element));
            for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
                listener.groupRemoved(group);
            }
        }
    }

    public void elementUpdated(VALUE element) {
        BoxGroup<KEY, VALUE> group = getGroupByElement(element);
        // The element's key no longer leads to the group holding it, so its old group is found by
        // scanning every group; an element held by no group is ignored.
        if (group == null || !group.contains(element)) {
            group = findGroupContainingElement(element);
            if (group != null) {
                moveElementFromGroup(group, element);
            }
            return;
        }
        // Still in its group but out of order against a neighbour: removing and re-adding finds
        // the new slot and fires elementRemoved then elementAdded instead of elementUpdated.
        if (!group.isElementSorted(element)) {
            removeElement(element);
            addElement(element);
            return;
        }
        group.update(element);
        for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
            listener.elementUpdated(group, element);
        }
    }

    public BoxGroup<KEY, VALUE> findGroupContainingElement(VALUE element) {
        for (BoxGroup<KEY, VALUE> group : groups.values()) {
            if (group.contains(element)) {
                return group;
            }
        }
        return null;
    }

    private void moveElementFromGroup(BoxGroup<KEY, VALUE> sourceGroup, VALUE element) {
        doRemoveElement(sourceGroup, element);
        if (sourceGroup.isEmpty()) {
            // Removed by value because the element's key now points elsewhere and can no longer
            // reach this entry.
            groups.values().remove(sourceGroup);
            for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
                listener.groupRemoved(sourceGroup);
            }
        }
        addElement(element);
    }

    private void doRemoveElement(BoxGroup<KEY, VALUE> group, VALUE element) {
        group.remove(element);
        for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
            listener.elementRemoved(group, element);
        }
    }

    public void groupUpdated(KEY key) {
        // Unknown keys are ignored, so no listener hears about a group that does not exist.
        if (!containsElementsInGroup(key)) {
            return;
        }
        BoxGroup<KEY, VALUE> group = groups.get(key);
        groupUpdated(group);
    }

    private void groupUpdated(BoxGroup<KEY, VALUE> group) {
        for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
            listener.groupUpdated(group);
        }
    }

    private boolean containsElementsInGroup(KEY key) {
        return groups.containsKey(key);
    }

    public void setSoleGroupExpandedByKey(KEY key) {
        BoxGroup<KEY, VALUE> group = groups.get(key);
        if (group == null) {
            // No such group yet: remember the key so addElement expands it, alone, when it is
            // created.
            this.expandWhenAdded = key;
            return;
        }
        expandSoleGroup(group);
    }

    private void expandSoleGroup(BoxGroup<KEY, VALUE> soleGroup) {
        for (BoxGroup<KEY, VALUE> group : groups.values()) {
            group.setExpanded(false);
        }
        soleGroup.setExpanded(true);
        for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
            listener.elementVisibilitiesUpdated();
        }
    }

    public void setExpanded(BoxGroup<KEY, VALUE> group, boolean expanded) {
        group.setExpanded(expanded);
        for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
            listener.elementVisibilitiesUpdated();
        }
    }

    public void addListener(BoxGroupModelListener<KEY, VALUE> listener) {
        listenerList.add(listener);
    }

    public void removeListener(BoxGroupModelListener<KEY, VALUE> listener) {
        listenerList.remove(listener);
    }

    public String descriptionFor(BoxGroup<KEY, VALUE> group) {
        StringBuilder builder = new StringBuilder();
        String title = strategy.titleFor(group);
        int totalElements = group.getNumberOfElements();
        int selected = countSelectedElements(group);
        Formatter formatter = new Formatter(builder);
        formatter.format(Messages.getString("BoxGroupModel.VisibleAccessPointsOnMapShortFormat"), title, //$NON-NLS-1$
                totalElements);
        // Example: four elements whose selection counts are 1, 0, 2 and 0 give selected = 3, so ",
        // 3 " and the localized word for selected are appended.
        if (selected > 0) {
            builder.append(", "); //$NON-NLS-1$
            builder.append(selected);
            builder.append(" " + Messages.getString("BoxGroupModel.CountSelected")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return builder.toString();
    }

    private int countSelectedElements(BoxGroup<KEY, VALUE> group) {
        int selectedElements = 0;
        for (VALUE element : group.listElements()) {
            // Adds whatever the strategy returns per element rather than counting elements, so one
            // element can contribute more than one.
            selectedElements += strategy.selectionCount(element);
        }
        return selectedElements;
    }

}
