/*
 * Menu option that creates a new alignment axis at the given position through the model. Its title
 * is a localized text, also used as its string form.
 */
package com.sellenia.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.survey.model.map.Position;

public class NewAxisOption implements PositionCallback {

	private final AlignmentAxisModel model;

	public NewAxisOption(AlignmentAxisModel model) {
		this.model = model;
	}

	public String getTitle() {
		return Messages.getString("AddNewAlignmentAxisOption.newAxisTitle");
	}

	@Override
	public String toString() {
		return getTitle();
	}

	@Override
	public void accept(Position position) {
		model.addAxis(position);
	}
}
