/*
 * Builds a fact view by passing the domain and variables of a FactViewSetup key to the document's
 * createView; a key of any other type yields null.
 */
package com.sellenia.knowledgebase.factory;

import com.sellenia.knowledgebase.KnowledgeBaseDocument;
import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewFactory;

public class FactViewFactory implements KnowledgeBaseViewFactory
{
    @Override
    public KnowledgeBaseView createView(Object key, KnowledgeBaseDocument kb)
    {
        if (!(key instanceof FactViewSetup))
            return null;
        FactViewSetup setup = (FactViewSetup)key;
        return kb.createView(setup.getDomain(), setup.getVariables());
    }
}
