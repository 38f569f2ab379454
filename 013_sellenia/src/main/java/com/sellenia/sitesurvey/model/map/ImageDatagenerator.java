/*
 * Produces encoded images in memory by drawing either a metric grid or a two-gradient picture onto
 * a BufferedImage and encoding it through ImageIO into ByteData in the requested format. Both
 * drawing paths end in imageToBytes, which turns I/O failures into unchecked exceptions.
 */
package com.sellenia.sitesurvey.model.map;

import com.sellenia.commons.data.ByteData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Creates generated image data for map images.
 */
public class ImageDatagenerator {

    /**
     * Draws one vertical and one horizontal line per meter, spaced pixelsPerMeter apart, on a
     * white background, with every tenth line black.
     */
    public static ByteData createImageDataWithGrid(int width, int height, final String format,
            double pixelsPerMeter) {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        final Graphics2D g2 = image.createGraphics();

        // Set rendering hints.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // Fill the background.
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, width, height);

        // Each line is 3 pixels wide and centred on its coordinate, so the lines at 0 are only
        // half visible.
        g2.setStroke(new BasicStroke(3.0f));

        // Fill the grid.
        final Line2D line = new Line2D.Double();
        try {
            // The bound is compared as a double, so a partial last meter still gets a line: width
            // 255 at 10 px/m gives 26 lines, from x = 0 to x = 250.
            for (int i = 0; i < width / pixelsPerMeter; i++) {
                g2.setColor(colorForLine(i));
                line.setLine(i * pixelsPerMeter, 0, i * pixelsPerMeter, height);
                g2.draw(line);
            }
            for (int i = 0; i < height / pixelsPerMeter; i++) {
                g2.setColor(colorForLine(i));
                line.setLine(0, i * pixelsPerMeter, width, i * pixelsPerMeter);
                g2.draw(line);
            }
        } finally {
            g2.dispose();
        }
        return imageToBytes(image, format);
    }

    public static ByteData imageToBytes(BufferedImage image, String formatName) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, formatName, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return ByteData.create(out.toByteArray());
    }

    public static ByteData createImageData(int width, int height, String format) {
        return imageToBytes(createImage(width, height), format);
    }

    private static Color colorForLine(int metersFromOrigin) {
        final Color color;
        if (metersFromOrigin % 10 == 0) {
            color = Color.BLACK;
        } else {
            color = Color.LIGHT_GRAY;
        }
        return color;
    }

    private static BufferedImage createImage(final int width, final int height) {

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics = image.createGraphics();

        // A red-to-blue diagonal fills the image, then a white-to-black oval over the middle half
        // is painted on top; 200x100 gives an oval at (50,25) sized 100x50.
        graphics.setPaint(new GradientPaint(0, 0, Color.RED, width, height, Color.BLUE));
        graphics.fillRect(0, 0, width, height);

        float x1 = width * 0.25f;
        float y1 = height * 0.25f;
        float x2 = width * 0.75f;
        float y2 = height * 0.75f;

        graphics.setPaint(new GradientPaint(x1, y1, Color.WHITE, x2, y2, Color.BLACK));
        graphics.fillOval((int) x1, (int) y1, (int) (width * 0.5f), (int) (height * 0.5f));

        graphics.dispose();

        return image;
    }

}
