/*
 * Editable criterion value with a unit; visitors dispatch on its concrete type.
 */
package com.sellenia.sitesurvey.model.requirements;

public interface Editor {
	
	String getUnit();
	
	void accept(EditorVisitor visitor);

}
