/*
 * Batik user agent that fixes the viewport to a given size and restricts what an SVG document may
 * pull in. Scripts are never loaded, and external resources get a security policy chosen by
 * whether the document has a URL.
 */
package com.sellenia.survey.image;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;

import org.apache.batik.bridge.DefaultExternalResourceSecurity;
import org.apache.batik.bridge.EmbededExternalResourceSecurity;
import org.apache.batik.bridge.ExternalResourceSecurity;
import org.apache.batik.bridge.NoLoadScriptSecurity;
import org.apache.batik.bridge.ScriptSecurity;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.util.ParsedURL;

public class SimpleUserAgent extends UserAgentAdapter {

    private final Dimension viewport;

    public SimpleUserAgent(Dimension viewport) {
        this.viewport = viewport;
    }

    @Override
    public Dimension2D getViewportSize() {
        // Batik resolves viewport-relative lengths, such as percentages, against this size.
        return this.viewport;
    }

    @Override
    public ScriptSecurity getScriptSecurity(String scriptType, ParsedURL scriptURL, ParsedURL docURL) {
        // Every script type is refused loading, whatever its URL.
        return new NoLoadScriptSecurity(scriptType);
    }

    @Override
    public ExternalResourceSecurity getExternalResourceSecurity(ParsedURL resourceURL, ParsedURL docURL) {
        // a document read with its own address may load resources from where it lies
        return docURL == null ? new EmbededExternalResourceSecurity(resourceURL)
                : new DefaultExternalResourceSecurity(resourceURL, docURL);
    }

}
