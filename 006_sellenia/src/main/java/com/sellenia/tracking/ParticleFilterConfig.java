/*
 * Holds particle filter settings as public mutable fields with built-in defaults. loadFrom can
 * overwrite a subset of them from an Avalon Configuration, and logTo writes some of them to a
 * log4j Logger. Each loaded setting comes from a child element of the same name and falls back to
 * the field's current value. Because of that fallback, settings absent from the configuration keep
 * whatever value the instance already holds.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Configuration for particle filters. The defaults can be overridden from a
 * configuration with {@link #loadFrom(Configuration)}.
 */
public class ParticleFilterConfig
	{
	/**
	 * The default of 300 lies between the limits of 100 and 10000 below; loadFrom sets each of the
	 * three independently.
	 */
	public int particleCount = 300;
	public int minParticleCount = 100;
	public int maxParticleCount = 10000;
	public int backwardRecursion = 2;
	public double historyBelief = 0.975;
	public double minHistoryBelief = 0.1;
	public double modelBelief = 0.98;
	public double observationBelief = 0.98;
	public double minObservationBelief = 0.5;
	public boolean useSnapshots = false;
	public double weightFloor = 0.0;
	/**
	 * loadFrom does not read this field, so only code can change it from NaN.
	 */
	public double targetWeight = Double.NaN;
	public boolean adaptiveSampling = true;
	public float requiredSnapshotWeight = 0.5f;
	/**
	 * Stays NaN unless the configuration supplies independence, since loadFrom passes NaN as the
	 * fallback.
	 */
	public float independence = Float.NaN; 
	public boolean earlyResampling = false;
	public boolean dynamicWeightBelief = false;
	public float maxFreshWeight = 1;
	public boolean preferRealTime = false;
	public int maxChildren = 0;
	public boolean dynamicTemperature = false;
	public float initialTemperature = 0f;

	/**
	 * The default motion model wraps a ClampedExponentialFunction built with 0.2 and 50.0 in a
	 * FlooredFunction; loadFrom leaves it as set.
	 */
	public WeightFunction2 motionModel = new FlooredFunction(
			new ClampedExponentialFunction(0.2, 50.0));

	public void loadFrom(Configuration config)
		{
		particleCount = config.getChild("particleCount").getValueAsInteger(
				particleCount);
		minParticleCount = config.getChild("minParticleCount")
				.getValueAsInteger(minParticleCount);
		maxParticleCount = config.getChild("maxParticleCount")
				.getValueAsInteger(maxParticleCount);
		backwardRecursion = config.getChild("backwardRecursion")
				.getValueAsInteger(backwardRecursion);
		// Double-valued beliefs are read through getValueAsFloat, so both the fallback and the
		// loaded value pass through float precision. For example, 0.98 comes back as about
		// 0.9800000190734863.
		observationBelief = config.getChild("observationBelief")
				.getValueAsFloat((float) observationBelief);
		minObservationBelief = config.getChild("minObservationBelief")
				.getValueAsFloat((float) minObservationBelief);
		modelBelief = config.getChild("modelBelief").getValueAsFloat(
				(float) modelBelief);
		historyBelief = config.getChild("historyBelief").getValueAsFloat(
				(float) historyBelief);
		minHistoryBelief = config.getChild("minHistoryBelief").getValueAsFloat(
				(float) minHistoryBelief);
		// Float fields such as this one are read directly, with no narrowing cast.
		independence = config.getChild("independence").getValueAsFloat(
				independence);
		earlyResampling = config.getChild("earlyResampling").getValueAsBoolean(
				earlyResampling);
		dynamicWeightBelief = config.getChild("dynamicWeightBelief")
				.getValueAsBoolean(dynamicWeightBelief);
		maxFreshWeight = config.getChild("maxFreshWeight").getValueAsFloat(
				maxFreshWeight);
		requiredSnapshotWeight = config.getChild("requiredSnapshotWeight")
				.getValueAsFloat(requiredSnapshotWeight);
		preferRealTime = config.getChild("preferRealTime").getValueAsBoolean(
				preferRealTime);
		maxChildren = config.getChild("maxChildren").getValueAsInteger(
				maxChildren);
		dynamicTemperature = config.getChild("dynamicTemperature")
				.getValueAsBoolean(dynamicTemperature);
		initialTemperature = config.getChild("initialTemperature")
				.getValueAsFloat(initialTemperature);
		}

	/**
	 * Writes backwardRecursion, the belief values and maxFreshWeight at debug level; particle
	 * counts and flags are not written.
	 */
	public void logTo(Logger logger)
		{
		logger.debug("backwardRecursion = " + backwardRecursion);
		logger.debug("modelBelief = " + modelBelief);
		logger.debug("historyBelief = " + historyBelief);
		logger.debug("minHistoryBelief = " + minHistoryBelief);
		logger.debug("observationBelief = " + observationBelief);
		logger.debug("minObservationBelief = " + minObservationBelief);
		logger.debug("maxFreshWeight = " + maxFreshWeight);
		}
	}
