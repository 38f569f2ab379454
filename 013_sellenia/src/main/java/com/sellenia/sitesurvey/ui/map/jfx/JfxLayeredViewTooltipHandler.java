/*
 * Shows hover tooltips over the map view. Mouse and key event filters on the view's root schedule
 * a delayed open. The tooltip model is then queried on the AWT thread, and any item found is
 * rendered back on the JavaFX thread as an HTML web view, with an optional picture thumbnail,
 * inside a lightweight popup. The current popup, the point that triggered it and the last mouse
 * position are shared across these calls. Opening a new tooltip, scrolling, or moving more than a
 * few pixels from the trigger closes the current one, and holding T shortens the open delay.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.CustomNoteTooltip;
import com.sellenia.sitesurvey.ui.cabletool.CableTool;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.inspection.InspectorTool;
import com.sellenia.sitesurvey.ui.picturenote.PictureNoteTool;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.ui.dialog.LightweightPopup;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.graphics.JFXWebViewTooltipPanel;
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
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class JfxLayeredViewTooltipHandler {

    /**
     * Matches the alpha of TRANSPARENT_BLACK_COLOR and is applied to the web view when the special
     * key is not down. Both colour strings end in a semicolon because they are concatenated
     * straight into CSS style strings.
     */
    private static final double OPACITY = 0.85;
    private static final String TRANSPARENT_BLACK_COLOR = "rgba(0,0,0,0.85);";
    private static final String BLACK_COLOR = "rgba(0,0,0,1);";

    /**
     * Distance in view coordinates from triggerPosition beyond which an open tooltip closes; with
     * T held, it is also how far the mouse must move for the short delay.
     */
    private static final int CLOSING_THRESHOLD = 10;

    /**
     * The ID to use for the JGraphics tooltip opening schedule so that an
     * open-tooltip can be cancelled.
     */
    private static final String SCHEDULED_TASK_ID_OPEN = "JGraphics.TooltipOpen";

    /**
     * The ID to use for the JGraphics tooltip closing schedule so that an
     * close-tooltip can be cancelled.
     */
    private static final String SCHEDULED_TASK_ID_CLOSE = "JGraphics.TooltipClose";

    /**
     * Both delays are scheduled under SCHEDULED_TASK_ID_OPEN, the ID that mouseExited cancels.
     */
    private static final int TOOLTIP_OPEN_DELAY_MILLIS = 2000;
    private static final int SHORTER_TOOLTIP_OPEN_DELAY_IN_MILLIS = 50;

    private static AtomicReference<Boolean> isMouseCtrlDown = new AtomicReference<>();
    /**
     * Static, so whichever handler instance saw the latest mouse event decides; when set, tooltips
     * are drawn fully opaque.
     */
    private static AtomicBoolean isSpecialKeyDown = new AtomicBoolean(false);

    private static final double PICTURE_THUMBNAIL_WIDTH = 300.0;
    private static final double PICTURE_THUMBNAIL_HEIGTH = 300.0;

    private final JfxLayeredView jfxLayeredView;
    private final TooltipModel tooltipModel;
    /**
     * Starts true, so tooltips are allowed until the first active-tool update;
     * isCustomNoteToolSelected likewise starts true, giving the 20-pixel offset until then.
     */
    private AtomicBoolean isTooltipFriendlyToolSelected = new AtomicBoolean(true);
    private AtomicBoolean isCustomNoteToolSelected = new AtomicBoolean(true);
    private AtomicBoolean isTooltipLayerVisible = new AtomicBoolean(true);
    /**
     * Tracks T being held so that auto-repeated KEY_PRESSED events do not reschedule the open.
     */
    private boolean isTButtonDown = false;
    /**
     * The single popup shown; openTooltip replaces it and the size callback compares against it to
     * drop results for superseded tooltips.
     */
    private LightweightPopup currTooltip;
    /**
     * Set only when an item arrives, not when the open is scheduled; null until the first tooltip
     * opens.
     */
    private Point2D triggerPosition;
    /**
     * Last mouse move or drag position, used to open a tooltip from the T key; null until the
     * mouse first moves.
     */
    private Point2D currentMousePosition;

    public static boolean isTooltipDebugMode() {
        return false;
    }

    public static boolean isTooltipMouseSpecialKeyDown() {
        return isSpecialKeyDown.get();
    }

    /**
     * Filters are added to the root so they see events in the capture phase before child handlers.
     * Tooltip visibility is seeded from settings and then kept current by a listener, while the
     * tool flags change only when the active tool changes.
     */
    public JfxLayeredViewTooltipHandler(JfxLayeredView jfxLayeredView,
                                        ToolContext context,
                                        TooltipModel tooltipModel,
                                        MapModel model,
                                        CurrentDisplaySettings settings) {

        this.jfxLayeredView = jfxLayeredView;
        this.tooltipModel = tooltipModel;

        jfxLayeredView.getRoot().addEventFilter(MouseEvent.MOUSE_ENTERED, event -> mouseEntered(event));
        jfxLayeredView.getRoot().addEventFilter(MouseEvent.MOUSE_EXITED, event -> mouseExited(event));
        jfxLayeredView.getRoot().addEventFilter(MouseEvent.MOUSE_DRAGGED, event -> mouseMoved(event));
        jfxLayeredView.getRoot().addEventFilter(MouseEvent.MOUSE_MOVED, event -> mouseMoved(event));
        jfxLayeredView.getRoot().addEventFilter(ScrollEvent.SCROLL, event -> mouseScrolled(event));
        jfxLayeredView.getRoot().addEventFilter(KeyEvent.KEY_PRESSED, event -> keyPressed(event));
        jfxLayeredView.getRoot().addEventFilter(KeyEvent.KEY_RELEASED, event -> keyReleased(event));
        isTooltipLayerVisible.set(settings.isTooltipsVisible());
        settings.addTooltipVisibilityUpdateListener(() -> isTooltipLayerVisible.set(settings.isTooltipsVisible()));
        context.addActiveToolUpdateListener(() -> {
            // Tooltips are allowed for the edit and inspector tools and for the custom note tools.
            isTooltipFriendlyToolSelected.set(context.getTool().getName().equals(EditTool.TOOL_NAME) ||
                                                    context.getTool().getName().equals(InspectorTool.TOOL_NAME) ||
                                                     isCustomNoteTool(context.getTool().getName()));
            isCustomNoteToolSelected.set(isCustomNoteTool(context.getTool().getName()));
        });
    }

    private static boolean isCustomNoteTool(String toolName) {
       return (toolName.equals(PictureNoteTool.TOOL_NAME) || toolName.equals(CableTool.TOOL_NAME));
    }

    /**
     * Cancels any pending close and hides the current popup at once, then asks the model
     * asynchronously; if the model has no item at the point, nothing new opens. The popup is
     * offset from the point, e.g. a trigger at (100,50) gives (120,70) with a custom note tool and
     * (110,60) otherwise.
     */
    private void openTooltip(double x, double y) {
        DefaultUiScheduler.getInstance().cancel(SCHEDULED_TASK_ID_CLOSE);
        closeTooltip();
       getToolTipTextItem(new Point2D(x, y), (item) -> {
            final Point2D tooltipPosition;
            if (isCustomNoteToolSelected.get()) {
                tooltipPosition = new Point2D(x + 20, y + 20);
            } else {
                tooltipPosition = new Point2D(x + 10, y + 10);
            }
            // The unoffset point is kept so the closing distance is measured from where the mouse
            // was.
            triggerPosition = new Point2D(x, y);

            BorderPane borderPane = new BorderPane();

            borderPane.setStyle("-fx-border-color: " + getTooltipBackgroundColor() +
                    "-fx-border-radius: 6px; -fx-border-width: 4px;");

            VBox vBox = new VBox();
            vBox.setAlignment(Pos.CENTER);
            borderPane.setCenter(vBox);
            // Created before its content so the asynchronous size callback can check whether this
            // popup is still current.
            currTooltip = new LightweightPopup(borderPane);

            Image image = CustomNoteTooltip.createTooltipImage(item);
            createTooltipJFXWebViewPanel(vBox, item, currTooltip, tooltipPosition, image);
        });
    }

    private String getTooltipBackgroundColor() {
        return isTooltipMouseSpecialKeyDown() ? BLACK_COLOR : TRANSPARENT_BLACK_COLOR;
    }

    /**
     * Scales the thumbnail into a 300x300 box, keeping its aspect ratio. For example, 600x400
     * (ratio 1.5) becomes 300x200, and 200x400 (ratio 0.5) becomes 150x300. A square image takes
     * the else branch and becomes 300x300.
     */
    private void createTooltipJFXWebViewPanel(VBox vBox,
                                              TooltipItem item,
                                              LightweightPopup currTooltip,
                                              Point2D tooltipPosition,
                                              Image image) {
        final ImageView tooltipImage;
        String bodyItemText = item.getText();
        if (image != null) {
            tooltipImage = new ImageView(image);
            double imageToUnitSquareRatio = 1;
            double imageAspectRatio = image.getWidth() / image.getHeight();
            if (imageAspectRatio > imageToUnitSquareRatio) {
                tooltipImage.setFitWidth(PICTURE_THUMBNAIL_WIDTH);
                tooltipImage.setFitHeight(PICTURE_THUMBNAIL_WIDTH / imageAspectRatio);
            } else {
                tooltipImage.setFitWidth(PICTURE_THUMBNAIL_HEIGTH * imageAspectRatio);
                tooltipImage.setFitHeight(PICTURE_THUMBNAIL_HEIGTH);
            }
        } else {
            tooltipImage = null;
        }

        // Item text must begin with this tag or an IllegalArgumentException is thrown, and it must
        // contain "</body></html>", otherwise indexOf returns -1 and substring throws.
        String START_TAG = "<html><body>";
        if (bodyItemText.startsWith(START_TAG)) {
            String contentWithoutStartTag = bodyItemText.substring(START_TAG.length(), bodyItemText.length());
            // Wraps the body in a div; with a thumbnail, its width is pinned to the thumbnail
            // width (for example "min-width: 300.0px; max-width: 300.0px") so the text wraps to
            // match.
            StringBuilder htmlWithEndTag = new StringBuilder(START_TAG + "<div id=tooltip class=\"container\" " +
                     (tooltipImage != null ? "style=\"min-width: " + tooltipImage.getFitWidth() + "px; max-width: " + tooltipImage.getFitWidth() + "px\"" : "") + ">");
            htmlWithEndTag.append(contentWithoutStartTag);
            // Cuts at the first "</body></html>" and inserts the closing div before it; anything
            // after that tag is dropped.
            htmlWithEndTag = new StringBuilder(htmlWithEndTag.substring(0, htmlWithEndTag.indexOf("</body></html>")) + "</div></body></html>");

            // Called by the web view panel with the measured content size; it does nothing if
            // another tooltip has replaced this one in the meantime.
            Consumer<Dimension2D> callback = (tooltipSize) -> {
                if (currTooltip.equals(this.currTooltip)) {
                    Point2D windowPosition = WindowContext.convertComponentPointToWindow(
                            jfxLayeredView.getRoot(),
                            tooltipPosition.getX(),
                            tooltipPosition.getY());
                    // Text and thumbnail are stacked vertically, so the width is the larger of the
                    // two and the height is their sum.
                    if (tooltipImage != null) {
                        currTooltip.setBounds(new Rectangle2D(
                                windowPosition.getX(),
                                windowPosition.getY(),
                                Math.max(tooltipSize.getWidth(), tooltipImage.getFitWidth()),
                                tooltipSize.getHeight() + tooltipImage.getFitHeight()));
                    } else {
                        currTooltip.setBounds(new Rectangle2D(
                                windowPosition.getX(),
                                windowPosition.getY(),
                                tooltipSize.getWidth(),
                                tooltipSize.getHeight()));
                    }
                    Point2D bottomRightCornerWindowPosition = WindowContext.convertComponentPointToWindow(
                            jfxLayeredView.getRoot(),
                            jfxLayeredView.getRoot().getWidth(),
                            jfxLayeredView.getRoot().getHeight());

                    // Shifts the popup left or up so its bottom-right corner stays inside the
                    // view. With the view corner at window (800,600) and a 200x100 popup at
                    // (700,550), it moves to (600,500). No clamp is applied at the top-left.
                    currTooltip.setBounds(new Rectangle2D(
                            Math.min(currTooltip.getBounds().getMinX(), bottomRightCornerWindowPosition.getX() - currTooltip.getBounds().getWidth()),
                            Math.min(currTooltip.getBounds().getMinY(),  bottomRightCornerWindowPosition.getY() - currTooltip.getBounds().getHeight()),
                            currTooltip.getBounds().getWidth(),
                            currTooltip.getBounds().getHeight()));
                    // The popup is shown only after its size is known, and focus returns to the
                    // root so the key filters keep receiving T presses.
                    WindowContext.getWindowParentForNode(jfxLayeredView.getRoot()).showPopup(this.currTooltip, false);
                    jfxLayeredView.getRoot().requestFocus();
                }
            };
            ImageView finalTooltipImage = tooltipImage;
            // Provisional bounds in view coordinates, sized to the thumbnail or zero, until the
            // callback sets the measured window bounds.
            currTooltip.setBounds(new Rectangle2D(
                    tooltipPosition.getX(),
                    tooltipPosition.getY(),
                    (finalTooltipImage == null ? 0 : finalTooltipImage.getFitWidth()),
                    (finalTooltipImage == null ? 0 : finalTooltipImage.getFitHeight())));

            JFXWebViewTooltipPanel jfxWebViewTooltipPanel = new JFXWebViewTooltipPanel(htmlWithEndTag.toString(), callback);
            jfxWebViewTooltipPanel.getRootNode().setOpacity(isTooltipMouseSpecialKeyDown() ? 1 : OPACITY);
            vBox.getChildren().add(jfxWebViewTooltipPanel.getRootNode());
            vBox.setFillWidth(true);
            if (tooltipImage != null) {
                HBox hBox = new HBox(tooltipImage);
                // Keeps a 29-pixel margin on every side of the thumbnail inside its background
                // strip.
                HBox.setMargin(tooltipImage, new Insets(29));

                hBox.setStyle("-fx-background-color: " + getTooltipBackgroundColor() + ";");
                vBox.getChildren().add(hBox);
            }
        } else {
            throw new IllegalArgumentException("Tooltip item text should start with: " + START_TAG);
        }
    }

    /**
     * The model is queried on the AWT thread with the given coordinates unchanged, and the
     * consumer runs later on the JavaFX thread only when an item was found.
     */
    public void getToolTipTextItem(final Point2D swingXYPoint, final Consumer<TooltipItem> tooltipItemConsumer) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            final TooltipItem tooltip = tooltipModel.getTooltip(swingXYPoint.getX(), swingXYPoint.getY());
            if (tooltip != null) {
                JavaFXUtil.runLaterInJfxThread(() -> tooltipItemConsumer.accept(tooltip));
            }
        });
    }

    /**
     * Does nothing when no popup is open; otherwise it hides the popup, clears the reference and
     * gives focus back to the root.
     */
    private void closeTooltip() {
        if (currTooltip != null) {
            currTooltip.hide();
            currTooltip = null;
            jfxLayeredView.getRoot().requestFocus();
        }
    }

    /**
     * Refreshes the modifier state and, if the tool and visibility allow it, schedules an open at
     * the entry point after the long delay.
     */
    private void mouseEntered(MouseEvent event) {
        isMouseCtrlDown.set(event.isControlDown());
        isSpecialKeyDown.set(ShortcutKeyUtility.isSpecialActionKeyDown(event));
        if (isTooltipFriendlyToolSelected.get() && isTooltipLayerVisible.get()) {
            DefaultUiScheduler.getJfxInstance().schedule(SCHEDULED_TASK_ID_OPEN,
                    () -> openTooltip(event.getX(), event.getY()), TOOLTIP_OPEN_DELAY_MILLIS);
        }
    }

    /**
     * Cancels a pending open, but a tooltip that is already shown stays until a move, a scroll or
     * a new open closes it.
     */
    private void mouseExited(MouseEvent event) {
        isMouseCtrlDown.set(event.isControlDown());
        isSpecialKeyDown.set(ShortcutKeyUtility.isSpecialActionKeyDown(event));
        DefaultUiScheduler.getJfxInstance().cancel(SCHEDULED_TASK_ID_OPEN);
    }

    private void mouseMoved(MouseEvent event) {
        currentMousePosition = new Point2D(event.getX(), event.getY());

        isMouseCtrlDown.set(event.isControlDown());
        isSpecialKeyDown.set(ShortcutKeyUtility.isSpecialActionKeyDown(event));
        // triggerPosition is always set before currTooltip, so it is non-null here. The else
        // branch also runs while a tooltip is open within the threshold, so the open is scheduled
        // again.
        if (currTooltip != null && triggerPosition.distance(event.getX(), event.getY()) > CLOSING_THRESHOLD) {
            closeTooltip();
        } else {
            if (isTooltipFriendlyToolSelected.get() && isTooltipLayerVisible.get()) {
                // Uses the short delay only with T held and after moving past the threshold from
                // the last trigger; before any tooltip has opened, triggerPosition is null and the
                // long delay applies.
                if (isTButtonDown && triggerPosition != null && currentMousePosition.distance(triggerPosition) > CLOSING_THRESHOLD) {
                    // T key held: reopen quickly at the new position.
                    DefaultUiScheduler.getJfxInstance().schedule(SCHEDULED_TASK_ID_OPEN,
                            () -> openTooltip(event.getX(), event.getY()), SHORTER_TOOLTIP_OPEN_DELAY_IN_MILLIS);
                } else {
                    DefaultUiScheduler.getJfxInstance().schedule(SCHEDULED_TASK_ID_OPEN,
                            () -> openTooltip(event.getX(), event.getY()), TOOLTIP_OPEN_DELAY_MILLIS);
                }
            }
        }
    }

    /**
     * Closes the tooltip but does not cancel an open that is already scheduled.
     */
    private void mouseScrolled(ScrollEvent event) {
        closeTooltip();
    }

    /**
     * On the first T press only, schedules a quick open at the last mouse position, without
     * checking the tool or the visibility setting.
     */
    private void keyPressed(KeyEvent event) {
        if (event.getCode().equals(KeyCode.T) && currentMousePosition != null && !isTButtonDown) {
            DefaultUiScheduler.getJfxInstance().schedule(SCHEDULED_TASK_ID_OPEN,
                    () -> openTooltip(currentMousePosition.getX(), currentMousePosition.getY()),
                    SHORTER_TOOLTIP_OPEN_DELAY_IN_MILLIS);
            isTButtonDown = true;
        }
    }

    private void keyReleased(KeyEvent event) {
        if (event.getCode().equals(KeyCode.T)) {
            // Clearing the flag lets the next T press schedule an open again.
            isTButtonDown = false;
        }
    }
}
