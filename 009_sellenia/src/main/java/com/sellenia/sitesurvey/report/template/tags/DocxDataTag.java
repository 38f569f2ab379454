/*
 * Holds a parsed data tag: its required type string and the docx4j run it was read from.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

import org.docx4j.wml.R;

public class DocxDataTag extends DocxTag {

	public static final String TAG 							= "data";
	public static final String TYPE_TAG 					= "type";

	private final String dataType;
	private final R run;

	public DocxDataTag(DocxTagSegment tagSegment, Map<String, Object> params, R run) {
		super(DocxTagType.DATA);

		this.run = run;

		// Only the presence of the key is checked, so a null value passes, and a non-string value
		// fails the cast with ClassCastException.
		if (params.containsKey(TYPE_TAG)) {
			this.dataType = (String) params.get(TYPE_TAG);
		} else {
			throw DocxException.createRequiredFieldMissing(tagSegment, TAG, TYPE_TAG);
		}
	}

	public String getDataType() {
		return dataType;
	}

	public R getRun() {
		return run;
	}

}
