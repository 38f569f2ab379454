/*
 * Represents an SVG image held as raw bytes, parsed with Apache Batik to learn its pixel
 * dimensions and to render it into Graphics2D targets. The constructor parses once to measure and
 * then drops the document. The renderable GVT tree is rebuilt from the bytes by getGvtRoot when
 * needed and cached only through a weak reference, so the collector may discard it and the next
 * use reparses. Painting is serialised on the instance because callers share the cached tree, and
 * entities the parser can't resolve become empty content.
 */
package com.sellenia.survey.image;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.graphics.GraphicsUtil;
import com.sellenia.commons.log.Log;
import com.sellenia.commons.memory.MemoryUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.ext.awt.RenderingHintsKeyExt;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGRect;
import org.w3c.dom.svg.SVGSVGElement;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Default implementation for SvgImageResource.
 */
public class DefaultSvgImageResource implements SvgImageResource {
    private static final Log LOGGER = Log.get(DefaultSvgImageResource.class);
    
    private final ByteData byteData;
    
    /**
     * Width and height in whole pixels, fixed at construction; the getters return them, and the
     * user agent receives them when the GVT tree is built.
     */
    private final Dimension dimensions;

    /** The document's own address, against which the resources it refers to are checked; null for none. */
    private final String uri;

    /**
     * Starts empty so that the first getGvtRoot call builds the tree; the weak reference lets the
     * tree be collected between uses.
     */
    private WeakReference<GraphicsNode> gvtRootReference = new WeakReference<>(null);

    public DefaultSvgImageResource(ByteData byteData) {
        this(byteData, null);
    }

    public DefaultSvgImageResource(ByteData byteData, String uri) {
        this.byteData = byteData;
        this.uri = uri;
        // Heap usage is described only when debug logging is on, so normal construction doesn't
        // pay for building the text.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("heap usage before document parsing: " + MemoryUtil.describeHeapUsage(), new Object[0]);
        }
        // The parsed document stays a local, so it can be collected once the dimensions are known.
        SVGDocument document = createSvgDocument(byteData);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("heap usage after document parsing: " + MemoryUtil.describeHeapUsage(), new Object[0]);
        }

        this.dimensions = getInitialDimensions(document);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("heap usage after dimension calculation: " + MemoryUtil.describeHeapUsage(), new Object[0]);
        }
    }
    
    /**
     * Takes the given dimensions as they are and parses nothing up front; the document is first
     * parsed when the GVT root is needed.
     */
    public DefaultSvgImageResource(Dimension dimensions, ByteData byteData) {
        this.byteData = byteData;
        this.dimensions = dimensions;
        this.uri = null;
    }

    @Override
    public void renderTo(Graphics2D g2) {
        // Locks the same monitor as paintTo, so these two callers never paint the shared tree or
        // trigger its lazy load at the same time.
        synchronized (this) {
            getGvtRoot().paint(g2);
        }
    }
    
    private Dimension getInitialDimensions(SVGDocument document) {
        // Building the GVT with a throwaway bridge context binds the document so that
        // getDimensions can compute lengths and the bounding box. The built tree is discarded and
        // the context disposed.
        BridgeContext ctx = new BridgeContext( new UserAgentAdapter() );
        ctx.setDynamicState(BridgeContext.DYNAMIC);        
        new GVTBuilder().build(ctx, document);
        Dimension result = getDimensions(document);
        ctx.dispose();
        return result;
    }

    
    private SVGDocument createSvgDocument(ByteData byteData) {
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName()) {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
                // When the default resolver returns null, the parser would fetch the entity
                // itself; substituting an empty source makes such entities contribute nothing.
                InputSource source = super.resolveEntity(publicId, systemId);
                if (source == null) {
                    source = new InputSource(new StringReader(""));
                }
                return source;
            }
        };
        try {
            // uri serves as the document's base address and is null when the resource was built
            // without one.
            return (SVGDocument) factory.createDocument(uri, byteData.inputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }        
    }
    
    private GraphicsNode loadGvt(SVGDocument document) {
        GVTBuilder builder = new GVTBuilder();
        // Unlike getInitialDimensions, this context uses a user agent built from the known
        // dimensions, and this tree is the one kept for painting.
        BridgeContext context = new BridgeContext(new SimpleUserAgent(dimensions));
        context.setDynamicState(BridgeContext.DYNAMIC);
        GraphicsNode root = builder.build(context, document);        
        return root;
    }

    private Dimension getDimensions(SVGDocument document) {
        // Width and height are used directly only when both are unitless numbers, so width="200"
        // height="100" gives 200×100. A unit or percentage on either one switches to the bounding
        // box.
        if (documentHasNumberDimensions(document)) {
            Dimension d = new Dimension();
            SVGSVGElement root = document.getRootElement();
            double w = root.getWidth().getBaseVal().getValue();
            double h = root.getHeight().getBaseVal().getValue();
            // Dimension.setSize with doubles rounds each value up, so 200.4 becomes 201.
            d.setSize(w, h);            
            return d;
        }
        return dimensionsFromBoundingBox(document.getRootElement().getBBox());
    }

    private Dimension dimensionsFromBoundingBox(SVGRect bBox) {
        Dimension d = new Dimension();
        // Measures from the origin to the far edge of the content. A box at x = 20 with width 100
        // gives 120, while x = -10 is clamped to 0 and gives 100, so content left of or above the
        // origin adds nothing.
        double w = Math.max(0, bBox.getX()) + bBox.getWidth();
        double h = Math.max(0, bBox.getY()) + bBox.getHeight();
        d.setSize(w, h);            
        return d;
    }
    
    private boolean documentHasNumberDimensions(SVGDocument document) {
        return document.getRootElement().getWidth().getBaseVal().getUnitType() == SVGLength.SVG_LENGTHTYPE_NUMBER &&
               document.getRootElement().getHeight().getBaseVal().getUnitType() == SVGLength.SVG_LENGTHTYPE_NUMBER;
    }

    @Override
    public int getHeight() {
        return dimensions.height;
    }

    @Override
    public int getWidth() {
        return dimensions.width;
    }

    @Override
    public String getImageFormatSuffix() {
        return "svg";
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return byteData.inputStream();
    }

    @Override
    public long getSize() {
        return byteData.size();
    }

    @Override
    public GraphicsNode getGvtRoot() {
        // The reference is read once into a local, so the tree can't be collected between the null
        // check and the return.
        GraphicsNode root = gvtRootReference.get();
        if (root == null) {
            long t = Log.startTiming();
            root = loadGvt(createSvgDocument(byteData));
            LOGGER.debug("svg parsing done in %.2f seconds", Log.seconds(t));
            gvtRootReference = new WeakReference<>(root);            
        }
        return root;
    }

    @Override
    public void accept(ImageResourceVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public String toString() {
        // Loads the GVT tree if the cached one has been collected, so printing this resource can
        // cost a full parse.
        Rectangle bounds = getGvtRoot().getBounds().getBounds();
        return String.format("%s<width:%s, height:%s, gvtBounds[x: %s, y: %s, w: %s, h: %s]",
                getClass().getSimpleName(),
                getWidth(), getHeight(),
                bounds.x, bounds.y, bounds.width, bounds.height);
    }
    
    @Override
    public void paintTo(BufferedImage buffer) {
        paintTo(buffer, GraphicsUtil.NO_AFFINE_OP);
    }
    
    /**
     * Paint this image directly to the given buffered image.
     * 
     * @param buffer buffer to paint into
     * @param op operator as the scale factor
     */
    @Override
    public void paintTo(BufferedImage buffer, AffineTransformOp op) {
        synchronized (this) {
            Graphics2D g2 = org.apache.batik.ext.awt.image.GraphicsUtil.createGraphics(buffer);
            try {
                // The hint gives Batik's renderer the image being drawn into; it holds the buffer
                // weakly, so the hint doesn't keep the buffer reachable.
                g2.setRenderingHint(RenderingHintsKeyExt.KEY_BUFFERED_IMAGE,
                        new WeakReference<>(buffer));
                // The white fill runs before the transform is set, so it covers the whole buffer
                // in device pixels rather than the scaled image area.
                fillWithWhite(g2, buffer.getWidth(), buffer.getHeight());
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // setTransform replaces whatever transform the graphics carried instead of
                // composing with it; op's hints are added after anti-aliasing is set, so they can
                // override it.
                g2.setTransform(op.getTransform());
                g2.addRenderingHints(op.getRenderingHints());
                getGvtRoot().paint(g2);
            } finally {
                g2.dispose();
            }
        }
    }

    private void fillWithWhite(Graphics2D bufferGraphics, int width, int height) {
        // The previous colour is restored so that later drawing isn't left in white.
        Color color = bufferGraphics.getColor();
        bufferGraphics.setColor(Color.WHITE);
        bufferGraphics.fillRect(0, 0, width, height);
        bufferGraphics.setColor(color);
    }
}
