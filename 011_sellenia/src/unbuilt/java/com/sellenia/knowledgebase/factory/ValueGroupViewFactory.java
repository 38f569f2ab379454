/*
 * Builds a view over one named value group. The setup's variable name selects the document's
 * grouping, the group name selects a group within it, and a ValueGroupView wraps that group.
 */
package com.sellenia.knowledgebase.factory;

import com.sellenia.knowledgebase.KnowledgeBaseDocument;
import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewFactory;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.grouping.ValueGroup;
import com.sellenia.knowledgebase.grouping.ValueGrouping;
import com.sellenia.knowledgebase.view.ValueGroupView;

public class ValueGroupViewFactory implements KnowledgeBaseViewFactory
{
    @Override
    public KnowledgeBaseView createView(Object key, KnowledgeBaseDocument kb)
    {
        if (!(key instanceof ValueGroupViewSetup))
            return null;
        ValueGroupViewSetup setup = (ValueGroupViewSetup)key;
        Variable var = setup.getVariable();
        ValueGrouping grouping = kb.getGrouping(var.getName());
        ValueGroup selectedGroup = grouping.findGroup(setup.getGroupName());
        // When findGroup returns no group, the result is null, the same as for a key of the wrong
        // type.
        if (selectedGroup != null) {
            ValueGroupView view = new ValueGroupView(selectedGroup);
            return view;
        }
        return null;
    }
}
