package com.sellenia.sitesurvey.model.capacity;

/**
 * A visitor that does nothing for the kinds it does not override.
 */
public abstract class BaseApplicationProfileVisitor implements ApplicationProfileVisitor {

    @Override
    public void visit(DefaultApplicationProfile profile) {
    }

    @Override
    public void visit(CompositeApplicationProfile profile) {
    }
}
