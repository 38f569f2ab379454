/*
 * Holds estimator tuning values with built-in defaults and overrides them from an Avalon
 * configuration tree. configure reads most values from child elements, and the value-evidence
 * group from attributes of a single valueEvidence element. For each value it passes the field's
 * current value as the default, so anything absent keeps what the field held before the call. Only
 * configure writes infraredSettings, which stays null until then.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class EstimatorConfig3 {
	float minProb = 1e-1f;	// minimum probability of Position
	float minNaProb = 1e-1f;
	float valueEvidenceMin = 0.75f;	
	float valueEvidenceMax = 2.0f;
	float valueEvidenceLimit = 0.6f;
	float valueEvidenceShape = 0.333f;
	
	float priorNaBelief = 0.75f;
	
	int obsNaThreshold = -85;	// Signal level for no transmitter 
	float obsNaMaxProb = 0.8f;	// Upper bound for Explicit-NA Position probability 
	float obsNaProbHalfing = 40.0f; // Halving for probability

	int calNaThreshold = -95;	
	float calNaMaxProb = 0.4f;	
	float calNaProbHalfing = 10.0f;
	
	// exponent applied to observation probabilities
	float obsProbExponent = 1.0f;
	
	boolean useNaThresholds = false;

	String matchLookupFile = "lookup.dat";
	String matchDebugDir = null;
	
	InfraredSettings infraredSettings;
	
	/**
	 * Because the defaults are the current field values, a second call layers on top of the first
	 * one instead of restoring the built-in defaults.
	 */
	public void configure(Configuration conf) throws ConfigurationException {
		minProb = conf.getChild("minProb").getValueAsFloat(minProb);
		minNaProb = conf.getChild("minNaProb").getValueAsFloat(minNaProb);
		obsProbExponent = conf.getChild("obsProbExponent").getValueAsFloat(obsProbExponent);
		// All four value-evidence settings come from attributes of this one child, not from
		// separate elements.
		Configuration ve = conf.getChild("valueEvidence");
		valueEvidenceMin = ve.getAttributeAsFloat("min", valueEvidenceMin);
		valueEvidenceMax = ve.getAttributeAsFloat("max", valueEvidenceMax);
		valueEvidenceLimit = ve.getAttributeAsFloat("limit", valueEvidenceLimit);
		valueEvidenceShape = ve.getAttributeAsFloat("shape", valueEvidenceShape);
		
		matchLookupFile = conf.getChild("matchLookupFile").getValue(matchLookupFile);
		matchDebugDir = conf.getChild("matchDebugDir").getValue(matchDebugDir);

		priorNaBelief = conf.getChild("priorNaBelief").getValueAsFloat(priorNaBelief);
		
		obsNaThreshold = conf.getChild("obsNaThreshold").getValueAsInteger(obsNaThreshold);
		obsNaMaxProb = conf.getChild("obsNaMaxProb").getValueAsFloat(obsNaMaxProb);
		obsNaProbHalfing = conf.getChild("obsNaProbHalfing").getValueAsFloat(obsNaProbHalfing);
		
		calNaThreshold = conf.getChild("calNaThreshold").getValueAsInteger(calNaThreshold);
		calNaMaxProb = conf.getChild("calNaMaxProb").getValueAsFloat(calNaMaxProb);
		calNaProbHalfing = conf.getChild("calNaProbHalfing").getValueAsFloat(calNaProbHalfing);
		
		useNaThresholds = conf.getChild("useNaThresholds").getValueAsBoolean(useNaThresholds);
		
		// Every call builds a new InfraredSettings from the infrared child and replaces any
		// earlier one.
		infraredSettings = new InfraredSettings(conf.getChild("infrared"));
	}

}
