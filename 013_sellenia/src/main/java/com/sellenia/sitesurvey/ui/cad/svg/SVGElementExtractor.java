package com.sellenia.sitesurvey.ui.cad.svg;

import com.sellenia.survey.image.SimpleUserAgent;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.util.SVGConstants;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads one layer's SVG file of the CAD import and collects its path elements. The SVG geometry is
 * built in a viewport of the given size, so the lengths of the paths and the points along them can
 * be read from the elements (CADLayer).
 */
public class SVGElementExtractor {

    private final List<Object> pathNodes = new ArrayList<>();

    public SVGElementExtractor(String directory, String fileName, int width, int height) throws IOException {
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName()) {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
                // External entities are never fetched
                InputSource source = super.resolveEntity(publicId, systemId);
                return source != null ? source : new InputSource(new StringReader(""));
            }
        };
        SVGDocument document = (SVGDocument) factory.createDocument(new File(directory, fileName).toURI().toString());

        BridgeContext context = new BridgeContext(new SimpleUserAgent(new Dimension(width, height)));
        context.setDynamicState(BridgeContext.DYNAMIC);
        new GVTBuilder().build(context, document);

        NodeList paths = document.getElementsByTagNameNS(SVGConstants.SVG_NAMESPACE_URI, SVGConstants.SVG_PATH_TAG);
        for (int i = 0; i < paths.getLength(); i++) {
            pathNodes.add(paths.item(i));
        }
    }

    /**
     * The path elements of the file, in document order.
     */
    public List<Object> getPathNodes() {
        return pathNodes;
    }
}
