/*
 * Immutable planning requirement that holds two minimum signal levels in dBm and a minimum access
 * point count for the second level, each set once by the constructor and read through getters. Its
 * reported name is a fixed string.
 */
package com.sellenia.planning.api.requirements.impl;

import com.sellenia.planning.api.requirements.PlanningRequirement;

public class TwoLevelSignalPlanningRequirement implements PlanningRequirement {

	private final double minSignalLevel1DBm;
	private final double minSignalLevel2DBm;
	/**
	 * Stored exactly as given; no range or sign check is applied.
	 */
	private final int minApLevel2Count;
	
	@Override
	public String getName() {
		return "TwoLevelSignalPlanningRequirement";
	}

	public TwoLevelSignalPlanningRequirement(double minSignalLevel1DBm, double minSignalLevel2DBm, int minApLevel2Count) {
		super();
		this.minSignalLevel1DBm = minSignalLevel1DBm;
		this.minSignalLevel2DBm = minSignalLevel2DBm;
		this.minApLevel2Count = minApLevel2Count;
	}

	public double getMinSignalLevel1_dBm() {
		return minSignalLevel1DBm;
	}

	public double getMinSignalLevel2_dBm() {
		return minSignalLevel2DBm;
	}

	public int getMinApLevel2Count() {
		return minApLevel2Count;
	}

	@Override
	public String toString() {
		return "TwoLevelSignalPlanningRequirement [minSignalLevel1DBm=" + minSignalLevel1DBm + ", minSignalLevel2DBm=" + minSignalLevel2DBm
				+ ", minApLevel2Count=" + minApLevel2Count + "]";
	}

}
