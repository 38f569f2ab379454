/*
 * Keeps a view holding one single-value tuple for each Value in the local domains of a root
 * ValueGroup and of every group reachable through its subgroups, and keeps it in step with the
 * grouping until freeze is called. The constructor walks the group tree breadth-first and adds
 * each group's values without notification, then registers a GroupListener whose callbacks add or
 * remove groups and values with notification. A value may belong to several groups, so each value
 * has a ValueEntry whose count is the number of distinct group-value pairs recorded in
 * addedGroupValues. Its tuple is created for the first pair and removed when the count reaches
 * zero. Changes to the shared collections lock on the groups set.
 */
package com.sellenia.knowledgebase.view;

import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.ValueOperation;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.grouping.AbstractValueGroupingListener;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.DiscreteValueDomain;
import com.sellenia.monitor.Spy;
import com.sellenia.util.collections.ObjectPair;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A view which consists of Values. Create a view from root ValueGroup, and
 * the view will reflect the groups' modifications, and contain all such
 * Values that are visible in the root group.
 *
 */
public class ValueGroupView extends AbstractKnowledgeBaseView 
{
    /**
     * Bookkeeping per distinct Value: tuple is the one-element tuple shown in the view, and count
     * is the number of groups currently contributing that value.
     */
    static class ValueEntry
    {
        int count;
        Tuple tuple;
    
        ValueEntry(Tuple tuple) {
            this.tuple = tuple;
            this.count = 0;
        }
    }

    private ValueGroup rootGroup;
    /**
     * Groups currently in scope; also serves as the lock for groups, values and addedGroupValues.
     */
    private Set groups;
    /**
     * Maps each Value in the view to its ValueEntry.
     */
    private HashMap values;
    /**
     * ObjectPair(group, value) keys already counted, so a repeated add or remove for the same pair
     * changes the count at most once.
     */
    private HashSet addedGroupValues = new HashSet();
    private GroupListener listener;
    public boolean debug = false;
    
    
    public ValueGroupView(ValueGroup group) {
        this(group, false);
    }
    
    /** Group should be the topmost group of the values the view
     *  should contain.
     */
    public ValueGroupView(ValueGroup group, boolean debug)
    {
        // The view has a single variable, the one the root group's grouping is built on, so each
        // tuple holds exactly one value.
        super(new Variable[] { group.getGrouping().getVariable() });        
        this.debug = debug;
        LinkedList todo = new LinkedList();

        rootGroup = group;
        groups = new HashSet();
        values = new HashMap();
        todo.add(rootGroup);
        while (!todo.isEmpty()) {
            ValueGroup subgroup = (ValueGroup) todo.removeFirst();
            // Skips groups already added, so a group reached through several parents, or through a
            // cycle, is processed once.
            if (!groups.contains(subgroup)) {
                todo.addAll(subgroup.getSubGroups());  
                addGroup(subgroup, false);
            }
        }
        if (debug) {
            printDetails();
        }
        // The listener is attached only after the initial walk, which added all values with notify
        // false.
        listener = new GroupListener();
        rootGroup.getGrouping().addListener(listener);
    }

    /**
     * Returns true only when the group is newly added and has a domain. The group is recorded
     * before the domain check, so a group with a null domain stays in groups and any later call
     * for it returns false. Values are added after the block is left; addValue takes the lock
     * itself for each value.
     */
    boolean addGroup(ValueGroup group, boolean notify) {
        DiscreteValueDomain groupDomain;
        Value[] groupValues;
        int i;
    
        synchronized (groups) {
            if (groups.contains(group)) {
                return false;
            }
            if (debug) printDebugInfo("VGV: addGroup(" + group.getName() + ")");
            groups.add(group);
            groupDomain = (DiscreteValueDomain) group.getLocalDomain();
            if (groupDomain == null) {
                printDebugInfo("Domain of group " + group.getName() + " was null???");
                return false;
            }
            groupValues = groupDomain.toArray();
            i = 0;
        }
    
        for (; i < groupValues.length; i++) {
            addValue(groupValues[i], group, notify);
        }
        return true;
    }

        
    /**
     * Descends only below groups that addGroup accepted, so subtrees already in the view are not
     * walked again.
     */
    void addSubgroups(ValueGroup group, boolean notify) {
        synchronized (groups) {
            LinkedList todo = new LinkedList();
            todo.addAll(group.getSubGroups());
            while (!todo.isEmpty()) {
                ValueGroup subgroup = (ValueGroup) todo.removeFirst();
                if (addGroup(subgroup, notify)) {
                    todo.addAll(subgroup.getSubGroups());
                }
            }
        }
    }
    
    /**
     * A group still listed as a subgroup of any group in the view is kept together with its
     * values. Otherwise its values are released for this group and each subgroup goes through the
     * same check. Because group has already left groups, it no longer counts as their parent.
     */
    void removeGroup(final ValueGroup group) {
        ValueGroup g;
        
        synchronized (groups) {
            
            if (debug) printDebugInfo("VGV: removeGroup(" + group.getName() + ")");
            
            Iterator iter = groups.iterator();
            while (iter.hasNext()) {
                g = (ValueGroup) iter.next();
                if (g.getSubGroups().contains(group)) {
                    
                    // The group is reached from another parent
                    // - don't remove, since 'group' is still in
                    // the scope
                    
                    if (debug) printDebugInfo("VGV: group reached from another parent, don't remove");
                    return;
                }
            }
    
            groups.remove(group);
    
            ((DiscreteValueDomain)group.getLocalDomain()).forEachValue(new ValueOperation(){
                public boolean perform(Value value) {
                    removeValue(value, group);
                    return true;
                }
            });
    
            Collection subgroups = group.getSubGroups();
    
            if (!subgroups.isEmpty()) {
                Object[] gArr = subgroups.toArray();
                for (int i = 0; i < gArr.length; i++) {
                    removeGroup((ValueGroup)gArr[i]);
                }
            }
        }
    }
    
    /**
     * Example: a value local to groups A and B gives the pairs (A,v) and (B,v), one tuple and
     * count 2; repeating the add for (A,v) returns at once and leaves the count at 2. Spy.exit
     * also runs on that early return, so enter and exit stay paired.
     */
    void addValue(Value value, ValueGroup group, boolean notify)
    {
        int spyID = Spy.enter("VGV: addValue");
        synchronized (groups) {
            ObjectPair key = new ObjectPair(group, value);
            if (addedGroupValues.contains(key)) {
                Spy.exit(spyID);
                return;
            }
            addedGroupValues.add(key);
    
            ValueEntry entry = (ValueEntry) values.get(value);
            if (entry == null) {
                Tuple tuple = addTuple(new Value[]{ value }, notify);
                entry = new ValueEntry(tuple);
                values.put(value, entry);
            }
            entry.count++;
            if (debug) { printDebugInfo("VGV: added(" + value + "), count=" + entry.count); printDetails(); }
        }
        Spy.exit(spyID);
    }
    
    void removeValue( Value value, ValueGroup group )
    {
        int spyID = Spy.enter("VGV: removeValue");

        synchronized (groups) {
            ObjectPair key = new ObjectPair(group, value);
            // A pair never added, or already removed, is ignored. Continuing the example, removing
            // (A,v) leaves count 1 and keeps the tuple; removing (B,v) drops the count to 0 and
            // removes both the tuple and the map entry.
            if (!addedGroupValues.remove(key)) {
                Spy.exit(spyID);
                return;
            }
            ValueEntry entry = (ValueEntry)values.get(value);
            if (entry != null) {
                --entry.count;
                if (entry.count <= 0) {
                    removeTuple(entry.tuple);
                    values.remove(value);
                }
                if (debug) { printDebugInfo("VGV: removed(" + value + "), count=" + entry.count); printDetails(); }
            } else if (debug) {
                printDebugInfo("ValueGroupView: missing entry for value " + value + "!");
                printDetails();
            }
        }
        Spy.exit(spyID);
    }


    
    /**
     * Prints each group with its local domain, then each value with its count; the root is listed
     * as ROOT and also appears among groups while it is in that set.
     */
    public void printDetails() {
        printDetails(System.err);
    }
    
    public void printDetails(PrintStream out) {
        Iterator iter;
        ValueGroup g;
        Map.Entry e;
        Value val;
        ValueEntry entry;
        
        synchronized (groups) {
            out.print("Groups: ROOT[" + rootGroup + ":" + rootGroup.getLocalDomain() + "]");
            iter = groups.iterator();
            while (iter.hasNext()) {
                g = (ValueGroup) iter.next();
                out.print(" " + g + ":" + g.getLocalDomain());
            }
            out.println();
            out.print("Values of View " + rootGroup + ":");
            iter = values.entrySet().iterator();
            while (iter.hasNext()) {
                e = (Map.Entry) iter.next();
                val = (Value) e.getKey();
                entry = (ValueEntry) e.getValue();
                out.print(" " + val + "/" + entry.count);
            }
            out.println();
        }
    }
    
    
    public Collection getValues() {
        synchronized (groups) {
            // Returns a copy taken under the lock and wrapped as unmodifiable, so later changes to
            // the view do not show in it.
            return Collections.unmodifiableCollection(new HashSet(values.keySet()));
        }
    }
    
        
    
    
    /**
     * Detaches the listener; the view keeps its current tuples but no longer follows changes to
     * the grouping.
     */
    public void freeze() {
        rootGroup.getGrouping().removeListener(listener);
    }
    
    
    /**
     * Turns grouping events into view changes, and acts only when the groups involved are in
     * scope.
     */
    class GroupListener extends AbstractValueGroupingListener
    {
        /**
         * Uses the domain from before clearing, since that lists the values the group contributed.
         */
        public void groupCleared(ValueGroup group, ValueDomain oldDomain) {
            if (groups.contains(group)) {
                DiscreteValueDomain dom = (DiscreteValueDomain) oldDomain;
                Set removed = dom.getValues();
                Iterator iter = removed.iterator();
                while (iter.hasNext()) {
                    removeValue((Value) iter.next(), group);
                }
            }
        }
        
        /**
         * The new child brings in its whole subtree; if it was already present, addGroup returns
         * false and nothing below it is walked.
         */
        public void subgroupAdded(ValueGroup parent, ValueGroup child) {
            if (groups.contains(parent)) {
                if (addGroup(child, true)) {
                    addSubgroups(child, true);
                }
            }
        }
    
        public void subgroupRemoved(ValueGroup parent, ValueGroup child) {
            if (groups.contains(parent) && groups.contains(child)) {
                removeGroup(child);
            }
        }
    
        /**
         * When both parents are in scope the moved group stays reachable, so nothing changes; a
         * move out of scope still goes through removeGroup's check for another parent.
         */
        public void subgroupMoved(ValueGroup oldParent, ValueGroup newParent, ValueGroup movedGroup) {
            boolean oldIn = groups.contains(oldParent);
            boolean newIn = groups.contains(newParent);
            if (oldIn && newIn) {
                // nothing to do
            } else if (oldIn) {
                removeGroup(movedGroup);
            } else if (newIn) {
                if (addGroup(movedGroup, true))
                    addSubgroups(movedGroup, true);
            }
        }
    
        public void valueAdded(ValueGroup group, DiscreteValue value) {
            if (groups.contains(group)) {
                addValue(value, group, true);
            }
        }
    
        public void valueRemoved(ValueGroup group, DiscreteValue value) {
            if (groups.contains(group)) {
                removeValue(value, group);
            }
        }
    
        /**
         * When both groups are in scope, the value is added under toGroup before it is removed
         * from fromGroup. Its count therefore never reaches zero in between, and its tuple is kept
         * rather than removed and recreated.
         */
        public void valueMoved(
            ValueGroup fromGroup, ValueGroup toGroup, DiscreteValue value) 
        {
            boolean oldIn = groups.contains(fromGroup);
            boolean newIn = groups.contains(toGroup);
            if (oldIn && newIn) {
                addValue(value, toGroup, true);
                removeValue(value, fromGroup);
            } else if (oldIn) {
                removeValue(value, fromGroup);
            } else if (newIn) {
                addValue(value, toGroup, true);
            }
        }
    }
    
    /**
     * Writes straight to System.err. Callers check the debug flag, except for the null-domain
     * message in addGroup, which always prints.
     */
    private void printDebugInfo(String s) {
    	System.err.println(s);
    }
}
