/*
 * Base for update-check dialogs: it builds the notification view once in the constructor and gives
 * subclasses helpers to fill that view with error text and XHTML content, while each subclass
 * decides in start what the view shows.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Arrays;
import java.util.List;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Node;

public abstract class UpdateCheckController {

    protected final DefaultUpdateNotificationView view;
    protected final WindowContext parent;
    
    public UpdateCheckController(WindowContext parent, String header, String description) {
        this.parent = parent;
        this.view = new DefaultUpdateNotificationView(parent, header, description);
    }

    public abstract void start();

    protected void showError(String header, String description, List<Node> content) {
        view.setHeader(header);
        view.setDescription(description);
        view.setContent(content, createCss(800));
    }

    /**
     * Builds an XHTML style element that fixes the body width; for example, 800 gives "body {
     * width: 800px; }", the width showError uses.
     */
    protected Element createCss(int width) {
        Element css = XHtmlFactory.element("style");
        css.addAttribute(new Attribute("type", "text/css"));
        css.appendChild(String.format("body { width: %dpx; }", width));
        return css;
    }

    /**
     * Returns two paragraphs: a localized launch-failure line first, then the raw message below
     * it.
     */
    protected List<Node> formatBrowserStartupError(String message) {
        Element title = XHtmlFactory.element("p");
        title.appendChild(Messages.getString("UpdateCheckController.BrowserLaunchError"));
        Element content = XHtmlFactory.element("p");
        content.appendChild(message);

        return Arrays.asList(title, content);
    }

	public DefaultUpdateNotificationView getView() {
		return this.view;
	}

}
