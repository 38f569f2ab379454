/*
 * Turns a comparison word from a template tag into an integer test. of() scans the aliases of each
 * constant for an exact match, and compare() applies the chosen operator.
 */
package com.sellenia.sitesurvey.report.template.tags;

import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;

public enum DocxComparator {

	GREATER(new String[] { "greater", "greater-than", ">" }),
	LESSER(new String[] { "lesser", "less-than", "<" }),
	EQUAL(new String[] { "equal", "equals", "==", "=" });

	private final String[] aliases;

	DocxComparator(String[] aliases) {
		this.aliases = aliases;
	}

	public String getPrimaryAlias() {
		// Returns the last alias, so GREATER gives ">" and EQUAL gives "=".
		return aliases[aliases.length-1];
	}

	public boolean compare(int a, int b) {
		if (this == GREATER) {
			return a > b;
		}
		if (this == LESSER) {
			return a < b;
		}
		// EQUAL is the only constant left at this point, so it falls through to this line.
		return a == b;
	}

	public static DocxComparator of(DocxTagSegment tagSeg, String tag, String key, String value) throws DocxException {
		for (DocxComparator test : DocxComparator.values()) {
			for (int i = 0; i < test.aliases.length; i++) {
				// The match is case-sensitive, so "Equals" matches nothing and ends in the
				// exception below.
				if (test.aliases[i].equals(value)) {
					return test;
				}
			}
		}
		throw DocxException.createUnknownFieldValue(tagSeg, tag, key, value);
	}

}
