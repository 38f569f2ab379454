/*
 * Makes a new criterion specification; the implementations here read the current editor values
 * when called.
 */
package com.sellenia.sitesurvey.model.requirements;

public interface CriterionSpecificationFactory {

	CriterionSpecification<?> create();

}
