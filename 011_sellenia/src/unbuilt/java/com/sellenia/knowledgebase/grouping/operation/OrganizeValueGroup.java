/*
 * Rebuilds a value group tree from scratch. Perform first strips every value and subgroup below
 * the root, gathering the removed values into one set, then regroups those values level by level
 * using the array of name resolvers, and finally tells the root's grouping that it was organized.
 * Each resolver maps a value to a group name: the resolver at index k decides the subgroups at
 * depth k+1, and values end up only in the deepest groups. Gathering must finish before
 * regrouping, because the same values are included again in the new groups.
 */
package com.sellenia.knowledgebase.grouping.operation;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGroupingManager;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseOperation;
import com.sellenia.knowledgebase.transaction.KnowledgeBaseTransaction;
import com.sellenia.knowledgebase.util.UniqueValueNameResolver;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.DiscreteValueDomain;
import com.sellenia.knowledgebase.value.UniqueValue;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Constructs a group hierarchy using the given group components
 * starting below the given root group. This differs from normal incremental
 * organizing in the sense that this operation must begin with removal of 
 * the whole existing groups hierarchy.
 * 
 */ 
public class OrganizeValueGroup implements KnowledgeBaseOperation
{
    protected ValueGroup rootGroup;
    /**
     * Resolvers are listed in level order. An empty array puts every gathered value straight back
     * into the root group.
     */
    protected UniqueValueNameResolver[] groupBy;
    
    public OrganizeValueGroup(ValueGroup rootGroup, UniqueValueNameResolver[] groupBy)
    {
        this.rootGroup = rootGroup;
        this.groupBy = groupBy;
    }
    
    public void perform(KnowledgeBase kb, KnowledgeBaseTransaction transaction)
    {        
        ValueGroupingManager manager = kb.getValueGroupingManager();
        
        // A set, so a value found in several groups of the old tree is regrouped only once.
        Set values = new HashSet();
        deleteGroupHierarchy(rootGroup, manager, values); 
        groupValues(values, rootGroup, groupBy, 0, kb, manager);
        rootGroup.getGrouping().fireOrganized();
    }
    
    void groupValues(
        Collection values, 
        ValueGroup rootGroup, 
        UniqueValueNameResolver[] groupBy,
        int next, 
        KnowledgeBase kb,
        ValueGroupingManager manager)
    {
        // Base case: once all resolvers are used, every value in this branch is included directly
        // in the current group.
        if (next >= groupBy.length) {
            Iterator iter = values.iterator();
            while (iter.hasNext()) {
                manager.include(rootGroup, (DiscreteValue)iter.next());
            }
        } else {
            // The multi-map keeps a collection per key, so values that resolve to the same name
            // share one branch. With a resolver by first letter, apple and avocado share subgroup
            // a, and banana goes to b.
            MultiMap branches = new MultiHashMap();
            Iterator iter = values.iterator();
            while (iter.hasNext()) {
                // Values must be UniqueValue instances whenever a resolver remains, or this cast
                // throws ClassCastException.
                UniqueValue unique = (UniqueValue)iter.next();
                String groupName = groupBy[next].resolve(unique, kb);
                branches.put(groupName, unique);
            }
            iter = branches.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry e = (Map.Entry)iter.next();
                String groupName = (String)e.getKey(); 
                Collection children = (Collection)e.getValue();
                // One fresh subgroup is created in the root's grouping for each distinct name. It
                // is linked under the current group before recursing, so its own subgroups attach
                // beneath it.
                ValueGroup subgroup = 
                            manager.createGroup(rootGroup.getGrouping(), groupName);
                manager.addSubgroup(rootGroup, subgroup);
                groupValues(children, subgroup, groupBy, next+1, kb, manager);
            }
        }
    }
    
    private void deleteGroupHierarchy(
        ValueGroup group,
        ValueGroupingManager manager,
        Set values)
    {
        DiscreteValueDomain localDomain = 
                        (DiscreteValueDomain)manager.getLocalValueDomain(group);
        // The loop works on an array snapshot taken before any exclude runs against this group.
        Value[] valArr = localDomain.toArray();
        for (int i = 0; i < valArr.length; i++) {
            manager.exclude(group, (DiscreteValue)valArr[i]);
            values.add(valArr[i]);
        }
        // Subgroups are copied into a new list, so removeSubgroup can alter the manager's subgroup
        // collection without disturbing this iteration.
        List subgroups = new LinkedList(manager.getSubgroups(group));
        Iterator iter = subgroups.iterator();
        while (iter.hasNext()) {
            ValueGroup subgroup = (ValueGroup)iter.next();
            // Each child is emptied depth-first before it is unlinked and deleted, so every value
            // anywhere below the root reaches the set. The root itself is emptied but never
            // deleted.
            deleteGroupHierarchy(subgroup, manager, values);
            manager.removeSubgroup(group, subgroup);
            manager.deleteGroup(subgroup);
        }
    }
}
