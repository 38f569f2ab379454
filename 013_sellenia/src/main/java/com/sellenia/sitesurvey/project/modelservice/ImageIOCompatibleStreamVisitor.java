/*
 * Turns an image resource into an InputStream that ImageIO can read. A bitmap hands over its own
 * stream, while an SVG is drawn onto a white canvas, encoded as PNG in memory and wrapped in a
 * byte stream. The visitor keeps the result in one field, which the visit methods overwrite and
 * the getter returns. createCompatibleInputStream wraps that sequence in a single call.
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

/**
 * Image resource visitor that creates input stream that is compatible with ImageIO.
 */
public class ImageIOCompatibleStreamVisitor extends BaseImageResourceVisitor {

    /**
     * Stays in place if accept calls neither visit method below; its read() yields 0 on every
     * call.
     */
    private InputStream inputStream =  new InputStream() {
        @Override
        public int read() throws IOException {
            return 0;
        }              
    };
 
    @Override
    public void visit(BitmapImageResource resource) {
        try {
            // The caller receives the resource's own stream and is the one to close it; an
            // IOException is rethrown unchecked.
            this.inputStream = resource.openInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void visit(SvgImageResource resource) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // SVG is rendered onto a white background and encoded as PNG
        BufferedImage image = new BufferedImage(resource.getWidth(), resource.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = GraphicsUtil.createGraphics(image);
        try {
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, image.getWidth(), image.getHeight());
            resource.renderTo(g2);
        } finally {
            // Disposed in finally so the graphics context is released even if rendering throws.
            g2.dispose();
        }
        try {
            // The whole PNG is held in memory before being exposed as a stream.
            ImageIO.write(image, "png", output);
            this.inputStream = new ByteArrayInputStream(output.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the inputStream
     */
    public InputStream getCompatibleInputStream() {
        return inputStream;
    }
    
    /**
     * A new visitor per call, since each visit replaces the stored stream.
     */
    public static InputStream createCompatibleInputStream(ImageResource imageResource) {
        ImageIOCompatibleStreamVisitor visitor = new ImageIOCompatibleStreamVisitor();
        imageResource.accept(visitor);
        return visitor.getCompatibleInputStream();
    }

}
