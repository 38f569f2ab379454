/*
 * Matches values whose compareTo against the stored right-hand object is zero or positive, and
 * describes itself as "at least" followed by the superclass's rendering of that object.
 */
package com.sellenia.commons.specification;

import com.sellenia.commons.functors.Transformer;

public class GreaterThanOrEqualSpecification<T extends Comparable<T>> extends ComparableSpecification<T> {

  public GreaterThanOrEqualSpecification(T rightHandObject) {
    super(rightHandObject);
  }

	public GreaterThanOrEqualSpecification(T rightHandObject,	Transformer<T, String> toStringTransformer) {
		super(rightHandObject, toStringTransformer);
	}

	public boolean matches(T t) {
    return t.compareTo(rightHandObject) >= 0;
  }
	
	@Override
	public String toString() {
		return "at least " + rightHandObjectString();
	}
}
