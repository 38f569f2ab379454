/*
 * Lists the planning operations and, through five flags per constant, answers what each one
 * involves. The static helpers either read a flag directly or combine flags with checks for
 * specific constants, so requiresTopology and requiresCoverageAreas are derived rather than
 * stored. toString maps constants to display labels.
 */
package com.sellenia.planning.api.system;

public enum PlanningOperation {
	/**
	 * Flag order is AP placement, channel assignment, greenfield, capacity requirements,
	 * environment analysis.
	 */
	GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_COVERAGE(true, false, true, false, true),
	GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CHANNEL_ASSIGNMENT_WITH_COVERAGE(true, true, true, false, true),
	GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CAPACITY(true, false, true, true, true),
	GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CHANNEL_ASSIGNMENT_WITH_CAPACITY(true, true, true, true, true),
	EXTENSION_DISABLE_RADIOS(false, false, false, false, false),
	DISABLE_RADIOS_WITH_CHANNEL_ASSIGNMENT(false, true, false, false, false),
	CHANNEL_ASSIGNMENT(false, true, false, false, false),
	
	;
	
	private final boolean bApPlacement;
	private final boolean bChannelAssignment;
	private final boolean bGreenfield;
	private final boolean useCapacityRequirements;
	private final boolean useEnvironmentAnalysis;
	
	private PlanningOperation(boolean bApPlacement, boolean bChannelAssignment, boolean bGreenfield, boolean useCapacityRequirements, boolean useEnvironmentAnalysis) {
		this.bApPlacement      = bApPlacement;
		this.bChannelAssignment = bChannelAssignment;
		this.bGreenfield = bGreenfield;
		this.useCapacityRequirements = useCapacityRequirements;
		this.useEnvironmentAnalysis = useEnvironmentAnalysis;
		
	}
	
	/**
	 * The helpers read fields of the argument, so passing null throws NullPointerException.
	 */
	public static boolean isApPlacement(PlanningOperation oper) {
		return oper.bApPlacement;
	}
	
	public static boolean requiresCoverageAreas(PlanningOperation oper) {
		// True for any AP placement operation and for the two disable-radios operations;
		// CHANNEL_ASSIGNMENT has placement false and matches neither, so it gives false.
		return (isApPlacement(oper) || EXTENSION_DISABLE_RADIOS.equals(oper) || DISABLE_RADIOS_WITH_CHANNEL_ASSIGNMENT.equals(oper)) ;
	}
	
	public static boolean isChannelAssignment(PlanningOperation oper) {
		return oper.bChannelAssignment;
	}
	
	public static boolean usesCapacityRequirements(PlanningOperation oper) {
		return oper.useCapacityRequirements;
	}
	
	public static boolean isGreenfield(PlanningOperation oper) {
		return oper.bGreenfield;
	}
	
	@Override
	public String toString() {
	    // Each constant is matched by ordinal, and the first match picks the label.
	    if (CHANNEL_ASSIGNMENT.ordinal() == this.ordinal()) {
	        return "Channel assignment";
	    } else if (EXTENSION_DISABLE_RADIOS.ordinal() == this.ordinal()) {
	        return "Disable radios";
	    } else if (GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_COVERAGE.ordinal() == this.ordinal()) {
	        return "GF Hotspot AP placement";
	    } else if (GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CHANNEL_ASSIGNMENT_WITH_COVERAGE.ordinal() == this.ordinal()) {
	        return "GF Hotspot AP placement with CA";
	    } else if (GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CAPACITY.ordinal() == this.ordinal()) {
	        return "GF Hotspot AP placement with capacity requirements";
	    } else if (GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CHANNEL_ASSIGNMENT_WITH_CAPACITY.ordinal() == this.ordinal()) {
	        return "GF Hotspot AP placement with CA and capacity requirements";
	    } 
	    return "";
	}
	
	public static boolean usesSignalStrengthModel(PlanningOperation planningOperation) {
		// Only the two disable-radios operations use the signal strength model; every other
		// constant gives false.
		return    EXTENSION_DISABLE_RADIOS.equals(planningOperation)
			   || DISABLE_RADIOS_WITH_CHANNEL_ASSIGNMENT.equals(planningOperation);
	}

	public static boolean requiresTopology(PlanningOperation planningOperation) {
		// EXTENSION_DISABLE_RADIOS has capacity false but uses the signal model, so this is true;
		// CHANNEL_ASSIGNMENT fails both checks and gives false.
		return PlanningOperation.usesCapacityRequirements(planningOperation) || PlanningOperation.usesSignalStrengthModel(planningOperation); 
	}

	public static boolean requiresEnvironmentAnalysis(PlanningOperation planningOperation) {
		return planningOperation.useEnvironmentAnalysis;
	}

}
