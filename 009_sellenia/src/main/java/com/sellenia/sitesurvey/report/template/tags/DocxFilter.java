package com.sellenia.sitesurvey.report.template.tags;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "filter" part of a tag: {"include": {...}, "exclude": {...}}, as parsed from the tag's JSON.
 * Each side holds the filter attributes as text, or is null when the tag does not give it.
 */
public class DocxFilter {

	public static final String INCLUDE_TAG = "include";
	public static final String EXCLUDE_TAG = "exclude";

	private final Map<String, String> include;
	private final Map<String, String> exclude;

	public DocxFilter(Map<String, ?> params) {
		this.include = attributes(params, INCLUDE_TAG);
		this.exclude = attributes(params, EXCLUDE_TAG);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> attributes(Map<String, ?> params, String key) {
		if (params == null || !params.containsKey(key)) {
			return null;
		}
		Map<String, String> attributes = new LinkedHashMap<>();
		DocxTag.copy((Map<String, Object>) (Object) params.get(key), attributes);
		return attributes;
	}

	public Map<String, String> getInclude() {
		return include;
	}

	public Map<String, String> getExclude() {
		return exclude;
	}
}
