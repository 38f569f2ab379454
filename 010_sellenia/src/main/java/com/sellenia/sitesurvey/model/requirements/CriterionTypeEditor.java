/*
 * Editor that holds the selected packet loss type, starting from the constructor argument and
 * replaced through setValue. Visitors reach it through double dispatch, and it has no unit.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.sitesurvey.model.requirements.ping.PacketLoss;

public class CriterionTypeEditor implements Editor {
	
	private PacketLoss.Type selectedType;

	public CriterionTypeEditor(PacketLoss.Type type) {
		this.selectedType = type;
	}
	
	@Override
	public void accept(EditorVisitor visitor) {
		// Double dispatch: the visitor gets this editor as its concrete type and needs no
		// instanceof checks.
		visitor.visitCriterionTypeEditor(this);
	}
	
	@Override
	public String getUnit() {
		return "";
	}

	public void setValue(PacketLoss.Type selectedType) {
		this.selectedType = selectedType;		
	}

	public PacketLoss.Type getSelectedType() {
		return selectedType;
	}
}
