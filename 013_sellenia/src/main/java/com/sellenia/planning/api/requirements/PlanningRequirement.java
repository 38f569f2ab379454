package com.sellenia.planning.api.requirements;

/**
 * This interface defines some planning requirement, usually given by
 * user. Note that "radio band" isn't part of the planning requirement !
 */
public interface PlanningRequirement {
	public static final String REQUIREMENT_NAME_TWO_LEVEL_SIGNAL = "TwoLevelSignalPlanningRequirement";
	
	/**
	 * Shared placeholder for "no requirement". Being one instance, it can be compared by identity.
	 */
	public static final PlanningRequirement NONE = new PlanningRequirement() {
		@Override
		public String getName() {
			return "NONE";
		}
	};
	
	String getName();
}
