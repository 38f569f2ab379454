/*
 * Matches values whose compareTo against the stored right-hand object is zero or negative; the
 * toString text "at most" plus the superclass's rendering of that bound describes the rule.
 */
package com.sellenia.commons.specification;

import com.sellenia.commons.functors.Transformer;

public class LesserThanOrEqualSpecification<T extends Comparable<T>> extends ComparableSpecification<T> {

	public LesserThanOrEqualSpecification(T rightHandObject) {
		super(rightHandObject);
	}
	
	public LesserThanOrEqualSpecification(T rightHandObject,	Transformer<T, String> toStringTransformer) {
		super(rightHandObject, toStringTransformer);
	}

	public boolean matches(T t) {
		return t.compareTo(rightHandObject) <= 0;
	}
	
    @Override
    public String toString() {
        return "at most " + rightHandObjectString();
    }

}
