/*
 * Tracks one controller's interaction state: whether the environment was initialised, the access
 * point and radios of an ongoing drag or prototype move, visibility, and opacity with lazily
 * derived tint and fill colours. Starting a drag or move, or changing visibility, passes a flag to
 * owner.setActive. Resetting the environment calls owner.resetInitialized(). Drag and prototype
 * move exclude each other. Either one starts only with a non-null access point and a non-empty
 * radio map, and resetActiveAP clears both.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InteractionState {
	private static final Logger log = LoggerFactory.getLogger(InteractionState.class);

	private boolean environmentInitialized = false;
	private AccessPoint activeAccessPoint = null;
	/**
	 * Starts as an empty mutable map. After resetActiveAP it is an immutable empty map, so callers
	 * of getSelectedRadios must not modify it.
	 */
	private Map<SimulatedRadio<?, ?>, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> selectedRadios = new HashMap<>();
	private double lastSignal = Double.NaN;

	private boolean apDragOn;
	private boolean prototypeMoveOn;

	private boolean visible = false;
    private double opacityPercent = 70.0;
    private java.awt.Color tintColor = null;
    private java.awt.Color fillColor = null;

	private NeighborCoverageController owner;

	public InteractionState(NeighborCoverageController owner) {
		this.owner = owner;
	}

	void markEnvironmentInitialized() {
		if( log.isTraceEnabled()) {log.trace("setEnvironmentInitialized");}

		this.environmentInitialized = true;
		// don't reset anything else.
	}

	void resetEnvironment() {
		if( log.isTraceEnabled()) {log.trace("resetEnvironment");}

		this.environmentInitialized = false;
		this.owner.resetInitialized();
	}

	boolean isEnvironmentInitialized() {
		return environmentInitialized;
	}

	void startAPDrag(AccessPoint ap, Map<SimulatedRadio<?, ?>, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> currentlySelectedRadio) {
        if( log.isTraceEnabled()) {log.trace("setAPDragOn ap:"+ap+" currentlySelectedRadio:"+currentlySelectedRadio);}

        if( ap==null || currentlySelectedRadio==null || currentlySelectedRadio.isEmpty()) {
            // No need for drag, no selected radios
            return;
        }
        apDragOn = true;
        prototypeMoveOn = false;
        activeAccessPoint = ap;
        // Keeps the caller's map itself, not a copy, so later changes to it show in
        // hasSelectedRadios().
        selectedRadios = currentlySelectedRadio;
        this.owner.setActive(true);
    }

	void startPrototypeMove(AccessPoint ap, Map<SimulatedRadio<?, ?>, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> currentlySelectedRadios) {
		if( log.isTraceEnabled()) {log.trace("setPrototypeAPMoveOn ap:"+ap+" currentlySelectedRadios:"+currentlySelectedRadios);}

		if( ap==null || currentlySelectedRadios==null || currentlySelectedRadios.isEmpty()) {
			// No state changes occur
			return;
		}
		prototypeMoveOn = true;
		apDragOn = false;
		activeAccessPoint = ap;
		selectedRadios = currentlySelectedRadios;
        this.owner.setActive(true);
	}

    void resetActiveAP() {
		if( log.isTraceEnabled()) {log.trace("resetActiveAP");}

		apDragOn = false;
		prototypeMoveOn = false;
		activeAccessPoint = null;
    	selectedRadios = Collections.emptyMap();
    }

	boolean hasSelectedRadios() {
		return !selectedRadios.isEmpty();
	}

	Map<SimulatedRadio<?, ?>, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> getSelectedRadios() {
		return selectedRadios;
	}

	AccessPoint getActiveAP() {
		return activeAccessPoint;
	}

	boolean isAPDragOn() {
		return apDragOn;
	}

	/**
	 * Only clears the cached colours. They are rebuilt from the new opacity on the next getter
	 * call.
	 */
	void setOpacityPercent(double opacityPercent) {
		this.opacityPercent = opacityPercent;
		this.tintColor = null;  // Reset them to force re-calculation.
		this.fillColor = null;
	}

	/**
	 * Once cached, this colour is returned whatever colour is passed later, until
	 * setOpacityPercent clears it.
	 */
	java.awt.Color getTintColor(java.awt.Color color) {
		if( this.tintColor==null) {
			// Tint alpha is opacity/150 of 255: the default 70 percent gives round(119.0) = 119,
			// and 100 percent reaches 170.
			this.tintColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int)Math.round(this.opacityPercent/150.0*255));
		}
		return this.tintColor;
	}

	java.awt.Color getFillColor(java.awt.Color color) {
		if( this.fillColor==null) {
			// Fill alpha is opacity/100 of 255: 70 percent gives round(178.5) = 179. Opacity must
			// stay within 0..100, or java.awt.Color rejects the alpha.
			this.fillColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), (int)Math.round(this.opacityPercent/100.0*255));
		}
		return this.fillColor;
	}

	boolean isVisible() {
		return this.visible;
	}

	public boolean isShown() {
		return this.visible;
	}

	/**
	 * Passes the same flag to owner.setActive, so hiding also marks the owner inactive.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		this.owner.setActive(visible);
	}
}
