/*
 * Creates JavaFX WebViews that hand link clicks to the desktop browser instead of navigating
 * inside the view. Each view created here has JavaScript set as requested and gets a load-state
 * listener from setupHyperlinks. After every successful load, that listener attaches a click
 * handler to each a element of the new document. The handler resolves the link against the
 * document's URI and opens it with java.awt.Desktop, leaving links that start with '#' to the
 * view.
 */
package com.sellenia.ui.util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

public class JfxWebViewHelper {
    private static final Logger logger = LoggerFactory.getLogger(JfxWebViewHelper.class);

    /**
     * JavaScript is off by default.
     */
    public static WebView createWebViewFromUrl(String url) {
        return createWebViewFromUrl(url, false);
    }

    public static WebView createWebViewFromUrl(String url, boolean enableJavascript) {
        // createWebView installs the hyperlink listener before load is called, so the first
        // successful load is already observed.
        WebView webView = createWebView(enableJavascript);
        WebEngine webEngine = webView.getEngine();
        webEngine.load(url);
        return webView;
    }

    public static WebView createWebView(boolean enableJavascript) {
        WebView webView = new WebView();
        WebEngine webEngine = webView.getEngine();
        webEngine.setJavaScriptEnabled(enableJavascript);
        setupHyperlinks(webView);
        return webView;
    }

    /**
     * A null html leaves the view empty. JavaScript is always disabled here.
     */
    public static WebView createWebView(String html) {
        WebView webView = createWebView(false);
        if (html != null) {
            webView.getEngine().loadContent(html);
        }
        return webView;
    }

    public static void setupHyperlinks(final WebView view) {
        view.getEngine().getLoadWorker().stateProperty().addListener(
                (ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) -> {
                    // Runs again on every successful load, so the links of each newly loaded
                    // document get their own handlers; all other states are ignored.
                    if (newState != Worker.State.SUCCEEDED) {
                        return;
                    }

                    Document doc = view.getEngine().getDocument();
                    if (doc == null) {
                        return;
                    }

                    NodeList aElements = doc.getElementsByTagName("a");
                    final int numberOfElements = aElements.getLength();
                    for (int i = 0; i < numberOfElements; ++i) {
                        Node aElement = aElements.item(i);
                        if (aElement instanceof EventTarget) {
                            EventTarget eventTarget = (EventTarget) aElement;
                            addClickListener(eventTarget);
                        }
                    }
                }
        );
    }

    private static void addClickListener(EventTarget eventTarget) {
        // Reads the href from the current target, which is the a element itself, so a click on a
        // nested child still gets the anchor's href. The final false registers the handler for the
        // bubbling phase.
        eventTarget.addEventListener("click", (evt) -> {
            if (evt.getCurrentTarget() instanceof Element) {
                Element element = (Element) evt.getCurrentTarget();
                String url = element.getAttribute("href");
                // Fragment links keep their default in-page jump; every other link is stopped in
                // the view and opened externally.
                if (!url.startsWith("#")) {
                    evt.preventDefault();

                    try {
                        URI uri = new URI(url);
                        // A relative href such as "docs/a.html" is resolved against the document
                        // URI. With no document URI, the href is opened as written.
                        String base = element.getOwnerDocument().getDocumentURI();
                        if (base != null) {
                            uri = new URI(base).resolve(uri);
                        }
                        java.awt.Desktop.getDesktop().browse(uri);
                    } catch (URISyntaxException | IOException e1) {
                        // Syntax and browse errors are only logged as two warnings, and the click
                        // is still swallowed because preventDefault has already run.
                        logger.warn("Error opening " + url);
                        logger.warn(e1.getMessage());
                    }
                }
            }
        }, false);
    }
}
