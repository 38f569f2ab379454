/*
 * Accumulates weighted particle entries in parallel fixed-size arrays. Each slot holds a node, a
 * weight and the weight-scaled x, y and direction, and a running total is kept alongside. Callers
 * open slots with addEntry, fold further samples into a slot with accumulate, then call normalize
 * once to turn the sums into weighted means. clear resets the count for reuse without
 * reallocating.
 */
package com.sellenia.tracking;

import com.sellenia.util.text.TextUtil;

/**
 * Temporary storage of weighted particle entries.
 * 
 */
public class ParticleSnapshot {
	public double totalWeight = 0.0;
	public PooledNode entries[];
	public double weights[];
	public double weightedFirst[];
	public double weightedSecond[];
	public double weightedThird[];
	public int count;

	public ParticleSnapshot(final int particleCount) {
		entries = new PooledNode[particleCount];
		weights = new double[particleCount];
		weightedFirst = new double[particleCount];
		weightedSecond = new double[particleCount];
		weightedThird = new double[particleCount];
		count = 0;
	}

	/**
	 * Array contents stay in place; later addEntry calls overwrite the slots.
	 */
	public void clear() {
		count = 0;
		totalWeight = 0.0;
	}

	public String toString() {
		TextUtil.getDecimalFormat(3);
		StringBuffer buf = new StringBuffer();
		buf.append("SNAPSHOT(");
		buf.append(count);
		for (int i = 0; i < count; i++) {
			buf.append(entries[i]);
			buf.append("=");
			buf.append(weights[i]);
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Writes at index count without a bound check, so adding more than particleCount entries since
	 * the last clear throws ArrayIndexOutOfBoundsException. The returned slot index is what
	 * accumulate expects.
	 */
	public int addEntry(PooledNode nullMarker, final double weight, double x,
			double y, double direct) {
		entries[count] = nullMarker;
		weights[count] = weight;
		weightedFirst[count] = x * weight;
		weightedSecond[count] = y * weight;
		weightedThird[count] = direct * weight;
		totalWeight += weight;
		int answer = count;
		count++;
		return answer;
	}

	public void accumulate(int winner, double weight, double x, double y,
			double direction) {
		weights[winner] += weight;
		weightedFirst[winner] += weight * x;
		weightedSecond[winner] += weight * y;
		weightedThird[winner] += weight * direction;
		totalWeight += weight;
	}

	/**
	 * Divides the sums by the slot weight before scaling that weight, so the means use the
	 * unscaled weights. Example: weight 2 with weightedFirst 6 gives x 3. A slot weight of 0
	 * yields NaN or infinity.
	 */
	public void normalize(double pStep) {
		for (int i = 0; i < count; i++) {
			weightedFirst[i] /= weights[i];
			weightedSecond[i] /= weights[i];
			weightedThird[i] /= weights[i];
			weights[i] /= pStep;
		}
		totalWeight /= pStep;
	}
}
