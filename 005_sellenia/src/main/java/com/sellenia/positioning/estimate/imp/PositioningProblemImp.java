/*
 * PositioningProblem that carries only a text description, which toString returns unchanged; a
 * null description gives a null string.
 */
package com.sellenia.positioning.estimate.imp;

import com.sellenia.positioning.estimate.PositioningProblem;

public class PositioningProblemImp implements PositioningProblem {

	private String description;

	public PositioningProblemImp(String description_) {
		this.description = description_;
	}
	
	@Override
	public String toString() {
		return description;
	}
}
