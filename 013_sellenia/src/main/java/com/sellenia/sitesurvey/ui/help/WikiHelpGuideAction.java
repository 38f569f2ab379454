/*
 * Menu action that opens a fixed URL in the system browser. Construction sets the label, the long
 * text and an optional accelerator. Each trigger converts the URL to a URI and asks the desktop to
 * browse it. URI conversion and browse failures are logged, and nothing happens when browsing is
 * unsupported.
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

import org.apache.log4j.Logger;

public class WikiHelpGuideAction extends BaseAction {
    
    private static final Logger LOGGER = Logger.getLogger (WikiHelpGuideAction.class);
    
    private final URL wikiURL;
    
    
    public WikiHelpGuideAction (String text, URL wiki, Optional<KeyCombination> keyCombinations) {
        super(text);
        setLongText (text);
        keyCombinations.ifPresent(combination -> setAccelerator(combination));
        this.wikiURL = wiki;
    }
    
    
    
    @Override
    public Consumer<ActionEvent> eventHandler () {
        return event -> openWebpage ();
    }
    
    
    
    private void openWebpage () {
        try {
            // toURI throws for URLs that are not valid URIs, for example ones containing unescaped
            // spaces.
            openWebpage(wikiURL.toURI());
        } catch (final URISyntaxException e) {
            LOGGER.error("Unable to open webpage: " + wikiURL.toString(), e);
        }
    }
    
    
    
    private void openWebpage (URI uri) {
        // Checking isDesktopSupported first avoids the UnsupportedOperationException that
        // getDesktop throws on platforms without desktop support.
        final Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(uri);
            } catch (final Exception e) {
                LOGGER.error("Unable to open the desktop browser.");
            }
        }
    }
    
    
    
}
