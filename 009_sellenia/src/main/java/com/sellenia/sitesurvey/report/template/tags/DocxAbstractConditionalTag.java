/*
 * Base for conditional tags: it keeps the docx4j text run the tag came from next to the tag type.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxTagType;

import org.docx4j.wml.R;

public class DocxAbstractConditionalTag extends DocxTag {

	private final R run;

	public DocxAbstractConditionalTag(DocxTagType type, R run) {
		super(type);

		this.run = run;
	}

	public R getRun() {
		return run;
	}

}
