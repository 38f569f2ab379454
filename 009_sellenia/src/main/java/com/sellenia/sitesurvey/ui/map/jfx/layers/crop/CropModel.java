/*
 * Holds the eight crop handles for a map and remembers the last confirmed crop rectangle and
 * rotation angle. setViewportFrom builds the handles from a map's crop bounds on first use and
 * only moves them on later calls, so the same CropHandleData objects stay in handlesByName for the
 * model's life. Each handle gets the shared handle map, the view-to-world transform, the axes it
 * may move on and followers naming the handles that share its x or y. The current rectangle is
 * read back from the top-left and bottom-right handles. Confirming snapshots it, cancelling
 * restores it, and isViewportChanged compares the handles against that snapshot.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.Axis.X;
import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.Axis.Y;
import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName.BOTTOM;
import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName.BOTTOM_LEFT;
import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName.BOTTOM_RIGHT;
import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName.LEFT;
import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName.RIGHT;
import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName.TOP;
import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName.TOP_LEFT;
import static com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName.TOP_RIGHT;
import static java.util.Arrays.asList;

import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropHandlePositioner.CropHandleName;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;

public class CropModel {

	private final MapPresentationModel mapPresentationModel;
	/**
	 * Filled by setViewportFrom and handed to every handle, so handles can look one another up by
	 * name.
	 */
	private final Map<CropHandleName, CropHandleData> handlesByName = new HashMap<>();
	/**
	 * Stays null until confirmCurrentViewport first runs, and both cancelCurrentChanges and
	 * isViewportChanged need it set.
	 */
	private Rectangle2D confirmedViewport;
	private double confirmedRotate;

	public CropModel(MapPresentationModel mapPresentationModel) {
		this.mapPresentationModel = mapPresentationModel;
	}

	public void setViewportFrom(com.sellenia.survey.model.map.Map map, boolean confirm) {
		setViewportFrom(map.getCropMinX(), map.getCropMinY(), map.getCropMaxX(), map.getCropMaxY(), confirm);
	}
	
	/**
	 * Derives the four corners and the four edge midpoints from the bounds. For example, minX 10,
	 * minY 20, maxX 110 and maxY 70 give top (60,20), right (110,45), bottom (60,70) and left
	 * (10,45).
	 */
	private void setViewportFrom(double minX, double minY, double maxX, double maxY, boolean confirm) {
		Point2D topLeft = new Point2D(minX, minY);
		Point2D topRight = new Point2D(maxX, minY);
		Point2D bottomRight = new Point2D(maxX, maxY);
		Point2D bottomLeft = new Point2D(minX, maxY);
		Point2D top = topRight.midpoint(topLeft);
		Point2D right = bottomRight.midpoint(topRight);
		Point2D bottom = bottomRight.midpoint(bottomLeft);
		Point2D left = bottomLeft.midpoint(topLeft);

		
		
		// computeIfAbsent builds a handle only if it is absent, so its initial coordinates and its
		// view-to-world transform come from the first call; later calls just move the existing
		// handle with updatePosition. The X followers are the handles on the same vertical line,
		// since bottom-left and left also sit at minX; the Y followers are those on the same
		// horizontal line.
		handlesByName.computeIfAbsent(CropHandleName.TOP_LEFT, name -> new CropHandleData(name, handlesByName,
				mapPresentationModel.getAwtMapTransform().getViewToWorldTransform(), topLeft.getX(), topLeft.getY(),
				asList(X, Y), new AxisFollower(X, BOTTOM_LEFT), new AxisFollower(X, LEFT),
				new AxisFollower(Y, TOP), new AxisFollower(Y, TOP_RIGHT)))
				.updatePosition(topLeft);

		handlesByName.computeIfAbsent(CropHandleName.TOP_RIGHT, name -> new CropHandleData(name, handlesByName,
				mapPresentationModel.getAwtMapTransform().getViewToWorldTransform(), topRight.getX(), topRight.getY(), 
				asList(X, Y),
				new AxisFollower(X, BOTTOM_RIGHT), new AxisFollower(X, RIGHT), new AxisFollower(Y, TOP_LEFT),
				new AxisFollower(Y, TOP)))
				.updatePosition(topRight);

		handlesByName.computeIfAbsent(CropHandleName.BOTTOM_RIGHT,
				name -> new CropHandleData(name, handlesByName,
						mapPresentationModel.getAwtMapTransform().getViewToWorldTransform(),
						bottomRight.getX(), bottomRight.getY(),
						asList(X, Y), new AxisFollower(X, TOP_RIGHT), new AxisFollower(X, RIGHT),
						new AxisFollower(Y, BOTTOM_LEFT), new AxisFollower(Y, BOTTOM)))
				.updatePosition(bottomRight);

		handlesByName.computeIfAbsent(CropHandleName.BOTTOM_LEFT, name -> new CropHandleData(name, handlesByName,
				mapPresentationModel.getAwtMapTransform().getViewToWorldTransform(), bottomLeft.getX(), bottomLeft.getY(),
				asList(X, Y), new AxisFollower(X, TOP_LEFT), new AxisFollower(X, LEFT),
				new AxisFollower(Y, BOTTOM_RIGHT), new AxisFollower(Y, BOTTOM)))
				.updatePosition(bottomLeft);

		
		// Edge handles move on one axis only: top and bottom move on Y and follow their two
		// adjacent corners, while right and left move on X.
		handlesByName.computeIfAbsent(CropHandleName.TOP,
				name -> new CropHandleData(name, handlesByName,
						mapPresentationModel.getAwtMapTransform().getViewToWorldTransform(), top.getX(), top.getY(), asList(
						Y), new AxisFollower(Y, CropHandleName.TOP_LEFT), new AxisFollower(Y, CropHandleName.TOP_RIGHT)))
				.updatePosition(top);

		handlesByName.computeIfAbsent(CropHandleName.RIGHT,
				name -> new CropHandleData(name, handlesByName,
						mapPresentationModel.getAwtMapTransform().getViewToWorldTransform(), right.getX(), right.getY(), asList(
						X), new AxisFollower(X, CropHandleName.TOP_RIGHT), new AxisFollower(X, CropHandleName.BOTTOM_RIGHT)))
				.updatePosition(right);

		handlesByName.computeIfAbsent(CropHandleName.BOTTOM,
				name -> new CropHandleData(name, handlesByName,
						mapPresentationModel.getAwtMapTransform().getViewToWorldTransform(), bottom.getX(), bottom.getY(), asList(
						Y), new AxisFollower(Y, CropHandleName.BOTTOM_RIGHT), new AxisFollower(Y, CropHandleName.BOTTOM_LEFT)))
				.updatePosition(bottom);

		handlesByName.computeIfAbsent(CropHandleName.LEFT,
				name -> new CropHandleData(name, handlesByName,
						mapPresentationModel.getAwtMapTransform().getViewToWorldTransform(), left.getX(), left.getY(),
						asList(X), new AxisFollower(X, CropHandleName.TOP_LEFT), new AxisFollower(X, CropHandleName.BOTTOM_LEFT)))
				.updatePosition(left);

		// With confirm false the handles move but the confirmed snapshot is kept, which is what
		// lets cancelCurrentChanges restore without overwriting it.
		if (confirm) {
			confirmCurrentViewport(confirm);
		}
	}

	/**
	 * Moves every handle back to the last confirmed rectangle's min and max corners; the confirmed
	 * rotation is not touched here.
	 */
	public void cancelCurrentChanges() {
		setViewportFrom(confirmedViewport.getMinX(), confirmedViewport.getMinY(), confirmedViewport.getMaxX(), confirmedViewport.getMaxY(), false);
	}

	public void confirmCurrentViewport(boolean confirm) {
		confirmedViewport = getViewportCandidate(confirm);
		// The rotation is taken from the map transform's temporary angle, not from the handles.
		confirmedRotate = mapPresentationModel.getAwtMapTransform().getTempAngle();
	}

	public boolean isViewportChanged() {
		// Both checks are exact: Rectangle2D equality on its doubles and != on the angle, so even
		// a tiny difference counts as a change.
		boolean viewportChanged = !confirmedViewport.equals(getViewportCandidate(false));
		boolean rotateChanged = confirmedRotate != mapPresentationModel.getAwtMapTransform().getTempAngle();
		return viewportChanged || rotateChanged;
	}

	/**
	 * Width and height are bottom-right minus top-left, so corners (10,20) and (110,70) give a 100
	 * by 50 rectangle at (10,20). Rectangle2D rejects a negative size, so bottom-right must not be
	 * left of or above top-left. Both handles must already exist, which means setViewportFrom has
	 * run.
	 */
	public Rectangle2D getViewportCandidate(boolean confirm) {
		CropHandleData topLeft = handlesByName.get(CropHandleName.TOP_LEFT);
		CropHandleData bottomRight = handlesByName.get(CropHandleName.BOTTOM_RIGHT);
		return new Rectangle2D(
				topLeft.getCornerXProperty().doubleValue(), topLeft.getCornerYProperty().doubleValue(),
				bottomRight.getCornerXProperty().doubleValue() - topLeft.getCornerXProperty().doubleValue(),
				bottomRight.getCornerYProperty().doubleValue() - topLeft.getCornerYProperty().doubleValue());
	}

	public Rectangle2D getConfirmedViewport() {
		return confirmedViewport;
	}

	public Map<CropHandleName, CropHandleData> getHandles() {
		// Returns a read-only view of the live map, so callers see later changes to it but cannot
		// add or remove handles.
		return Collections.unmodifiableMap(handlesByName);
	}

	public double getConfirmedRotate() {
		return confirmedRotate;
	}

}
