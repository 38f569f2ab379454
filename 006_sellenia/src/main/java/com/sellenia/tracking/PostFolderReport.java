/*
 * Text exporter subclass with its own static log4j logger and a package-private constructor that
 * takes Constants.
 */
package com.sellenia.tracking;

import org.apache.log4j.Logger;

public class PostFolderReport extends AbstractTextExporter {
	
	private static Logger logger = Logger.getLogger("com.sellenia.derivative.report.post.folder");

	
	PostFolderReport(Constants constants) {
		
	}
}
