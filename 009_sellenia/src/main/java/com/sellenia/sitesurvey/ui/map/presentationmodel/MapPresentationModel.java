/*
 * Maps between the map view's pixel coordinates and the selected map's model coordinates through
 * the shared AwtMapTransform, and passes map selection and scale changes on to its own listeners.
 * Converting from the view applies the view-to-world transform and then undoes the map rotation,
 * while converting to the view applies only the world-to-view transform. The distance helpers
 * convert positions to view coordinates first, so their results are in pixels.
 * ensureWorldCoordinateVisible pans the view by appending a translation to that same transform.
 */
package com.sellenia.sitesurvey.ui.map.presentationmodel;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.geometry2d.util.Rectangle2DBuilder;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.AwtMapTransform;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

public class MapPresentationModel {

    private final ActiveMapSelection mapSelection;
    private final AwtMapTransform awtMapTransform;
    
    private List<UpdateListener> listenerList = new ArrayList<>();
    
    public MapPresentationModel(ActiveMapSelection mapSelection, 
			       AwtMapTransform awtMapTransform) {
    	this.mapSelection = mapSelection;
    	this.awtMapTransform = awtMapTransform;

        // Selection and scale changes both go through fireStateUpdated, so subscribers of this
        // model need not listen to either source.
        this.mapSelection.addSelectionUpdateListener(new UpdateListener() {
            public void stateUpdated() {
            	fireStateUpdated();
            }
        });
        
        this.awtMapTransform.getScaleTransform().addListener(new UpdateListener() {
			public void stateUpdated() {
				fireStateUpdated();
			}
		});
        
    }
    
    public Position createPosition(double x, double y) {
        return createPosition(new Point<Double>(x,y));
    }

    public Position createPositionWithoutTransform(double x, double y, Map map) {
        return createPositionWithoutTransform(new Point<Double>(x,y), map);
    }

    public Position createPosition(Point<Double> presentationPoint) {
    	return getMap().createPosition(convertToModel(presentationPoint));
    }

    /**
     * Hands the point to the given map unchanged, with no view-to-model conversion and no use of
     * the selected map.
     */
    public Position createPositionWithoutTransform(Point<Double> presentationPoint, Map map) {
    	return map.createPosition(presentationPoint);
    }
    
    /**
     * The point is first mapped from view to world, then the inverse of the map rotation is
     * applied. If that rotation cannot be inverted, the stack trace is printed and the unrotated
     * world point is returned.
     */
    public Point<Double> convertToModel(Point<Double> p) {
    	Point2D pRotated = awtMapTransform.getViewToWorldTransform().transform(p.getX(), p.getY());
    	try {
			pRotated = awtMapTransform.getMapRotate().createInverse().transform(pRotated);
		} catch (NonInvertibleTransformException e) {			
			e.printStackTrace();
		}
    	return new Point<>(pRotated.getX(), pRotated.getY());
    }
    
    /**
     * Only the min and max corners are converted, so under a rotation the result spans that one
     * diagonal and not all four rotated corners.
     */
    public Rectangle2D convertToModel(Rectangle2D r) {
    	double ax = r.getMinX();
    	double ay = r.getMinY();
    	double bx = r.getMaxX();
    	double by = r.getMaxY();
    	
    	Point<Double> a = convertToModel(new Point<Double>(ax, ay));
    	Point<Double> b = convertToModel(new Point<Double>(bx, by));
    	
    	return new Rectangle2DBuilder()
    				.add(a.getX(), a.getY())
    				.add(b.getX(), b.getY())
    				.build();
    }

    public Map getMap() {
        return mapSelection.getSelectedObject();
    }

    /**
     * These three conversions share one path, the world-to-view transform applied to the map
     * point, and differ only in their result type.
     */
    public Vector2D convertToPresentationVector(Position position) {
		
    	Point<Double> mapPoint = position.getPoint();
    	Point2D p = awtMapTransform.getWorldToViewTransform().transform(mapPoint.getX(), mapPoint.getY());
		return new Vector2D(p.getX(), p.getY());
	}
    
    public Point<Double> convertToPresentationPoint(Point<Double> mapPoint) {
		
    	Point2D p = awtMapTransform.getWorldToViewTransform().transform(mapPoint.getX(), mapPoint.getY());
		return new Point<Double>(p.getX(), p.getY());
	}
    
    public java.awt.geom.Point2D convertToPresentation(Point<Double> mapPoint) {
		
    	Point2D p = awtMapTransform.getWorldToViewTransform().transform(mapPoint.getX(), mapPoint.getY());
		return new java.awt.geom.Point2D.Double(p.getX(), p.getY());
	}    
    
    public java.awt.geom.Point2D convertToPresentation(Position position) {
    	return convertToPresentation(position.getPoint());
   }
    
    /**
     * Tells if the position points is visible on this map.
     */
    public boolean isVisible(Position position) {
        // Depends only on the selected map's includes check, not on the current view bounds or
        // zoom.
        return getMap().includes(position);
    }

    
    /**
     * Tells if the area is visible on this map.
     */
    public boolean isVisible(Area area) {
        return getMap().includes(area);
    }
    
    /**
     * Iterates the live ArrayList, so a listener that adds or removes listeners from inside
     * stateUpdated makes the iterator throw ConcurrentModificationException.
     */
    protected void fireStateUpdated() {
    	for (Iterator<UpdateListener> it = listenerList.iterator(); it.hasNext();) {
			UpdateListener listener = it.next();
			listener.stateUpdated();
		}
	}

    /**
     * Duplicates are kept and each entry is notified, while removeUpdateListener drops only the
     * first matching entry.
     */
    public void addUpdateListener(UpdateListener listener) {
    	listenerList.add(listener);
	}
    
    public void removeUpdateListener(UpdateListener listener) {
    	listenerList.remove(listener);
	}    
    
	public ScaleTransform getTransform() {
		return awtMapTransform.getScaleTransform();
	}
	
	/**
	 * The threshold is given in pixels and is passed, with the current scale transform, to the
	 * position's own check.
	 */
	public boolean areWithinDistance(Position p, Position p2, double maximumDistanceInPixels) {
		return p.isWithinDistance(p2, maximumDistanceInPixels, awtMapTransform.getScaleTransform());
	}	
	
	/**
	 * Pans the view so that a square centred on the point is on screen; its side is targetMargin
	 * times the map's pixels per metre. Each axis is handled separately. If the square is larger
	 * than the visible region, the two centres are aligned; otherwise the view moves just far
	 * enough to bring the overflowing edge inside.
	 */
	public void ensureWorldCoordinateVisible(Point<Double> mapPoint, double targetMargin) {
		Dimension2D canvasSize = awtMapTransform.getViewSize();
		Map map = mapSelection.getSelectedObject();
		
		// Nothing happens when no map is selected or before the canvas has a positive size.
		if (map.isNull() || canvasSize.getWidth() <= 0 || canvasSize.getHeight() <= 0) return;
		
		double presentationMargin  = targetMargin * getMap().getScale().toPixelsPerMeter();
				
		// The point goes through the map rotation, the reverse of the last step of convertToModel,
		// before it is compared with the visible region.
		Point2D baseCenter = awtMapTransform.getMapRotate().transform(mapPoint.getX(), mapPoint.getY());
		
		javafx.geometry.Rectangle2D targetRect = new javafx.geometry.Rectangle2D(baseCenter.getX() - (presentationMargin / 2), baseCenter.getY() - (presentationMargin / 2), presentationMargin, presentationMargin);
		
		Transform view2WorldTransform = awtMapTransform.getViewToWorldTransform();
		Point2D topLeft = view2WorldTransform.transform(0, 0);
		Point2D rightBottom = view2WorldTransform.transform(canvasSize.getWidth(), canvasSize.getHeight());
		javafx.geometry.Rectangle2D visibleRegion = new javafx.geometry.Rectangle2D(topLeft.getX(), topLeft.getY(), rightBottom.getX() - topLeft.getX(), rightBottom.getY() - topLeft.getY());

		double deltaX = 0;
		// Example with visible x from 0 to 100: a target from 90 to 110 gives deltaX = 110 - 100 =
		// 10, one from -5 to 15 gives -5, and a target 200 wide centred at 100 gives 100 - 50 =
		// 50.
		if (targetRect.getWidth() > visibleRegion.getWidth() ) {
			deltaX = (targetRect.getMinX() + targetRect.getWidth() / 2) - (visibleRegion.getMinX() + (visibleRegion.getWidth() / 2));
		} else if (targetRect.getMaxX() > visibleRegion.getMaxX()) {
			deltaX = targetRect.getMaxX() - visibleRegion.getMaxX();
		} else if (targetRect.getMinX() < visibleRegion.getMinX()) {
			deltaX = targetRect.getMinX() - visibleRegion.getMinX();
		}
		
		double deltaY = 0;
		if (targetRect.getHeight() > visibleRegion.getHeight()) {
			deltaY = (targetRect.getMinY() + targetRect.getHeight() / 2) - (visibleRegion.getMinY() + (visibleRegion.getHeight() / 2));
		} else if (targetRect.getMaxY() > visibleRegion.getMaxY()) {
			deltaY = targetRect.getMaxY() - visibleRegion.getMaxY();
		} else if (targetRect.getMinY() < visibleRegion.getMinY()) {
			deltaY = targetRect.getMinY() - visibleRegion.getMinY();
		}

		
		if (deltaX != 0 || deltaY != 0) {
			// The negated deltas are appended as a translation, and the transform is left
			// untouched when the target already fits.
			awtMapTransform.appendWorldToView(new Translate(-deltaX, -deltaY));
		}		
	}	
	
	public ActiveMapSelection getActiveMapSelection() {
		return this.mapSelection;
	}

	public AwtMapTransform getAwtMapTransform() {
		return this.awtMapTransform;
	}

	public double distanceToEdgeInPresentationUnits(Position point,
			Position edgeStartMapPoint, Position edgeEndMapPoint) {
		
		java.awt.geom.Point2D p = convertToPresentation(point);
		java.awt.geom.Point2D edgeA = convertToPresentation(edgeStartMapPoint);
		java.awt.geom.Point2D edgeB = convertToPresentation(edgeEndMapPoint);
		
		Line2D line = new Line2D.Double(edgeA,edgeB);
		
		// ptSegDist measures to the closest point of the finite segment, so past either end the
		// result is the distance to that endpoint.
		return line.ptSegDist(p);
	}
	
	public double distanceToPointsInPresentationUnits(Position point,
			Position edgeStartMapPoint, Position edgeEndMapPoint) {
		
		java.awt.geom.Point2D p = convertToPresentation(point);
		java.awt.geom.Point2D edgeA = convertToPresentation(edgeStartMapPoint);
		java.awt.geom.Point2D edgeB = convertToPresentation(edgeEndMapPoint);
		
		return Math.min(edgeA.distance(p), edgeB.distance(p));
	}	
	
	public double presentationDistance(Position p, Position p2) {
		 return convertToPresentation(p).distance(convertToPresentation(p2));
	}
	
}
