/*
 * Visitor with one callback for each concrete editor kind: integer, double, option, criterion
 * type.
 */
package com.sellenia.sitesurvey.model.requirements;

public interface EditorVisitor {
	
	void visitIntegerEditor(IntegerEditor integerEditor);
	
	void visitDoubleEditor(DoubleEditor doubleEditor);
	
	void visitOptionEditor(OptionEditor optionEditor);

	void visitCriterionTypeEditor(CriterionTypeEditor criterionTypeEditor);
}
