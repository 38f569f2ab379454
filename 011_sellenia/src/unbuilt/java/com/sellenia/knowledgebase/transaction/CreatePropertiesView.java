package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.Variable;

import java.util.Comparator;

/**
 * Creates properties view on a fact domain.
 */
public class CreatePropertiesView implements KnowledgeBaseOperation {
    protected FactDomain domain;
    protected Variable[] viewedVariables;
    protected Comparator comparator;
    private boolean[] mandatory;

    /**
     * Constructor
     * @param domain of the created view.
     * @param viewedVariables variables to be viewed.
     * @param mandatory set of flags indicating that variable is mandatory.
     * @param comparator comparator comparing facts in the created view.
     */
    public CreatePropertiesView(
        FactDomain domain,
        Variable[] viewedVariables,
        boolean[] mandatory,
        Comparator comparator) {
        // The arrays are kept by reference, not copied, so if the caller changes them before
        // perform, the view sees the changed contents.
        this.domain = domain;
        this.viewedVariables = viewedVariables;
        this.mandatory = mandatory;
        this.comparator = comparator;
    }


    /**
     * Creates the properties view and sets it as the data of the transaction.
     * 
     * @param knowledgeBase to create the view on.
     * @param transaction receives the created view.
     */
    public void perform(KnowledgeBase knowledgeBase, KnowledgeBaseTransaction transaction) {
        // Unlike CreateView, mandatory is passed as given, even when null, and any KnowledgeBase
        // implementation is accepted.
        KnowledgeBaseView view =
            knowledgeBase.createPropertiesView(domain, viewedVariables, mandatory, comparator);
        // The view is returned to the caller as the transaction data.
        transaction.setData(view);
    }
}
