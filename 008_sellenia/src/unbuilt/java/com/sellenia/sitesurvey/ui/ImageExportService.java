/*
 * Renders the visible part of a registered viewport into an image, with a heatmap legend in the
 * bottom-right corner, and writes it to a file or prints it as a single page.
 * registerViewportAndJGraphics must be called once before export or printImage. Both paths build
 * the picture through createImage, which paints the viewport and then the legend for the heatmap
 * publisher's current heatmap.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.ui.heatmap.LegendPainter;
import com.sellenia.ui.graphics.JGraphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JComponent;
import javax.swing.JViewport;

import org.apache.log4j.Logger;

public class ImageExportService {

    public static final String IMAGE_TYPE_PNG = "PNG";
    public static final String IMAGE_TYPE_SVG = "SVG";
    public static final String IMAGE_TYPE_BMP = "BMP";
    public static final String IMAGE_TYPE_GIF = "GIF";
    public static final String IMAGE_TYPE_JPG = "JPG";

    private static final Logger LOGGER = Logger.getLogger(ImageExportService.class);
    private static final int LEGEND_OFFSET = 10;
    private static final  int LEGEND_WIDTH = 200;
    private static final int LEGEND_HEIGHT = 20;

    private JViewport viewport;
    private final HeatmapPublisher heatmapPublisher;
    private JGraphics jGraphics;

    public ImageExportService(HeatmapPublisher heatmapPublisher) {
        this.heatmapPublisher = heatmapPublisher;
    }

    /**
     * SVG is refused up front. Other types go to ImageIO, which returns false if it has no writer
     * for the type name; that case is only logged, so the caller sees no error.
     */
    public void export(File file, String imageType) throws IOException {
        if (IMAGE_TYPE_SVG.equalsIgnoreCase(imageType)) {
            throw new UnsupportedOperationException("Unsupported export image type: " + imageType);
        }
        if (!ImageIO.write(createImage(), imageType, file)) {
            LOGGER.warn(String.format("exporting image of type %s failed: no writer found", imageType));
        }
    }

    public void printImage() {
        PrinterJob job = PrinterJob.getPrinterJob();

        final int sourceWidth = viewport.getExtentSize().width;
        final int sourceHeight = viewport.getExtentSize().height;

        HashPrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
        // Orientation follows the visible area: wider than tall gives landscape, otherwise
        // portrait, including square.
        if (sourceWidth > sourceHeight) {
            printRequestAttributeSet.add(OrientationRequested.LANDSCAPE);
        }
        else {
            printRequestAttributeSet.add(OrientationRequested.PORTRAIT);
        }

        // printDialog returns false when the user cancels, and then nothing is printed.
        boolean shouldPrint = job.printDialog(printRequestAttributeSet);

        if (shouldPrint) {

            job.setPrintable(new Printable() {
                @Override
                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                    // Everything fits on one page, so any index other than 0 ends the job.
                    if (pageIndex != 0) {
                        return NO_SUCH_PAGE;
                    }

                    double imageableX = pageFormat.getImageableX();
                    double imageableY = pageFormat.getImageableY();
                    double imageableWidth = pageFormat.getImageableWidth();
                    double imageableHeight = pageFormat.getImageableHeight();

                    imageableX += 1;
                    imageableY += 1;
                    imageableWidth -= 2;
                    imageableHeight -= 2;

                    double widthScale = imageableWidth / sourceWidth;
                    double heightScale = imageableHeight / sourceHeight;

                    Graphics2D g2 = (Graphics2D) graphics;

                    double centerX = imageableX + imageableWidth * 0.5;
                    double centerY = imageableY + imageableHeight * 0.5;

                    g2.translate(centerX, centerY);

                    // One point is trimmed from each side first. The smaller scale keeps the
                    // aspect ratio: an imageable area of 500 by 700 with a source of 800 by 600
                    // gives 498/800 ≈ 0.62 and 698/600 ≈ 1.16, so 0.62 is used and the image fills
                    // the width.
                    double scale = Math.min(widthScale, heightScale);
                    g2.scale(scale, scale);

                    // After translating to the page centre and scaling, shifting back by half the
                    // source size centres the image on the page.
                    g2.translate(-(sourceWidth * 0.5), -(sourceHeight * 0.5));

                    // The image is rendered anew inside print, so it shows the viewport as it is
                    // at printing time; the printing system may call print more than once for the
                    // same page.
                    BufferedImage image = createImage();

                    g2.drawImage(image, null, 0, 0);

                    return PAGE_EXISTS;
                }
            });

            try {
                job.print(printRequestAttributeSet);
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }

    }

    private BufferedImage createImage() {
        JViewport viewPort = getViewport();
        Dimension extentSize = viewPort.getExtentSize();
        // The buffer matches the viewport's visible size; TYPE_3BYTE_BGR has no alpha channel, so
        // transparent areas do not stay transparent.
        BufferedImage image = new BufferedImage(extentSize.width, extentSize.height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g2 = image.createGraphics();
        try {
            paintGraphics(g2, viewPort, extentSize);
        }
        finally {
            g2.dispose();
        }
        return image;
    }

    private void paintGraphics(Graphics2D g2, JComponent component, Dimension graphicsSize) {
        g2.setClip(0, 0, graphicsSize.width, graphicsSize.height);
        component.paint(g2);

        // Moves the origin to the legend's corner: for an 800 by 600 image the legend starts at
        // 590, 570, leaving a 10 pixel margin to the right and bottom edges; the black outline is
        // then drawn from the same origin.
        g2.translate(graphicsSize.width - LEGEND_WIDTH - LEGEND_OFFSET, graphicsSize.height - LEGEND_HEIGHT - LEGEND_OFFSET);
        LegendPainter.INSTANCE.paint(g2, heatmapPublisher.getHeatmap(), LEGEND_WIDTH, LEGEND_HEIGHT, shouldDescribeBins(heatmapPublisher.getHeatmap()));

        g2.setColor(Color.BLACK);
        g2.drawRect(0, 0, LEGEND_WIDTH, LEGEND_HEIGHT);
    }

    private boolean shouldDescribeBins(Heatmap heatmap) {
        // Bin descriptions are requested only for the network issues heatmap type.
        return NetworkIssuesHeatmapType.NAME.equals(heatmap.getTypeName());
    }

    private JViewport getViewport() {
        if (viewport == null) {
            throw new IllegalStateException("no viewport registered");
        }
        return viewport;
    }

    public void registerViewportAndJGraphics(JViewport viewport, JGraphics jGraphics) {
        // Registration is one-time: a second call fails even when it passes the same objects.
        if (this.viewport != null) {
            throw new IllegalStateException("viewport already registered");
        }
        if (this.jGraphics != null) {
            throw new IllegalStateException("jgraphics already registered");
        }
        this.viewport = viewport;
        this.jGraphics = jGraphics;
    }

}
