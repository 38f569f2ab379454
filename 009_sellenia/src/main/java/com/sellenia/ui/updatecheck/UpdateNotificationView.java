/*
 * Contract for the update notification window: setters for header, description, XHTML content with
 * its style, the startup-check box and the skip and download buttons, plus hooks that register
 * what runs on the startup toggle, skip and download.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.sitesurvey.version.Version;

import java.util.List;

import nu.xom.Element;
import nu.xom.Node;

public interface UpdateNotificationView {

	void setHeader(String header);

	void setDescription(String description);

	void setContent(List<Node> content, Element css);

	void setCheckForUpdateAtStartUp(boolean checkForUpdateAtStartUp);

	void enableDownloadButton(boolean download, Version downloadVersion);

	void enableSkipThisVersionButton(boolean enable);
	
	boolean isSkipThisVersionEnabled();
	
	boolean isDownloadButtonEnabled();

	void onPressCheckForUpdatesAtStartup(PushUpdateListener<Boolean> listener);

	void setSkipThisVersionAction(Runnable action);

	void setDownloadAction(Runnable action);

}
