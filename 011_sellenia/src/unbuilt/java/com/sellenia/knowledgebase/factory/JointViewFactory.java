/*
 * Builds a joined view from a JointViewSetup key. Each of its two sub-setups is resolved through
 * the shared view pool, and the two resulting views are combined on the setup's join variables.
 */
package com.sellenia.knowledgebase.factory;

import com.sellenia.knowledgebase.KnowledgeBaseDocument;
import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewFactory;
import com.sellenia.knowledgebase.pool.KnowledgeBaseViewPool;
import com.sellenia.knowledgebase.view.JointKnowledgeBaseView;

public class JointViewFactory implements KnowledgeBaseViewFactory
{
    private KnowledgeBaseViewPool viewPool;

    public JointViewFactory(KnowledgeBaseViewPool viewPool)
    {
        this.viewPool = viewPool;
    }
    @Override
    public KnowledgeBaseView createView(Object key, KnowledgeBaseDocument kb)
    {
        if (!(key instanceof JointViewSetup))
            return null;
        JointViewSetup setup = (JointViewSetup)key;
        // The document argument is not used here; both sub-views come from the pool by their own
        // setup keys.
        KnowledgeBaseView view1 = viewPool.createView(setup.getSetup1());
        KnowledgeBaseView view2 = viewPool.createView(setup.getSetup2());
        return new JointKnowledgeBaseView(view1, view2, setup.getJoinVariables(), setup.getVariables(), null);
    }
}
