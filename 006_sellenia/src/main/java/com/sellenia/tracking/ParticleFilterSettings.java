/*
 * Holds particle filter tuning values with built-in defaults, and configure overwrites them from
 * an Avalon Configuration. A missing child element leaves the current value in place. The nested
 * ParticleFilterConfig loads and logs its own part of the settings. vectorModel reflects a
 * configured half-belief limit only after configure has run.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.log4j.Logger;

/**
 * A run-time configuration object used for Particle Filter location tracking,
 * read from an Avalon configuration.
 * 
 */
public class ParticleFilterSettings {
	// A bunch of configurable properties.
	ParticleFilterConfig baseSettings = new ParticleFilterConfig();
	int particleCount = 300;
	double historyBestBeforeTime = 10.0;
	float branchingInterval = 1.0F;
	boolean occasional = false;
	boolean useMovementProfile = false;

	// Default constructor.
	public ParticleFilterSettings() {
	}

	public void configure(Configuration config)
			throws ConfigurationException {
		// The shared base settings are loaded first, from the same configuration element as the
		// fields below.
		baseSettings.loadFrom(config);
		particleCount = config.getChild("particleCount").getValueAsInteger(
				particleCount);
		// The literal value "never", in any case, maps to NaN. Any other value is read as a float,
		// so the double default passes through float precision and a missing element keeps the
		// current value.
		Configuration unusedCounts = config.getChild("historyBestBeforeTime");
		String valueSeen = unusedCounts.getValue();
		if (valueSeen != null
				&& valueSeen.equalsIgnoreCase("never")) {
			historyBestBeforeTime = Double.NaN;
		}
		else {
			historyBestBeforeTime = unusedCounts.getValueAsFloat(
					(float) historyBestBeforeTime);
		}
		branchingInterval = config.getChild("branchingInterval").getValueAsFloat(
				branchingInterval);
		occasional = config.getChild("occasional").getValueAsBoolean(
				occasional);
		useMovementProfile = config.getChild("useMovementProfile")
				.getValueAsBoolean(useMovementProfile);
		vectorHalfBeliefLimit = config.getChild("vectorHalfBeliefLimit")
				.getValueAsFloat(vectorHalfBeliefLimit);
		// The field initializer built vectorModel with the default limit of 2.5, so it is rebuilt
		// here once the configured limit has been read.
		vectorModel = new ExponentialAttenuation(0.5, vectorHalfBeliefLimit);
	}

	/**
	 * Writes only some of the values: branchingInterval and vectorHalfBeliefLimit are not logged.
	 */
	public void logSettings(Logger log) {
		log.debug("particleCount = " + particleCount);
		log.debug("historyBestBeforeTime = " + historyBestBeforeTime);
		log.debug("occasional = " + occasional);
		log.debug("useMovementProfile = " + useMovementProfile);
		baseSettings.logTo(log);
	}

	private float vectorHalfBeliefLimit = 2.5F;

	/**
	 * Instance initializers run in textual order, so this sees vectorHalfBeliefLimit as 2.5 rather
	 * than 0.
	 */
	WeightFunction2 vectorModel = new ExponentialAttenuation(
			0.5, vectorHalfBeliefLimit);

}
