package com.sellenia.ui.util;

import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.awt.Desktop;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Contains a proxy to catch link click and open in default browser
 */
class ProxyListener implements InvocationHandler {
    private boolean preventDefaultLinkHandler;

    ProxyListener(boolean preventDefaultLinkHandler) {
        this.preventDefaultLinkHandler = preventDefaultLinkHandler;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // hashCode and equals are answered by the handler itself so the proxy can be held in
        // listener collections. Other calls, such as toString, return null.
        if ("hashCode".equals(method.getName())) {
            return super.hashCode();
        } else if ("equals".equals(method.getName())) {
            return super.equals(args[0]);
        } else if ("handleEvent".equals(method.getName())) {
            try {
                if (preventDefaultLinkHandler) {
                    // prevent default action (load page in WebView)
                    Method eventMethod = Class.forName("org.w3c.dom.events.Event").getMethod("preventDefault");
                    eventMethod.invoke(args[0]);
                }

                Method eventMethod = Class.forName("org.w3c.dom.events.Event").getMethod("getCurrentTarget");
                Object targ = eventMethod.invoke(args[0]);

                // href is read as an attribute of the link element the listener is on.
                final String href = (String) Class.forName("org.w3c.dom.Element").getMethod("getAttribute", String.class ).invoke(targ, "href");
                // A relative link is resolved against the address of its page; a '#' link stays
                // within the page.
                Object document = Class.forName("org.w3c.dom.Node").getMethod("getOwnerDocument").invoke(targ);
                final String base = (String) Class.forName("org.w3c.dom.Document").getMethod("getDocumentURI").invoke(document);

                // Desktop is an AWT API, so the browser is opened on the AWT thread. Errors are
                // only logged so nothing propagates back into DOM event dispatch.
                SwingUtilitiesSellenia.runInAwtThread(() -> {
                    try {
                        URI uri = new URI(href);
                        if (!uri.isAbsolute() && !href.startsWith("#") && base != null) {
                            uri = new URI(base).resolve(uri);
                        }
                        Desktop.getDesktop().browse(uri);
                    } catch (Exception openLinkException) {
                        Logger.getLogger(JfxWebViewHelper.class).error("Error opening hyperlink", openLinkException);
                    }
                });
            } catch (Exception e) {
                Logger.getLogger(JfxWebViewHelper.class).error("Error opening hyperlink", e);
            }
        }
        // handleEvent is void, so null is the return for every handled call.
        return null;
    }
}
