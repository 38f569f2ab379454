package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.Specification;

/**
 * A Specification that can also describe its threshold and set up editors for it.
 */
public interface CriterionSpecification<T> extends Specification<T> {

	void setUpBuilder(CriterionBuilder builder);
	
	String getFunction();

	FunctionType getFunctionType();

	String valueAsString();

	double valueAsDouble();

	/** The limit value as the user entered it, before any conversion for the visualization. */
	double valueAsUnconvertedDouble();

	/** The same kind of criterion (at least / at most) with another limit value. */
	CriterionSpecification<T> cloneWithLimitValue(double limitValue);
	
	String describeValue();
}
