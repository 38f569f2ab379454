/*
 * Opens a loop block in a template. It holds the required loop type and an optional filter built
 * from the nested filter map.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

public class DocxLoopStartTag extends DocxTag {

	public static final String TAG 							= "loop-start";
	public static final String TYPE_TAG 					= "type";

	private final String loopType;
	private final DocxFilter filter;

	@SuppressWarnings("unchecked")
	public DocxLoopStartTag(DocxTagSegment tagSegment, Map<String, Object> params) {
		super(DocxTagType.LOOP_START);

		// Only presence is checked, not the value, so a type mapped to null is accepted here,
		// unlike in DocxLoopEndTag.
		if (params.containsKey(TYPE_TAG)) {
			this.loopType = (String) params.get(TYPE_TAG);
		} else {
			throw DocxException.createRequiredFieldMissing(tagSegment, TAG, TYPE_TAG);
		}

		if (params.containsKey("filter")) {
			// The filter value must be a map or the cast throws ClassCastException; with no filter
			// key the field stays null.
			Map<String, Object> filterParams = (Map<String, Object>)params.get("filter");
			this.filter = new DocxFilter(filterParams);
		} else {
			this.filter = null;
		}
	}

	public String getLoopType() {
		return loopType;
	}

	public DocxFilter getFilter() {
		return filter;
	}

}
