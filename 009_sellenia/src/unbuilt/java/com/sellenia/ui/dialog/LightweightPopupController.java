package com.sellenia.ui.dialog;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

/**
 * Shows popupContents as a LightweightPopup next to a PopupInvoker or an explicit point. The popup
 * is sized from the measured content and wrapped in a scroll pane when larger than the max size.
 * Only one popup is open per controller at a time.
 */
public class LightweightPopupController {

    /** Make some room for the ScrollPane to show vertical scrollbar. */
    private static final double SCROLLBAR_WIDTH = 15;

    /**
     * hide fires this event. Each shown popup registers a listener that hides it, and that
     * listener is removed again on close.
     */
    private final UpdateSupport closeEvent = new UpdateSupport();
    private final ScrollPane scrollPane;
    private final StackPane stackPane;
    private final ReadOnlyBooleanWrapper openedJfx = new ReadOnlyBooleanWrapper(false);
    /**
     * Defaults to Double.MAX_VALUE, so no scrollbars appear until setPopupMaxSize sets a limit.
     */
    private final SimpleDoubleProperty maxWidthProperty = new SimpleDoubleProperty(Double.MAX_VALUE);
    private final SimpleDoubleProperty maxHeightProperty  = new SimpleDoubleProperty(Double.MAX_VALUE);

    private final PopupInvoker invoker;

    private final Region popupContents;

    private final Group layoutGroup = new Group();
    /**
     * An off-screen scene used only to measure popupContents. CSS and layout need the node to be
     * in a scene.
     */
    private final Scene layoutScene = new Scene(layoutGroup);

    private final boolean autoClose;

    private final EventHandler<? super KeyEvent> escKeyListener = event -> {
        if (event.getCode() == KeyCode.ESCAPE) {
            hide();
        }
    };

    private SimpleObjectProperty<Point2D> invokerPoint = new SimpleObjectProperty<>(null);
    private PopupAlignment alignment;

    /**
     * Time of the last close in ms, used by the reopen guard in show.
     */
    private Optional<Long> lastClosed = Optional.empty();

    private double heightPadding = 2;
    private double widthPadding = 2;


    public LightweightPopupController(PopupInvoker invoker,
                                      Region popupContents,
                                      PopupAlignment alignment,
                                      boolean autoClose) {
        scrollPane = createPopupScrollPane();
        stackPane = createPopupStackPane();
        this.invoker = invoker;
        this.popupContents = popupContents;
        this.alignment = alignment;
        this.autoClose = autoClose;

        scrollPane.setOnKeyPressed(escKeyListener);
        stackPane.setOnKeyPressed(escKeyListener);
    }

    private ScrollPane createPopupScrollPane() {
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        stylePopupPane(scrollPane);
        return scrollPane;
    }

    private StackPane createPopupStackPane() {
        StackPane stackPane = new StackPane();
        stylePopupPane(stackPane);
        return stackPane;
    }

    public static void stylePopupPane(Node node) {
        node.getStyleClass().addAll("popup-pane-transparent", "rounded", "rounded-viewport");
    }

    public boolean show() {
        return show(invoker.getParent());
    }

    /** @return true if the popup was shown, false if it is already showing or was closed within the last 500 ms. */
    public boolean show(WindowContext window) {
        // Example: closed at t=1000, a show at t=1400 returns false (400 <= 500), while a show at
        // t=1501 proceeds.
        if ((lastClosed.isPresent() && System.currentTimeMillis() - lastClosed.get() <= 500) || openedJfx.get()) {
            return false;
        }

        // Only the visibility listener below resets this flag. Until the popup reports hidden,
        // every show returns false.
        openedJfx.set(true);

        LightweightPopup popup = new LightweightPopup(popupContents);
        setupPopupBounds(popup);

        followInvokerLocationWhileVisible(popup, invoker, alignment);
        popup.setAutoClose(autoClose);
        UpdateListener listener = () -> {
            popup.hide();
        };
        closeEvent.addUpdateListener(listener);

        // On close, the content is taken out of both panes and this popup's hide listener is
        // dropped.
        popup.visibleProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (!newValue) {
                lastClosed = Optional.of(System.currentTimeMillis());
                openedJfx.set(false);
                scrollPane.setContent(null);
                stackPane.getChildren().clear();
                closeEvent.removeUpdateListener(listener);
            }
        });

        window.showPopup(popup, false);
        return true;
    }

    private void setupPopupBounds(LightweightPopup popup) {
        // The content is added to the measuring scene just long enough to get its computed size.
        layoutGroup.getChildren().add(popupContents);
        layoutGroup.applyCss();
        layoutGroup.layout();

        double origWidth = popupContents.getWidth();
        double origHeight = popupContents.getHeight();

        layoutGroup.getChildren().clear();

        // Enforce that region size is at least as big as the size measured from group layout in case
        // the preferred size is smaller than what the layout engine computed.
        popupContents.setPrefSize(Math.max(popupContents.getPrefWidth(), origWidth),
                Math.max(popupContents.getPrefHeight(), origHeight));

        // After setPrefSize these return the preferred size, unless both values were non-positive
        // and the layout bounds are used instead.
        double width = getPopupWidth();
        double height = getPopupHeight();

        // Adjust size if we are too large and use scroll pane
        boolean addScroll = false;
        // Height is checked first because the vertical scrollbar widens the popup, and that may
        // push it past the max width. Example: content 310x500 with max 320x400 gives height 400
        // and width 325. The width is then capped to 320 with horizontal scrolling.
        if (height > maxHeightProperty.get()) {
            height = maxHeightProperty.get();
            width += SCROLLBAR_WIDTH;
            scrollPane.setVbarPolicy(ScrollBarPolicy.ALWAYS);
            addScroll = true;
        }
        if (width > maxWidthProperty.get()) {
            width = maxWidthProperty.get();
            scrollPane.setHbarPolicy(ScrollBarPolicy.AS_NEEDED);
            addScroll = true;
        }

        addContentToPopupPane(popup, width, height, addScroll);
        // The position stays at 0,0 until setPopupLocationRelativeToInvoker moves it, which
        // happens once the popup is visible.
        popup.setBounds(new Rectangle2D(0,0, width, height));
    }

    private void addContentToPopupPane(LightweightPopup popup, double width, double height, boolean addScroll) {
        Region contentPane;
        Region popupContents = this.popupContents;
        if (addScroll) {
            // Region is too large => show it in scrolled viewport
            scrollPane.setContent(popupContents);
            contentPane = scrollPane;
        } else {
            // Region fits in popup => show it on top of stack pane
            stackPane.getChildren().add(popupContents);
            // Content that fits sits vertically centered at the left edge of the stack pane.
            StackPane.setAlignment(popupContents, Pos.CENTER_LEFT);
            contentPane = stackPane;
        }
        // The max height caps later layout passes, while resize sets the current size.
        contentPane.setMaxHeight(height);
        contentPane.resize(width, height);

        popup.setNode(contentPane);
    }

    /**
     * Sets the max size for the popup. Content larger than this is shown in a scroll pane.
     * Non-positive values are ignored.
     */
    public void setPopupMaxSize(double width, double height) {
        if (width > 0) {
            maxWidthProperty.set(width);
        }
        if (height > 0) {
            maxHeightProperty.set(height);
        }
    }

    /**
     * If set the popup will be shown relative to the given coordinates. The location is relative to the scene
     * on which the invoker node is located. This ignores the location of the invoker.
     */
    public void setPopupInvokerPoint(double x, double y, PopupAlignment alignment) {
        if (alignment != null) {
            this.alignment = alignment;
        }
        // Once set, the point is used for every later placement; nothing in this class clears it.
        this.invokerPoint.set(new Point2D(x, y));
    }

    /**
     * Sets the horizontal gap between the popup and the invoker.
     */
    public void setPopupWidthPadding(double widthPadding) {
        this.widthPadding = widthPadding;
    }

    /**
     * Sets the vertical gap between the popup and the invoker.
     */
    public void setPopupHeightPadding(double heightPadding) {
        this.heightPadding = heightPadding;
    }

    /**
     * A non-positive preferred width, such as USE_COMPUTED_SIZE, falls back to the layout bounds.
     */
    private double getPopupWidth() {
        return popupContents.getPrefWidth() <= 0 ?
                popupContents.getLayoutBounds().getWidth() : popupContents.getPrefWidth();
    }

    private double getPopupHeight() {
        return popupContents.getPrefHeight() <= 0 ?
                popupContents.getLayoutBounds().getHeight() : popupContents.getPrefHeight();
    }

    public void hide() {
        // Only the currently open popup has a listener registered, so with nothing open this does
        // nothing.
        closeEvent.stateUpdated();
    }

    public ReadOnlyBooleanProperty showingJfxProperty() {
        return openedJfx.getReadOnlyProperty();
    }

    /**
     * Installs a listener that will move popup relative to the position of the {@code invoker} node
     * as long as the popup is visible. The listener will be automatically removed when the popup is
     * hidden.
     * <p>
     *     A point set with {@link #setPopupInvokerPoint(double, double, PopupAlignment)} overrides the
     *     location of the given {@code invoker}.
     */
    private void followInvokerLocationWhileVisible(LightweightPopup popup, PopupInvoker invoker, PopupAlignment alignment) {
        // keep updating popup location
        final ChangeListener<Rectangle2D> listener = (observable, oldBounds, newBounds) -> setPopupLocationRelativeToInvoker(popup);
        invoker.boundsProperty().addListener(listener);
        // update the position immediately, the above listener will only work if the location
        // actually changes
        setPopupLocationRelativeToInvoker(popup);
        // remove listener when popup is hidden
        popup.visibleProperty().addListener(new ChangeListener<Boolean>() {
            @Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    invoker.boundsProperty().removeListener(listener);
                    // The listener removes itself so it does not outlive this popup, since each
                    // show adds a new one.
                    popup.visibleProperty().removeListener(this);
                }
                else {
                    // This is what first places the popup. The direct call above returns early
                    // because the popup is not yet visible when show runs.
                    setPopupLocationRelativeToInvoker(popup);
                }
            }
        });
    }

    /**
     * Adjust popup so that it's near the invoker, but doesn't go off the visible screen.
     * @param popup Lightweight popup whose location you want to change based on the invoker node.
     */
    void setPopupLocationRelativeToInvoker(LightweightPopup popup) {
        // Hidden popups are skipped, and the visibility listener calls this again when the popup
        // becomes visible.
        if (!popup.visibleProperty().get()) {
            return;
        }

        // Width and height come from the bounds set at show time, which already include the max
        // size caps and the scrollbar allowance.
        double popupWidth = popup.getBounds().getWidth();
        double popupHeight = popup.getBounds().getHeight();

        // Verify that popup fits on the visible screen and if not adjust its position.
        WindowContext invokerParent = invoker.getParent();
        Rectangle2D controlBounds = invoker.boundsProperty().get();

        double popupY = 0;
        double popupX = 0;

        final boolean useInvokerPoint = invokerPoint.get() != null;
        final Point2D point = useInvokerPoint ? invokerPoint.get() : getPointOnScene(controlBounds);

        // With an explicit point, the point itself is the anchor, and the invoker size and padding
        // are ignored.
        if (useInvokerPoint) {
            if (PopupAlignment.BELOW_ALIGNMENTS.contains(alignment)) {
                popupY = point.getY();
            } else if (PopupAlignment.ABOVE_ALIGNMENTS.contains(alignment)) {
                popupY = point.getY() - popupHeight;
            } else {
                popupY = point.getY() - popupHeight / 2;
            }
        } else if (PopupAlignment.BELOW_ALIGNMENTS.contains(alignment)) {
            // For LEFT_BELOW and RIGHT_BELOW the popup's top lines up with the invoker's top.
            // Other below alignments sit padding pixels under its bottom, e.g. y 100, height 30,
            // padding 2 gives 132.
            if (alignment == PopupAlignment.LEFT_BELOW || alignment == PopupAlignment.RIGHT_BELOW) {
                popupY = point.getY();
            } else {
                popupY = point.getY() + controlBounds.getHeight() + heightPadding;
            }
        } else if (PopupAlignment.ABOVE_ALIGNMENTS.contains(alignment)) {
            // For LEFT_ABOVE and RIGHT_ABOVE the popup's bottom lines up with the invoker's
            // bottom. Other above alignments end padding pixels over its top.
            if (alignment == PopupAlignment.LEFT_ABOVE || alignment == PopupAlignment.RIGHT_ABOVE) {
                popupY = point.getY() + controlBounds.getHeight() - popupHeight;
            } else {
                popupY = point.getY() - heightPadding - popupHeight;
            }
        } else {
            // Alignments in neither set are centered vertically on the invoker.
            popupY = point.getY() + controlBounds.getHeight() / 2 - popupHeight / 2;
        }
        // Only one side is corrected. A y below 0 becomes 0; otherwise an overflowing bottom is
        // pulled up, e.g. scene 600, height 200, y 450 becomes 400.
        if (popupY < 0) {
            popupY = 0;
        } else if (invokerParent != null && invokerParent.getScene() != null) {
            // verify bottom is on screen
            if (popupY + popupHeight > invokerParent.getScene().getHeight()) {
                popupY = invokerParent.getScene().getHeight() - popupHeight;
            }
        }

        if (useInvokerPoint) {
            if (PopupAlignment.LEFT_ALIGNMENTS.contains(alignment)) {
                popupX = point.getX() - popupWidth;
            } else if (PopupAlignment.RIGHT_ALIGNMENTS.contains(alignment)) {
                popupX = point.getX();
            } else {
                popupX = point.getX() - popupWidth / 2;
            }
        } else if (PopupAlignment.LEFT_ALIGNMENTS.contains(alignment)) {
            // ABOVE_LEFT and BELOW_LEFT line up the popup's right edge with the invoker's right
            // edge.
            if (alignment == PopupAlignment.ABOVE_LEFT || alignment == PopupAlignment.BELOW_LEFT) {
                popupX = point.getX() + controlBounds.getWidth() - popupWidth;
            } else {
                popupX = point.getX() - widthPadding - popupWidth;
            }
        } else if (PopupAlignment.RIGHT_ALIGNMENTS.contains(alignment)) {
            // ABOVE_RIGHT and BELOW_RIGHT line up the popup's left edge with the invoker's left
            // edge.
            if (alignment == PopupAlignment.ABOVE_RIGHT || alignment == PopupAlignment.BELOW_RIGHT) {
                popupX = point.getX();
            } else {
                popupX = point.getX() + controlBounds.getWidth() + widthPadding;
            }
        } else {
            popupX = point.getX() + controlBounds.getWidth() / 2 -  popupWidth / 2;
        }

        // The same one-sided clamp as for y, applied against the scene width.
        if (popupX < 0) {
            popupX = 0;
        } else if (invokerParent != null && invokerParent.getScene() != null) {
            // verify that right edge is visible
            if (popupX + popupWidth > invokerParent.getScene().getWidth()) {
                popupX = invokerParent.getScene().getWidth() - popupWidth;
            }
        }
        Rectangle2D newBounds = new Rectangle2D(popupX, popupY, popupWidth, popupHeight);
        popup.setBounds(newBounds);
    }

    /**
     * The bounds are already in scene coordinates, so their top-left corner is used unchanged.
     */
    private Point2D getPointOnScene(Rectangle2D controlBounds) {
        final double x = controlBounds.getMinX();
        final double y = controlBounds.getMinY();
        final Point2D p = new Point2D(x, y);
        return p;
    }

}
