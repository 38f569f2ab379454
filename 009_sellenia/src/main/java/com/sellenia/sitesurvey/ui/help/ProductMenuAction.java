/*
 * Menu action that opens a fixed product web page in the system browser when chosen. The
 * constructor sets the label, a 16-pixel theme icon and the target URI. The event handler then
 * passes that URI to the desktop browser and logs any I/O failure instead of throwing it.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.ui.util.BaseAction;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductMenuAction extends BaseAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProductMenuAction.class);
    private final URI productURI;

    public ProductMenuAction(String text, ThemeIcon icon, URI productURI) {
        super(text);
        this.productURI = productURI;
        graphicProperty().set(icon.getImageView(16.0));
        textProperty().set(text);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> openWebPage();
    }

    private void openWebPage() {
        try {
            Desktop.getDesktop().browse(productURI);
        } catch (IOException e) {
            LOGGER.error("Unable to open " + productURI.toString(), e);
        }
    }

}
