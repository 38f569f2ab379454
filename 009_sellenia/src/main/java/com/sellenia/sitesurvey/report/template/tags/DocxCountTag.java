/*
 * Holds a parsed count tag: the required type string, an optional filter built from a nested map,
 * and the docx4j run the tag was read from.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

import org.docx4j.wml.R;

public class DocxCountTag extends DocxTag {

	public static final String TAG 							= "count";
	public static final String TYPE_TAG 					= "type";

	private final String countType;
	private final DocxFilter filter;
	private final R run;

	@SuppressWarnings("unchecked")
	public DocxCountTag(DocxTagSegment tagSegment, Map<String, Object> params, R run) {
		super(DocxTagType.COUNT);

		this.run = run;

		// This checks that the key is present, not its value, so a type mapped to null is accepted
		// and getCountType then returns null; a non-string value fails the cast.
		if (params.containsKey(TYPE_TAG)) {
			this.countType = (String) params.get(TYPE_TAG);
		} else {
			throw DocxException.createRequiredFieldMissing(tagSegment, TAG, TYPE_TAG);
		}

		if (params.containsKey("filter")) {
			Map<String, Object> filterParams = (Map<String, Object>)params.get("filter");
			this.filter = new DocxFilter(filterParams);
		} else {
			// Without a filter key this field is null, so callers of getFilter must allow for
			// that.
			this.filter = null;
		}
	}

	public String getCountType() {
		return countType;
	}

	public DocxFilter getFilter() {
		return filter;
	}

	public R getRun() {
		return run;
	}

}
