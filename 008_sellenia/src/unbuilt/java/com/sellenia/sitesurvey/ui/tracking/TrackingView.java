/*
 * Shows a modal dialog with a scrollable, zoomable map and a circular marker at the tracked point.
 * The graphics model's root holds two layers, imageRoot for the map image and trackingSymbolRoot
 * for the marker, added in that order. One ScaleTransform is shared by the image elements, the
 * zoom controller and marker placement, so after every point change, map change or zoom,
 * scrollAndUpdate rebuilds the marker at the transformed position and scrolls it into view.
 * updateMap replaces the image and sets the zoom controller's view size from its dimensions;
 * update moves the marker. It also shows a no-device warning and a problem report dialog.
 */
package com.sellenia.sitesurvey.ui.tracking;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.ui.view.ViewZoomInAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomOutAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomToFitAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomToOneAction;
import com.sellenia.survey.image.BaseImageResourceVisitor;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.ui.graphics.BufferedImageElement;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.DefaultGraphicsModel;
import com.sellenia.ui.graphics.JGraphics;
import com.sellenia.ui.graphics.ShapeElement;
import com.sellenia.ui.graphics.SvgGraphicsElement;
import com.sellenia.ui.transform.SwingViewPort;
import com.sellenia.ui.transform.ZoomController;
import com.sellenia.ui.util.CloseAction;
import com.sellenia.ui.util.WindowUtilities;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TrackingView {

    /**
     * Radius in transformed coordinates, so the marker's bounding box is 10 by 10 at every zoom
     * level.
     */
    private static final int TRACKING_MARKER_RADIUS = 5;
    private JDialog dialog;
    private CompositeGraphicsElement imageRoot;
    private CompositeGraphicsElement trackingSymbolRoot;
    private JScrollPane scrollPane;
    private JGraphics graphics;
    private DefaultGraphicsModel graphicsModel;
    private ScaleTransform transform;
    private ZoomController zoomController;
    /**
     * Last point received; null until the first update, and while it is null scrollAndUpdate does
     * nothing.
     */
    private Point<Double> point;
    private final Frame owner;

    public TrackingView(Frame owner) {
        this.owner = owner;
        transform = new ScaleTransform();
        // The dialog is modal, so setVisible(true) blocks its caller until the dialog is hidden.
        dialog = new JDialog(owner, Messages.getString("TrackingView.DialogTitle"), true); //$NON-NLS-1$
        // Closing only hides the dialog, so the same instance and its map can be shown again.
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        graphicsModel = new DefaultGraphicsModel();
        CompositeGraphicsElement root = new CompositeGraphicsElement();
        imageRoot = new CompositeGraphicsElement();
        root.add(imageRoot);
        trackingSymbolRoot = new CompositeGraphicsElement();
        root.add(trackingSymbolRoot);
        graphicsModel.setElement(root);
        graphics = new JGraphics(graphicsModel);
        this.scrollPane = new JScrollPane(graphics);
        SwingViewPort viewPort = new SwingViewPort(this.scrollPane.getViewport());
        this.zoomController = new ZoomController(transform, viewPort);
        // Zoom to fit is switched on from the start.
        this.zoomController.setZoomToFitActive(true);
        JButton zoomInButton = new JButton(createZoomInAtAction());
        JButton zoomOutButton = new JButton(createZoomOutAtAction());
        // Zoom actions change the transform, so the marker must be rebuilt at its new transformed
        // place after the default action runs.
        JButton zoomToFit = new JButton(new ViewZoomToFitAction(this.zoomController) {
            public void actionPerformed(ActionEvent e) {
                super.actionPerformed(e);
                scrollAndUpdate();
            }
        });
        JButton zoomToOne = new JButton(new ViewZoomToOneAction(this.zoomController) {
            public void actionPerformed(ActionEvent e) {
                super.actionPerformed(e);
                scrollAndUpdate();
            }
        });
        JPanel buttonPanel = ButtonBarFactory.buildCenteredBar(zoomInButton, zoomOutButton, zoomToFit, zoomToOne);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(this.scrollPane, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.NORTH);
    }

    public void update(Point<Double> point) {
        this.point = point;
        scrollAndUpdate();
    }

    public void updateMap(ImageResource imageResource) {
        // The previous map image is removed before the new one is added, so only one map is shown.
        imageRoot.removeAll();
        int width = imageResource.getWidth();
        int height = imageResource.getHeight();
        // The zoom controller gets the image's own width and height, which it uses with the
        // viewport.
        this.zoomController.setViewSize(width, height);
        imageResource.accept(new BaseImageResourceVisitor() {

            public void visit(BitmapImageResource resource) {
                // An IOException from loading the bitmap is rethrown unchecked, so a failed load
                // ends updateMap before scrollAndUpdate runs.
                try {
                    imageRoot.add(new BufferedImageElement(resource.getBufferedImage(), transform));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            public void visit(SvgImageResource resource) {
                // Bitmap and SVG elements both use the shared transform, so they scale with the
                // zoom.
                imageRoot.add(new SvgGraphicsElement(resource, transform));
            }

        });
        // The marker is refreshed even when no point has arrived yet; scrollAndUpdate then returns
        // early.
        scrollAndUpdate();
    }

    private void scrollAndUpdate() {
        if (this.point == null) {
            return;
        }
        // The old marker is removed first, so trackingSymbolRoot always holds at most one marker.
        trackingSymbolRoot.removeAll();
        trackingSymbolRoot.add(createMarkerShape(this.point));
        Rectangle visibleRectangle = createMarkerEllipse(this.point).getBounds();
        // Adds 200 on each side so the marker is scrolled into view with room around it. Example:
        // a point transformed to (100, 50) gives bounds x 95, y 45, 10 by 10; growing yields x
        // -105, y -155, 410 by 410.
        visibleRectangle.grow(200, 200);
        graphics.scrollRectToVisible(visibleRectangle);
        // Tells the graphics model its bounds changed after the marker replacement.
        graphicsModel.notifyBoundsUpdated();
    }

    private ShapeElement createMarkerShape(Point<Double> point) {
        return new ShapeElement(createMarkerEllipse(point), Color.BLACK, new BasicStroke(1), Color.GREEN);
    }

    private Ellipse2D.Double createMarkerEllipse(Point<Double> point) {
        Point<Double> p = transform.transform(point);
        Ellipse2D.Double ellipse = new Ellipse2D.Double();
        double centerX = p.getX();
        double centerY = p.getY();
        // The corner lies one radius right and down from the center, so setFrameFromCenter spans
        // center minus radius to center plus radius on each axis.
        double cornerX = centerX + TRACKING_MARKER_RADIUS;
        double cornerY = centerY + TRACKING_MARKER_RADIUS;
        ellipse.setFrameFromCenter(centerX, centerY, cornerX, cornerY);
        return ellipse;
    }

    public void setVisible(boolean b) {
        Dimension size = dialog.getSize();
        // A new Dimension is 0 by 0, so the dialog is sized to 800 by 600 only while it has no
        // size; it is repositioned on every call, including when hiding.
        if (size.equals(new Dimension())) {
            dialog.setSize(new Dimension(800, 600)); 
        }
        WindowUtilities.positionWindow(dialog);
        dialog.setVisible(b);
    }
    
    private ViewZoomOutAction createZoomOutAtAction() {
        return new ViewZoomOutAction(this.zoomController) {
            public void actionPerformed(ActionEvent e) {
                // Unlike the zoom-to-fit and zoom-to-one buttons, this replaces the inherited
                // action instead of calling super.
                zoomController.zoomOutWhileCentering(false);
                scrollAndUpdate();
            }
        };
    }
    
    private ViewZoomInAction createZoomInAtAction() {
        return new ViewZoomInAction(this.zoomController) {
            public void actionPerformed(ActionEvent e) {
                zoomController.zoomInWhileCentering(false);
                scrollAndUpdate();
            }
        };
    }

    public void showNoScanningDevicePresentWarning() {
        String message = Messages.getString("TrackingView.NoScanningDevicePresentWarningMessage"); //$NON-NLS-1$
        String title = Messages.getString("TrackingView.NoScanningDevicePresentWarningDialogTitle"); //$NON-NLS-1$
        JOptionPane.showMessageDialog(owner, message, title, JOptionPane.WARNING_MESSAGE);
    }

    public void showProblemReport() {
        String title = Messages.getString("TrackingView.UnableToTrackErrorDialogTitle"); //$NON-NLS-1$
        // A new application-modal dialog is built on every call and disposed by its close button,
        // so nothing is kept between reports.
        final JDialog d = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        String text = Messages.getString("TrackingView.UnableToTrackErrorDialogMessage"); //$NON-NLS-1$
        JLabel textComponent = new JLabel(text);
        textComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0));
        p.add(textComponent, BorderLayout.NORTH);
        CloseAction closeAction = new CloseAction(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    d.dispose();
                }
        });
        JPanel buttonBar = ButtonBarFactory.buildCloseBar(new JButton(closeAction));
        buttonBar.setBorder(BorderFactory.createEmptyBorder(16, 0, 0, 0));
        p.add(buttonBar, BorderLayout.SOUTH);
        p.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        d.getContentPane().add(p);
        d.pack();
        WindowUtilities.positionWindow(d);
        // Being application modal, this call blocks until the report dialog is closed.
        d.setVisible(true);
    }

}
