package com.sellenia.tracking;

/**
 * Process-wide tuning switches. The fields are public, static and non-final, so any assignment
 * affects every user in the JVM immediately.
 */
public class Defaults {
	/** Trace location uncertainty while state machine runs (on console) */
	public static boolean verbose = false;
	/** Trace location occupancy state machine transitions (on console) */
	public static boolean trace = false;
	/** should we exactly reproduce the original sequential algorithms */
	public static boolean legacyMode = false;
	public static boolean debugOutput = false;
	/**
	 * After particle computations, invoke invariant method for
	 * particle/triangle structures
	 */
	public static boolean checkInvariants = false;
	/** number of samples in a direction vector */
	public static short maxSamples = 200;
	/** should we enable strict clearing of samples with low recency */
	public static boolean strictMode = false;
    /** number of samples to discount due to quasi-stationarity */
    public static int minSamplesPerSlot = 2;
	/** llr kernel smoothing factor */
	public static double smoothingFactor = 0.5;
    /** training model update decay */
    public static float learningRate = 0.1F;
	/** lambda mapping factor applied to upper z-bound */
	public static float upperBound = 3.0F;
	/** lambda mapping factor applied to lower z-bound */
	public static float lowerBound = 1.5F;
	/** larger than max movement distance in unit time */
    public static float maxDistance = 5.0F;
    /** toggle cache for test tracks */
    public static boolean useCache = true;
    public static short blockSize = 32;
}
