/*
 * Holds one fitted result for a source: position, power, air value and score, linked to the
 * RadioFitter that created it. The copy constructor builds a new Point from the source position.
 * toString prints position, power and air, but not the score.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Point;

/** powers and optimized postion for a transmitter
 * or other generic sources
 */
public class PositionSolution {
	Point position;
	double power;
	double air;
	double score;
	final RadioFitter owner;
	
	PositionSolution(final RadioFitter owner) {
		this.owner = owner;
	}
	
	PositionSolution(final RadioFitter owner, final PositionSolution aIn) {
		this.owner = owner;
		position = new Point(aIn.position);
		power = aIn.power;
		air = aIn.air;
		score = aIn.score;
	}

	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("SOLUTION: pos=");
		out.append(position.xyString());
		out.append(" pow=" + power);
		out.append(" air=" + air);
		return out.toString();
	}
}
