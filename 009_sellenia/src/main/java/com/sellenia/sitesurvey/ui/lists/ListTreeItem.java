/*
 * A tree row value that may point to a map. Without a map, isMap is false and getName returns an
 * empty string.
 */
package com.sellenia.sitesurvey.ui.lists;

import com.sellenia.survey.model.map.Map;

import java.util.Objects;

public class ListTreeItem {

	private Map map = null;


	public ListTreeItem() {}

	public ListTreeItem(Map map) {
		Objects.requireNonNull(map);
		this.map = map;
	}

	public boolean isMap() {
		return map != null;
	}

	public Map getMap() {
		return this.map;
	}

	public String getName() {
		if (isMap()) return map.getName();
		return "";
	}


}
