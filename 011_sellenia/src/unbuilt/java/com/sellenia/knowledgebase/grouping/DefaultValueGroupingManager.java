package com.sellenia.knowledgebase.grouping;

import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.ValueRange;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Direct implementation: every call takes effect at once by delegating to the grouping's or
 * group's do* methods. Groupings are stored by name. When another manager wraps this one,
 * groupings are bound to that wrapper through mainManager.
 */
public class DefaultValueGroupingManager implements ValueGroupingManager
{
    private Map groupings;
    /**
     * Transient, so it would be lost on serialization. It must then be set again through
     * setMainManager, which also rebinds the groupings.
     */
    private transient ValueGroupingManager mainManager;

    public DefaultValueGroupingManager()
    {
        this.groupings = new HashMap();
        // Stays this until a wrapper calls setMainManager.
        this.mainManager = this;
    }

    public DefaultValueGroupingManager(Map groupings)
    {
        // The given map is kept as is, not copied. Every value must be a ValueGrouping, or
        // initGroupings fails with ClassCastException.
        this.groupings = groupings;
        this.mainManager = this;
        initGroupings();
    }

    @Override
    public void setMainManager(ValueGroupingManager mainManager)
    {
        // Order matters: the new manager must be stored before initGroupings binds every grouping
        // to it.
        this.mainManager = mainManager;
        initGroupings();
    }

    /**
     * Rebinds every stored grouping to mainManager. Groupings put into the map from outside stay
     * unbound until this runs.
     */
    public void initGroupings()
    {
        // Set main manager for all groupings
        Iterator iter = groupings.values().iterator();
        while (iter.hasNext())
             ((ValueGrouping)iter.next()).setManager(mainManager);
    } 

    /**
     * Creates a new named grouping
     * 
     * @param name Name of the grouping
     * @param variable Variable which the group belongs to
     * @return New hierarchical value grouping
     * @throws IllegalStateException If a grouping with the specified name already exists
     */
    @Override
    public ValueGrouping createGrouping(String name, Variable variable)
    {
        // Names are unique. The check comes first, so no grouping is built for a duplicate name.
        if (groupings.containsKey(name)) 
            throw new IllegalStateException("Grouping with name '" + name + "' already exists");

        // New groupings are bound to mainManager, which is the wrapper if one has been set.
        ValueGrouping grouping = new ValueGrouping(name, variable, mainManager);
        groupings.put(name, grouping);
        return grouping;
    }

    /**
     * Instructs values grouping manager to delete the specified grouping
     * 
     * @param name Name of the grouping
     */
    @Override
    public void deleteGrouping(String name)
    {
        // Removing a name that is not present does nothing.
        groupings.remove(name);
    }

    /**
     * Returns a value grouping with specified name
     * 
     * @param name Name of the grouping
     * @return Grouping with specified name, otherwise <code>null</code>
     */
    @Override
    public ValueGrouping getGrouping(String name)
    {
        return (ValueGrouping)groupings.get(name);
    }

    /**
     * Returns a map of all groupings.
     * 
     * @return Map from grouping name to grouping
     */
    @Override
    public Map getGroupings()
    {
        // Returns the live map, not a copy. Entries added through it skip the duplicate-name check
        // and are not bound to a manager.
        return groupings;
    }

    /**
     * Direct implementation of the group creation.
     *
     * @param grouping
     * @param groupName
     * @return ValueGroup that was created
     */
    @Override
    public ValueGroup createGroup(ValueGrouping grouping, String groupName)
    {
        return grouping.doCreateGroup(groupName);
    }

    /**
     * Recreates the given group.
     *
     * @param group Group to recreate
     */
    @Override
    public void recreateGroup(ValueGroup group)
    {
        // Only the group's own grouping is used. The group must therefore still refer to its
        // grouping.
        group.getGrouping().doRecreateGroup(group);
    }
    
    /**
     * Deletes a group from its grouping.
     * 
     * @param valueGroup Value group to delete
     * 
     * @throws NullPointerException If the specified group
     * is <code>null</code>
     */
    @Override
    public void deleteGroup(ValueGroup valueGroup)
    {
        valueGroup.getGrouping().doDeleteGroup(valueGroup);
    }
    
    /**
     * Finds a group with specified name from given grouping.
     * 
     * @param grouping Grouping to use for searching the group
     * @param name Group name
     * @return Group with specified name in given grouping if such
     * exists, otherwise <code>null</code>
     */
    @Override
    public ValueGroup findGroup(ValueGrouping grouping, String name)
    {
        return grouping.doFindGroup(name);
    }  

    /**
     * Finds a group to which the specified value is included. The search starts
     * from specified <code>rootGroup</code>.
     * 
     * @param rootGroup Root group the search starts from
     * @param value The value being searched
     * @return ValueGroup under <code>rootGroup</code> which includes the 
     *         specified <code>value</code>, otherwise <code>null</code>
     */
    @Override
    public ValueGroup findGroup(ValueGroup rootGroup, Value value)
    {
        // The grouping is taken from rootGroup, so rootGroup must not be null.
        return rootGroup.getGrouping().doFindGroup(rootGroup, value);
    }

    /**
     * Finds a parent group for given subgroup.
     * The search is started from the <code>rootGroup</code>.
     * 
     * @param rootGroup Group to start searching the subgroup from
     * @param subgroup Subgroup whose parent group will be found
     * 
     * @return Parent group of <code>subgroup</code>, otherwise <code>null</code>
     */
    @Override
    public ValueGroup findParentGroup(ValueGroup rootGroup, ValueGroup subgroup)
    {
        return rootGroup.getGrouping().doFindParentGroup(rootGroup, subgroup);
    }  

    /**
     * Renames group
     * 
     * @param group Group to be renamed
     * @param newName New name
     */
    @Override
    public void renameGroup(ValueGroup group, String newName)
    {
        group.getGrouping().doRenameGroup(group, newName);
    }

    /**
     * Adds a subgroup under specified group.
     * 
     * @param parent Parent group
     * @param child Subgroup to add
     */
    @Override
    public void addSubgroup(ValueGroup parent, ValueGroup child)
    {
        // Operations on two groups use the first group's grouping (parent, fromGroup, oldParent).
        // The other group's grouping is not consulted.
        parent.getGrouping().doAddSubGroup(parent, child);
    }
    
    /**
     * Removes a subgroup
     * 
     * @param parent Parent group
     * @param child Subgroup to be removed from <code>parent</code>
     */
    @Override
    public void removeSubgroup(ValueGroup parent, ValueGroup child)
    {
        parent.getGrouping().doRemoveSubGroup(parent, child);
    }
    
    /**
     * Returns a list of subgroups under <code>parent</code>
     * 
     * @param parent Parent group
     * @return Collection of ValueGroup instances
     */
    @Override
    public Collection getSubgroups(ValueGroup parent)
    {
        return parent.getGrouping().doGetSubGroups(parent);
    }
    
    /**
     * Checks whether the specified group is a subgroup of <code>parent</code>.
     * 
     * @param child Subgroup
     * @param parent Parent group
     * @param recursive <code>true</code> if search should include all sub-
     * groups regardless of the depth, otherwise <code>false</code> if direct
     * subgroups only
     * @return <code>true</code> if <code>child</code> is subgroup of <code>
     * parent</code>, otherwise <code>false</code>.
     */
    @Override
    public boolean isSubgroup(ValueGroup child, ValueGroup parent, boolean recursive)
    {
        // The check is done by parent's grouping, not child's.
        return parent.getGrouping().doIsSubgroup(child, parent, recursive);
    }
    
    /**
     * Moves a value from one group to another
     * 
     * @param fromGroup Group to move value from
     * @param toGroup Group to move value to
     * @param value Value to move
     */
    @Override
    public void moveValue(ValueGroup fromGroup, ValueGroup toGroup, DiscreteValue value)
    {
        // Only fromGroup's grouping performs the move.
        fromGroup.getGrouping().doMoveValue(fromGroup, toGroup, value);        
    }

    /**
     * Moves a subgroup from one parent group to another.
     * 
     * @param oldParent Group to move subgroup from
     * @param newParent Group to move subgroup to
     * @param movedGroup Subgroup to move
     */
    @Override
    public void moveSubgroup(ValueGroup oldParent, ValueGroup newParent, ValueGroup movedGroup)
    {
        oldParent.getGrouping().doMoveSubgroup(oldParent, newParent, movedGroup);
    }
    
    /**
     * Returns value domain for given value group. All values from all underlying
     * subgroups are included in the domain.
     * 
     * @param group ValueGroup 
     * @return Value domain for <code>group</code>
     */
    @Override
    public ValueDomain getValueDomain(ValueGroup group)
    {
        return group.getGrouping().doGetValueDomain(group);
    }

    /**
     * Returns value domain for given value group. Just the top level group's
     * local domain without subdomains
     * 
     * @param group ValueGroup 
     * @return Value domain for <code>group</code>
     */
    @Override
    public ValueDomain getLocalValueDomain(ValueGroup group)
    {
        // Unlike getValueDomain, this asks the group itself and leaves out the values of its
        // subgroups.
        return group.doGetLocalDomain();        
    }

    /**
     * Clears local domain of given value group.
     * 
     * @param group ValueGroup whose local domain is to be cleared
     */
    @Override
    public void clearGroup(ValueGroup group)
    {
        // Value operations go straight to the group, not through its grouping.
        group.doClear();
    }

    /**
     * Includes a discrete value to a group
     * 
     * @param group Value group to whom to include the value
     * @param value Value to include
     */
    @Override
    public void include(ValueGroup group, DiscreteValue value)
    {
        group.doInclude(value);
    }
    
    /**
     * Includes a range of values to a group
     * 
     * @param group Value group to whom to include the value range
     * @param range Range to include
     */
    @Override
    public void include(ValueGroup group, ValueRange range)
    {
        group.doInclude(range);
    }
    
    /**
     * Includes value domain to a group
     * 
     * @param group Value group to whom to include the value domain
     * @param valueDomain ValueDomain to include
     */
    @Override
    public void include(ValueGroup group, ValueDomain valueDomain)
    {
        group.doInclude(valueDomain);
    }

    /**
     * Excludes value from given group
     * 
     * @param group Value group to exclude the value form
     * @param value Value to exclude
     */
    @Override
    public void exclude(ValueGroup group, DiscreteValue value)
    {
        group.doExclude(value);
    }
    
    /**
     * Excludes value range from given group
     * 
     * @param group Value group to exclude the value range form
     * @param range Value range to exclude
     */
    @Override
    public void exclude(ValueGroup group, ValueRange range)
    {
        group.doExclude(range);
    }
    
    /**
     * Excludes value domain from given group
     * 
     * @param group Value group to exclude the value domain form
     * @param valueDomain Value domain to exclude
     */
    @Override
    public void exclude(ValueGroup group, ValueDomain valueDomain)
    {
        group.doExclude(valueDomain);
    }

    /**
     * Adds a listener to a grouping.
     * 
     * @param grouping Grouping to add listener to
     * @param listener Listener to add.
     */
    @Override
    public void addListener(ValueGrouping grouping, ValueGroupingListener listener)
    {
        // Listeners live on the grouping itself. AdvancedValueGroupingManager registers its
        // notification buffer through this call.
        grouping.doAddListener(listener);
    }
    
    /**
     * Removes a listener.
     * 
     * @param grouping Grouping to remove listener from
     * @param listener Listener to remove.
     */
    @Override
    public void removeListener(ValueGrouping grouping, ValueGroupingListener listener)
    {
        grouping.doRemoveListener(listener);
    }
}
