/*
 * Holds the required identifier string of a use-requirement tag.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.DocxTagType;

import java.util.Map;

public class DocxUseRequirementTag extends DocxTag {

	public static final String TAG 							= "use-requirement";
	public static final String IDENTIFIER_TAG 				= "identifier";

	private final String identifier;

	public DocxUseRequirementTag(DocxTagSegment tagSegment, Map<String, Object> params) {
		super(DocxTagType.USE_REQUIREMENT);
		// A missing key and a null value both raise DocxException; a non-string value fails the
		// cast with ClassCastException.
		this.identifier = (String) params.get(IDENTIFIER_TAG);
		if (identifier == null) {
			throw DocxException.createRequiredFieldMissing(tagSegment, TAG, IDENTIFIER_TAG);
		}
	}

	public String getIdentifier() {
		return identifier;
	}

}
