package com.sellenia.sitesurvey.cloud.event;

import java.io.Serializable;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics project action model.
 * 
 * This class is used for (de-)serialization.
 * 
 */
public class ProjectAction implements Serializable {

	/**
	 * Fixed so serialized instances stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 2199203061700433192L;

	private String tool = null;

	/**
	 * Transient, so Java serialization skips it: on a deserialized instance it is null and
	 * getTimeStamp returns null, while the string timeStamp survives.
	 */
	private transient ZonedDateTime zonedTimeStamp = ZonedDateTime.now(ZoneId.of("UTC"));

	private String timeStamp = null;

	private String action = null;

	private String type = null;

	/**
	 * Numeric values such as duration, distance and counts are kept as strings.
	 */
	private String durationSec = null;

	private String device = null;

	private String distanceMeters = null;

	private String networks = null;

	private String band = null;

	private String totalCapacity = null;

	private String location = null;

	private Map<String, Integer> totalByType = null;

	private List<String> reportOptions = null;

	private String context = null;

	private String errorType = null;

	private String errorMessage = null;

	private String errorStacktrace = null;

	/**
	 * Elements must be Serializable too, or writing the action fails with
	 * NotSerializableException.
	 */
	private List<Object> metadatas = null;

	public ProjectAction(String tool) {
		super();
		this.tool = tool;
		// The field initializer has already run, so timeStamp is the creation time in UTC in
		// ISO_DATE_TIME form, ending in "Z[UTC]".
		this.timeStamp = this.zonedTimeStamp.format(DateTimeFormatter.ISO_DATE_TIME);
	}

	/**
	 * Tool which is reported
	 *
	 * @return tool
	 */
	public String getTool() {
		return tool;
	}

	/**
	 * Get timeStamp
	 *
	 * @return timeStamp
	 */
	public ZonedDateTime getTimeStamp() {
		return this.zonedTimeStamp;
	}

	/**
	 * Action the user took in this project
	 *
	 * @return action
	 */
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Type of the action
	 *
	 * @return type
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Duration of time spent in the project action in seconds
	 *
	 * @return durationSec
	 */
	public String getDurationSec() {
		return durationSec;
	}

	public void setDurationSec(String durationSec) {
		this.durationSec = durationSec;
	}

	/**
	 * Attached device if any
	 *
	 * @return device
	 */
	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * Distance moved in meters
	 *
	 * @return distanceMeters
	 */
	public String getDistanceMeters() {
		return distanceMeters;
	}

	public void setDistanceMeters(String distanceMeters) {
		this.distanceMeters = distanceMeters;
	}

	/**
	 * Number of networks
	 *
	 * @return networks
	 */
	public String getNetworks() {
		return networks;
	}

	public void setNetworks(String networks) {
		this.networks = networks;
	}

	/**
	 * Band selected in project based action
	 *
	 * @return band
	 */
	public String getBand() {
		return band;
	}

	public void setBand(String band) {
		this.band = band;
	}

	/**
	 * Total capacity
	 *
	 * @return totalCapacity
	 */
	public String getTotalCapacity() {
		return totalCapacity;
	}

	public void setTotalCapacity(String totalCapacity) {
		this.totalCapacity = totalCapacity;
	}

	/**
	 * Location of the action
	 *
	 * @return location
	 */
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Map of type to total count per type
	 *
	 * @return totalByType
	 */
	public Map<String, Integer> getTotalByType() {
		// Created on first access; with no setter, callers fill the returned map directly.
		if (totalByType == null) {
			totalByType = new HashMap<String, Integer>();
		}
		return totalByType;
	}

	/**
	 * Selected report options
	 *
	 * @return reportOptions
	 */
	public List<String> getReportOptions() {
		// Same lazy creation as getTotalByType; callers add to the returned list.
		if (reportOptions == null) {
			reportOptions = new ArrayList<String>();
		}
		return reportOptions;
	}

	/**
	 * Meta objects related to the action
	 *
	 * @return metadatas
	 */
	public List<Object> getMetadatas() {
		if (metadatas == null) {
			metadatas = new ArrayList<Object>();
		}
		return metadatas;
	}

	/**
	 * Context of action
	 *
	 * @return context
	 */
	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * Type of error that occurred
	 *
	 * @return errorType
	 */
	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	/**
	 * Error message
	 *
	 * @return errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Stacktrace error
	 *
	 * @return errorStacktrace
	 */
	public String getErrorStacktrace() {
		return errorStacktrace;
	}

	public void setErrorStacktrace(String errorStacktrace) {
		this.errorStacktrace = errorStacktrace;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Identity is the creation timestamp plus tool only; two actions built with the same tool
		// in the same instant are equal whatever their other fields.
		result = prime * result + ((timeStamp == null) ? 0 : timeStamp.hashCode());
		result = prime * result + ((tool == null) ? 0 : tool.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProjectAction other = (ProjectAction) obj;
		if (timeStamp == null) {
			if (other.timeStamp != null)
				return false;
		}
		else if (!timeStamp.equals(other.timeStamp))
			return false;
		if (tool == null) {
			if (other.tool != null)
				return false;
		}
		else if (!tool.equals(other.tool))
			return false;
		return true;
	}

}
