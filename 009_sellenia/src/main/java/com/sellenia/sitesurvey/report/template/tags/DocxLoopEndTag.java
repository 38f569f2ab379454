/*
 * Closes a loop block in a template and keeps the loop type it names.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

public class DocxLoopEndTag extends DocxTag {

	public static final String TAG 							= "loop-end";
	public static final String TYPE_TAG 					= "type";

	private final String loopType;

	public DocxLoopEndTag(DocxTagSegment tagSegment, Map<String, Object> params) {
		super(DocxTagType.LOOP_END);
		// A missing key and a key mapped to null both reach the null check and raise
		// DocxException; a non-string value fails the cast.
		this.loopType = (String) params.get(TYPE_TAG);
		if (loopType == null) {
			throw DocxException.createRequiredFieldMissing(tagSegment, TAG, TYPE_TAG);
		}
	}

	public String getLoopType() {
		return loopType;
	}

}
