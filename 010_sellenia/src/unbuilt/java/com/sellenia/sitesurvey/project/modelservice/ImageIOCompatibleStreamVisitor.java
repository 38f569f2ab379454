/*
 * Produces an InputStream that javax.imageio can decode from an image resource, using the visitor
 * pattern. A bitmap resource hands over its own stream, while an SVG resource is rendered onto a
 * white background and re-encoded as PNG in memory. createCompatibleInputStream is the usual
 * entry: it builds a new visitor, lets the resource pick the visit overload, and returns the
 * stream that visit stored.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.survey.image.BaseImageResourceVisitor;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.batik.ext.awt.image.GraphicsUtil;

public class ImageIOCompatibleStreamVisitor extends BaseImageResourceVisitor {

    /**
     * Placeholder whose read() returns 0 on every call; it is what the caller gets if accept
     * reaches neither visit overload.
     */
    private InputStream inputStream = new InputStream() {
        @Override
        public int read() throws IOException {
            return 0;
        }
    };

    @Override
    public void visit(BitmapImageResource resource) {
        try {
            // The opened stream is handed straight to the caller, who owns and must close it; an
            // IOException surfaces as an unchecked RuntimeException.
            inputStream = resource.openInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void visit(SvgImageResource resource) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(resource.getWidth(), resource.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2 = GraphicsUtil.createGraphics(image);
		try {
			g2.setColor(Color.WHITE);
			// Filling with opaque white first means areas the SVG leaves transparent come out
			// white in the PNG.
			g2.fillRect(0, 0, image.getWidth(), image.getHeight());
			resource.getGvtRoot().paint(g2);
		} finally {
			g2.dispose();
		}
		try {
			ImageIO.write(image, "png", output);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		inputStream = new ByteArrayInputStream(output.toByteArray());
    }

    public InputStream getCompatibleInputStream() {
        return inputStream;
    }

    public static InputStream createCompatibleInputStream(ImageResource imageResource) {
        ImageIOCompatibleStreamVisitor visitor = new ImageIOCompatibleStreamVisitor();
        imageResource.accept(visitor);
        return visitor.getCompatibleInputStream();
    }
}
