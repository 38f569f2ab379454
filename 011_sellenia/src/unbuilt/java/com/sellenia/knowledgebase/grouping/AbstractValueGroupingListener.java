/*
 * Adapter for grouping listeners that funnels every change event into one hook, groupingChanged,
 * which does nothing by default. A subclass overrides just that hook to react to any change of a
 * grouping without handling each event type on its own. Each event passes the grouping of the
 * affected group, and groupingOrganized passes its grouping argument directly.
 */
package com.sellenia.knowledgebase.grouping;

import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.ValueRange;

public abstract class AbstractValueGroupingListener implements ValueGroupingListener
{
    protected void groupingChanged(ValueGrouping grouping)
    {
    }

    @Override
    public void groupCreated(ValueGroup group)
    {
        groupingChanged(group.getGrouping());
    }

    @Override
    public void groupDeleted(ValueGroup group)
    {
        groupingChanged(group.getGrouping());
    }

    @Override
    public void groupCleared(ValueGroup group, ValueDomain oldDomain)
    {
        groupingChanged(group.getGrouping());
    }

    @Override
    public void groupRenamed(ValueGroup group, String oldName)
    {
        groupingChanged(group.getGrouping());
    }

    @Override
    public void subgroupAdded(ValueGroup parent, ValueGroup child)
    {
        groupingChanged(parent.getGrouping());
    }

    @Override
    public void subgroupRemoved(ValueGroup parent, ValueGroup child)
    {
        groupingChanged(parent.getGrouping());
    }

    @Override
    public void subgroupMoved(ValueGroup oldParent, ValueGroup newParent, ValueGroup movedGroup)
    {
        // Only the old parent's grouping is reported, so a move gives a single hook call even
        // though two groups change.
        groupingChanged(oldParent.getGrouping());
    }

    @Override
    public void valueAdded(ValueGroup group, DiscreteValue value)
    {
        groupingChanged(group.getGrouping());
    }

    @Override
    public void valueRemoved(ValueGroup group, DiscreteValue value)
    {
        groupingChanged(group.getGrouping());
    }

    @Override
    public void valueMoved(ValueGroup oldParent, ValueGroup newParent, DiscreteValue value)
    {
        // As with subgroup moves, the old parent's grouping is the one reported.
        groupingChanged(oldParent.getGrouping());
    }

    @Override
    public void rangeAdded(ValueGroup group, ValueRange range)
    {
        groupingChanged(group.getGrouping());
    }

    @Override
    public void rangeRemoved(ValueGroup group, ValueRange range)
    {
        groupingChanged(group.getGrouping());
    }

    @Override
    public void groupingOrganized(ValueGrouping grouping)
    {
        groupingChanged(grouping);
    }
}
