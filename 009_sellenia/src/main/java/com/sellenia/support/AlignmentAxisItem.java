/*
 * Wraps an AlignmentAxis as a selectable item that shows the axis name through toString and, as an
 * AxisPositionCallback, writes a chosen position straight back to the axis.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.survey.model.map.Position;

public class AlignmentAxisItem implements AxisPositionCallback {

	private final AlignmentAxis axis;

	public AlignmentAxisItem(AlignmentAxis axis) {
		this.axis = axis;
	}
	
	public String getName() {
		return axis.getName();
	}
	
	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void onPositionChosen(Position position) {
		axis.setPosition(position);
	}

}
