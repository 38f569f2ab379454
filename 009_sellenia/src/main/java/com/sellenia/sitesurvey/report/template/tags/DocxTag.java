/*
 * Base of every template tag: it stores the tag type and offers static helpers that read typed
 * values from a parameter map. The parse helpers remove each key they read, so any keys left in
 * the map are ones no helper has consumed.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

public abstract class DocxTag {

	private final DocxTagType type;

	public DocxTag(DocxTagType type) {
		this.type = type;
	}

	public DocxTagType getType() {
		return type;
	}

	public static void copy(Map<String, Object> src, Map<String, String> dst) {
		for (String key : src.keySet()) {
			Object value = src.get(key);
			// Each value becomes text through toString, and nulls stay null; keys already in dst
			// are overwritten.
			dst.put(key, (value == null) ? null : value.toString());
		}
	}

	public static boolean parseBoolean(DocxTagSegment tagSegment, Map<String, Object> params, String tag, String key,
			boolean def) {
		if (params.containsKey(key)) {
			Object value = params.remove(key);
			// A non-string value, such as a nested map, raises DocxException. Otherwise only
			// "true" in any letter case gives true, so "yes" yields false rather than the default.
			if (!(value instanceof String)) {
				throw DocxException.createUnknownFieldValue(tagSegment, tag, key, "{...}");
			}
			return Boolean.parseBoolean(value.toString());
		} else {
			return def;
		}
	}

	public static double parseDouble(DocxTagSegment tagSegment, Map<String, Object> params, String tag, String key,
			double def) {
		if (params.containsKey(key)) {
			try {
				Object value = params.remove(key);
				if (!(value instanceof String)) {
					throw DocxException.createUnknownFieldValue(tagSegment, tag, key, "{...}");
				}
				// The text is trimmed first; unparsable text such as "12px" falls back to def.
				return Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				return def;
			}
		} else {
			return def;
		}
	}

	public static double parseLengthAsMillimeters(DocxTagSegment tagSegment, Map<String, Object> params, String tag,
			String keyMillis, String keyInches, double def) {
		// The millimetre key wins, and its parsed value is returned as it is, or -1 when it is
		// unparsable. Inches are used only when that key is absent: 2 becomes 50.8 mm, and a
		// non-positive or unparsable inch value gives def.
		if (params.containsKey(keyMillis)) {
			return parseDouble(tagSegment, params, tag, keyMillis, -1);
		}
		if (params.containsKey(keyInches)) {
			double inches = parseDouble(tagSegment, params, tag, keyInches, -1);
			if (inches > 0) {
				return inches * 25.4;
			} else {
				return def;
			}
		}
		return def;
	}

	public static double parsePercentage(DocxTagSegment tagSegment, Map<String, Object> params, String tag, String key,
			double def) {
		if (params.containsKey(key)) {
			Object value = params.remove(key);
			if (!(value instanceof String)) {
				throw DocxException.createUnknownFieldValue(tagSegment, tag, key, "{...}");
			}
			String text = value.toString().trim();
			// The trailing percent sign is optional, and the number is always divided by 100: "45
			// %" gives 0.45, while a bare "0.5" gives 0.005.
			if (text.endsWith("%")) {
				text = text.substring(0, text.length() - 1).trim();
			}
			try {
				return Double.parseDouble(text) / 100.0;
			} catch (NumberFormatException e) {
				return def;
			}
		} else {
			return def;
		}
	}

}
