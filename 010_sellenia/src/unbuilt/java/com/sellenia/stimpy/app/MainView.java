/*
 * Builds the start panel around an ImageMainView and supplies the actions for its six areas. The
 * map area lets the user pick an image file and asks the map service to create a map from it. The
 * grid area builds a screen-sized grid map directly, and the other four areas open web pages in
 * the desktop browser. Both map paths end by replacing the panel's content with one MapView made
 * up front. Image loading errors are turned into dialogs by handleMapImageException, and a main
 * method shows the start screen alone with listeners that only print.
 */
package com.sellenia.stimpy.app;

import com.sellenia.commons.image.ImageUtil;
import com.sellenia.commons.io.DefaultFileFilter;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.sitesurvey.LiteSiteSurveyApplication;
import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
import com.sellenia.sitesurvey.model.map.ImageDatagenerator;
import com.sellenia.sitesurvey.service.map.Result;
import com.sellenia.sitesurvey.ui.file.SwingFileChooser;
import com.sellenia.survey.image.DataImageResource;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.MaximumImageSizeExceededException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MainView {

    /**
     * Passed to Scale.pixelsPerMeter for maps built from chosen images, and to the grid generator
     * and the Scale constructor for the grid map.
     */
    private static final int DEFAULT_SCALE = 40;
    private final LiteSiteSurveyApplication application;

    public MainView(LiteSiteSurveyApplication application) {
        this.application = application;
    }
    
    /**
     * The MapView is created before any map exists and is shared by the map and grid listeners,
     * which swap it in later. Until then the ImageMainView is the panel's only child.
     */
    public JComponent createComponent(JFrame frame) {
        final JPanel panel = new JPanel(new MigLayout("fill, insets 0"));
        panel.setBackground(Color.WHITE);
        
        MapView mapView = new MapView(application, frame);
        // Argument order must match ImageMainView's constructor: map, grid, ess, rtls, sellenia,
        // mobile survey.
        final ImageMainView imageMainView = new ImageMainView(
                    createMapSelectionAction(frame, mapView, panel),
                    createGridButtonAction(mapView, panel),
                    createUrlActionListener("http://www.product.example/ess?hm"),
                    createUrlActionListener("http://www.product.example/rtls?hm"),
                    createUrlActionListener("http://www.product.example/?hm"),
                    createUrlActionListener("http://www.product.example/mobilesurvey?hm"));
        
        panel.add(imageMainView, "align center");
        return panel;
    }
    
    /**
     * Only IOException and URISyntaxException are caught, and both are ignored, so a page that
     * cannot be opened shows the user nothing.
     */
    private ActionListener createUrlActionListener(final String url) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (IOException e1) {
                } catch (URISyntaxException e1) {
                }
            }
        };
    }

    private ActionListener createMapSelectionAction(final JFrame frame, final MapView mapView, final JPanel panel) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingFileChooser chooser = createImageFileChooser(frame, "Choose Image");
                if (chooser.selectFile()) {
                    File selectedFile = chooser.getSelectedFile();
                    // Drawing formats are refused before reaching the map service. For example,
                    // "plan.DXF" lower-cases to "plan.dxf" and is rejected. The test checks the
                    // name's ending without a dot.
                    if (selectedFile.getName().toLowerCase().endsWith("dwg") ||
                            selectedFile.getName().toLowerCase().endsWith("dxf")) {
                        // An UnknownImageFormatException with an empty message is built only to
                        // reach the unknown-format dialog.
                        handleMapImageException(frame,new UnknownImageFormatException(""));
                    } else {
                        // onFailure sends errors to the shared dialog handler, and onSuccess sets
                        // the scale and swaps in the map view. executeResult passes each runnable
                        // it is given to a SwingInvokeLaterExecutor.
                        application.getMapService().newMap(selectedFile, new Result<Map>() {
                            private Executor inEdtExcecutor = new SwingInvokeLaterExecutor();

                            public void onFailure(Exception ex) {
                                handleMapImageException(frame, ex);
                            }

                            @Override
                            public void onSuccess(Map result) {
                                // The new map gets the default scale before the view changes.
                                result.setScale(Scale.pixelsPerMeter(DEFAULT_SCALE));
                                // change view
                                panel.removeAll();
                                // The removeAll just before drops the start image, so only the map
                                // view remains in the panel.
                                addMapView(mapView, panel);
                            }


                            public void executeResult(Runnable resultRunnable) {
                                inEdtExcecutor.execute(resultRunnable);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Copies the map view's background so the surrounding panel matches it. validate lays out the
     * newly added child, which Swing needs after a change to a container already on screen.
     */
    private void addMapView(MapView mapView, JPanel panel) {
        panel.setBackground(mapView.getComponent().getBackground());
        panel.add(mapView.getComponent(), "grow, align center");
        panel.validate();
    }

    private ActionListener createGridButtonAction(final MapView mapView, final JPanel panel) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The grid map is stored and selected first; only then is the start image replaced
                // by the map view.
                addMapWithGrid();
                panel.removeAll();
                addMapView(mapView, panel);
            }
        };
    }

    /**
     * Generates grid image data the size of the default screen and wraps it as a map named "grid".
     * It adds the map to the repository and then selects it. On a 1920 by 1080 screen, the image
     * data is 1920 by 1080 in png format.
     */
    private void addMapWithGrid() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        DataImageResource dataImageResource = new DataImageResource(
                screenSize.width,
                screenSize.height,
                ImageDatagenerator.createImageDataWithGrid(screenSize.width, screenSize.height, "png", DEFAULT_SCALE));
        DefaultMap map = new DefaultMap("grid", new Scale(DEFAULT_SCALE), dataImageResource);
        application.getMapRepository().add(map);
        application.getActiveMapSelection().select(map);
    }

    private static SwingFileChooser createImageFileChooser(Frame frame, String title) {
        SwingFileChooser result = new SwingFileChooser(frame, title);
        // Drawing suffixes are removed before the filters are built, so the chooser does not offer
        // them. The name check in the map listener still refuses such a file if one is chosen
        // anyway.
        List<String> suffixes = filterAcceptedSuffixes(ImageUtil.createSuffixList());
        // The chooser gets the filter list FileUtils builds from the suffixes, then one
        // DefaultFileFilter over the same suffixes.
        result.addFileFilters(FileUtils.createFileFilterList(suffixes));
        result.addFileFilter(new DefaultFileFilter(suffixes));
        return result;
    }

    /**
     * Keeps, in input order, every suffix except those ending in dwg or dxf ignoring case; an
     * empty input gives an empty list.
     */
    private static List<String> filterAcceptedSuffixes(List<String> input) {
        List<String> result = new ArrayList<String>();
        for (String each: input) {
            if(!each.toLowerCase().endsWith("dwg") && !each.toLowerCase().endsWith("dxf")) {
                result.add(each);
            }
        }
        return result;
    }

    private String html(String input) {
        // The html wrapper lets JOptionPane render the <br/> tags used in the messages.
        return String.format("<html><body>%s</body></html>", input);
    }

    private void handleMapImageException(JFrame frame, Exception ex) {
        try {
            // Rethrowing lets the catch clauses below choose a dialog by exception type, and the
            // first matching clause wins. Any type not listed is wrapped in a RuntimeException,
            // keeping the original as its cause, and thrown to the caller.
            throw ex;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(
                    frame,
                            html(String.format("Could not read image.<br/>%s",
                            e.getMessage())),
                    "Error while reading image.",
                    JOptionPane.ERROR_MESSAGE);
        } catch (ImageManagerException e) {
            JOptionPane.showMessageDialog(
                    frame,
                            html(String.format("Could not read image.<br/>%s",
                            e.getMessage())),
                    "Error while reading image.",
                    JOptionPane.ERROR_MESSAGE);
        } catch (UnknownImageFormatException e) {
            JOptionPane.showMessageDialog(
                    frame,
                            html("Selected file is either not an image or we don't support this format."),
                    "Unknown image format",
                    JOptionPane.ERROR_MESSAGE);
        } catch (ImageLoaderException e) {
            // An ImageLoaderException caused by MaximumImageSizeExceededException gets the size
            // message; any other cause gets the generic one.
            if(e.getCause() instanceof MaximumImageSizeExceededException) {
                JOptionPane.showMessageDialog(
                        frame,
                                html("Selected image is too large. Images smaller than 50 mega pixels are supported."),
                        "Selected image is too large.",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(
                        frame,
                                html("Could not load image."),
                        "Could not load image.",
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Standalone preview of the start screen. Each area only prints a label, and the fifth
     * listener (the sellenia area) prints "vendor".
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame();
        
        final ImageMainView label = new ImageMainView(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("map");
                    }
                },
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("grid");
                    }
                },
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("ess");
                    }
                },
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("rtls");
                    }
                },
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("vendor");
                    }
                },
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("mobile survey");
                    }
                });
        
        // The [center] row constraint centres the label vertically in this preview window.
        JPanel panel = new JPanel(new MigLayout("fill, insets 0", "", "[center]"));
        panel.setBackground(Color.WHITE);
        panel.add(label, "align center");

        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // pack sizes the frame to the label's preferred size, which follows its icon, and
        // setLocationRelativeTo(null) centres the frame on screen.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
