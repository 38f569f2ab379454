/*
 * Marks the end of a conditional block. Only the tag type and the source run are kept, and the
 * segment and params go unread.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

import org.docx4j.wml.R;

public class DocxEndIfTag extends DocxTag {

	public static final String TAG 						= "endif";

	private final R run;

	public DocxEndIfTag(DocxTagSegment tagSegment, Map<String, Object> params, R run) {
		super(DocxTagType.ENDIF);
		this.run = run;
	}

}
