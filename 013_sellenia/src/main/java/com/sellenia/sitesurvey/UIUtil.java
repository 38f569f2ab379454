/*
 * Static JavaFX helpers: builders for cross-shaped markers, FXML loading, list-cell and hyperlink
 * styling, numeric and search text fields, and alert construction. They also provide a scroll pane
 * that adjusts its own padding and border on each layout, and routines that show alerts or context
 * dialogs again when their parent window changes. Every alert builder goes through setTitle, which
 * falls back to the header text when no title is given. The dialog routines share the
 * managed-parent key: showContextDialogFocusedWindow marks each dialog it creates, and
 * getTopWindow, which picks the parent window, ignores marked stages when working out which stages
 * own others. showAlertOnChangingParent blocks until an answer is given, while the context-dialog
 * routines return at once and show their dialogs through Platform.runLater.
 */
package com.sellenia.sitesurvey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.NumericTextField;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.JfxWebViewHelper;
import com.sellenia.ui.util.ToolTipUtil;

import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ListCell;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeType;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Callback;
import javafx.util.converter.NumberStringConverter;

import org.apache.commons.lang.StringEscapeUtils;
import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;

public class UIUtil {

    /**
     * Stylesheet resource that applyCustomCellStyle adds to list cells, resolved as a classpath
     * resource path.
     */
    private static final String CAPACITY_UI_CSS = "/com/sellenia/sitesurvey/ui/capacityrelatedarea/dialogs/capacity-ui.css";
    public static final String COMMON_CSS_PATH = "/com/sellenia/sitesurvey/common.css";
    public static final Color SCALE_LINE_TOOLCOLOR = Color.web("#5ac4ff");
    public static final Color CROSS_STROKECOLOR = Color.web("#3498db");
    public static final Color CROSS_OUTLINE_STROKECOLOR = Color.WHITE;
    /**
     * Outline width for the cross peg; with StrokeType.OUTSIDE in createCrossPeg it widens the
     * shape by 0.5 on every side instead of eating into the one-unit arms.
     */
    public static final double CROSS_STROKE_WIDTH_IN_PIXELS = 0.5;
    /**
     * Same character that the search field's clear button uses as a literal.
     */
    public static final String MULTIPLICATION_SIGN = "\u00D7";

    /**
     * Property key that showContextDialogFocusedWindow puts on each dialog it creates;
     * getTopWindow ignores stages carrying it when deciding which stages own others.
     */
    private static final String MANAGED_PARENT_KEY = "managed.parent";

    /**
     * Unions two 8-unit diagonals, (16,16)-(24,24) and (24,16)-(16,24), into one X-shaped Shape
     * centred at (20,20), so a single stroke colour applies to the whole mark.
     */
    public static Shape createCrossLabelShape(Color color) {
        Line line = new Line();
        line.setStartX(16.0d);
        line.setStartY(16.0d);
        line.setEndX(24.0d);
        line.setEndY(24.0d);

        Line line2 = new Line();
        line2.setStartX(24.0d);
        line2.setStartY(16.0d);
        line2.setEndX(16.0d);
        line2.setEndY(24.0d);

        Shape crossLabel = Shape.union(line, line2);
        crossLabel.setStroke(color);
        return crossLabel;
    }

    /**
     * Passing null leaves FXMLLoader to create the controller named in the FXML itself.
     */
    public static <T> FXViewAndController<T> loadView(URL url) throws IOException {
        return loadView(url, null);
    }

    /**
     * The FXML root must be a Node or the cast throws ClassCastException; the controller cast to T
     * is unchecked, so a wrong T surfaces only where the caller uses the controller.
     */
    @SuppressWarnings("unchecked")
    public static <T> FXViewAndController<T> loadView(URL url, Callback<Class<?>, Object> controllerFactory) throws IOException {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(url);
        if (controllerFactory != null) {
            loader.setControllerFactory(controllerFactory);
        }
        Node node = (Node) loader.load();
        return new FXViewAndController<T>(node, (T) loader.getController());
    }

    /**
     * The stylesheet is added only if absent, so reusing a cell does not stack copies, but the
     * style class is appended on every call; the hover handlers show a hand cursor while the
     * pointer is over the cell.
     */
    public static void applyCustomCellStyle(ListCell<Object> cell) {
        cell.getStyleClass().add("configure-profile-list-cell");
        if (!cell.getStylesheets().contains(CAPACITY_UI_CSS)) {
            cell.getStylesheets().add(CAPACITY_UI_CSS);
        }
        cell.setTextFill(Color.BLUE);
        cell.setUnderline(true);
        cell.setContentDisplay(ContentDisplay.RIGHT);
        cell.setAlignment(Pos.CENTER_RIGHT);
        cell.setOnMouseEntered(i -> cell.setCursor(Cursor.HAND));
        cell.setOnMouseExited(i -> cell.setCursor(Cursor.DEFAULT));
    }

    /**
     * Reverts the class, underline, content display and alignment set by applyCustomCellStyle; the
     * blue text fill, stylesheet and cursor handlers remain.
     */
    public static void clearCustomCellStyle(ListCell<Object> cell) {
        cell.getStyleClass().remove("configure-profile-list-cell");
        cell.setUnderline(false);
        cell.setContentDisplay(ContentDisplay.LEFT);
        cell.setAlignment(Pos.CENTER_LEFT);
    }

    /**
     * The default text is parsed with the same NumberFormat the field uses, so a default that
     * format cannot read fails here, before any field exists, with a RuntimeException wrapping the
     * ParseException.
     */
    public static TextField createNumericTextField(String defaultValue, Number min, Number max, NumberFormat numberFormat,
            boolean editable, ChangeListener<? super String> textChangeListener, String unit) {
        try {
            Number defaultNumberValue = numberFormat.parse(defaultValue);
            TextField textField = new NumericTextField(numberFormat, min, max, defaultNumberValue, unit);
            textField.setTextFormatter(new TextFormatter<Number>(new NumberStringConverter(numberFormat)));
            textField.setEditable(editable);
            textField.setText(defaultValue);
            // Attached after the initial setText, so setting the default value does not fire the
            // caller's listener.
            textField.textProperty().addListener(textChangeListener);
            return textField;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a plus-shaped peg whose arms are 1 unit thick and reach 5 units from the centre,
     * filled in the cross colour and outlined in white.
     */
    public static Path createCrossPeg(Circle circle) {
        Path path = new Path();
        // Drawn around the origin; the translation bindings below move it to the circle's center.
        final double circleCenterX = 0;
        final double circleCenterY = 0;
        // The outline starts at the bottom of the vertical arm, (-0.5, 5), and walks the twelve
        // corners around the plus before closing back to that point.
        path.getElements().add(new MoveTo(circleCenterX - 0.5d, circleCenterY + 5));
        path.getElements().add(new LineTo(circleCenterX + 0.5d, circleCenterY + 5));
        path.getElements().add(new LineTo(circleCenterX + 0.5d, circleCenterY + 0.5d));
        path.getElements().add(new LineTo(circleCenterX + 5, circleCenterY + 0.5d));
        path.getElements().add(new LineTo(circleCenterX + 5, circleCenterY - 0.5d));
        path.getElements().add(new LineTo(circleCenterX + 0.5d, circleCenterY - 0.5d));
        path.getElements().add(new LineTo(circleCenterX + 0.5d, circleCenterY - 5));
        path.getElements().add(new LineTo(circleCenterX - 0.5d, circleCenterY - 5));
        path.getElements().add(new LineTo(circleCenterX - 0.5d, circleCenterY - 0.5d));
        path.getElements().add(new LineTo(circleCenterX - 5, circleCenterY - 0.5d));
        path.getElements().add(new LineTo(circleCenterX - 5, circleCenterY + 0.5d));
        path.getElements().add(new LineTo(circleCenterX - 0.5d, circleCenterY + 0.5d));
        path.getElements().add(new ClosePath());
        path.setStroke(CROSS_OUTLINE_STROKECOLOR);
        path.setFill(CROSS_STROKECOLOR);
        path.setStrokeWidth(CROSS_STROKE_WIDTH_IN_PIXELS);
        path.setStrokeType(StrokeType.OUTSIDE);
        // Binding translation to the circle's centre keeps the peg on the circle as it moves;
        // because the properties are bound, callers cannot set them afterwards.
        path.translateXProperty().bind(circle.centerXProperty());
        path.translateYProperty().bind(circle.centerYProperty());
        return path;
    }

    /**
     * Unbinding comes first because a bound graphic property cannot be set; only the menu's direct
     * items are cleared, not the items of nested submenus.
     */
    public static void removeMenuItemIcons(Menu menu) {
        for (MenuItem menuItem : menu.getItems()) {
            menuItem.graphicProperty().unbind();
            menuItem.setGraphic(null);
        }
    }

    /**
     * Disables the menu when every item is disabled, and an empty menu counts as all disabled; the
     * dependency array holds only the items present now, so items added later are not watched.
     */
    public static void bindMenuDisabledToChildren(Menu menu) {
        menu.disableProperty()
                .bind(Bindings.createBooleanBinding(
                        () -> menu.getItems().stream().allMatch(MenuItem::isDisable),
                        menu.getItems().stream().map(MenuItem::disableProperty).toArray(Observable[]::new)));
    }

    /**
     * Puts the HTML into a WebView from JfxWebViewHelper, sized to the given width and height; the
     * alert keeps its default header and buttons.
     */
    public static Alert createAlertWithWebView(AlertType alertType, Optional<String> providedTitle, String html, double width, double height) {
        Alert alert = new Alert(alertType);
        setTitle(alert, providedTitle);
        WebView webView = JfxWebViewHelper.createWebView(html);
        webView.setPrefSize(width, height);
        alert.getDialogPane().setContent(webView);
        return alert;
    }
    
    /**
     * Caller buttons replace the alert's defaults only when at least one is given. The message is
     * unescaped, so a message holding a backslash followed by n shows a line break.
     */
    public static Alert createAlert(AlertType alertType, Optional<String> providedTitle, String msg, ButtonType... buttons) {
        Alert alert = new Alert(alertType);
        if (buttons.length > 0) {
            alert.getButtonTypes().setAll(buttons);
        }
        // setTitle runs before the header is cleared, so with no provided title the alert takes
        // the header text it had on creation as its title; swapping the two calls would leave the
        // title null.
        setTitle(alert, providedTitle);
        alert.setHeaderText(null);
        alert.setContentText(StringEscapeUtils.unescapeJava(msg));
        return alert;
    }

    public static Alert createAlertWithNode(AlertType alertType, Optional<String> providedTitle, Node contentNode, double width, double height, ButtonType... buttons) {
        // Builds with the overload below, then sets the window size before the alert is ever
        // shown.
        Alert alert = createAlertWithNode(alertType, providedTitle, contentNode, buttons);
        alert.setWidth(width);
        alert.setHeight(height);
        return alert;
    }

    public static Alert createAlertWithNode(AlertType alertType, Optional<String> providedTitle, Node contentNode, ButtonType... buttons) {
        Alert alert = new Alert(alertType);
        if (buttons.length > 0) {
            alert.getButtonTypes().setAll(buttons);
        }
        setTitle(alert, providedTitle);
        alert.setHeaderText(null);
        alert.getDialogPane().setContent(contentNode);
        return alert;
    }

    /**
     * With no title given, the title copies whatever header text the alert holds at the time of
     * the call.
     */
    private static void setTitle(Alert alert, Optional<String> providedTitle) {
        if(providedTitle.isPresent()) {
            alert.setTitle(providedTitle.get());
        }
        else {
            alert.setTitle(alert.getHeaderText());
        }
    }

    /**
     * Installs the CustomButtonOrderDialog pane first, since content and button types go onto
     * whichever pane is current. The replacement pane lacks the alert's styling, so the alert and
     * warning classes are added by hand, and warning is added whatever alertType is.
     */
    public static Alert createAlertWithCustomButtonOrder(AlertType alertType, Optional<String> title, Node content, ButtonType... buttons) {
        Alert alert = new Alert(alertType);
        alert.setDialogPane(new CustomButtonOrderDialog());
        alert.getDialogPane().getStyleClass().addAll("alert", "warning");
        alert.getDialogPane().setContent(content);

        if (buttons.length > 0) {
            alert.getButtonTypes().setAll(buttons);
        }

        alert.setAlertType(alertType);
        setTitle(alert, title);
        alert.setHeaderText(null);
        return alert;
    }

    public static Hyperlink plainHyperlink(String msg) {
        Hyperlink hyperlink = new Hyperlink(msg);
        setupHyperlinkDefaultStyling(hyperlink);
        return hyperlink;
    }

    /**
     * The visited listener resets the flag as soon as it turns true, so the link never keeps a
     * visited look; each change of the armed state writes the current text fill back through its
     * setter.
     */
    public static void setupHyperlinkDefaultStyling(Hyperlink hyperlink) {
        hyperlink.setUnderline(false);
        hyperlink.setVisited(false);
        hyperlink.setBorder(Border.EMPTY);
        hyperlink.visitedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> hyperlink.setVisited(false));
        hyperlink.armedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> hyperlink.setTextFill(hyperlink.getTextFill()));
    }

    /**
     * The clear button is the field's right-hand node and is visible only while the text is
     * non-empty; it starts hidden because the field starts empty. Prompt and tooltip texts are
     * message keys looked up through Messages, and the tooltip gets 350 as its size argument.
     */
    public static TextField createSearchTextField(double prefWidth, String promptTextKey, String infoTooltipKey) {
        CustomTextField customTextField = new CustomTextField();
        Button clear = new Button("\u00d7");
        clear.setCursor(Cursor.HAND);
        clear.setStyle("-fx-background-color: transparent");
        clear.setOnAction(event -> customTextField.clear());
        clear.setVisible(false);
        customTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.isEmpty()) {
                clear.setVisible(true);
            } else {
                clear.setVisible(false);
            }
        });

        customTextField.setRight(clear);
        customTextField.setPrefWidth(prefWidth);
        customTextField.setPromptText(Messages.getString(promptTextKey));
        customTextField.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString(infoTooltipKey), Optional.of(350)));

        return customTextField;
    }

    /**
     * Removes every copy of the old class, since a style-class list can hold duplicates, and adds
     * the replacement only if missing; passing the same name for both leaves exactly one copy.
     */
    public static void replaceStyleClass(Node node, String styleClassToReplace, String replacement) {
        node.getStyleClass().removeIf(styleClass -> styleClass.equals(styleClassToReplace));
        if (!node.getStyleClass().contains(replacement)) {
            node.getStyleClass().add(replacement);
        }
    }

    /**
     * Enabling appends the class without checking for it, so repeated true calls stack copies, but
     * a single false call removes them all. The node's disable property itself is never changed.
     */
    public static void setDisableExcludingTooltip(Node node, boolean disabled) {
        String styleName = "disabled-excluding-tooltip";
        if (disabled) {
            node.getStyleClass().add(styleName);
        } else {
            node.getStyleClass().removeIf(name -> name.equals(styleName));
        }
    }

    /**
     * Returns a transparent scroll pane whose every layout pass also sets the viewport's right
     * padding from the current scroll bar's width and may add an outer border while that bar is
     * hovered.
     */
    public static ScrollPane scrollPaneWithoutBorders() {
        ScrollPane scrollPane = new ScrollPane() {

            @Override
            protected void layoutChildren() {
                super.layoutChildren();
                // lookup returns the first match, or null before the skin has made any scroll bar;
                // since lookup tests the node itself first, ".scroll-pane" finds this pane.
                Node scrollBarStorage = this.lookup(".scroll-bar");
                Optional<Node> scrollPanePadding = Optional.ofNullable(this.lookup(".viewport"));
                Optional<Node> scrollPaneEdge = Optional.ofNullable(this.lookup(".scroll-pane"));
                Node nodeAfterScrollBar = null;
                // The focused bar becomes current and pushes the previous pick to other; a hovered
                // bar that is not current becomes other. Example: with two bars, neither focused
                // nor hovered, the first stays current and other stays null, so the border step
                // below does nothing.
                for (Node node : this.lookupAll(".scroll-bar")) {
                    ScrollBar scrollBar = (ScrollBar) node;
                    if (scrollBar.isFocused()) {
                        nodeAfterScrollBar = scrollBarStorage;
                        scrollBarStorage = node;
                    } else if (scrollBar.isHover() && node != scrollBarStorage) {
                        nodeAfterScrollBar = node;
                    } else if (scrollBarStorage == null) {
                        scrollBarStorage = node;
                    }
                }

                if (scrollBarStorage != null) {
                    final Node currentScrollBar = scrollBarStorage;
                    final Node otherScrollBar = nodeAfterScrollBar;
                    boolean scrollBarVisible = currentScrollBar.isVisible();
                    // A hidden bar counts as zero width. Example: a visible 12-pixel bar gives
                    // right padding 9, so the viewport content reaches 3 pixels under the bar.
                    double scrollBarWidth = !scrollBarVisible ? 0.0d : ((ScrollBar) currentScrollBar).getWidth();
                    scrollPanePadding.ifPresent(node -> {
                        if (node.visibleProperty().getValue()) {
                            if (scrollBarVisible) {
                                ((Pane) node).setPadding(new Insets(0.0d, scrollBarWidth - 3.0d, 0.0d, 0.0d));
                            } else {
                                ((Pane) node).setPadding(Insets.EMPTY);
                            }
                        }
                    });
                    // The border changes only with a visible current bar and a second candidate
                    // bar: a solid stroke brighter than DARKCYAN while the current bar is hovered,
                    // none otherwise. Corners on the right get radius 4 when the fill of the
                    // fourth child of the pane's first child Group is a Color.
                    scrollPaneEdge.ifPresent(node -> {
                        if (node.visibleProperty().getValue()) {
                            //keeping scroll pane outer border visible if mouse hovered over scroll bar
                            if (currentScrollBar != null && currentScrollBar.isVisible() && otherScrollBar != null) {
                                ((Control) node).setBorder(currentScrollBar.isHover() ?
                                        new Border(new BorderStroke(Color.DARKCYAN.brighter(),
                                                BorderStrokeStyle.SOLID,
                                                ((Line) ((Group) ((Region) node).getChildrenUnmodifiable().get(0)).getChildrenUnmodifiable().get(3)).getFill() instanceof Color ? new CornerRadii(0.0d, 4.0d, 4.0d, 0.0d, false) : CornerRadii.EMPTY,
                                                BorderWidths.DEFAULT)) :
                                        Border.EMPTY);
                            }
                        }
                    });
                }
            }
        };
        scrollPane.setStyle("-fx-background-color: transparent;");
        return scrollPane;
    }

    /**
     * setOnMouseDragged replaces any earlier handler, so installing the no-op again on every show
     * does not pile up handlers.
     */
    public static PopOver createNonDraggablePopOver() {
        PopOver popOver = new PopOver();
        popOver.showingProperty().addListener((ChangeListener<Boolean>) (obs, oldVal, newVal) -> {
            if (newVal) {
                // a no-op drag handler on the root keeps the pop-over from being dragged
                popOver.getRoot().setOnMouseDragged(event -> {
                });
            }
        });
        return popOver;
    }

    public static void alignTextBox(DoubleProperty x, DoubleProperty y, Point2D position, Optional<Double> textPadding, int lineIndex) {
        double padding = textPadding.orElse(1.0);
        x.set(Math.round(position.getX()));
        y.set(Math.round(position.getY() + (lineIndex * padding)));
    }

    /**
     * Shows an alert to the user. If the window context changes before the
     * user responds to the alert, closes the current alert and shows a new one.
     */
    public static Optional<ButtonType> showAlertOnChangingParent(ObservableObjectValue<WindowContext> windowContextProperty, Supplier<Alert> alertCreator) {
        // Holds the alert now on screen so the listener can close it; getAndSet(null) closes each
        // alert at most once.
        AtomicReference<Alert> alertReference = new AtomicReference<>(null);
        ChangeListener<WindowContext> contextChangeListener = new ChangeListener<WindowContext>() {

            @Override
            public void changed(ObservableValue<? extends WindowContext> observable, WindowContext oldValue, WindowContext newValue) {
                if (alertReference.get() != null) {
                    Alert alert = alertReference.getAndSet(null);
                    alert.close();
                }
            }
        };
        windowContextProperty.addListener(contextChangeListener);
        Optional<ButtonType> selection = Optional.empty();
        try {
            WindowContext currentParent;
            // showAndWait blocks until the alert closes, and showAlert likewise returns the
            // selection, so the loop test sees the context at that moment; the alert is rebuilt
            // through the supplier and shown again whenever that context is no longer the same
            // object.
            do {
                alertReference.set(alertCreator.get());
                currentParent = windowContextProperty.get();
                if (currentParent == null) {
                    // no parent window, show the alert on its own
                    selection = alertReference.get().showAndWait();
                } else {
                    selection = currentParent.showAlert(alertReference.get());
                }

            } while (windowContextProperty.get() != currentParent);
        } finally {
            // Removed in finally, so a throwing supplier or show call does not leave the listener
            // on the property.
            windowContextProperty.removeListener(contextChangeListener);
        }
        return selection;
    }

    /**
     * Shows a context dialog asynchronously. If the dialog is already created but window context changes,
     * then it will be disposed and showed again with correct context. Be aware that dialog creation can be invoked
     * multiple times even if it's not required, e.g., in case of rapidly changing windows.
     *
     * @param <E>              type of ContextDialog payload
     * @param windowProperty   window context property
     * @param dialogFactory    a function that creates {@link ContextDialog}
     * @param onDiscardAction  action that will be executed when dialog is finished
     */
    public static <E> void showContextDialogOnChangingParent(ObservableObjectValue<WindowContext> windowProperty, Function<WindowContext, ContextDialog<E>> dialogFactory, Runnable onDiscardAction) {
        // Holds the dialog currently shown, so the next update can dispose of it.
        AtomicReference<ContextDialog<E>> dialogReference = new AtomicReference<>();
        // parentObserver is declared before update, which in turn removes parentObserver, so
        // parentObserver reaches update through this holder, filled in once update exists.
        AtomicReference<Runnable> updateObserver = new AtomicReference<>();

        ChangeListener<WindowContext> parentObserver = (observable, oldValue, newValue) -> updateObserver.get().run();
        // Disposal and showing are queued with Platform.runLater in that order, so the old dialog
        // is disposed before its replacement appears; the factory, though, runs at once on
        // whichever thread changed the property.
        Runnable update = () -> {
            if (dialogReference.get() != null) {
                ContextDialog<E> dialog = dialogReference.getAndSet(null);
                Platform.runLater(() -> dialog.dispose());
            }

            WindowContext parentContext = windowProperty.get();
            // With a null context the old dialog is disposed and nothing is shown; the listener
            // stays attached, so the next non-null context brings a dialog back.
            if (parentContext != null) {
                ContextDialog<E> dialog = dialogFactory.apply(parentContext);
                dialogReference.set(dialog);
                Platform.runLater(() -> {
                    dialog.show(Optional.of(() -> {
                        // this line checks windows identity, not equality
                        if (parentContext == windowProperty.get()) {
                            // Only the dialog built for the current context gets here; a stale
                            // dialog finishing after a context change runs neither the removal nor
                            // onDiscardAction.
                            windowProperty.removeListener(parentObserver);
                            onDiscardAction.run();
                        }
                    }));
                    dialog.getDialog().setLocationRelativeToParent();
                });
            }
        };
        updateObserver.set(update);
        // The listener is added before the first update, so a change during that first run still
        // triggers a rebuild.
        windowProperty.addListener(parentObserver);
        update.run();
    }

    /**
     * Shows a context dialog asynchronously. If the dialog is already created but window context changes,
     * then it will be disposed and showed again with correct window context. Be aware that dialog creation can be invoked
     * multiple times even if it's not required, e.g., in case of rapidly changing windows.
     *
     * @param <E>              type of ContextDialog payload
     * @param dialogFactory    a function that creates {@link ContextDialog}
     * @param onDiscardAction  action that will be executed when dialog is finished
     */
    public static <E> void showContextDialogFocusedWindow(Function<WindowContext, ContextDialog<E>> dialogFactory, Runnable onDiscardAction) {
        // Local property holding getTopWindow's result; it is recomputed whenever the global
        // window list changes, not when focus moves.
        SimpleObjectProperty<WindowContext> windowProperty = new SimpleObjectProperty<>(null);

        Runnable updateObserver = () -> {
            windowProperty.set(getTopWindow());
        };
        ListChangeListener<Window> parentObserver = change -> updateObserver.run();

        Window.getWindows().addListener(parentObserver);
        updateObserver.run();

        // The property's change listener fires only when the new WindowContext is not equal to the
        // old one, so WindowContext's equality decides whether a window-list change rebuilds the
        // dialog.
        showContextDialogOnChangingParent(windowProperty,
                context -> {
                    ContextDialog dialog = dialogFactory.apply(context);

                    // mark the dialog so that getTopWindow skips it; its parent is managed here
                    dialog.getDialog().getProperties().put(MANAGED_PARENT_KEY, Boolean.TRUE);

                    return dialog;
                },
                () -> {
                    // stop listening to changes in windows
                    Window.getWindows().removeListener(parentObserver);
                    onDiscardAction.run();
                });
    }

    /**
     * Returns a window in which dialogs should be opened.
     */
    public static WindowContext getTopWindow() {
        // Returns, as a window parent, the first Stage in Window.getWindows order that owns no
        // unmarked Stage, or null when none qualifies. Example: a main stage M owning dialog D
        // gives the map {M: [D]}, so M is skipped and D is returned.
        List<Window> windows = Window.getWindows();
        Map<Window, List<Window>> leafWindowsByOwner = new HashMap<>();
        windows.forEach(w -> {
            // Windows that are not stages neither count as owned here nor can be chosen below.
            if (!(w instanceof Stage)) {
                return;
            }

            Stage s = (Stage) w;
            // A marked dialog does not make its owner count as having owned stages, so it keeps
            // the owner eligible; the marked stage itself can still be picked by the stream below.
            if (s.getProperties().get(MANAGED_PARENT_KEY) != null) {
                return;
            }

            Window owner = s.getOwner();
            if (owner != null) {
                leafWindowsByOwner.computeIfAbsent(owner, k -> new ArrayList<>()).add(w);
            }
        });

        return windows.stream()
                .filter(w -> w instanceof Stage)
                .filter(w -> !leafWindowsByOwner.containsKey(w))
                .findFirst()
                .map(Stage.class::cast)
                .map(WindowContext::getWindowParent).orElse(null);
    }
}
