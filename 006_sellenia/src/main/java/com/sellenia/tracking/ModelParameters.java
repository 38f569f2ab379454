/*
 * Holds the parameters of a decibel-style signal loss model plus tuning values read from
 * configuration. Two derived terms are cached: the free-space base depends on the frequency and
 * the reference loss on the reference scale, so the setters for those two recompute them.
 * totalLoss combines the reference loss, a log-distance loss, two optional angular terms from
 * ModelOption objects and two constant offsets. configure only touches the four movement and slot
 * settings, not the loss terms.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Geometry;

import org.apache.avalon.framework.configuration.Configuration;

public class ModelParameters {
	private double referenceScale;
	private double referenceLoss;
	private double minAngle;
	private double minDirection;
	private double wallModel;
	private double obstacleParam;
	private double Freq;
	private double distParam;
	private double base;
	private ModelOption angleParam;
	private ModelOption obstacleOption;
	public static final double LN10 = Math.log(10.0);

	float smallMoveProb = 0.15f;
	float tribeChangeProb = 0.33f;

	boolean useOccupiedSlots = true;

	int distanceDeviationPerSec = 10;

	public ModelParameters() {
		this.referenceScale = 0.001;
		// With the default scale of 0.001, dbScale gives 10 * log10(1) = 0, so the reference loss
		// starts at zero.
		this.referenceLoss = dbScale(this.referenceScale);
		this.minAngle = 0.0;
		this.minDirection = 0.0;
		this.wallModel = 0.0;
		this.obstacleParam = 0.0;
		this.Freq = 2445.0;
		this.distParam = 30.0;
		// Must follow the frequency assignment above, since freeSpaceLoss reads Freq; at 2445 it
		// gives about 32.4 + 20 * 0.388 = 40.2.
		this.base = freeSpaceLoss();
		this.angleParam = null;
		this.obstacleOption = null;
	}

	public void setFrequency(double freq) {
		this.Freq = freq;
		this.base = freeSpaceLoss();
	}

	public void setDistanceExponent(double e) {
		this.distParam = e;
	}

	public void setReferenceScale(double s) {
		this.referenceScale = s;
		this.referenceLoss = dbScale(this.referenceScale);
	}

	/**
	 * Requires an angle model to be set first; its upper bound is clamped to the range -90 to 90,
	 * so 120 gives 90 and -100 gives -90.
	 */
	public double getAngle() {
		double angle = 0.0;
		double h = this.angleParam.getUpperBound();
		if (h < 0.0) {
			angle = Math.max(-90.0 + angle, h);
		} else {
			angle = Math.min(90.0 - angle, h);
		}
		return angle;
	}

	public double getDirection() {
		return this.angleParam.getLowerBound();
	}

	private double angleLoss(double h, double d) {
		// Converts both radian arguments to degrees for the option and falls back to the constant
		// minDirection when no obstacle option is set.
		return (this.obstacleOption != null) ? this.obstacleOption.combine(Geometry.toDeg(h), Geometry.toDeg(d)) : this.minDirection;
	}

	private double directionLoss(double h, double d) {
		return (this.angleParam != null) ? this.angleParam.combine(Geometry.toDeg(h), Geometry.toDeg(d)) : this.minAngle;
	}

	public void setAngleModel(ModelOption option) {
		this.angleParam = option;
	}

	public double distanceLoss(double distance) {
		if (distance < 1.0) {
			// Clamping to 1 keeps the logarithm at or above zero, so short distances cost only the
			// base loss; at distance 10 the default exponent adds 30.
			distance = 1.0;
		}
		return this.base + (this.distParam * Math.log(distance)) / LN10;
	}

	public double dbScale(double x) {
		return (10.0 * Math.log(1000.0 * x)) / LN10;
	}

	public double totalLoss(double distance, double angle, double direction) {
		return this.referenceLoss - distanceLoss(distance) + angleLoss(3.141592653589793 + angle, 3.141592653589793 - direction) + directionLoss(angle, direction)
				- this.wallModel - this.obstacleParam;
	}

	public double freeSpaceLoss() {
		return 32.4 + 20.0 * (Math.log(this.Freq / 1000.0) / LN10);
	}

	public void configure(Configuration conf) {
		smallMoveProb = conf.getChild("smallMoveProb").getValueAsFloat(smallMoveProb);
		tribeChangeProb = conf.getChild("tribeChangeProb").getValueAsFloat(tribeChangeProb);
		useOccupiedSlots = conf.getChild("useOccupiedSlots").getValueAsBoolean(useOccupiedSlots);
		distanceDeviationPerSec = conf.getChild("distanceDeviationPerSec").getValueAsInteger(distanceDeviationPerSec);
	}
}
