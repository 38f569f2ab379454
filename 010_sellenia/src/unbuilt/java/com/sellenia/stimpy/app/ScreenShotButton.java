/*
 * Provides a button that saves the map's visible viewport as an image file. On click it picks a
 * write format from those ImageIO supports and, the first time only, proposes "<map
 * name>.<format>". It shows a save dialog with an overwrite check, paints the viewport into an
 * ABGR image and has ImageIO write it. A failed write is shown in an error dialog.
 */
package com.sellenia.stimpy.app;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.swing.filechooser.JFileChooserWithOverWriteCheck;
import com.sellenia.ui.util.ErrorUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JViewport;

public class ScreenShotButton {
    private final JButton button;
    private final MapView mapView;

    public ScreenShotButton(final MapView mapView, final ActiveMapSelection activeMapSelection) {
        this.mapView = mapView;
        this.button = new JButton("Take Screenshot");
        this.button.setToolTipText("Save the coverage map image to your hard drive");
        this.button.setUI(new SimpleButtonUI(button));

        // One chooser is kept for all clicks, so later saves start from the last selected file.
        final JFileChooserWithOverWriteCheck fileChooser = new JFileChooserWithOverWriteCheck(mapView.getComponent());
        fileChooser.setDialogTitle("Choose where to save current map view.");
        this.button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String format = selectFormat(listSupportedWriteFormats());
                File previousSelection = fileChooser.getSelectedFile();
                // A default name is given only when no file was chosen before, e.g. map "Office"
                // with png gives "Office.png"; the active selection is cast to Map.
                if (previousSelection == null) {
                    fileChooser.setSelectedFile(new File(((Map) activeMapSelection.getSelectedObject()).getName() + "." + format));
                }
                if (fileChooser.showDialog(mapView.getComponent(), "Save screenshot") == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    // Writes only to a new file, or when the chooser reports that overwriting was
                    // allowed.
                    if (!selectedFile.exists() || fileChooser.isOverWriteAllowed()) {
                        try {
                            // The format is fixed before the dialog, so a typed extension does not
                            // change it: "plan.jpg" is still written as png when png was chosen.
                            ImageIO.write(createMapViewSCreenshot(), format, selectedFile);
                        } catch (Exception ex) {
                            ErrorUtils.showDialog(ex, mapView.getComponent(), StimpyApp.APPLICATION_DESCRIPTION);
                        }
                    }
                }
            }
        });
    }

    /**
     * Captures only the viewport's extent, the visible part of the map; the graphics are disposed
     * in finally even if painting throws.
     */
    private BufferedImage createMapViewSCreenshot() {
        JViewport viewPort = mapView.getViewPort();
        Dimension size = viewPort.getExtentSize();
        BufferedImage image = new BufferedImage((int) size.getWidth(), (int) size.getHeight(),
                BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D graphics = image.createGraphics();
        try {
            viewPort.paint(graphics);
        } finally {
            graphics.dispose();
        }
        return image;
    }

    public JButton getButton() {
        return button;
    }

    /**
     * Lower-casing into a set merges names that differ only in case, e.g. "PNG" and "png".
     */
    private static Set<String> listSupportedWriteFormats() {
        String[] formatNames = ImageIO.getWriterFormatNames();
        HashSet<String> result = new HashSet<String>();
        for (String each : formatNames) {
            result.add(each.toLowerCase());
        }
        return result;
    }

    /**
     * Prefers png, then jpg, then jpeg; otherwise it returns whichever element the hash set
     * iterates first.
     */
    private static String selectFormat(Set<String> formats) {
        if (formats.isEmpty()) {
            throw new IllegalArgumentException("No formats available for writing :(.");
        }
        if (formats.contains("png")) return "png";
        if (formats.contains("jpg")) return "jpg";
        if (formats.contains("jpeg")) return "jpeg";
        return formats.iterator().next();
    }
}
