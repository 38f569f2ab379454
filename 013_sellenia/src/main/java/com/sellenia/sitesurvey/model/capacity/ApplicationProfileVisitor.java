/*
 * Lets callers handle the two profile kinds separately, one overload each.
 */
package com.sellenia.sitesurvey.model.capacity;

public interface ApplicationProfileVisitor {

    void visit(DefaultApplicationProfile profile);

    void visit(CompositeApplicationProfile profile);
}
