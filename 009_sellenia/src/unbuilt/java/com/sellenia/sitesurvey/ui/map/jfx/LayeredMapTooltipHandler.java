/*
 * Shows hover tooltips over a JavaFX layered map. Event filters on the map root record the mouse
 * position and key state, then schedule a delayed open under one task id. Opening closes any shown
 * popup and asks the tooltip model for an item on the AWT thread. It then builds an HTML web view,
 * with an optional picture thumbnail, on the JavaFX thread. The popup is shown only after the web
 * view reports its size, and is pushed back inside the map's bottom-right corner. Moving away from
 * the trigger point or scrolling closes it, and holding T shortens the open delay.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.NoteTooltip;
import com.sellenia.sitesurvey.ui.cabletool.CableTool;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.inspection.MarkerTool;
import com.sellenia.sitesurvey.ui.mapnote.MapNoteTool;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.ui.dialog.LightweightPopup;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.graphics.TooltipWebView;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXStyle.Theme;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tooltip.TooltipItem;
import com.sellenia.ui.tooltip.TooltipModel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class LayeredMapTooltipHandler {

	/**
	 * Used both as the alpha in the transparent colour strings and as the web view opacity.
	 */
	private static final double OPACITY = 0.95;
	/**
	 * Each colour string ends with a semicolon so it can be spliced directly into an fx style
	 * declaration.
	 */
	private static final String TRANSPARENT_BLACK_COLOR = "rgba(0,0,0," + OPACITY +");"; //DARK THEME
	private static final String BLACK_COLOR = "rgba(0,0,0,"+ 1 + ");"; //DARK THEME
	private static final String TRANSPARENT_WHITE_COLOR = "rgba(245, 246, 250," + OPACITY +");"; //LIGHT THEME
	private static final String WHITE_COLOR = "rgba(245, 246, 250,"+1+");"; //LIGHT THEME
	/**
	 * Every open request uses this one id, which lets mouseExited cancel whichever open is
	 * pending.
	 */
	private static final String SCHEDULED_TASK_ID_OPEN = "JGraphics.TooltipOpen";
	private static final String SCHEDULED_TASK_ID_CLOSE = "JGraphics.TooltipClose";
	private static final int TOOLTIP_OPEN_DELAY_MILLIS = 1000;
	private static final int SHORTER_TOOLTIP_OPEN_DELAY_IN_MILLIS = 50;
	/**
	 * Distance in map-root pixels from the trigger point beyond which a shown tooltip closes.
	 */
	private static final int CLOSING_THRESHOLD = 10;
	private static final double PICTURE_THUMBNAIL_WIDTH = 300;
	private static final double PICTURE_THUMBNAIL_HEIGTH = 300;
	private static final int IMAGEVIEW_TOOLTIP_PADDING = 20;
	private static AtomicReference<Boolean> isMouseCtrlDown = new AtomicReference<>();
	/**
	 * Static, so it is shared by all handlers; when set, the tooltip is drawn fully opaque instead
	 * of at OPACITY.
	 */
	private static AtomicBoolean isSpecialKeyDown = new AtomicBoolean(false);
	private final JfxLayeredView layeredMap;
	private final TooltipModel tooltipModel;
	/**
	 * Seeded from the workspace current at construction, then kept up to date by the workspace
	 * listener.
	 */
	private AtomicBoolean isTooltipFriendlyWorkSpace = new AtomicBoolean(isTooltipFriendlyWorkSpace(WorkSpace.getCurrent()));
	/**
	 * Starts true, and is only recomputed once the first active-tool change arrives.
	 */
	private AtomicBoolean isTooltipFriendlyToolSelected = new AtomicBoolean(true);
	private AtomicBoolean isNoteToolSelected = new AtomicBoolean(true);
	private AtomicBoolean isTooltipLayerVisible = new AtomicBoolean(true);
	/**
	 * Set on the first T press and cleared on T release, so key auto-repeat does not reschedule
	 * the open.
	 */
	private boolean isTButtonDown = false;
	private LightweightPopup currTooltip;
	/**
	 * Set when a tooltip item arrives and never cleared, so it may still hold the previous popup's
	 * point.
	 */
	private Point2D triggerPosition;
	private Point2D currentMousePosition;

	public static boolean isTooltipDebugMode() {
		return false;
	}

	public static boolean isTooltipMouseSpecialKeyDown() {
		return isSpecialKeyDown.get();
	}
	public LayeredMapTooltipHandler(JfxLayeredView layeredMap,
			ToolContext context,
			TooltipModel tooltipModel,
			CurrentDisplaySettings settings,
			WorkspaceModel workspaceModel) {
		this.layeredMap = layeredMap;
		this.tooltipModel = tooltipModel;
		// Filters rather than handlers, so the root sees these events before any child node can
		// consume them.
		layeredMap.getRoot().addEventFilter(MouseEvent.MOUSE_ENTERED, event -> mouseEntered((MouseEvent) event));
		layeredMap.getRoot().addEventFilter(MouseEvent.MOUSE_EXITED, event -> mouseExited((MouseEvent) event));
		layeredMap.getRoot().addEventFilter(MouseEvent.MOUSE_DRAGGED, event -> mouseMoved((MouseEvent) event));
		layeredMap.getRoot().addEventFilter(MouseEvent.MOUSE_MOVED, event -> mouseMoved((MouseEvent) event));
		layeredMap.getRoot().addEventFilter(ScrollEvent.SCROLL, event -> mouseScrolled((ScrollEvent) event));
		layeredMap.getRoot().addEventFilter(KeyEvent.KEY_PRESSED, event -> keyPressed((KeyEvent) event));
		layeredMap.getRoot().addEventFilter(KeyEvent.KEY_RELEASED, event -> keyReleased((KeyEvent) event));
		isTooltipLayerVisible.set(settings.isTooltipsVisible());
		settings.addTooltipVisibilityUpdateListener(() -> isTooltipLayerVisible.set(settings.isTooltipsVisible()));
		context.addActiveToolUpdateListener(() -> {
			// Tooltips are allowed for the edit tool, the marker tool and the two note-container
			// tools.
			isTooltipFriendlyToolSelected.set(context.getTool().getName().equals(EditTool.TOOL_NAME)
															  || context.getTool().getName().equals(MarkerTool.TOOL_NAME)
															  || isNoteContainerTool(context.getTool().getName()));
			isNoteToolSelected.set(isNoteContainerTool(context.getTool().getName()));
		});
		workspaceModel.addListener(workSpace -> isTooltipFriendlyWorkSpace.set(isTooltipFriendlyWorkSpace((WorkSpace) workSpace)));
}

	private static boolean isTooltipFriendlyWorkSpace(WorkSpace workSpace) {
		return WorkSpace.DESIGN.equals(workSpace) || WorkSpace.SURVEY.equals(workSpace);
	}

	private static boolean isNoteContainerTool(String toolName) { return toolName.equals(MapNoteTool.TOOL_NAME) || toolName.equals(CableTool.TOOL_NAME);}

	private void openTooltip(double x, double y){
		DefaultUiScheduler.getInstance().cancel(SCHEDULED_TASK_ID_CLOSE);
		closeTooltip();
		// Only the workspace is checked here; tool and layer visibility were already checked when
		// the open was scheduled.
		if(isTooltipFriendlyWorkSpace.get()){
			getToolTipTextItem(new Point2D(x,y),item -> {
				final Point2D popupPosition;
				// With a note tool the popup sits 20 pixels down and right of the cursor,
				// otherwise 10.
				if(isNoteToolSelected.get()){ popupPosition = new Point2D(x + IMAGEVIEW_TOOLTIP_PADDING, y + IMAGEVIEW_TOOLTIP_PADDING);}
				else { popupPosition = new Point2D(x + 10.0, y + 10.0);}
				// Recorded before currTooltip is set, so whenever currTooltip is non-null,
				// mouseMoved can measure distance from this point.
				triggerPosition = new Point2D(x,y);
				VBox box = new VBox();
				box.setAlignment(Pos.CENTER);
				box.setStyle("-fx-border-color: " + getTooltipBackgroundColor() + "-fx-border-radius: 10; -fx-border-width: 10;");
				// Replaces currTooltip immediately, so a size callback from an older web view
				// fails the identity check and shows nothing.
				currTooltip = new LightweightPopup(box);
				final Image image = NoteTooltip.createTooltipImage(item);
				createTooltipWebView(box, item, currTooltip, popupPosition, image);
			});
		}
	}

	private String getTooltipBackgroundColor() {
		if(JavaFXStyle.getCurrentTheme().equals(Theme.DARK)){
			return isTooltipMouseSpecialKeyDown() ? BLACK_COLOR : TRANSPARENT_BLACK_COLOR;
		}else{
			return isTooltipMouseSpecialKeyDown() ? WHITE_COLOR : TRANSPARENT_WHITE_COLOR;
		}
	}

	private void createTooltipWebView(VBox box, TooltipItem item, LightweightPopup popup, Point2D position, Image image) {
		final ImageView view;
		if(image != null){
			// Fit the image into a square thumbnail, keeping its aspect ratio
			view = new ImageView(image);
			double squareRatio = 1d;
			final double aspectRatio = image.getWidth() / image.getHeight();
			if(aspectRatio > squareRatio){
				view.setFitWidth(PICTURE_THUMBNAIL_WIDTH);
				view.setFitHeight(PICTURE_THUMBNAIL_WIDTH / aspectRatio);
			}
			else {
				view.setFitWidth(PICTURE_THUMBNAIL_HEIGTH * aspectRatio);
				view.setFitHeight(PICTURE_THUMBNAIL_HEIGTH);
			}
		}else{ view = null;}
		final String text = item.getText();
		final String start = "<html><body>";
		final String style;
		final double fitWidth;
		final double fitHeight;
		// The text must begin with exactly this prefix; anything else throws, inside the JavaFX
		// callback that requested the item.
		if(text.startsWith(start)){
			final String bodyText = TooltipWebView.clearTooltipHtmlBodyTags(text);
			if(view != null){
				fitWidth = view.getFitWidth();
				fitHeight = view.getFitHeight();
				// Makes the HTML block at least as wide as the thumbnail beneath it.
				style = " style=\"min-width: " + fitWidth + "px;\"";
			}
			else {style = ""; fitWidth = 0d; fitHeight = 0d;}
			final String divText = "<div id=tooltip class=\"tooltip-div\" " + style + ">" + bodyText + "</div>";
			// Provisional bounds sized to the thumbnail, or zero without one; layoutAndShowPopup
			// later widens them to the measured content size.
			popup.setBounds(new Rectangle2D(position.getX(), position.getY(),fitWidth, fitHeight));
			Group rootNode = new TooltipWebView(divText, size -> {
				if(popup.equals(currTooltip)) {
					layoutAndShowPopup(position, view, size);
					// Returns focus to the map root, where the key filters for T are installed.
					layeredMap.getRoot().requestFocus();
				}
			}).getRootNode();
			rootNode.setOpacity(isTooltipMouseSpecialKeyDown() ? 1 : OPACITY);
			box.getChildren().add(rootNode);
			box.setFillWidth(true);
			if(view != null){
				final HBox box1 = new HBox(view);
				HBox.setMargin(view, new Insets(IMAGEVIEW_TOOLTIP_PADDING));
				box1.setStyle("-fx-background-color: " + getTooltipBackgroundColor() + ";");
				box.getChildren().add(box1);
			}
		}
		else {
			throw new IllegalArgumentException("Tooltip item text should start with: " + start);
		}
	}

	private void layoutAndShowPopup(Point2D position, ImageView view, Dimension2D size) {
		// Captured into a local so every step below works on one popup object.
		final LightweightPopup currTooltip = this.currTooltip;
		Point2D windowPosition = WindowContext.convertComponentPointToWindow(layeredMap.getRoot(), position.getX(), position.getY());
		Rectangle2D bounds = currTooltip.getBounds();
		// Each dimension keeps the larger of the web view's reported size and the provisional
		// bounds.
		double maxWidth = Math.max(size.getWidth(), bounds.getWidth());
		double maxHeight = Math.max(size.getHeight(), bounds.getHeight());
		Rectangle2D newBounds = new Rectangle2D(windowPosition.getX(), windowPosition.getY(), maxWidth, maxHeight);
		currTooltip.setBounds(newBounds);
		Point2D windowBottomRight = WindowContext.convertComponentPointToWindow(layeredMap.getRoot(),layeredMap.getRoot().getWidth(), layeredMap.getRoot().getHeight());
		// Pulls the popup left or up so it ends at the map's bottom-right. Example: with the
		// corner at (800,600), a 300x200 popup at (700,100) moves to x = min(700, 500) = 500. Only
		// those two edges are clamped.
		currTooltip.setBounds(new Rectangle2D(Math.min(newBounds.getMinX(), windowBottomRight.getX() - newBounds.getWidth()), Math.min(newBounds.getMinY(), windowBottomRight.getY() - newBounds.getHeight()), newBounds.getWidth(), newBounds.getHeight()));
		WindowContext.getWindowParentForNode(layeredMap.getRoot()).showPopup(currTooltip, false);
	}

	/**
	 * The model is read on the AWT thread and the consumer runs on the JavaFX thread. When no item
	 * is found the consumer is never called, so after openTooltip nothing is shown.
	 */
	public void getToolTipTextItem(Point2D position, Consumer<TooltipItem> consumer){
		SwingUtilitiesSellenia.runInAwtThread(() -> {
			final TooltipItem tooltip = tooltipModel.getTooltip(position.getX(), position.getY());
			if(tooltip != null){
				JavaFXUtil.runLaterInJfxThread(() -> consumer.accept(tooltip));
			}
		});
	}

	private void closeTooltip(){
		// The null check makes repeated calls harmless, as openTooltip and the mouse handlers may
		// each call it.
		if(currTooltip != null){
			currTooltip.hide();
			currTooltip = null;
		}
	}

	private void mouseEntered(MouseEvent event){
		isMouseCtrlDown.set(event.isControlDown());
		isSpecialKeyDown.set(ShortcutKeyUtility.isSpecialActionKeyDown(event));
		if(isTooltipFriendlyToolSelected.get() && isTooltipLayerVisible.get()){
			DefaultUiScheduler.getJfxInstance().schedule(
					SCHEDULED_TASK_ID_OPEN,
					() -> openTooltip(event.getX(), event.getY()),
					getTooltipOpenDelay(false));
		}
	}

	private void mouseExited(MouseEvent event){
		isMouseCtrlDown.set(event.isControlDown());
		isSpecialKeyDown.set(ShortcutKeyUtility.isSpecialActionKeyDown(event));
		// Only cancels a pending open; a popup already showing stays open.
		DefaultUiScheduler.getJfxInstance().cancel(SCHEDULED_TASK_ID_OPEN);
	}

	private void mouseMoved(MouseEvent event){
		currentMousePosition = new Point2D(event.getX(), event.getY());
		isMouseCtrlDown.set(event.isControlDown());
		isSpecialKeyDown.set(ShortcutKeyUtility.isSpecialActionKeyDown(event));
		// Example: with a trigger at (100,100), moving to (108,106) is 10 pixels away and keeps
		// the popup, while (110,100) closes it.
		if(currTooltip != null && triggerPosition.distance(event.getX(), event.getY()) > CLOSING_THRESHOLD){ closeTooltip();}
		else if(isTooltipFriendlyToolSelected.get() && isTooltipLayerVisible.get()){
			// The short delay applies only while T is held and the cursor has moved more than the
			// threshold from the last trigger point.
			final boolean isTDown = isTButtonDown && triggerPosition != null  && currentMousePosition.distance(triggerPosition) > CLOSING_THRESHOLD;
			DefaultUiScheduler.getJfxInstance().schedule(
					SCHEDULED_TASK_ID_OPEN,
					() -> openTooltip(event.getX(), event.getY()),
					getTooltipOpenDelay(isTDown));
		}
	}

	private void mouseScrolled(ScrollEvent event){ closeTooltip();}

	private void keyPressed(KeyEvent event){
		// currentMousePosition is null until the first move or drag, so T does nothing before
		// then.
		if(event.getCode().equals(KeyCode.T) &&  currentMousePosition != null && !isTButtonDown){
			// The lambda reads currentMousePosition when it runs, so the tooltip opens at the
			// cursor position at that time.
			DefaultUiScheduler.getJfxInstance().schedule(
					SCHEDULED_TASK_ID_OPEN,
					() -> openTooltip(currentMousePosition.getX(), currentMousePosition.getY()),
					getTooltipOpenDelay(true));
			isTButtonDown = true;
		}
	}

	private int getTooltipOpenDelay(boolean isTDown) { return isTDown ?  SHORTER_TOOLTIP_OPEN_DELAY_IN_MILLIS : TOOLTIP_OPEN_DELAY_MILLIS; }

	/**
	 * Releasing T re-arms keyPressed, so the next press schedules the open again.
	 */
	private void keyReleased(KeyEvent event){ if(event.getCode().equals(KeyCode.T)) {isTButtonDown = false;};}

}
