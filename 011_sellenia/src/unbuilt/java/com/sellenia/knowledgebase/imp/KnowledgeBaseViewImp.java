package com.sellenia.knowledgebase.imp;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.FactListener;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.view.AbstractKnowledgeBaseView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

/**
 * Connects KnowledgeBaseSubset(s) to view(s) on it. Creates the
 * view, attaches listeners to the Subset(s) and then propagates
 * adds/removes directly to view(s) as they happen.
 * Views are created over subsets.
 *
 * @see KnowledgeBaseSubset
 */
public class KnowledgeBaseViewImp extends AbstractKnowledgeBaseView implements FactListener {

    private KnowledgeBase kb;
    private FactDomain domain;
    private Comparator comparator;
    private Set kbSubsets;
    /**
     * When true, every variable must have a value for a chain to become a tuple, and
     * mandatoryVariables is not consulted.
     */
    private boolean requireAll = true;
    private boolean[] mandatoryVariables;

    /**
     * Constructs a view on the given assignmentChain set
     *
     * @param subsets
     *            view assignmentChain sets
     * @param domain
     *            view assignmentChain domain (subset of given assignmentChain domains)
     * @param variables
     *            view variables in chosen order
     * @param comparator
     *            sort comparator to sort assignmentChains with, or null to never sort
     */
    public KnowledgeBaseViewImp(
        KnowledgeBase kb,
        Set subsets,
        FactDomain domain,
        Variable[] variables,
        Comparator comparator) {
        super(variables);
        this.kb = kb;
        this.kbSubsets = subsets;
        this.domain = domain;
        this.variables = variables;
        this.comparator = comparator;
        mandatoryVariables = new boolean[variables.length];
        // All entries are true so the array agrees with requireAll, even though requireAll alone
        // already decides the check.
        Arrays.fill(mandatoryVariables, true);
        requireAll = true;
        initialize();
    }

    /**
     * Constructs a view on the given assignmentChain set, with the ability to specify
     * which of the variables must have a value for a chain to appear in the view.
     *
     * @param subsets
     *            view assignmentChain sets
     * @param domain
     *            view assignmentChain domain (subset of given assignmentChain domains)
     * @param variables
     *            view variables in chosen order
     * @param comparator
     *            sort comparator to sort assignmentChains with, or null to never sort
     */
    public KnowledgeBaseViewImp(
        KnowledgeBase kb,
        Set subsets,
        FactDomain domain,
        Variable[] variables,
        boolean[] mandatoryVariables,
        Comparator comparator) {
        super(variables);
        this.kb = kb;
        this.kbSubsets = subsets;
        this.domain = domain;
        this.variables = variables;
        this.comparator = comparator;
        this.mandatoryVariables = mandatoryVariables;
        // From here on only the variables flagged in mandatoryVariables must have a value, so the
        // array needs at least one entry per variable.
        requireAll = false;
        initialize();
    }

    /**
     * Adds listeners to subsets, and populates the view.
     */
    public void initialize() {
        for (Iterator iter = kbSubsets.iterator(); iter.hasNext();) {
            KnowledgeBaseSubset subset = (KnowledgeBaseSubset) iter.next();
            subset.addListener(this);
        }
        Iterator iter = (domain != null ? kb.chainIterator(domain) : kb.chainIterator());
        while (iter.hasNext()) {
            AssignmentChain ass = (AssignmentChain) iter.next();
            // Existing chains are added with notify false, so no listener events fire for them,
            // and sorting is done once after all of them are in.
            addTuple(ass, false);
        }
        if (comparator != null) {
            sortTuples(comparator);
        }
    }

    /**
     * Returns array of assignmentChain values (that this view needs) from the given
     * assignmentChain.
     */
    private Value[] getTupleValues(AssignmentChain ass) {
        Value[] values = new Value[variables.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = ass.findValue(variables[i]);
            // A missing required value drops the whole chain. For example, with variables {a, b}
            // and mandatory {false, true}, a chain without b gives null. A chain without only a
            // gives a row with null in column 0.
            if (values[i] == null && (requireAll || mandatoryVariables[i])) {
                values = null;
                break;
            }
        }
        return values;
    }

    /**
     * Adds a new tuple to the view
     */
    private Tuple addTuple(AssignmentChain ass, boolean notify) {
        Value[] values = getTupleValues(ass);
        if (values != null) {
            return addTuple(values, notify);
        } else {
            return null;
        }
    }

    /**
     * Propagates fact-added event to views.
     */
    public void factAdded(KnowledgeBaseSubset kb, AssignmentChain ass) {
        // A null domain accepts every chain. Otherwise chains outside the domain are ignored, as
        // in the initial scan.
        if (domain == null || domain.contains(ass)) {
            addTuple(ass, true);
        }
    }

    /**
     * Propagates fact-removed event to views.
     */
    public void factRemoved(KnowledgeBaseSubset kb, AssignmentChain ass) {
        if (domain == null || domain.contains(ass)) {
            // remove only if the tuple was in view
            Value[] values = getTupleValues(ass);
            // The values are recomputed the same way as on add. A chain that never qualified gives
            // null and is skipped.
            if (values != null) {
                Tuple theTuple = findTuple(values);
                if (theTuple != null) {
                    removeTuple(theTuple);
                }
            }
        }
    }

    /**
     * Removes KnowledgeBaseView listeners from subsets
     */
    public void freeze() {
        // After this the view no longer follows subset changes, but the tuples it already holds
        // stay.
        for (Iterator iter = kbSubsets.iterator(); iter.hasNext();) {
            KnowledgeBaseSubset subset = (KnowledgeBaseSubset) iter.next();
            subset.removeListener(this);
        }
    }
}
