/*
 * Checked exception signalling that release notes contain no version to report.
 */
package com.sellenia.ui.updatecheck;

public class VersionNotFoundException extends Exception {

	private static final long serialVersionUID = 4154299951491994177L;

	public VersionNotFoundException(String string) {
		super(string);
	}
}
