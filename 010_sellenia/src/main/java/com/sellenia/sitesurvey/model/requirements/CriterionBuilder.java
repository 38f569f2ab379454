/*
 * Receives the parts of one criterion as they are set up: the function, the editors for type,
 * threshold and parameters, factories that rebuild the specification and function, a live value
 * with its acceptance flag, and the criterion itself.
 */
package com.sellenia.sitesurvey.model.requirements;

public interface CriterionBuilder {
	
	void setFunction(MeasurementListFunction<?> function);
	
	void setSpecificationTypeEditor(Editor editor);
	
	void setSpecificationThresholdLevelEditor(Editor editor);
	
	void setParameterEditor(Editor editor);
	
	void setSpecificationFactory(CriterionSpecificationFactory factory);
	
	void setFunctionFactory(MeasurementListFunctionFactory factory);

	void setLiveValue(Object valueFrom, boolean isInAcceptanceRange);

	void setCriterionTypeEditor(CriterionTypeEditor criterionTypeEditor);

	void setCriterion(RequirementCriterion<?> criterion);
}
