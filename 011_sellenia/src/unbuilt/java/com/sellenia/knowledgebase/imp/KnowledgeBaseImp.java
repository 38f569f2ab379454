/*
 * Stores facts, which are assignment chains, in a graph of KnowledgeBaseSubset nodes under a
 * single root, and keeps properties of unique values in two managers: one for persistent values
 * and one for runtime values. Adding or removing a chain first uses per-variable indexes to find
 * the subsets it belongs to, then works on those subsets or falls back to the root. Reads such as
 * iteration, views and listener registration gather matching subsets through getSubsets and walk
 * them. Each graph traversal takes a fresh number from a shared update counter. Subsets are
 * optimized either all at once or from a queue under a time budget.
 */
package com.sellenia.knowledgebase.imp;

import com.sellenia.knowledgebase.Assignment;
import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.AssignmentChainOperation;
import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.FactListener;
import com.sellenia.knowledgebase.FactOperation;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.KnowledgeBaseOptimizingPolicy;
import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.PropertyListener;
import com.sellenia.knowledgebase.UniqueValueManager;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.ValueOperation;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.grouping.DefaultValueGroupingManager;
import com.sellenia.knowledgebase.grouping.ValueGrouping;
import com.sellenia.knowledgebase.grouping.ValueGroupingManager;
import com.sellenia.knowledgebase.util.AssignmentChainCounter;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.DiscreteValueDomain;
import com.sellenia.knowledgebase.value.DiscreteValueDomainImp;
import com.sellenia.knowledgebase.value.FactDomainIntersection;
import com.sellenia.knowledgebase.value.UniqueValue;
import com.sellenia.knowledgebase.view.PropertiesView;
import com.sellenia.monitor.WatchDog;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Routes graph work to the root subset and the indexes, and routes unique-value property calls to
 * the persistent or runtime manager by the value's isPersistent flag.
 */
public class KnowledgeBaseImp
    extends AbstractUniqueValueManager
    implements KnowledgeBase {

    //
    // True root node
    //
    private KnowledgeBaseSubset root;

    /**
     * Optional; when set, it is told each time a subset asks for optimizing, and when null the
     * subset is only queued.
     */
    private KnowledgeBaseOptimizingPolicy optimizingPolicy;

    //
    // Indexes
    //
    private HashMap indexes;

    //
    // Groupings
    //
    private HashMap groupings;

    /**
     * Holds properties of unique values whose isPersistent is true; every lookup that checks both
     * managers asks this one first.
     */
    private UniqueValueManager persistentUniqueValueManager;
    /**
     * Holds properties of every other unique value, and of a null unique in getUM; being
     * transient, it is not part of serialized state.
     */
    private transient UniqueValueManager
        runtimeUniqueValueManager;

    private ValueGroupingManager groupingManager;

    /**
     * Last persistent ID handed out; it is pre-incremented, so the first persistent unique value
     * gets 1, the next 2, and so on.
     */
    private int nextPersistentUniqueID = 0;

    /**
     * Last runtime ID handed out; it is pre-decremented, so runtime unique values get -1, -2, and
     * so on, and never share a number with persistent ones.
     */
    private int nextNonPersistentUniqueID = 0;

    private FactListener factListener;

    /**
     * Shared traversal counter, bumped by createUpdateID and directly by add, remove and
     * getSubsets, so each traversal gets a number higher than all earlier ones.
     */
    transient int nextUpdateID = 0;

    transient int nextNotifyID = 0;

    /**
     * Guards addPropertyListener so the delegating listener is attached to the two managers only
     * on the first call.
     */
    private boolean firstListenerAddition = true;

    private DelegatingPropertyListener
        delegatingPropertyListener;

    //
    // Debug info
    //
    private int debugLevel = 0;

    //
    // WatchDogs
    //
    private WatchDog optimizeTimeWatch =
        new WatchDog("KBOptimize", 0, 5000, 5000, 2000);

    /**
     * FIFO queue of subsets that reported a need for optimizing; the same subset can be queued
     * more than once, because nothing checks for duplicates.
     */
    private LinkedList toBeOptimized = new LinkedList();

    public KnowledgeBaseImp() {
        this.root = new KnowledgeBaseSubset(this);
        this.indexes = new HashMap();
        this.groupings = new HashMap();

        this.persistentUniqueValueManager =
            new DefaultUniqueValueManager(this);
        this.runtimeUniqueValueManager =
            new DefaultUniqueValueManager(this);

        this.delegatingPropertyListener =
            new DelegatingPropertyListener(this);

        this.factListener = new DefaultFactListener();
    }

    public void setFactListener(FactListener factListener) {
        this.factListener = factListener;
    }

    public FactListener getFactListener() {
        return factListener;
    }

    /**
     * Method getValueGroupingManager
     */
    public ValueGroupingManager getValueGroupingManager() {
        // Created on first use and bound to the same groupings map, so groupings made through it
        // are visible to printGroupings.
        if(groupingManager == null) {
            groupingManager = new DefaultValueGroupingManager(groupings);
        }

        return groupingManager;
    }

    /**
     * Method createGrouping
     */
    public ValueGrouping createGrouping(String name,
                                        Variable variable) {
        return getValueGroupingManager().createGrouping(name, variable);
    }

    /**
     * Method getGrouping
     */
    public ValueGrouping getGrouping(String name) {
        return getValueGroupingManager().getGrouping(name);
    }

    /**
     * Method getGroupings
     */
    public Map getGroupings() {
        return getValueGroupingManager().getGroupings();
    }


    /**
     * Method createUniqueValue
     */
    public UniqueValue createUniqueValue(boolean persistent) {
        // The sign keeps the two ID ranges apart: persistent IDs count up from 1 and runtime IDs
        // count down from -1.
        if(persistent) {
            return new UniqueValue(++nextPersistentUniqueID);
        } else {
            return new UniqueValue(--nextNonPersistentUniqueID);
        }
    }

    /**
     * Method removeProperties
     */
    public boolean removeProperties(UniqueValue unique) {
        if(unique.isPersistent()) {
            return persistentUniqueValueManager.removeProperties(unique);
        } else {
            return runtimeUniqueValueManager.removeProperties(unique);
        }
    }

    /**
     * Method hasUnique
     */
    public boolean hasUnique(UniqueValue unique) {
        // Persistent manager first; the runtime manager is asked only when the persistent one
        // reports no match.
        boolean foundInPersistents =
            persistentUniqueValueManager.hasUnique(unique);

        if(foundInPersistents) {
            return true;
        }

        return runtimeUniqueValueManager.hasUnique(unique);
    }

    /**
     * Sets new property to unique value.
     * @param   unique       Unique
     * @param   assigneeVar  Assignment variable
     * @param   assigneeVal  Assignment value
     */
    public void setProperty(UniqueValue unique,
                            Variable assigneeVar,
                            Value assigneeVal) {

        getUM(unique).setProperty(unique, assigneeVar, assigneeVal);
    }

    /**
     * Sets properties to unique value.
     * @param   unique            Unique
     * @param   assignments       Assignments. If value of assignment
     *           is null, associated property is removed.
     */
    public void setProperties(UniqueValue unique,
                              AssignmentChain assignments) {
        getUM(unique).setProperties(unique, assignments);
    }

    /**
     * Removes property from unique value
     * @param   unique    Unique
     * @param   assigneeVar Assigned variable
     * @return boolean    true, if a property was found, false otherwise.
     */
    public boolean removeProperty(UniqueValue unique,
                                  Variable assigneeVar) {
        return getUM(unique).removeProperty(unique, assigneeVar);
    }

    /**
     * Returns property value for assigned value for given unique property value.
     * @param   unique      Unique property value
     * @param   assigneeVar Assignment variable
     * @return Value        Value or null if the property does not exist
     */
    public Value getProperty(UniqueValue unique,
                             Variable assigneeVar) {
        return getUM(unique).getProperty(unique, assigneeVar);
    }

    /**
     * Method getProperties
     */
    public Map getProperties(UniqueValue unique) {
        return getUM(unique).getProperties(unique);
    }

    /**
     * Finds unique value having the given property variable
     */
    public UniqueValue findUnique(Variable propVar) {
        // The persistent manager wins: a runtime unique with the same property is returned only
        // when no persistent one matches.
        UniqueValue found = persistentUniqueValueManager.findUnique(propVar);
        if(found == null) {
            found = runtimeUniqueValueManager.findUnique(propVar);
        }

        return found;
    }

    /**
     * Finds unique value with given property variable having the specified value.
     * @param   propVar     Name of the unique values
     * @param   propVal     Value of the property
     * @return UniqueValue  Programmatically unique id number for an object
     */
    public UniqueValue findUnique(Variable propVar,
                                  Value propVal) {
        UniqueValue found =
            persistentUniqueValueManager.findUnique(propVar, propVal);

        if(found == null) {
            found =
                runtimeUniqueValueManager.findUnique(propVar, propVal);
        }

        return found;
    }

    /**
     * Finds unique value with given properties.
     * @param   constraints Assigned values for specified variables
     * @return UniqueValue  Programmatically unique id number for an object
     */
    public UniqueValue findUnique(AssignmentChain constraints) {
        UniqueValue found =
            persistentUniqueValueManager.findUnique(constraints);
        if(found == null) {
            found =
                runtimeUniqueValueManager.findUnique(constraints);
        }

        return found;
    }


    /**
     * Applies ValueOperation.perform(Value) to unique values matching given filter value
     * @param   constraints Assigned values for specified variables
     * @param oper ValueOperation operator to the unique values.
     * @return boolean true, if all unique values were processed, false otherwise
     */
    public boolean forEachUnique(AssignmentChain constraints,
                                 ValueOperation oper) {
        // The && short-circuits, so if the persistent pass returns false the runtime values are
        // never visited and the result is false.
        return
            persistentUniqueValueManager.forEachUnique(constraints, oper) &&
            runtimeUniqueValueManager.forEachUnique(constraints, oper);
    }


    /**
     * Method isIndexedVariable
     */
    public boolean isIndexedVariable(Variable variable) {
        return indexes.containsKey(variable);
    }

    /**
     * Method addIndexedVariable
     */
    public void addIndexedVariable(Variable variable) {
        // Adding an already indexed variable keeps the existing index and its subsets instead of
        // replacing them.
        if(!indexes.containsKey(variable)) {
            indexes.put(variable,
                        new DiscreteKnowledgeBaseIndex(this, variable));
        }
    }

    /**
     * Method getIndex
     */
    public KnowledgeBaseIndex getIndex(Variable variable) {
        return (KnowledgeBaseIndex)indexes.get(variable);
    }

    public void addSubset(KnowledgeBaseSubset subset) {
        connect(root, subset);
    }

    public boolean connect(KnowledgeBaseSubset superset,
                           KnowledgeBaseSubset subset) {
        // Short-circuits: if the superset refuses the link, addSuperset is not called and false is
        // returned, so the back-link is only made after the forward link succeeds.
        return superset.addSubset(subset) && subset.addSuperset(superset);
    }

    /**
     * Method disconnect
     */
    public boolean disconnect(KnowledgeBaseSubset superset,
                              KnowledgeBaseSubset subset) {
        // Same ordering as connect: the back-link is removed only if removing the forward link
        // succeeded.
        return superset.removeSubset(subset) && subset.removeSuperset(superset);
    }


    public boolean isEmpty() {
        return root.isEmpty();
    }

    public int size() {
        return root.size();
    }

    int createNotifyID() {
        return ++nextNotifyID;
    }

    int createUpdateID() {
        return ++nextUpdateID;
    }

    public int subsetCount() {
        // Counts only the root's direct subsets, not the whole graph.
        return this.root.getSubsetList().size();
    }

    public synchronized void add(Fact fact) {
        if(fact != null) {
            Iterator iter = fact.chainIterator();
            while(iter.hasNext()) {
                // Each chain of the fact is placed on its own, so chains of one fact may end up in
                // different subsets.
                add((AssignmentChain)iter.next());
            }
        }
    }

    public synchronized void add(AssignmentChain chain) {
        // One update ID is shared by every findSubsets call in this pass, so all of them see the
        // same traversal number.
        int updateID = ++nextUpdateID;
        LinkedList selected = new LinkedList();

        // Walks every assignment in the chain, but always passes the whole chain to findSubsets;
        // only assignments on indexed variables pick a start subset.
        for(AssignmentChain c = chain; c != null; c = c.getNext()) {
            Assignment assignment = c.getAssignment();
            KnowledgeBaseIndex index =
                getIndex(assignment.getVariable());

            if(index != null) {
                KnowledgeBaseSubset subset =
                    index.getSubset(assignment.getValue());

                subset.findSubsets(chain, updateID, selected);
            }
        }

        // No indexed variable matched, so the chain goes to the root.
        if(selected.isEmpty()) {
            selected.add(root);
        }

        if(selected.size() == 1) {
            KnowledgeBaseSubset subset =
                (KnowledgeBaseSubset)selected.removeFirst();

            subset.doAdd(chain);
        } else {
            // The chain spans several subsets: add it to a new subset
            // below all of them, covering the intersection of their domains
            FactDomain[] domains = new FactDomain[selected.size()];
            int i = 0;
            Iterator iter = selected.iterator();
            while(iter.hasNext()) {
                KnowledgeBaseSubset subset =
                    (KnowledgeBaseSubset)iter.next();
                domains[i++] = subset.getDomain();
            }

            KnowledgeBaseSubset newSubset =
                new KnowledgeBaseSubset(this,
                                        new FactDomainIntersection(domains));

            iter = selected.iterator();
            while(iter.hasNext()) {
                KnowledgeBaseSubset subset =
                    (KnowledgeBaseSubset)iter.next();
                // Links are made before doAdd, so the new subset is already reachable from each
                // selected subset when it receives the chain.
                connect(subset,
                        newSubset);
            }

            newSubset.doAdd(chain);
        }
    }

    /**
     * Picks subsets the same way add does, then calls doRemove on the chosen subset and on the
     * subsets found below it.
     */
    public synchronized void remove(AssignmentChain chain) {
        int updateID = ++nextUpdateID;
        LinkedList selected = new LinkedList();

        for(AssignmentChain c = chain; c != null; c = c.getNext()) {
            Assignment assignment = c.getAssignment();
            KnowledgeBaseIndex index =
                getIndex(assignment.getVariable());

            if(index != null) {
                KnowledgeBaseSubset subset =
                    index.getSubset(assignment.getValue());

                subset.findSubsets(chain, updateID, selected);
            }
        }

        KnowledgeBaseSubset firstSubset = null;

        if(selected.isEmpty()) {
            firstSubset = root;
        } else if(selected.size() == 1) {
            firstSubset = (KnowledgeBaseSubset)selected.removeFirst();
        } else {
            // When the chain maps to several subsets, nothing is removed and the call simply
            // returns.
            return;
        }

        // A second update ID separates this downward walk from the findSubsets pass above.
        updateID = ++nextUpdateID;
        // At this point selected is empty: it was either never filled or had its single entry
        // removed, so it holds only what getSubsets collects.
        firstSubset.getSubsets(selected, updateID);

        Iterator iter = selected.iterator();
        while(iter.hasNext()) {
            KnowledgeBaseSubset subset =
                (KnowledgeBaseSubset)iter.next();
            subset.doRemove(chain);
        }
    }


    /**
     * Returns an iterator for the facts in this knowledge base,
     * e.g. iterator containing all AssignmentChains
     * @return    Iterator, containing AssignmentChains
     */
    public Iterator chainIterator() {
        return chainIterator(null);
    }

    public Iterator chainIterator(FactDomain domain) {
        // Passes findAll = true so chains in every descendant subset are included; the iterator
        // also drops chains the domain does not contain.
        return new KnowledgeBaseSubsetIterator(getSubsets(domain, true).iterator(), domain);
    }

    public Set getSubsets(FactDomain domain, boolean findAll) {
        LinkedList selected = new LinkedList();
        int updateID = ++nextUpdateID;

        // A null domain means everything, starting from the root; otherwise the root collects the
        // subsets matching the domain through findSupersets.
        if(domain == null) {
            selected.add(root);
        } else {
            root.findSupersets(domain, selected, updateID);
        }


        // The HashSet removes subsets reached by more than one path; the returned set has no
        // defined order.
        HashSet subsets = new HashSet(selected);
        if(findAll) {

            Iterator iter = selected.iterator();
            // One update ID covers the descendant walk from every selected subset, so the walks
            // share one traversal number.
            updateID = ++nextUpdateID;
            while(iter.hasNext()) {
                KnowledgeBaseSubset subset =
                    (KnowledgeBaseSubset)iter.next();
                subset.getSubsets(subsets, updateID);
            }
        }

        return subsets;
    }

    /**
     * Method getValueDomain
     */
    public ValueDomain getValueDomain(Variable variable,
                                      FactDomain constraint) {
        // Gathers every DiscreteValue the variable takes in chains within the constraint; chains
        // without the variable, or with a non-discrete value, add nothing.
        DiscreteValueDomain domain = new DiscreteValueDomainImp();
        Iterator iter = chainIterator(constraint);

        while(iter.hasNext()) {
            AssignmentChain chain = (AssignmentChain)iter.next();
            Value value = chain.findValue(variable);

            if(value != null && value instanceof DiscreteValue) {
                domain.include((DiscreteValue)value);
            }
        }

        return domain;
    }


    /**
     * Method addFactListener
     */
    public void addFactListener(FactDomain domain,
                                FactListener listener) {
        // Attaches the listener only to the subsets that match the domain, not to their
        // descendants.
        Set subsets = getSubsets(domain, false);
        Iterator iter = subsets.iterator();
        while(iter.hasNext()) {
            KnowledgeBaseSubset subset =
                (KnowledgeBaseSubset)iter.next();
            subset.addListener(listener);
        }
    }


    /**
     * Method removeFactListener
     */
    public void removeFactListener(FactDomain domain,
                                   FactListener listener) {
        // Unlike addFactListener, this asks for descendants too, so the listener is removed from
        // every subset below the matching ones as well.
        Set subsets = getSubsets(domain, true);
        Iterator iter = subsets.iterator();
        while(iter.hasNext()) {
            KnowledgeBaseSubset subset =
                (KnowledgeBaseSubset)iter.next();
            subset.removeListener(listener);
        }
    }

    public KnowledgeBaseView createView(FactDomain domain,
                                        Variable[] viewedVariables) {
        return createView(domain, viewedVariables, null);
    }

    public KnowledgeBaseView createView(FactDomain domain,
                                        Variable[] viewedVariables,
                                        Comparator comparator) {
        // The view gets the matching subsets themselves, not their descendants.
        Set subsets = getSubsets(domain, false);
        return new KnowledgeBaseViewImp(this,
                                        subsets,
                                        domain,
                                        viewedVariables,
                                        comparator);
    }

    /**
     * Method createView
     */
    public KnowledgeBaseView createView(FactDomain domain,
                                        Variable[] viewedVariables,
                                        boolean[] mandatoryVariables,
                                        Comparator comparator) {
        Set subsets = getSubsets(domain, false);
        return new KnowledgeBaseViewImp(this,
                                        subsets,
                                        domain,
                                        viewedVariables,
                                        mandatoryVariables,
                                        comparator);
    }

    public KnowledgeBaseView createPropertiesView(Variable[] viewedVariables) {
        // A null domain means no restriction, and no mandatory flags or comparator are passed.
        return createPropertiesView(null, viewedVariables, null, null);
    }

    /**
     * Method createPropertiesView
     */
    public KnowledgeBaseView createPropertiesView(FactDomain domain,
                                                  Variable[] viewedVariables,
                                                  boolean[] mandatoryVariables,
                                                  Comparator comparator) {
        PropertiesView propsView =
            new PropertiesView(this,
                               domain,
                               viewedVariables,
                               mandatoryVariables,
                               comparator);

        return propsView;
    }

    /**
     * Called with package access, presumably by subsets; it queues the subset for the timed
     * optimize(int) and then tells the policy, if one is set.
     */
    void optimizingNeeded(KnowledgeBaseSubset subset) {
        toBeOptimized.addLast(subset);

        if(optimizingPolicy != null) {
            optimizingPolicy.optimizingNeeded(this);
        }
    }

    public void setOptimized(boolean isOptimized) {
        // Sets the flag on every subset reachable from the root, not only on queued ones.
        Set subsets = getSubsets(null, true);
        Iterator iter = subsets.iterator();

        while(iter.hasNext()) {
            KnowledgeBaseSubset subset =
                (KnowledgeBaseSubset)iter.next();
            subset.setOptimized(isOptimized);
        }
    }

    /**
     * Takes queued subsets in FIFO order within a budget of maxTime ms and returns true only if
     * the queue ends up empty.
     */
    public boolean optimize(int maxTime) {
        long t = System.currentTimeMillis();
        int count = 0;

        while(!toBeOptimized.isEmpty()) {
            KnowledgeBaseSubset subset =
                (KnowledgeBaseSubset)toBeOptimized.removeFirst();

            // Example: with maxTime 100 and 30 ms already spent, timeLeft is 70 and the subset
            // gets now + 70 as its absolute deadline.
            long timeLeft = maxTime - (System.currentTimeMillis() - t);
            if(timeLeft <= 0) {
                break;
            }

            subset.optimize(System.currentTimeMillis() + timeLeft);

            count++;
            // Stops once a subset runs past the budget, leaving the rest of the queue for a later
            // call.
            if(maxTime > 0 && (System.currentTimeMillis() - t) > maxTime) {
                break;
            }
        }

        return toBeOptimized.isEmpty();
    }

    public void setOptimizingPolicy(KnowledgeBaseOptimizingPolicy
        optimizingPolicy) {
        this.optimizingPolicy = optimizingPolicy;
    }

    public void optimize() {
        int chainsBefore = 0;
        int nodesBefore = 0;
        long timeBefore = 0;
        // Before and after statistics are only gathered when debugLevel is above 1, because
        // counting walks every chain.
        if(debugLevel > 1) {
            AssignmentChainCounter counter1 =
                new AssignmentChainCounter();
            long t1 = System.currentTimeMillis();
            forEachChain(counter1);
            long t2 = System.currentTimeMillis();
            chainsBefore = counter1.getCount();
            nodesBefore = size();
            timeBefore = (t2 - t1);
        }

        long ot1 = System.currentTimeMillis();

        // Optimizes every subset reachable from the root, whether queued or not, passing 0 instead
        // of a deadline; the toBeOptimized queue is left as it is.
        Set subsets = getSubsets(null, true);
        Iterator iter = subsets.iterator();
        while(iter.hasNext()) {
            KnowledgeBaseSubset subset =
                (KnowledgeBaseSubset)iter.next();

            subset.optimize(0);
        }
        long ot2 = System.currentTimeMillis();
        optimizeTimeWatch.setValue((int)(ot2 - ot1));

        if(debugLevel > 0 && debugLevel > 1) {
            System.err.println("KB optimizing took " + (ot2 - ot1) + " ms");
            AssignmentChainCounter counter2 =
                new AssignmentChainCounter();
            long t1 = System.currentTimeMillis();
            forEachChain(counter2);
            long t2 = System.currentTimeMillis();

            int chainsAfter = counter2.getCount();
            int nodesAfter = size();
            long timeAfter = (t2 - t1);

            System.err.println("Before\t" +
                               "chains: " + chainsBefore +
                               " time: " + timeBefore +
                               " size: " + nodesBefore);

            System.err.println("After\t" +
                               "chains: " + chainsAfter +
                               " time: " + timeAfter +
                               " size: " + nodesAfter);

            // Ratio of graph size after to before; for example, 1000 nodes before and 600 after
            // prints 0.6.
            System.err.println("Compression: " + (double)nodesAfter / (double)nodesBefore);

        }
    }

    public synchronized boolean forEachAtomicFact(FactOperation oper) {
        return root.forEachAtomicFact(oper);
    }

    /**
     * Applies ValueOperation.perform(Value) to all unique values
     * in this knowledge base.
     * @param oper ValueOperation operator to the unique values.
     * @return boolean true, if all unique values were processed, false otherwise
     */
    public synchronized boolean forEachUnique(ValueOperation oper) {
        // Persistent values are visited first, and a false result there skips the runtime values.
        if(!persistentUniqueValueManager.forEachUnique(oper)) {
            return false;
        }

        return runtimeUniqueValueManager.forEachUnique(oper);
    }

    /**
     * Applies AssignmentChainOperation.perform(Chain) to all facts
     * @param oper Operation to apply to the AssignmentChains.
     * @return boolean true. if all the facts were processed, false otherwise.
     */
    public synchronized boolean forEachChain(AssignmentChainOperation oper) {
        return forEachChain(null, oper);
    }


    public synchronized boolean forEachChain(FactDomain domain,
                                             AssignmentChainOperation oper) {
        Iterator iter = chainIterator(domain);

        while(iter.hasNext()) {
            AssignmentChain chain = (AssignmentChain)iter.next();
            try {
                // Returning false from perform stops the walk, and so does any exception, which is
                // printed and reported as false.
                boolean shouldContinue = oper.perform(chain);
                if(!shouldContinue) {
                    return false;
                }
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public void printSubsetGraph(PrintStream out) {
        root.printSubsetGraph(out);
    }

    /**
     * Method printDomainGraph
     */
    public void printDomainGraph(PrintStream out) {
        root.printDomainGraph(out);
    }

    /**
     * Prints groupings
     */
    public void printGroupings(PrintStream out) {
        Iterator iter = groupings.values().iterator();

        while(iter.hasNext()) {
            ValueGrouping grouping = (ValueGrouping)iter.next();
            grouping.print(out);
        }
    }


    /**
     * Prints unique values handled by this KnowledgeBase
     * @param out Stream for output
     */
    public void printUniqueProperties(PrintStream out) {
        out.println("PERSISTENT: ");
        persistentUniqueValueManager.printUniqueProperties(out);
        out.println("RUNTIME: ");
        runtimeUniqueValueManager.printUniqueProperties(out);
    }


    /**
     * Prints unique values handled by this KnowledgeBase
     * @param out Stream for output
     */
    public void printUniqueProperties(UniqueValue unique,
                                      PrintStream out) {
        out.println("PERSISTENT: ");
        persistentUniqueValueManager.printUniqueProperties(unique, out);
        out.println("RUNTIME: ");
        runtimeUniqueValueManager.printUniqueProperties(unique, out);
    }

    private UniqueValueManager getUM(UniqueValue unique) {
        // A null unique, or one that is not persistent, goes to the runtime manager.
        if(unique != null && unique.isPersistent()) {
            return persistentUniqueValueManager;
        }

        return runtimeUniqueValueManager;
    }

    public void addPropertyListener(PropertyListener listener) {
        // The listener is registered with the superclass; the two managers only ever get the
        // single delegating listener, attached on the first call.
        super.addPropertyListener(listener);
        if(this.firstListenerAddition) {
            persistentUniqueValueManager.addPropertyListener(delegatingPropertyListener);
            runtimeUniqueValueManager.addPropertyListener(delegatingPropertyListener);

            this.firstListenerAddition = false;
        }
    }

    public void fixEverything() {
        root.fixEverything();
    }
}
