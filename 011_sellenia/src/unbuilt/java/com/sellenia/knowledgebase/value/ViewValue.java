/*
 * Wraps a knowledge-base view as a discrete value that prints as the fixed text "View" and
 * compares by identity.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.Value;

public class ViewValue extends AbstractValue implements DiscreteValue {
    private KnowledgeBaseView view;

    public ViewValue() {
    }

    public ViewValue(KnowledgeBaseView view) {
        this.view = view;
        assert view != null;
    }

    public KnowledgeBaseView getView() {
        return view;
    }

    public Value createCopy() {
        return new ViewValue(view);
    }

    public int hashCode() {
        return view.hashCode();
    }

    /**
     * Because this compares identity, a createCopy result never equals its source, though both
     * hash the same since they share the view.
     */
    public boolean equals(Object val) {
        return this == val;
    }

    public int getDimensions() {
        return 1;
    }
    
    public String getStringValue(int dimension) {
        return "View";
    }

    public String toString() {
        return "View";
    }

}
