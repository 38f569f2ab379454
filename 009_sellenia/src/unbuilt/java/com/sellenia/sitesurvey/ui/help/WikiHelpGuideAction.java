/*
 * Menu action that opens a help web page in the system browser. The URL is converted to a URI on
 * each click, and a URL that cannot be converted is logged with its text. Browsing is skipped
 * silently when the desktop or its browse action is unsupported.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.ui.util.BaseAction;

import java.awt.Desktop;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.input.KeyCombination;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WikiHelpGuideAction extends BaseAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(WikiHelpGuideAction.class);

    private final URL wikiURL;

    public WikiHelpGuideAction(String text, URL wikiURL, Optional<KeyCombination> accelerator) {
        super(text);
        setLongText(text);
        accelerator.ifPresent(combination -> setAccelerator(combination));
        this.wikiURL = wikiURL;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> openWebpage();
    }

    private void openWebpage() {
        try {
            openWebpage(wikiURL.toURI());
        } catch (URISyntaxException e) {
            LOGGER.error("Unable to open webpage: " + wikiURL.toString(), e);
        }
    }

    private void openWebpage(URI uri) {
        // Checking isDesktopSupported first keeps getDesktop from throwing on headless or
        // unsupported platforms.
        final Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(uri);
            } catch (Exception e) {
                // Any browse failure, checked or unchecked, ends here with only this message
                // logged.
                LOGGER.error("Unable to open the desktop browser.");
            }
        }
    }

}
