/*
 * Marks an else point in a conditional block. The constructor keeps only the tag type and the
 * source run, and it does not read the segment or the params.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

import org.docx4j.wml.R;

public class DocxElseTag extends DocxTag {

	public static final String TAG 						= "else";

	private final R run;

	public DocxElseTag(DocxTagSegment tagSegment, Map<String, Object> params, R run) {
		super(DocxTagType.ELSE);
		this.run = run;
	}

}
