/*
 * SVG image resource built with Apache Batik from in-memory document bytes. Construction parses
 * the document, measures it once with a throwaway 1x1 viewport, then builds the GVT rendering tree
 * at the measured size. The tree is held only weakly. getGvtRoot reparses the bytes and rebuilds
 * the tree once the garbage collector has dropped it. Painting fills the target white before
 * drawing the tree.
 */
package com.sellenia.survey.image;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.graphics.GraphicsUtil;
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
import java.lang.ref.WeakReference;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.log4j.Logger;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGRect;

public class DefaultSvgImageResource implements SvgImageResource {

    private static final Logger LOGGER = Logger.getLogger(DefaultSvgImageResource.class.getSimpleName());

    private final ByteData byteData;
    private final Dimension dimensions;
    /**
     * Held weakly so a large rendering tree can be reclaimed; the bytes remain the durable copy.
     */
    private WeakReference<GraphicsNode> gvtRootReference = new WeakReference<GraphicsNode>(null);

    public DefaultSvgImageResource(ByteData byteData) {

        this.byteData = byteData;
        // Heap usage is logged between stages only at debug level, showing what parsing, measuring
        // and tree building each add.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("heap usage before document parsing: " + MemoryUtil.describeHeapUsage());
        }
        SVGDocument document = createSvgDocument(byteData);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("heap usage after document parsing: " + MemoryUtil.describeHeapUsage());
        }
        // Must come before loadGvt, which reads this.dimensions for its viewport.
        this.dimensions = getInitialDimensions(document);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("heap usage after dimension calculation: " + MemoryUtil.describeHeapUsage());
        }
        // Once the constructor returns, only this weak reference holds the tree.
        this.gvtRootReference = new WeakReference<GraphicsNode>(loadGvt(document));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("heap usage after final GVT: " + MemoryUtil.describeHeapUsage());
        }
    }

    private Dimension getInitialDimensions(SVGDocument document) {
        // A 1x1 viewport is enough here: the tree is built only so the root element can answer
        // getBBox, and the context is disposed afterwards.
        BridgeContext ctx = new BridgeContext(new SimpleUserAgent(new Dimension(1, 1)));
        // Dynamic state keeps the document linked to the tree built below, which the getBBox call
        // in getDimensions relies on; the tree itself is then discarded.
        ctx.setDynamicState(org.apache.batik.bridge.BridgeContext.DYNAMIC);
        GVTBuilder builder = new GVTBuilder();
        builder.build(ctx, document);
        Dimension result = getDimensions(document);
        ctx.dispose();
        return result;
    }

    private SVGDocument createSvgDocument(ByteData byteData) {
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        try {
            // The document is parsed with a null URI, so SimpleUserAgent gives it only the
            // embedded-resource policy.
            return (SVGDocument) factory.createDocument(null, byteData.inputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private GraphicsNode loadGvt(SVGDocument document) {
        GVTBuilder builder = new GVTBuilder();
        // Unlike the measuring pass, this pass uses the measured size as the viewport.
        BridgeContext context = new BridgeContext(new SimpleUserAgent(this.dimensions));
        context.setDynamicState(org.apache.batik.bridge.BridgeContext.DYNAMIC);
        return builder.build(context, document);
    }

    private Dimension getDimensions(SVGDocument document) {
        // Declared width and height are used only when both are plain numbers; a unit or
        // percentage on either one falls back to the content bounding box.
        if (documentHasNumberDimensions(document)) {
            // Values are truncated to int, so width="99.7" gives 99.
            return new Dimension((int) document.getRootElement().getWidth().getBaseVal().getValueInSpecifiedUnits(), (int) document
                    .getRootElement().getHeight().getBaseVal().getValueInSpecifiedUnits());
        }
        return dimensionsFromBoundingBox(document.getRootElement().getBBox());
    }

    private Dimension dimensionsFromBoundingBox(SVGRect bBox) {
        // Negative offsets are clamped to zero, but positive ones extend the size so the content
        // is covered from the origin. For example, x=-10 with width=100 gives 100, while x=20 with
        // width=100 gives 120.
        return new Dimension((int) (Math.max(0.0f, bBox.getX()) + bBox.getWidth()), (int) (Math.max(0.0f, bBox.getY()) + bBox.getHeight()));
    }

    private boolean documentHasNumberDimensions(SVGDocument document) {
        return document.getRootElement().getWidth().getBaseVal().getUnitType() == SVGLength.SVG_LENGTHTYPE_NUMBER
                && document.getRootElement().getHeight().getBaseVal().getUnitType() == SVGLength.SVG_LENGTHTYPE_NUMBER;
    }

    @Override
    public int getHeight() {
        return this.dimensions.height;
    }

    @Override
    public int getWidth() {
        return this.dimensions.width;
    }

    @Override
    public String getImageFormatSuffix() {
        return "svg";
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return this.byteData.inputStream();
    }

    @Override
    public GraphicsNode getGvtRoot() {
        // A cleared reference means the tree was collected; rebuilding reparses the stored bytes
        // and reuses the fixed dimensions as the viewport.
        GraphicsNode gvtRoot = this.gvtRootReference.get();
        if (gvtRoot == null) {
            LOGGER.debug("GVT has been garbage collected, reloading GVT");
            GraphicsNode newGvtRoot = loadGvt(createSvgDocument(this.byteData));
            // The new tree is again held weakly, so a rebuild may happen again later.
            this.gvtRootReference = new WeakReference<GraphicsNode>(newGvtRoot);
            return newGvtRoot;
        }
        return gvtRoot;
    }

    @Override
    public void accept(ImageResourceVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // May trigger a full reparse if the tree has been collected.
        Rectangle bounds = getGvtRoot().getBounds().getBounds();
        return String.format("%s<width:%s, height:%s, gvtBounds[x: %s, y: %s, w: %s, h: %s]", getClass().getSimpleName(), Integer.valueOf(getWidth()), Integer.valueOf(getHeight()), Integer
                .valueOf(bounds.x), Integer.valueOf(bounds.y), Integer.valueOf(bounds.width), Integer.valueOf(bounds.height));
    }

    @Override
    public void paintTo(BufferedImage buffer) {
        paintTo(buffer, GraphicsUtil.NO_AFFINE_OP);
    }

    @Override
    public void paintTo(BufferedImage buffer, AffineTransformOp op) {
        Graphics2D g2 = org.apache.batik.ext.awt.image.GraphicsUtil.createGraphics(buffer);
        try {
            // The fill happens before the transform is set, so the whole buffer is white in device
            // space whatever op does.
            fillWithWhite(g2, buffer.getWidth(), buffer.getHeight());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Replaces any existing transform rather than composing with it; op's hints are added
            // after antialiasing and may override it.
            g2.setTransform(op.getTransform());
            g2.addRenderingHints(op.getRenderingHints());
            getGvtRoot().paint(g2);
        } finally {
            g2.dispose();
        }
    }

    private void fillWithWhite(Graphics2D bufferGraphics, int width, int height) {
        Color color = bufferGraphics.getColor();
        bufferGraphics.setColor(Color.WHITE);
        bufferGraphics.fillRect(0, 0, width, height);
        // Restores the previous color so later drawing on the same context is unaffected.
        bufferGraphics.setColor(color);
    }

}
