/*
 * Builds a properties view from a PropertiesViewSetup key by passing its domain, variables and
 * mandatory setting to the document's createPropertiesView; keys of any other type yield null.
 */
package com.sellenia.knowledgebase.factory;

import com.sellenia.knowledgebase.KnowledgeBaseDocument;
import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewFactory;

public class PropertiesViewFactory implements KnowledgeBaseViewFactory
{
    @Override
    public KnowledgeBaseView createView(Object key, KnowledgeBaseDocument kb)
    {
        if (!(key instanceof PropertiesViewSetup))
            return null;
        PropertiesViewSetup setup = (PropertiesViewSetup)key;
        return kb.createPropertiesView(
            setup.getDomain(), setup.getVariables(), setup.getMandatory(), null);
    }
}
