/*
 * Static JavaFX helpers for the UI: they build small shapes and controls (cross and plus markers,
 * search and numeric fields, expand toggles, pop-overs), load FXML views with their controllers,
 * switch CSS style classes, format asterisk-marked text and check link URLs. Most methods stand
 * alone and keep no state between calls. The dialog methods work as a group:
 * showContextDialogFocusedWindow follows the window that getTopWindow picks and hands it to
 * showContextDialogOnChangingParent, which reopens the dialog whenever that parent changes. Each
 * such dialog gets MANAGED_PARENT_KEY in its properties, the key getTopWindow checks on stages
 * when counting child windows. showAlertOnChangingParent does the same job for blocking alerts
 * with a loop.
 */
package com.sellenia.sitesurvey;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.NumericTextField;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ToolTipUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableObjectValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Callback;
import javafx.util.converter.NumberStringConverter;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility functions for JavaFX.
 */
public class UIUtil {
    /**
     * Used to log FXML load failures and rejected link URLs.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(com.sellenia.sitesurvey.UIUtil.class);

    public static final Color SCALE_LINE_TOOLCOLOR = Color.web("#5ac4ff");
    public static final Color CROSS_STROKECOLOR = Color.web("#3498db");
    public static final Color CROSS_OUTLINE_STROKECOLOR = Color.WHITE;

    /**
     * Width of the white outline on the plus-shaped peg. createCrossPeg also uses it as half the
     * thickness of each arm, so every arm is 1 pixel thick before the outline is added.
     */
    public static final double CROSS_STROKE_WIDTH_IN_PIXELS = 0.5;
    public static final String MULTIPLICATION_SIGN = "×";

    /**
     * createContextDialogFocusedWindow's dialogs carry this key in their property map.
     * getTopWindow skips any stage that has it when recording which windows own children.
     */
    private static final String MANAGED_PARENT_KEY = "managed.parent";

    public static ImageView getCrossImageView() {
        return ThemeIcon.MOB_CLOSE.getToolSizedImageView();
    }

    /**
     * The two diagonals span (16,16) to (24,24), an 8 by 8 cross. Path.union merges them into one
     * shape so that a single stroke colors both. A null color leaves the stroke to the stylesheet
     * through the stroke-color-default class.
     */
    public static Shape createCrossLabelShape(Color color) {
        Line line1 = new Line();
        line1.setStartX(16);
        line1.setStartY(16);
        line1.setEndX(24);
        line1.setEndY(24);

        Line line2 = new Line();
        line2.setStartX(24);
        line2.setStartY(16);
        line2.setEndX(16);
        line2.setEndY(24);

        Shape shape = Path.union(line1, line2);
        if (color != null) {
            shape.setStroke(color);
        } else {
            shape.getStyleClass().add("stroke-color-default");
        }
        return shape;
    }

    public static Label createCloseLabel() {
        Label label = new Label();
        // The cross uses the selected-component color instead of the stylesheet default. The hand
        // cursor marks the label as clickable, but the caller must attach the click handling.
        label.setGraphic(createCrossLabelShape(Color.web(ColorUtils.COMPONENT_SELECTED_COLOR)));
        label.setCursor(Cursor.HAND);
        return label;
    }

    public static <T> FXViewAndController<T> loadView(URL url) {
        return loadView(url, null);
    }

    /**
     * Returns the loaded root together with its controller. With a callback, the loader asks it to
     * create controllers instead of using its default instantiation. The controller is null when
     * the FXML declares none. T is unchecked, so a wrong type only surfaces as a
     * ClassCastException where the caller uses it.
     */
    public static <T> FXViewAndController<T> loadView(URL url, Callback<Class<?>, Object> callback) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(url);
        if (callback != null) {
            fxmlLoader.setControllerFactory(callback);
        }
        T controller = null;
        Node node;
        try {
            node = fxmlLoader.load();
            controller = fxmlLoader.getController();
        } catch (IOException e) {
            LOGGER.error("Cannot load " + url, e);
            // The failure is logged with its URL and rethrown unchecked, so a caller never gets a
            // result without a root node.
            throw new RuntimeException(e);
        }
        return new FXViewAndController<>(node, controller);
    }

    /**
     * Makes the cell look like a link: blue, underlined, right-aligned text, with the hand cursor
     * shown only while the pointer is over it.
     */
    public static void applyCustomCellStyle(ListCell<Object> cell) {
        cell.setTextFill(Color.BLUE);
        cell.setUnderline(true);
        cell.setContentDisplay(ContentDisplay.RIGHT);
        cell.setAlignment(Pos.CENTER_RIGHT);
        cell.setOnMouseEntered(event -> cell.setCursor(Cursor.HAND));
        cell.setOnMouseExited(event -> cell.setCursor(Cursor.DEFAULT));
    }

    /**
     * Resets underline and alignment only. The blue fill and the mouse handlers set by
     * applyCustomCellStyle stay in place.
     */
    public static void clearCustomCellStyle(ListCell<Object> cell) {
        cell.setUnderline(false);
        cell.setContentDisplay(ContentDisplay.LEFT);
        cell.setAlignment(Pos.CENTER_LEFT);
    }

    /**
     * The value must parse with format. Its parsed number becomes the field's initial number, and
     * a ParseException is rethrown unchecked. min, max and the adornment are passed straight to
     * NumericTextField.
     */
    public static TextField createNumericTextField(String value, Number min, Number max, NumberFormat format,
                                                   boolean editable, ChangeListener<? super String> listener,
                                                   String adornmentString) {
        try {
            Number number = format.parse(value);
            TextField textField = new NumericTextField(format, min, max, number, adornmentString);
            NumberStringConverter converter = new NumberStringConverter(format);
            // The formatter converts through the same NumberFormat, so text and number keep one
            // representation.
            TextFormatter formatter = new TextFormatter(converter);
            textField.setTextFormatter(formatter);
            textField.setEditable(editable);
            textField.setText(value);
            // The listener is attached only after the initial setText, so it does not fire for the
            // starting value.
            textField.textProperty().addListener(listener);
            return textField;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Traces a twelve-vertex plus outline around the origin. Each arm reaches 5 pixels from the
     * centre and is 1 pixel thick, with 0.5 on each side. The translation bindings make the peg
     * follow the circle. Because translateX and translateY are bound, setting them directly on the
     * path throws.
     */
    public static Path createCrossPeg(Circle centerShape) {
        Path path = new Path();
        // The path is drawn around the origin; the translation bindings below move it to the center.
        double centerX = 0;
        double centerY = 0;
        double size = 5;
        double offset = CROSS_STROKE_WIDTH_IN_PIXELS;

        // Outline of a plus sign around the circle's center
        path.getElements().add(new MoveTo(centerX - offset, centerY + size));
        // The first half goes up the right side of the bottom arm, around the right arm's tip, and
        // up to the top arm's tip.
        path.getElements().add(new LineTo(centerX + offset, centerY + size));
        path.getElements().add(new LineTo(centerX + offset, centerY + offset));
        path.getElements().add(new LineTo(centerX + size, centerY + offset));
        path.getElements().add(new LineTo(centerX + size, centerY - offset));
        path.getElements().add(new LineTo(centerX + offset, centerY - offset));
        path.getElements().add(new LineTo(centerX + offset, centerY - size));

        // The second half crosses the top tip, runs down its left side and around the left arm.
        // ClosePath then returns to the start at the bottom arm.
        path.getElements().add(new LineTo(centerX - offset, centerY - size));
        path.getElements().add(new LineTo(centerX - offset, centerY - offset));
        path.getElements().add(new LineTo(centerX - size, centerY - offset));
        path.getElements().add(new LineTo(centerX - size, centerY + offset));
        path.getElements().add(new LineTo(centerX - offset, centerY + offset));

        path.getElements().add(new ClosePath());

        path.setStroke(CROSS_OUTLINE_STROKECOLOR);
        path.setFill(CROSS_STROKECOLOR);
        path.setStrokeWidth(CROSS_STROKE_WIDTH_IN_PIXELS);
        // With OUTSIDE the outline is added around the 1-pixel arms instead of covering half of
        // each one.
        path.setStrokeType(StrokeType.OUTSIDE);

        path.translateXProperty().bind(centerShape.centerXProperty());
        path.translateYProperty().bind(centerShape.centerYProperty());

        return path;
    }

    /**
     * Unbinds and removes the graphic of every item in the given menu.
     */
    public static void removeMenuItemIcons(Menu menu) {
        for (MenuItem menuItem : menu.getItems()) {
            menuItem.graphicProperty().unbind();
            menuItem.setGraphic(null);
        }
    }

    /**
     * The menu is disabled exactly when every item is disabled. An empty menu matches allMatch and
     * is disabled. The binding's dependencies are the disable properties of the items present at
     * this call.
     */
    public static void bindMenuDisabledToChildren(Menu dynamicMenu) {
        dynamicMenu.disableProperty().bind(Bindings.createBooleanBinding(() -> dynamicMenu.getItems().stream().allMatch(MenuItem::isDisable),
                dynamicMenu.getItems().stream().map(MenuItem::disableProperty).toArray(Observable[]::new)));
    }

    public static Hyperlink plainHyperlink(String text) {
        Hyperlink hyperlink = new Hyperlink(text);
        setupHyperlinkDefaultStyling(hyperlink);
        return hyperlink;
    }

    public static void setupHyperlinkDefaultStyling(Hyperlink hyperlink) {
        JavaFXStyle.replaceWithStyleClass(hyperlink.getStyleClass(), "link-default", "hyperlink");
    }

    public static TextField createAPListSearchTextField(double width) {
        // Uses the access-point search prompt and tooltip message keys.
        return createSearchTextField(width,"AccessPointFilterFieldController.Search", "AccessPointFilterFieldController.ToolTipText");
    }

    /**
     * The × button sits in the right slot of the ControlsFX field and clears it. It starts hidden
     * because the field starts empty. Clearing changes the text to empty, which runs the listener
     * and hides the button again.
     */
    public static TextField createSearchTextField(double width, String promptTextKey, String toolTipTextKey) {
        CustomTextField textField = new CustomTextField();
        textField.setPrefWidth(width);

        // set prompt text
        textField.setPromptText(Messages.getString(promptTextKey));

        // set tooltip
        textField.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString(toolTipTextKey), Optional.of(350)));

        JavaFXStyle.styleTextField(textField);
        // remove the "text-input" styleclass
        textField.getStyleClass().remove("text-input");
        Button searchClearBtn = new Button("×");
        searchClearBtn.setCursor(Cursor.HAND);
        JavaFXStyle.styleLabel(searchClearBtn, "color-transparent");
        searchClearBtn.setOnAction(event -> textField.clear());
        searchClearBtn.setVisible(false);
        textField.setRight(searchClearBtn);

        // show clear button only if text is present
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            searchClearBtn.setVisible(!newValue.isEmpty());
        });

        return textField;
    }

    /**
     * removeIf drops every copy of oldStyle, not just the first. addStyleClass then adds newStyle
     * once. If both names are the same, one copy remains.
     */
    public static void replaceStyleClass(Node node, String oldStyle, String newStyle) {
        node.getStyleClass().removeIf(style -> style.equals(oldStyle));
        addStyleClass(node, newStyle);
    }

    public static void addStyleClass(Node node, String styleClass) {
        // The contains check keeps this method from adding a duplicate class.
        if (!node.getStyleClass().contains(styleClass)) {
            node.getStyleClass().add(styleClass);
        }
    }

    /**
     * Convenience method that is symmetric to {@link #addStyleClass(Node, String)}.
     *
     * @param node the {@link Node} to add the style class to.
     * @param styleClass the style class to add.
     * @param enabled true iff the style class should be added or false if the style class should be removed.
     */
    public static void setStyleClass(Node node, String styleClass, boolean enabled) {
        if (!enabled) {
            node.getStyleClass().remove(styleClass);
        } else {
            addStyleClass(node, styleClass);
        }
    }

    /**
     * Only the style class changes; the node's disable property is untouched. The node therefore
     * keeps receiving mouse events, including those that show its tooltip, and its look depends on
     * the stylesheet.
     */
    public static void setDisableExcludingTooltip(Node node, boolean disable) {
        String disabledStyle = "disabled-excluding-tooltip";
        if (disable) {
            if (!node.getStyleClass().contains(disabledStyle)) {
                node.getStyleClass().add(disabledStyle);
            }
        } else {
            node.getStyleClass().remove(disabledStyle);
        }
    }

    /**
     * Creates a scroll pane that ignores focus requests.
     */
    public static ScrollPane scrollPaneWithoutBorders() {
        // The empty requestFocus override means calls to focus the pane itself do nothing. Its
        // content can still take focus.
        return new ScrollPane() {
            @Override
            public void requestFocus() {}
        };
    }

    public static void setScrollPaneBackgroundColor(ScrollPane scrollPane, String cssColor) {
        // cssColor is inserted verbatim and replaces any earlier inline style on the pane. The
        // default stylesheet paints the viewport with the looked-up -fx-background, while
        // -fx-background-color paints the pane itself, so both are set.
        scrollPane.setStyle(
                "-fx-background: " + cssColor + ";" +
                "-fx-background-color: " + cssColor + ";"
            );
    }

    public static PopOver createNonDraggablePopOver() {
        PopOver popOver = new PopOver();
        JavaFXStyle.replaceWithStyleClass(popOver.getStyleClass(), "popover-default", "popover");

        /*
         * Each time the PopOver is shown, replace the root's drag handler with one that does nothing,
         * so the PopOver cannot be dragged.
         */
        popOver.showingProperty().addListener((observable, oldValue, newValue) -> {
            // The no-op drag handler is installed again on every show, not once at creation.
            if (newValue) {
                popOver.getRoot().setOnMouseDragged(event -> {});
            }
        });
        return popOver;
    }

    /**
     * Positions are rounded to whole pixels. The line offset is scaled by unscale, which defaults
     * to 1. Example: point (10.4, 20.6), lineOffset 2 and unscale 1.5 give x 10 and y round(23.6)
     * = 24.
     */
    public static void alignTextBox(DoubleProperty xProperty, DoubleProperty yProperty, Point2D point, Optional<Double> unscaleOptional, int lineOffset) {
        double unscale = unscaleOptional.orElse(1D);
        xProperty.set(Math.round(point.getX()));
        yProperty.set(Math.round(point.getY() + (lineOffset * unscale)));
    }

    /**
     * Show alert, and if the parent is changed, reopen the alert with the new parent.
     */
    public static Optional<ButtonType> showAlertOnChangingParent(ObservableObjectValue<WindowContext> parent,
                                                                 Supplier<Alert> alertSupplier) {
        // The listener and the loop share the open alert through this reference. Closing it from
        // the listener makes the blocked show call return early.
        AtomicReference<Alert> alertRef = new AtomicReference<>(null);
        final ChangeListener<WindowContext> rerenderOnParentChange = (observable, oldValue, newValue) -> {
            if (alertRef.get() != null) {
                Alert activeAlert = alertRef.getAndSet(null);
                activeAlert.close();
            }
        };
        parent.addListener(rerenderOnParentChange);
        Optional<ButtonType> resultOptional = Optional.empty();
        try {
            // Each pass takes a new alert from the supplier and records the parent before showing
            // it. After the show returns, the parent is compared by reference. Example: the alert
            // opens on A, the parent switches to B, and the listener closes it. The show returns,
            // B differs from A, and the next pass opens a new alert on B.
            do {
                alertRef.set(alertSupplier.get());
                WindowContext wantedParent = parent.get();
                if (wantedParent == null) {
                    // No parent available, show the alert on its own
                    resultOptional = alertRef.get().showAndWait();
                } else {
                    resultOptional = wantedParent.showAlert(alertRef.get());
                }
                WindowContext newParent = parent.get();
                if (newParent != wantedParent) {
                    // The parent has changed, so we'll need to show the alert again, but with the new parent
                    continue;
                } else {
                    break;
                }
            } while (true);
            // Only the answer from a pass whose parent stayed the same is returned. A result from
            // an alert closed by the listener is overwritten on the next pass.
            return resultOptional;
        } finally {
            // The listener is removed even if the supplier or the show throws.
            parent.removeListener(rerenderOnParentChange);
        }
    }


    /**
     * Returns right after scheduling the first show and does not block. onResult runs later, from
     * the dialog's result callback.
     */
    public static <E> void showContextDialogOnChangingParent(ObservableObjectValue<WindowContext> parent,
                                                             Function<WindowContext, ContextDialog<E>> dialogFunction,
                                                             Runnable onResult) {
        AtomicReference<ContextDialog<E>> dialogAtomicReference = new AtomicReference<>();
        // The runnable is kept in a reference because the listener and the runnable refer to each
        // other. The listener is created before the runnable exists.
        AtomicReference<Runnable> reshowDialog = new AtomicReference<>();
        final ChangeListener<WindowContext> rerenderOnParentChange = (observable, oldValue, newValue) -> {
            reshowDialog.get().run();
        };
        reshowDialog.set(() -> {
            if (dialogAtomicReference.get() != null) {
                ContextDialog<E> previousDialog = dialogAtomicReference.getAndSet(null);
                // The old dialog is disposed in a later runLater, outside the change notification
                // that triggered the reshow.
                Platform.runLater(() -> previousDialog.dispose());
            }
            WindowContext current = parent.get();
            // With no parent, nothing is shown but the listener stays registered, so the dialog
            // appears once a parent is set.
            if (current != null) {
                ContextDialog<E> dialog = dialogFunction.apply(current);
                dialogAtomicReference.set(dialog);
                Platform.runLater(() -> {
                    dialog.show(Optional.of(() -> {
                        // current is the parent this dialog was built for. Only a dialog on the
                        // parent that is still current ends the cycle: it removes the listener,
                        // then runs onResult. Results from dialogs on an outdated parent are
                        // ignored.
                        if (current == parent.get()) {
                            parent.removeListener(rerenderOnParentChange); //can't use try-finally, as we trig on change
                            onResult.run();
                        }
                    }));
                    // Positioning happens after show, in the same runLater.
                    dialog.getDialog().setLocationRelativeToParent();
                });
            }
        });
        parent.addListener(rerenderOnParentChange);
        reshowDialog.get().run();
    }

    /**
     * Shows a context dialog on the window returned by {@link #getTopWindow()}, and moves it
     * to the new window whenever the list of open windows changes.
     */
    public static <E> void showContextDialogFocusedWindow(Function<WindowContext,ContextDialog<E>> dialogFactory, Runnable onResult) {
        // The property starts null. Each change to the global window list sets it to
        // getTopWindow's pick, and showContextDialogOnChangingParent reacts to every resulting
        // change of value.
        SimpleObjectProperty<WindowContext> currentParent = new SimpleObjectProperty<>(null);
        Runnable updateCurrentParent = () -> currentParent.set(getTopWindow());
        ListChangeListener<? super Window> windowListener = change -> {
            updateCurrentParent.run();
        };
        Window.getWindows().addListener(windowListener);
        updateCurrentParent.run();
        showContextDialogOnChangingParent(currentParent, parent -> {
            ContextDialog<E> dialog = dialogFactory.apply(parent);
            // The mark lets getTopWindow skip this dialog's stage when it counts children.
            dialog.getDialog().getProperties().put(MANAGED_PARENT_KEY, Boolean.TRUE);
            return dialog;
        },
            () -> {
            // The window-list listener lives until the dialog on the current parent reports its
            // result.
            Window.getWindows().removeListener(windowListener);
            onResult.run();
        });
    }

    /**
     * Records owner-to-child links for Stages without MANAGED_PARENT_KEY. It then returns the
     * first Stage, in Window.getWindows() order, that owns none of them. Example: main stage M
     * owns stage S. M is excluded and S qualifies, but if S carries the key, M qualifies too.
     * Non-Stage windows never count as children and are never returned. Returns null when no Stage
     * qualifies.
     */
    public static WindowContext getTopWindow() {
        List<Window> windows = Window.getWindows();
        HashMap<Window, List<Window>> parentToChildWindows = new HashMap<>();
        windows.forEach(window -> {
            if (!(window instanceof Stage stage)) {
                return;
            }
            if (stage.getProperties().get(MANAGED_PARENT_KEY) != null) {
                return;
            }
            javafx.stage.Window windowParent = stage.getOwner();
            if (windowParent != null) {
                parentToChildWindows.computeIfAbsent(windowParent, w -> new ArrayList<>())
                    .add(window);
            }
        });
        return windows.stream()
            .filter(window -> window instanceof Stage)
            .filter(window -> parentToChildWindows.containsKey(window) == false)
            .findFirst()
            .map(Stage.class::cast)
            .map(WindowContext::getWindowParent)
            .orElse(null);
    }

    public static Screen getCurrentScreen(WindowContext parent) {
        // The screens are looked up from the window's x, y, width and height. Example: a window
        // spanning two monitors gets the primary screen, even if most of it is on the other one.
        ObservableList<Screen> screensForRectangle = Screen.getScreensForRectangle(parent.getX(),parent.getY(), parent.getWidth(), parent.getHeight());
        if (screensForRectangle.size() == 1) {
            return screensForRectangle.get(0);
        } else {
            // Window covers no screen or several screens
            return Screen.getPrimary();
        }
    }

    public static Shape createExpandArrowShape(double size, Color color) {
        // The right-pointing triangle has its tip at (size/2, size/2) and its base on x = 0. The
        // last pair repeats the first point. For size 8 it is 4 wide and 8 tall.
        Polygon polyline = new Polygon(0, 0, size / 2, size / 2, 0, size, 0, 0);
        polyline.setFill(color);
        return polyline;
    }

    public static ToggleButton createExpandToggle() {
        ToggleButton toggleButton = new ToggleButton();
        JavaFXStyle.styleLabel(toggleButton, "color-transparent", "rounded", "border-empty");
        toggleButton.setAlignment(Pos.CENTER_LEFT);
        toggleButton.setCursor(Cursor.HAND);
        toggleButton.setGraphic(ThemeIcon.ARROW_WHITE.getImageView(8.0));
        toggleButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // The arrow graphic turns 90 degrees while selected and back to 0 when deselected.
            toggleButton.getGraphic().setRotate(newValue ? 90 : 0);
        });
        return toggleButton;
    }

    public static MenuButton createActionsButton() {
        MenuButton actionsButton = new MenuButton(Messages.getString("BuildingSelectionController.ActionsText"));
        JavaFXStyle.styleButton(actionsButton, false);
        // The menu is opened directly in the mouse-press handler.
        actionsButton.setOnMousePressed(event -> {
            actionsButton.show();
        });
        return actionsButton;
    }

    /**
     * Applies emphasis to text that is enclosed in asterisks (*). Any text enclosed in asterisks will receive the emphasisStyle.
     * All other text will receive the normalStyle.
     * The provided TextFlow will be cleared before adding the new text.
     *
     * <p>Example input:
     * "This is *important* text"
     *</p>
     * In this example, "important" will be styled with emphasisStyle, while the rest of the text will be styled with normalStyle.
     *
     * @param textFlow the TextFlow to add the formatted text to
     * @param text the input text to format
     * @param normalStyle the style to apply to normal text
     * @param emphasisStyle the style to apply to text between asterisks
     */
    public static void formatEmphasizedText(TextFlow textFlow, String text, String normalStyle, String emphasisStyle) {
        // Splits on each asterisk and flips between normal and emphasis at every one. Example:
        // "a*b*c" gives "a" normal, "b" emphasised, "c" normal. With an unmatched asterisk, as in
        // "a*b", the rest ("b") stays emphasised.
        textFlow.getChildren().clear();

        int startIndex = 0;
        boolean isEmphasis = false;

        while (true) {
            int asteriskIndex = text.indexOf('*', startIndex);

            // Only the TextFlow's own style classes are cleared. Each Text node's appearance comes
            // from its inline style.
            textFlow.getStyleClass().clear();

            // Skip the segment when an asterisk directly follows the previous one
            if (asteriskIndex != startIndex) {
                String segment = text.substring(startIndex,
                        asteriskIndex == -1 ? text.length() : asteriskIndex);

                Text textNode = new Text(segment);
                textNode.setStyle(isEmphasis ? emphasisStyle : normalStyle);
                textFlow.getChildren().add(textNode);
            }

            // Move to next part, toggle emphasis
            isEmphasis = !isEmphasis;

            if (asteriskIndex == -1) {
                break;
            }
            startIndex = asteriskIndex + 1;
        }
    }

    /**
     * Creates a label with word wrapping enabled.
     */
    public static Label createWrappingLabel(String text) {
        Label label = new Label(text);
        label.setWrapText(true);
        return label;
    }

    /**
     * Validates a link URL to prevent XSS and security vulnerabilities.
     * Only allows http:// and https:// protocols.
     *
     * - Validates URL syntax using java.net.URI
     * - Restricts to HTTP/HTTPS protocols only
     * - Validates host is present
     * - Rejects dangerous protocols (javascript:, data:, file:, vbscript:) and UNC paths
     * - Performs syntactic validation only (no DNS lookups)
     *
     * @param url the URL to validate
     * @throws MalformedURLException if the URL is invalid or uses a dangerous protocol
     */
    public static void validateLinkUrl(String url) throws MalformedURLException {
        // Blank input fails before any parsing.
        if (url == null || url.trim().isEmpty()) {
            throw new MalformedURLException("URL is null or empty");
        }

        String trimmedUrl = url.trim();

        // Reject common dangerous protocols that could be used for XSS or code execution
        String lowerUrl = trimmedUrl.toLowerCase();
        // The prefix test uses the lower-cased trimmed text, so "JavaScript:" is also rejected. It
        // runs before the URI is parsed.
        if (lowerUrl.startsWith("javascript:") ||
            lowerUrl.startsWith("data:") ||
            lowerUrl.startsWith("file:") ||
            lowerUrl.startsWith("vbscript:")) {
            LOGGER.warn("Rejected URL with disallowed protocol: {}", trimmedUrl);
            throw new MalformedURLException("URL protocol not allowed: " + trimmedUrl);
        }

        try {
            // Use URI for URL validation
            URI uri = new URI(trimmedUrl);
            String scheme = uri.getScheme();

            // Must have a protocol
            if (scheme == null) {
                // MalformedURLExceptions thrown inside the try are not caught by the
                // URISyntaxException handler and go straight to the caller.
                throw new MalformedURLException("URL must include a protocol (http:// or https://): " + trimmedUrl);
            }

            // Only allow http and https
            String protocol = scheme.toLowerCase();
            // The scheme is compared in lower case, so "HTTPS" passes.
            if (!protocol.equals("http") && !protocol.equals("https")) {
                LOGGER.warn("Rejected URL with non-HTTP(S) protocol: {}", trimmedUrl);
                throw new MalformedURLException("Only http and https protocols are allowed: " + trimmedUrl);
            }

            // Must have a host
            String host = uri.getHost();
            if (host == null || host.trim().isEmpty()) {
                throw new MalformedURLException("URL must include a valid host: " + trimmedUrl);
            }

            // Reject UNC paths
            if (trimmedUrl.startsWith("\\\\")) {
                throw new MalformedURLException("UNC paths are not allowed: " + trimmedUrl);
            }

        } catch (URISyntaxException e) {
            // Malformed URL - not a valid URI
            LOGGER.warn("Invalid URL syntax: {}", trimmedUrl);
            throw new MalformedURLException("Invalid URL syntax: " + trimmedUrl + " - " + e.getMessage());
        }
    }

}
