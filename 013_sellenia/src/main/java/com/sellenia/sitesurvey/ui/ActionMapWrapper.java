/*
 * Wraps a mutable map from arbitrary keys to ControlsFX actions; callers receive the live map
 * itself to read and fill.
 */
package com.sellenia.sitesurvey.ui;

import java.util.HashMap;
import java.util.Map;

import org.controlsfx.control.action.Action;

public class ActionMapWrapper {

	private final Map<Object, Action> actionMap = new HashMap<>();

	public Map<Object, Action> getActionMap() {
		return this.actionMap;
	}

}
