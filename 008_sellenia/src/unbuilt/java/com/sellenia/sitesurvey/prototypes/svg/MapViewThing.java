/*
 * Starts a small Swing window that shows a map view with a row of buttons beneath it: one loads an
 * image file as the active map, and three zoom in, zoom out or reset the zoom. A single
 * MapCoordinateModel is handed to the view model, the view and every button listener, so a map
 * selected or a zoom changed through it goes to the same model the view was built with. The plugin
 * manager is subclassed so that layer lookups never yield null: an id it cannot resolve gets an
 * inert controller. The heatmap and rails layer ids are registered with empty graphics elements
 * before the view model is created.
 */
package com.sellenia.sitesurvey.prototypes.svg;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapsPlugin;
import com.sellenia.sitesurvey.ui.map.MapViewModel;
import com.sellenia.sitesurvey.ui.map.ObservableGraphicsUpdater;
import com.sellenia.sitesurvey.ui.map.SwingMapView;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.rails.RailsPlugin;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.ui.graphics.NullGraphicsElement;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.tooltip.NullTooltipModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import net.miginfocom.swing.MigLayout;

public class MapViewThing {
    public static void main(String[] args) {
        // All Swing components are created and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Declared final so the button listeners below can capture it.
                final MapCoordinateModel mapCoordinateModel = new MapCoordinateModel();

                final JFrame frame = new JFrame();
                // Closing the window ends the whole JVM.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                // The setter does nothing, so requests to block visualization updates have no
                // effect.
                PluginManager pluginManager = new PluginManager(new VisualizationControl() {
                    @Override
                    public void setShouldBlockVisualizationUpdates(boolean shouldBlockVisualizationUpdates) {

                    }
                }){
                    @Override
                    public LayerController getLayerController(Object id) {
                        // This controller ignores visibility changes, always reports the layer as
                        // hidden and discards any listener it is given.
                        LayerController dummy = new LayerController() {
                            @Override
                            public void setLayerVisible(boolean visible) {

                            }

                            @Override
                            public boolean isLayerVisible() {
                                return false;
                            }

                            @Override
                            public void addUpdateListener(UpdateListener updateListener) {

                            }
                        };
                        // The dummy is returned only when the parent lookup gives null; a real
                        // controller is always preferred.
                        LayerController layerController = super.getLayerController(id);
                        if(layerController == null) {
                            return dummy;
                        } else {
                            return layerController;
                        }
                    }
                };

                // Both plugin layers are registered with NullGraphicsElement instances before the
                // view model is built from this manager.
                pluginManager.addLayer(HeatmapsPlugin.ID, new NullGraphicsElement());
                pluginManager.addLayer(RailsPlugin.ID, new NullGraphicsElement());

                MapViewModel mapViewModel = new MapViewModel(mapCoordinateModel, pluginManager, new ObservableGraphicsUpdater(), new ObservableGraphicsUpdater());

                SwingMapView swingMapView = new SwingMapView(mapViewModel, mapCoordinateModel, NullTooltipModel.INSTANCE, Collections.emptyList(), new TransferHandler(""), frame);

                JPanel panel = new JPanel(new MigLayout());
                // MigLayout "wrap" ends the row after the view, so the buttons go on the next row;
                // the size constraints make the view fill the container.
                panel.add(swingMapView.getComponent(), "wrap, width 100%, height 100%");
                JButton load = new JButton("load map");
                load.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // A new image manager is created for every click.
                        DefaultImageManager manager = new DefaultImageManager();
                        try {
                            JFileChooser fileChooser = new JFileChooser();
                            int result = fileChooser.showOpenDialog(frame);
                            // Cancelling or closing the dialog leaves the current map as it is.
                            if (result == JFileChooser.APPROVE_OPTION) {
                                // The chosen image is wrapped in a DefaultMap named "test" with
                                // scale 1.0 and selected. If loading throws, select is never
                                // reached, so the old map stays and only a stack trace is printed.
                                mapCoordinateModel.getActiveMapSelection().select(new DefaultMap("test", new Scale(1.0), manager.newImageFromFile(fileChooser.getSelectedFile())));

                            }
                        } catch (ImageManagerException ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (ImageLoaderException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Each button's label comes from its listener's toString, here "+".
                JButton zoomIn = buttonWith(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        mapCoordinateModel.getZoomController().zoomIn();
                    }

                    @Override
                    public String toString() { return "+"; }
                });
                JButton zoomOut = buttonWith(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        mapCoordinateModel.getZoomController().zoomOut();
                    }

                    @Override
                    public String toString() { return "-"; }
                });
                JButton zoomReset = buttonWith(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        mapCoordinateModel.getZoomController().resetZoom();
                    }

                    @Override
                    public String toString() { return "1:1"; }
                });
                // "split 4" places this button and the next three in one cell, side by side.
                panel.add(load, "split 4");
                panel.add(zoomIn);
                panel.add(zoomOut);
                panel.add(zoomReset);

                frame.getContentPane().add(panel);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    private static JButton buttonWith(ActionListener actionListener) {
        // Button text comes from the listener's toString, which is why each zoom listener
        // overrides it.
        JButton button = new JButton(actionListener.toString());
        button.addActionListener(actionListener);
        return button;
    }
}
