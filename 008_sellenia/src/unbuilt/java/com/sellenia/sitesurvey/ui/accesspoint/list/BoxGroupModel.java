/*
 * Sorts values into BoxGroups keyed by the strategy's group key and tells listeners about every
 * structural change. Groups are created on their first value and dropped when their last value
 * leaves. For any one add, groupAdded comes before elementAdded. For any one remove,
 * elementRemoved comes before groupRemoved. elementUpdated handles values whose sort position or
 * group key has changed by moving them. descriptionFor builds the header text from counts that the
 * strategy supplies.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoxGroupModel<KEY,VALUE> {

	private final Map<KEY,BoxGroup<KEY, VALUE>> groups = new HashMap<KEY,BoxGroup<KEY, VALUE>>();
	/**
	 * Copy-on-write iteration uses a snapshot, so listeners can register or unregister during a
	 * notification.
	 */
	private final List<BoxGroupModelListener<KEY, VALUE>> listenerList = new CopyOnWriteArrayList<BoxGroupModelListener<KEY, VALUE>>();

	private final Strategy<KEY, VALUE> strategy;
	
	public BoxGroupModel(Strategy<KEY, VALUE> strategy) {
		this.strategy = strategy;
	}

	public BoxGroup<KEY, VALUE> getGroupByElement(VALUE element) {
		return groups.get(groupKeyFrom(element));
	}

	private KEY groupKeyFrom(VALUE element) {
		return strategy.groupKeyFrom(element);
	}

	public List<BoxGroup<KEY, VALUE>> listGroups() {
		List<BoxGroup<KEY, VALUE>> results = new ArrayList<BoxGroup<KEY, VALUE>>(groups.values());
		Collections.sort(results,strategy.getGroupComparator());
		return results;
	}

	public void addElement(VALUE element) {
		KEY key = strategy.groupKeyFrom(element);
		boolean newGroup = !containsElementsInGroup(key);
		BoxGroup<KEY, VALUE> group;
		// The group must exist and be announced before elementAdded is fired for it.
		if(newGroup) {
			group = new BoxGroup<KEY, VALUE>(key,strategy.getValueComparator());
			groups.put(key,group);
			for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
				listener.groupAdded(group);
			}
		}else {
			group = groups.get(key);
		}
		// Re-adding a value that is already present fires nothing.
		if(!group.contains(element)) {
			group.add(element);
			for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
				listener.elementAdded(group,element);
			}
		}
		
	}

	public void removeElement(VALUE element) {
		BoxGroup<KEY, VALUE> group = groups.get(groupKeyFrom(element));
		if(group!=null) {
			if(!group.contains(element)) {
				return;
			}
			doRemoveElement(group,element);
			// An emptied group is removed from the map, so listGroups never returns an empty
			// group.
			if(group.isEmpty()) {
				groups.remove(groupKeyFrom(element));
				for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
					listener.groupRemoved(group);
				}
			}
		}
	}

	public void elementUpdated(VALUE element) {
		BoxGroup<KEY, VALUE> group = getGroupByElement(element);
		// The value is still under its current key. It is re-inserted only if it now breaks the
		// order; otherwise it is updated in place.
		if(group!=null&&group.contains(element)) {
			if(!group.isElementSorted(element)) {
				// Removing and then adding puts it back at its new sorted index, and listeners get
				// elementRemoved and then elementAdded.
				removeElement(element);
				addElement(element);
			}else {
				for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
					listener.elementUpdated(group,element);
				}
			}
		}else {
			// The key has changed, so the old group can only be found by scanning every group.
			BoxGroup<KEY, VALUE> current = findGroupContainingElement(element);
			if(current!=null) {
				moveElementFromGroup(current, element);
			}
		}
	}

	public BoxGroup<KEY, VALUE> findGroupContainingElement(VALUE element) {
		for (BoxGroup<KEY, VALUE> aGroup : groups.values()) {
			if(aGroup.contains(element)) {
				return aGroup;
			}
		}
		return null;
	}

	private void moveElementFromGroup(BoxGroup<KEY, VALUE> group, VALUE element) {
		doRemoveElement(group, element);
		if(group.isEmpty()) {
			// The element's key no longer leads to this group, so the group is removed by value
			// instead of by key.
			groups.values().remove(group);
			for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
				listener.groupRemoved(group);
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

	public void groupUpdated(KEY groupKey) {
		if(!containsElementsInGroup(groupKey)) {
			return;
		}
		groupUpdated(groups.get(groupKey));
	}

	private void groupUpdated(BoxGroup<KEY, VALUE> boxGroup) {
		for (BoxGroupModelListener<KEY, VALUE> listener : listenerList) {
			listener.groupUpdated(boxGroup);
		}
	}

	private boolean containsElementsInGroup(KEY groupKey) {
		return groups.containsKey(groupKey);
	}

	/**
	 * Collapses every group, then expands only the one matching the key. A missing key leaves all
	 * of them collapsed.
	 */
	public void setSoleGroupExpandedByKey(com.sellenia.survey.model.map.Map key) {
		for (BoxGroup<KEY, VALUE> group : groups.values()) {
			group.setExpanded(false);
		}
		BoxGroup<KEY, VALUE> group = groups.get(key);
		if(group != null) {
			group.setExpanded(true);
		}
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
		this.listenerList.add(listener);
	}

	public void removeListener(BoxGroupModelListener<KEY, VALUE> listener) {
		this.listenerList.remove(listener);
	}

	public String descriptionFor(BoxGroup<KEY, VALUE> group) {
		StringBuilder sb = new StringBuilder();
		String groupTitle = strategy.titleFor(group);
		int visibleCount = group.getNumberOfElements();
		int totalCount = strategy.totalCount(group.getKey());
		int selectedCount = countSelectedElements(group);
		Formatter formatter = new Formatter(sb);
		// Formats the title, the visible count and the total count into sb. A selection suffix is
		// added only when the strategy reports at least one selection.
		formatter.format(Messages.getString("BoxGroupModel.VisibleAccessPointsOnMapShortFormat"),groupTitle,visibleCount,totalCount);
		if(selectedCount > 0) {
			sb.append(", ");
			// A count of 1 uses its own singular text; for example, 3 uses the counted format with
			// 3.
			if(selectedCount==1) {
				formatter.format(Messages.getString("BoxGroupModel.OneRadioSelectedText"));
			}else {
				formatter.format(Messages.getString("BoxGroupModel.CountSelected"),selectedCount);
			}
		}
		return sb.toString();
	}

	private int countSelectedElements(BoxGroup<KEY, VALUE> group) {
		int counter = 0;
		List<VALUE> elements = group.listElements();
		for (VALUE element : elements) {
			// Each element may add more than one. The strategy decides how many selections it
			// holds.
			counter = counter + strategy.selectionCount(element);
		}
		return counter;
	}

}
