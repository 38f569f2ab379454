/*
 * Holds the result of a parse: project name, surveys, floor-plan image, the scale's length unit
 * and access point names keyed by BSSID. The getters return the stored list and map themselves, so
 * any changes by callers are seen by every holder.
 */
package com.sellenia.sitesurvey.ui.project.airmagnet;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirMagnetProject {

	private final String name;
	private final List<AirMagnetSurvey> surveyList;
	private final LengthUnit scaleLengthUnits;
	private final AirMagnetMapImage mapImage;
	private final Map<MACAddress, String> knownAccessPointNames;

	/**
	 * Starts with an empty, modifiable name map.
	 */
	public AirMagnetProject(String name, List<AirMagnetSurvey> surveyList,
			AirMagnetMapImage mapImage, LengthUnit scaleLengthUnits) {
		super();
		this.name = name;
		this.surveyList = surveyList;
		this.mapImage = mapImage;
		this.scaleLengthUnits = scaleLengthUnits;
		this.knownAccessPointNames = new HashMap<>();
	}

	/**
	 * Keeps the given map without copying it, so later changes to it show through
	 * getKnownAccessPointNames.
	 */
	public AirMagnetProject(String name, List<AirMagnetSurvey> surveyList,
			AirMagnetMapImage mapImage, LengthUnit scaleLengthUnits,
			Map<MACAddress, String> discoveredAccessPointNames) {
		super();
		this.name = name;
		this.surveyList = surveyList;
		this.mapImage = mapImage;
		this.scaleLengthUnits = scaleLengthUnits;
		this.knownAccessPointNames = discoveredAccessPointNames;
	}

	public String getName() {
		return name;
	}

	public List<AirMagnetSurvey> getSurveyList() {
		return surveyList;
	}

	public LengthUnit getScaleLengthUnits() {
		return scaleLengthUnits;
	}

	public AirMagnetMapImage getMapImage() {
		return mapImage;
	}

	public Map<MACAddress, String> getKnownAccessPointNames() {
		return knownAccessPointNames;
	}

}
