/*
 * Declares the operations of a store of facts and assignment chains. Facts and chains can be added
 * or removed, and views can be created over chosen variables, domains, sort directions and
 * comparators. Traversal is offered by atomic fact, by chain, optionally within a domain, and by
 * unique value, each driven by an operation object returning a boolean. The store also handles
 * named value groupings, indexed variables, fact listeners per domain, optimization settings and
 * runs, chain iterators, value domains and printing of its internal graphs and groupings.
 */
package com.sellenia.knowledgebase;

import com.sellenia.knowledgebase.grouping.ValueGrouping;
import com.sellenia.knowledgebase.grouping.ValueGroupingManager;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public interface KnowledgeBase extends UniqueValueManager {

    ValueGroupingManager getValueGroupingManager();

    ValueGrouping createGrouping(String name, Variable variable);

	ValueGrouping getGrouping(String name);
    
    Map getGroupings();

    void addIndexedVariable(Variable variable);

    boolean isIndexedVariable(Variable variable);

    void add(Fact fact);

    void add(AssignmentChain chain);

    void remove(AssignmentChain chain);

    KnowledgeBaseView createPropertiesView(Variable[] variables);

	KnowledgeBaseView createPropertiesView(
		FactDomain domain,
		Variable[] variables,
		boolean[] descending,
		Comparator comparator);

    KnowledgeBaseView createView(FactDomain domain, Variable[] variables);

    KnowledgeBaseView createView(FactDomain domain, Variable[] variables, Comparator comparator);

    KnowledgeBaseView createView(FactDomain domain, Variable[] variables, boolean [] descending, Comparator comparator);

    boolean forEachAtomicFact(FactOperation operation);

    boolean forEachChain(AssignmentChainOperation operation);

    boolean forEachChain(FactDomain domain, AssignmentChainOperation operation);

    boolean forEachUnique(ValueOperation operation);

    void addFactListener(FactDomain component, FactListener listener);

    void removeFactListener(FactDomain component, FactListener listener);

    void setOptimized(boolean optimized);

    void optimize();

    boolean optimize(int secondsAllowed);

    void setOptimizingPolicy(KnowledgeBaseOptimizingPolicy policy);

    Iterator chainIterator(FactDomain component);

    Iterator chainIterator();

    ValueDomain getValueDomain(Variable variable, FactDomain component);

    void printSubsetGraph(PrintStream out);

    void printDomainGraph(PrintStream out);

    void printGroupings(PrintStream out);

    void printUniqueProperties(PrintStream out);

    void fixEverything();
}
