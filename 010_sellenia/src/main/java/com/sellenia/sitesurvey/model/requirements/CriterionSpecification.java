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

	/**
	 * The limit in the unit it is entered in (e.g. percent where valueAsDouble gives a fraction).
	 */
	double valueAsUnconvertedDouble();

	/**
	 * The same specification with another limit, given as valueAsUnconvertedDouble gives it.
	 */
	CriterionSpecification<T> cloneWithLimitValue(double limitValue);
	
	String describeValue();
}
