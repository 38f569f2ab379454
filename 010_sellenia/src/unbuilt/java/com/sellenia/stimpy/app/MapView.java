/*
 * Builds the map screen as a layered pane. The map sits on layer 0. A left signal-list drawer, a
 * right help drawer and the two drawer buttons sit on layer 1 above it. The constructor turns on
 * zoom-to-fit and wraps the application's map models in a SwingMapView whose tooltips cover access
 * points and heatmap values. createComponent then wires the listeners and the layout. All sizing
 * goes through updateContents, which both the pane's layout manager and the ancestor-resize
 * listener call: the map fills the pane, both panels take its height, and an open help panel sits
 * right of its button.
 */
package com.sellenia.stimpy.app;

import com.sellenia.sitesurvey.LiteSiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.ui.map.SwingMapView;
import com.sellenia.stimpy.app.list.SignalPanel;
import com.sellenia.stimpy.app.map.AccessPointSelectionListener;
import com.sellenia.ui.graphics.JGraphics;
import com.sellenia.ui.tooltip.TooltipModel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JViewport;

public class MapView {
    private final LiteSiteSurveyApplication application;
    private final AccessPointSelectionListener apSelectionListener;
    /**
     * The layered pane is built once in the constructor and is what callers place in their own
     * containers.
     */
    private final JComponent component;
    private final SwingMapView swingMapView;

    public MapView(final LiteSiteSurveyApplication application, JFrame frame) {
        this.application = application;
        this.apSelectionListener = new AccessPointSelectionListener(application);
        application.getMapCoordinateModel().getZoomController().setZoomToFitActive(true);
        swingMapView = new SwingMapView(
                application.getMapViewModel(),
                application.getMapCoordinateModel(),
                createTooltipModel(),
                Collections.emptyList(),
                null,
                frame,
                false);


        component = createComponent(this.swingMapView);
    }

    public JComponent getComponent() {
        return component;
    }

    public JViewport getViewPort() {
        return swingMapView.getViewPort();
    }

    /**
     * Joins access-point tooltips, shown only near an access point, with heatmap tooltips, from
     * the application's access-point repository, presentation model and heatmap publisher.
     */
    private TooltipModel createTooltipModel() {
        return new MapViewTooltipModel(application.getDomain().getCompositeAccessPointRepository(), application.getMapCoordinateModel().getMapPresentationModel(), application.getHeatmapSystem().getHeatmapPublisher());

    }

    /**
     * Iterating the array that getMouseWheelListeners returns, rather than a live list, lets each
     * removal inside the loop go ahead without skipping entries.
     */
    private void removeMouseWheelListeners(JGraphics graphics) {
        MouseWheelListener[] mouseWheelListeners = graphics.getMouseWheelListeners();
        for (int i = 0; i < mouseWheelListeners.length; i++) {
            graphics.removeMouseWheelListener(mouseWheelListeners[i]);
        }
    }

    private JComponent createComponent(SwingMapView swingMapView) {
        JGraphics graphics = swingMapView.getJGraphics();
        // Removes every wheel listener from the map graphics, then adds a motion listener made by
        // the access-point selection listener before the tool system binds to the same graphics.
        removeMouseWheelListeners(graphics);
        graphics.addMouseMotionListener(apSelectionListener.createMouseMotionListener(graphics));
        application.getToolSystem().bind(swingMapView.getJGraphics());
        // The signal panel is created with whichever heatmap type is selected at this moment.
        HeatmapType selectedHeatmapType = application.getHeatmapSystem().getTypeSelection().getSelectedObject();

        final SignalPanel signalPanel = new SignalPanel(application, selectedHeatmapType, application.getTimeSource(), this);

        final JComponent signalPanelComponent = signalPanel.getComponent();

        final JComponent mapViewComponent = swingMapView.getComponent();
        final JLayeredPane layeredPane = new JLayeredPane();
        // Layer 0 holds only the map; every other component goes on layer 1, and JLayeredPane
        // paints higher layers over lower ones.
        addComponentToLayeredPaneAtIndex(mapViewComponent, 0, layeredPane);
        mapViewComponent.setLocation(0, 0);

        addComponentToLayeredPaneAtIndex(signalPanelComponent, 1, layeredPane);
        signalPanelComponent.setLocation(0, 0);

        // Both drawer buttons are 15 pixels wide and start at the signal panel's current height;
        // updateLocationAndHeight later gives them the pane's height.
        final Dimension drawerButtonSize = new Dimension(15, signalPanelComponent.getSize().height);
        // Signal drawer button: open at the panel's right edge (x = panel preferred width), closed
        // at x = 0.
        final DrawerButton signalPanelButton = new DrawerButton(drawerButtonSize,
                createSignalPanelButtonOpenLocation(signalPanelComponent), new Point(0, 0),
                DrawerButton.ButtonSide.LEFT);

        signalPanelButton.addDrawerListener(new DrawerListener() {
            @Override
            public void stateChanged(DrawerState state) {
                // The drawer only toggles visibility; the signal panel stays at (0, 0).
                signalPanelComponent.setVisible(state.isOpen());
            }
        });
        addComponentToLayeredPaneAtIndex(signalPanelButton, 1, layeredPane);

        final HelpPanel helpPanel = new HelpPanel(layeredPane);
        final JComponent helpPanelComponent = helpPanel.getComponent();
        addComponentToLayeredPaneAtIndex(helpPanelComponent, 1, layeredPane);
        // Right-aligns the help panel: x = pane width − panel preferred width, e.g. 1000 − 300 =
        // 700. The width is read before the pane's size is set below, so the open listener and
        // updateContents set this location again later.
        Point helpPanelOpenLocation = new Point(layeredPane.getWidth() - helpPanelComponent.getPreferredSize().width, 0);
        helpPanelComponent.setLocation(helpPanelOpenLocation);

        // When open, the help button sits just left of the help panel; when closed, it sits
        // against the pane's right edge.
        final DrawerButton helpPanelButton = new DrawerButton(drawerButtonSize,
                createHelpButtonOpenLocation(layeredPane, helpPanelComponent, helpPanelOpenLocation, drawerButtonSize),
                createHelpButtonCloseLocation(layeredPane, drawerButtonSize),
                DrawerButton.ButtonSide.RIGHT);
        addComponentToLayeredPaneAtIndex(helpPanelButton, 1, layeredPane);
        helpPanelButton.addDrawerListener(new DrawerListener() {
            @Override
            public void stateChanged(DrawerState state) {
                // On open, the panel is right-aligned again against the pane's current width,
                // since the pane may have been resized while the panel was closed.
                helpPanelComponent.setVisible(state.isOpen());
                if (state.isOpen()) {
                    helpPanelComponent.setLocation(layeredPane.getSize().width - helpPanelComponent.getPreferredSize().width, 0);
                }
            }
        });
        // The help drawer starts open only on the product's first start.
        if (Product.getInstance().isFirstStart())
            helpPanelButton.changeState(DrawerState.OPEN);
        else helpPanelButton.changeState(DrawerState.CLOSED);

        // 100×100 is set as the preferred, current and minimum size; the real size comes from the
        // parent through the hierarchy listener below.
        Dimension initialSize = new Dimension(100, 100);
        layeredPane.setPreferredSize(initialSize);
        layeredPane.setSize(initialSize);
        layeredPane.setMinimumSize(initialSize);
        // The layout manager places nothing itself and hands all positioning to updateContents
        // with the pane's own size.
        layeredPane.setLayout(new BaseLayoutManager() {
            @Override
            public void layoutContainer(Container parent) {
                updateContents(signalPanelComponent, mapViewComponent, signalPanelButton, helpPanelComponent, helpPanelButton, layeredPane.getSize());
            }
        });
        layeredPane.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
            @Override
            public void ancestorResized(HierarchyEvent e) {
                // The pane takes its parent's size whenever an ancestor resizes, then lays out
                // against that same parent size.
                layeredPane.setSize(layeredPane.getParent().getSize());
                updateContents(signalPanelComponent, mapViewComponent, signalPanelButton, helpPanelComponent, helpPanelButton, layeredPane.getParent().getSize());
            }
        });
        // Panels start at their preferred size; resizePanel later replaces only the height.
        signalPanelComponent.setSize(signalPanelComponent.getPreferredSize());
        helpPanelComponent.setSize(helpPanelComponent.getPreferredSize());
        return layeredPane;
    }

    /**
     * The returned Point's getX is worked out from the signal panel's current preferred width on
     * each call; its x field keeps only the width at creation.
     */
    private Point createSignalPanelButtonOpenLocation(final JComponent signalPanelComponent) {
        return new Point(signalPanelComponent.getWidth(), 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public double getX() {
                return signalPanelComponent.getPreferredSize().width;
            }
        };
    }

    /**
     * getX gives pane width − help preferred width − button width on each call, e.g. 1000 − 300 −
     * 15 = 685.
     */
    private Point createHelpButtonOpenLocation(final JLayeredPane layeredPane, final JComponent helpPanelComponent,
                                               Point openLocation,
                                               final Dimension buttonSize) {
        return new Point(openLocation.x - buttonSize.width, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public double getX() {
                return layeredPane.getSize().width - helpPanelComponent.getPreferredSize().width - buttonSize.width;
            }
        };
    }

    /**
     * Closed location: getX gives pane width − button width, e.g. 1000 − 15 = 985, taken from the
     * current width on each call.
     */
    private Point createHelpButtonCloseLocation(final JLayeredPane layeredPane, final Dimension buttonSize) {
        return new Point(layeredPane.getWidth() - buttonSize.width, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public double getX() {
                return layeredPane.getWidth() - buttonSize.width;
            }
        };
    }

    /**
     * Adds the component first and then assigns its layer index.
     */
    private void addComponentToLayeredPaneAtIndex(JComponent component, int layerIndex, JLayeredPane layeredPane) {
        layeredPane.add(component);
        layeredPane.setLayer(component, layerIndex);
    }

    /**
     * Keeps the panel's preferred width but stretches it to the parent's full height, e.g.
     * preferred 250×400 in an 800-high parent becomes 250×800. It then revalidates so the panel's
     * children lay out again.
     */
    private void resizePanel(JComponent panel, Dimension parentSize) {
        Dimension size = new Dimension();
        size.setSize(panel.getPreferredSize().getWidth(), parentSize.getHeight());
        panel.setSize(size);
        panel.revalidate();
    }

    /**
     * Order: the map fills the parent, the panels get full height, both buttons are placed for
     * that height, then an open help panel is put at help button x + button width, e.g. 685 + 15 =
     * 700.
     */
    private void updateContents(final JComponent signalPanelComponent, final JComponent mapViewComponent, final DrawerButton signalPanelButton, final JComponent helpPanelComponent, final DrawerButton helpPanelButton, final Dimension parentSize) {
        mapViewComponent.setSize(parentSize);
        resizePanel(signalPanelComponent, parentSize);
        resizePanel(helpPanelComponent, parentSize);
        signalPanelButton.updateLocationAndHeight(parentSize.height);
        helpPanelButton.updateLocationAndHeight(parentSize.height);
        if (helpPanelButton.getState().isOpen()) {
            helpPanelComponent.setLocation(helpPanelButton.getLocation().x + helpPanelButton.getSize().width, 0);
        }
    }

}
