package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.imp.KnowledgeBaseImp;

import java.util.Comparator;

/**
 * Creates new view on a fact domain.
 */
public class CreateView implements KnowledgeBaseOperation {
    protected FactDomain domain;
    protected Variable[] viewedVariables;
    protected Comparator comparator;
    private boolean[] mandatoryVariables;

    /**
     * Constructor
     * @param domain of the created view.
     * @param viewedVariables set of variables to be inserted into view.
     * @param comparator of the viewed facts (sort order of the
     * viewed facts in the view).
     */
    public CreateView(FactDomain domain, Variable[] viewedVariables, Comparator comparator) {
        // Leaves the mandatory flags null, so perform calls the createView overload without flags.
        this.domain = domain;
        this.viewedVariables = viewedVariables;
        this.comparator = comparator;
        this.mandatoryVariables = null;
    }

    /**
     * Constructor
     * @param domain of the created view.
     * @param viewedVariables set of variables to be inserted into view.
     * @param comparator of the viewed facts (sort order of the
     * viewed facts in the view).
     * @param mandatoryVariables define the list of mandatory variables 
     * (the view includes only those facts which has mandatory variables
     * defined). If value is <code>null</code>, all viewed variables 
     * are mandatory.
     */
    public CreateView(
        FactDomain domain,
        Variable[] viewedVariables,
        boolean[] mandatoryVariables,
        Comparator comparator) {
        this.domain = domain;
        this.viewedVariables = viewedVariables;
        this.comparator = comparator;
        // When given, the flags are matched to viewedVariables by index, one flag per viewed
        // variable.
        this.mandatoryVariables = mandatoryVariables;
    }

    /**
     * Creates the view and sets it as the data of the transaction.
     *
     * @param knowledgeBase to create the view on.
     * @param transaction receives the created view.
     */
    public void perform(KnowledgeBase knowledgeBase, KnowledgeBaseTransaction transaction) {
        KnowledgeBaseView view = null;
        // A null flag array selects the three-argument createView; per the constructor contract,
        // all viewed variables are then treated as mandatory.
        if (mandatoryVariables == null) {
            // Both branches need a KnowledgeBaseImp; any other implementation throws
            // ClassCastException.
            view = ((KnowledgeBaseImp)knowledgeBase).createView(domain, viewedVariables, comparator);
        } else {
            view =
                ((KnowledgeBaseImp)knowledgeBase).createView(
                                                             domain,
                                                             viewedVariables,
                                                             mandatoryVariables,
                                                             comparator);

        }
        transaction.setData(view);
    }
}
