/*
 * Builds the Swing component tree that shows a map and wires it to the view and coordinate models.
 * The constructor creates one JGraphics and installs it as the point converter, scale editor
 * parent and target of panning, zooming, focus and repaint events. It wraps it in a scroll pane
 * whose custom viewport carries the given widgets. A selection listener swaps the scroll pane's
 * view between the graphics, padded vertically, and a "no map selected" label. A zoom-to-fit
 * listener hides the scroll bars while fitting is active.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.ui.graphics.JGraphics;
import com.sellenia.ui.scrollpane.JAnnotatedViewport;
import com.sellenia.ui.scrollpane.Panner;
import com.sellenia.ui.scrollpane.ViewportWidget;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.transform.SwingViewPort;
import com.sellenia.ui.transform.ZoomController;
import com.sellenia.ui.transform.Zoomer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Represents everything necessary within the Swing realm to display a Map.  It
 * is also the place where repainting call back and forth between the {@link MapViewModel} and
 * the {@link JGraphics}.
 * <p>
 * The map coordinate model is used as it provides a central access point for other elements
 * like scrollbars, map overview.
 *
 */
public class SwingMapView
{
	/**
	 * Empty space in pixels below the graphics: 8 * 4 = 32. Applied only in graphicsWithMarginal.
	 */
	private static final int BOTTOM_MARGINAL = 8 * 4;

	/**
	 * Empty space in pixels above the graphics: 8 * 3 + 2 = 26.
	 */
	private static final int TOP_MARGINAL = 8 * 3 + 2;

	private final MapViewModel mapViewModel;

	private final ScaleEditorComponentController componentController;

    private final JComponent component;
    
	/**
	 * Not final because createScrollPane assigns it, but that happens inside the constructor, so
	 * it is set before any public method can run.
	 */
	private JGraphics jgraphics;
	
	private final MapCoordinateModel mapCoordinateModel;
    
    private final TooltipModel tooltipModel;

    private final List<ViewportWidget> widgets;

    private final TransferHandler transferHandler;

	private final JFrame frame;
    
    private JViewport viewPort;

	public SwingMapView( MapViewModel mapViewModel, MapCoordinateModel mapCoordinateModel, TooltipModel tooltipModel, List<ViewportWidget> widgets, TransferHandler transferHandler, JFrame frame)
	{
		this.mapViewModel = mapViewModel;
		this.mapCoordinateModel = mapCoordinateModel;
        this.tooltipModel = tooltipModel;
        this.frame = frame;
        // Copied, so later changes to the caller's list do not change which widgets createViewPort
        // adds.
        this.widgets = new ArrayList<ViewportWidget>(widgets);
        this.transferHandler = transferHandler;

		// Must be created before createScrollPane, which calls setComponentParent on it; swapping
		// these two lines would throw NullPointerException.
		this.componentController = new DefaultScaleEditorComponentController(mapCoordinateModel.getMapPresentationModel());
        this.component = createScrollPane();
	}
    
    private JScrollPane createScrollPane()
    {
        final JScrollPane scrollPane = new JScrollPane();
        
        // Created first because every listener, converter and controller wired below refers to
        // this instance.
        jgraphics = new JGraphics(mapViewModel.getGraphicsModel(), tooltipModel);

        // The map background follows the look-and-feel's panel colour instead of a fixed value.
        mapViewModel.setBackground(UIManager.getColor("Panel.background"));
        
        jgraphics.setTransferHandler(transferHandler);
        
        // Pressing a mouse button moves keyboard focus to the map, so key input reaches it after a
        // click.
        jgraphics.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                jgraphics.requestFocus();
            }
        });

        componentController.setComponentParent(jgraphics);
        // From here on, the coordinate model converts points through this component.
        mapCoordinateModel.setPointConverter(jgraphics);
        
        // Each repaint-timer update from the view model repaints the Swing component.
        mapViewModel.addRepaintTimerUpdateListener(new UpdateListener()
        {
            @Override
            public void stateUpdated()
            {
                jgraphics.repaint();
            }
        });

        Panner.enablePanningFor(jgraphics);
        final ZoomController zoomController = mapCoordinateModel.getZoomController();
        Zoomer.enableZoomingFor(jgraphics, zoomController);

        // Kept in a field so getViewPort returns the annotated viewport. It is installed before
        // the first view is set, so the widgets surround whatever is shown.
        viewPort = createViewPort();
        scrollPane.setViewport(viewPort);
        // The label is shown first. It is replaced only when the selection listener below fires.
        scrollPane.setViewportView(createNoMapSelectedMessageComponent());

        // The zoom controller receives the scroll pane's viewport, which is the annotated one
        // installed just above.
        zoomController.setViewPort(new SwingViewPort(scrollPane.getViewport(), 58));

        final ActiveMapSelection activeMapSelection = mapCoordinateModel.getActiveMapSelection();
        activeMapSelection.addSelectionUpdateListener(new UpdateListener()
        {
            @Override
            public void stateUpdated()
            {
                // Each update builds a new wrapper panel or label rather than reusing one.
                if (activeMapSelection.hasMapSelected())
                    scrollPane.setViewportView(graphicsWithMarginal());
                else
                    scrollPane.setViewportView(createNoMapSelectedMessageComponent());
            }
        });
        
        zoomController.addZoomToFitUpdatedListener(new UpdateListener()
        {
            @Override
            public void stateUpdated()
            {
                // While zoom-to-fit is on, both scroll bars are hidden. Otherwise each appears
                // only when the view exceeds the viewport.
                if (zoomController.isZoomToFitInViewActive())
                {
                    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                }
                else
                {
                    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                }
            }
        });
        // One arrow click or wheel step scrolls 15 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
        
        return scrollPane;
    }

    private JViewport createViewPort()
    {
        JAnnotatedViewport viewport = new JAnnotatedViewport(frame);
        for (ViewportWidget widget : widgets)
            viewport.addWidget(widget);
        return viewport;
    }

    /**
     * Replaces the handler on the graphics component only; the transferHandler field keeps the
     * value passed to the constructor.
     */
    public void setTransferHandler(TransferHandler transferHandler)
    {
        jgraphics.setTransferHandler(transferHandler);
    }

    /**
     * Text comes from the message bundle by key. A fresh label is built on each call.
     */
    private JLabel createNoMapSelectedMessageComponent()
	{
		final JLabel noMapSelectedLabel = new JLabel();
		noMapSelectedLabel.setBackground(Color.WHITE);
		noMapSelectedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		noMapSelectedLabel.setText(Messages.getString("SwingMapView.NoMapSelectedMessage")); //$NON-NLS-1$
		return noMapSelectedLabel;
	}

	public JComponent getComponent()
	{
		return component;
	}

	public JGraphics getJGraphics()
	{
		return jgraphics;
	}

	public void setCursor(Cursor cursor)
	{
		jgraphics.setCursor(cursor);
	}

	public ScaleEditorComponentController getScaleEditorComponentController()
	{
		return componentController;
	}

    public JViewport getViewPort()
    {
        return viewPort;
    }

	/**
	 * The graphics sit in the centre of a BorderLayout panel with 26 pixels of space above and 32
	 * below. Adding the component to this new panel removes it from any earlier parent panel, as
	 * Swing allows a single parent.
	 */
	private JComponent graphicsWithMarginal()
	{
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(TOP_MARGINAL, 0, BOTTOM_MARGINAL, 0));
		panel.add(jgraphics);
		return panel;
	}
}
