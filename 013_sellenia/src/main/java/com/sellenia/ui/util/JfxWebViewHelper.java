/*
 * Creates JavaFX WebViews whose hyperlinks open in the desktop browser. Both factory methods call
 * setupHyperlinks, which waits for each successful page load and then attaches a ProxyListener
 * click handler to every a element through reflection. The URL-based view also watches the engine
 * location and cancels any load that leaves the given address. The HTML-based view instead has the
 * listener suppress the default link navigation.
 */
package com.sellenia.ui.util;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebView;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

public class JfxWebViewHelper {
    /**
     * DOM event type for which a listener is registered on each link.
     */
    public static final String EVENT_TYPE_CLICK = "click";

    public static WebView createWebViewFromUrl(String url, boolean javaScriptEnabled) {
        WebView view = new WebView();
        view.getEngine().setJavaScriptEnabled(javaScriptEnabled);
        setupHyperlinks(view, false);

        // Setup handling in case we try to load another page
        view.getEngine().locationProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> value, String oldValue, String newValue) {
                // The check runs later on the JavaFX thread against the engine's current location,
                // so a change to null or to any address other than url cancels the load worker;
                // link clicks still reach ProxyListener and open in the browser.
                Platform.runLater(() -> {
                    if (newValue == null || !view.getEngine().getLocation().equals(url)) {
                        // cancel navigation to other URLs
                        view.getEngine().getLoadWorker().cancel();
                    }
                });
            }
        });

        // Loading starts only after both listeners are attached, so the first load's success is
        // seen by setupHyperlinks.
        view.getEngine().load(url);

        return view;
    }

    public static WebView createWebView(String html) {
        WebView view = new WebView();
        // true makes ProxyListener call preventDefault, so clicking a link never navigates the
        // view and only opens the browser.
        setupHyperlinks(view, true);

        // With null html the view stays empty and no link handlers are attached until content is
        // loaded.
        if (html != null) {
            view.getEngine().loadContent(html);
        }

        return view;
    }

    private static void setupHyperlinks(WebView view, boolean preventDefaultLinkHandler) {
        view.getEngine().getLoadWorker().stateProperty().addListener((ObservableValue<? extends Worker.State> value, Worker.State oldState, Worker.State newState) -> {
            // Fires on every state change but acts only on SUCCEEDED, so each newly loaded
            // document gets its own listeners.
            if (newState != Worker.State.SUCCEEDED) {
                return;
            }

            // add an event listener to each hyperlink
            try {
                int numberOfLinks = view.getEngine().getDocument().getElementsByTagName("a").getLength();
                NodeList elements = view.getEngine()
                               .getDocument().getElementsByTagName("a");
                for (int i = 0; i < numberOfLinks; i++) {
                    // Methods are looked up and invoked by name through reflection. A failure on
                    // one link ends the loop and is logged, leaving the later links without
                    // handlers.
                    Object hyperLinkElement = Class.forName("org.w3c.dom.NodeList").getMethod("item", int.class).invoke(elements, i);
                    // get the EventListener interface (invoke doesn't allow subclasses)
                    Method addEventListener = Class.forName("org.w3c.dom.events.EventTarget").getMethod("addEventListener", String.class,
                                                  Class.forName("org.w3c.dom.events.EventListener"), boolean.class);

                    // add event listener
                    Class<?> clazz = Class.forName("org.w3c.dom.events.EventListener");
                    // The proxy implements the DOM EventListener interface and routes its
                    // handleEvent calls to ProxyListener; false registers it for the bubbling
                    // phase rather than capture.
                    addEventListener.invoke(hyperLinkElement, EVENT_TYPE_CLICK, Proxy.newProxyInstance(
                                                clazz.getClassLoader(),
                                                new Class[] {clazz},
                                                new ProxyListener(preventDefaultLinkHandler)), false
                                           );
                }
            } catch (Exception addLinkListenerException) {
                Logger.getLogger(JfxWebViewHelper.class).error("Failed to add hyperlink handlers", addLinkListenerException);
            }
        });
    }
}
