/*
 * Closure wrapper that forwards a value to the wrapped closure only when a specification accepts
 * it.
 */
package com.sellenia.commons.functors.filter;

import com.sellenia.commons.functors.Closure;
import com.sellenia.commons.specification.Specification;

public class FilterClosure<T> implements Closure<T> {

	private final Specification<T> spec;
	private final Closure<T> closure;

	public FilterClosure(final Specification<T> spec, Closure<T> closure) {
		this.spec = spec;
		this.closure = closure;
	}

	@Override
	public void execute(T param) {
		// Values the spec rejects are dropped silently, with nothing reported.
		if (spec.matches(param)) {
			closure.execute(param);
		}
	}

}
