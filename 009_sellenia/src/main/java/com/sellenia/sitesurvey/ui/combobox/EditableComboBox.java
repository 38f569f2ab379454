/*
 * Builds a combo box from a text field and an arrow button in a BorderPane, where the selected
 * item's name can be typed over in place. Setting selectedItem, either through setSelectedItem or
 * by picking from the popup list, copies that item's display value into the field and follows
 * later changes to it. When the field loses focus or Enter is pressed, text that differs from the
 * shown value goes to every name-change listener; the item itself is never written. Each arrow
 * click, or click on a read-only field, builds a new popup list whose size comes from a width
 * measured over all display values.
 */
package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;
import javafx.stage.PopupWindow.AnchorLocation;
import javafx.util.Callback;

public class EditableComboBox<E extends EditableComboBoxItem> {

    private static final double TEXTFIELD_MIN_WIDTH = 80.0;
    private static final double DROPDOWN_ARROW_WIDTH = 20.0;
    private static final double POPUP_MAX_WIDTH = 800.0;

    /**
     * 200 * 1000 * 1000 = 200,000,000 ns, i.e. 200 ms; a click arriving this soon after the popup
     * hid is ignored, so a click that has just hidden the popup does not reopen it at once.
     */
    private static final long REOPEN_POPUP_DELAY_NANOS = 200 * 1000 * 1000;

    private final ObservableList<E> items;
    private final ReadOnlyObjectWrapper<E> selectedItem = new ReadOnlyObjectWrapper<>();
    private final List<Consumer<String>> changeNameListeners = new ArrayList<>();
    private final String defaultValueWhenEmpty;

    private final double maxWidthInPixels;
    private ChangeListener<? super Boolean> lossOfFocusListener;

    private final EventHandler<MouseEvent> dropDownHandler;
    private final BorderPane rootPane;
    private final TextField textField;
    private final Button dropDownButton;

    private Popup activeMenu = null;
    /**
     * Holds -1 until the popup first hides; the popup's showing listener stamps it with
     * System.nanoTime().
     */
    private long lastMenuHiding = -1;

    /**
     * Widest measured display value plus 16 px of margin; stays -1 only until the constructor's
     * first revalidateContentWidth call.
     */
    private double contentWidth = -1;
    private boolean isEditable = true;
    private boolean openUpwards = false;


    public EditableComboBox(ObservableList<E> items,
                            String defaultValueWhenEmpty,
                            double maxWidthInPixels,
                            boolean isEditable) {
        this(items, defaultValueWhenEmpty, maxWidthInPixels);
        setEditable(isEditable);
    }

    public EditableComboBox(ObservableList<E> items,
                            String defaultValueWhenEmpty,
                            double maxWidthInPixels) {
        this.items = items;
        this.defaultValueWhenEmpty = defaultValueWhenEmpty;
        this.maxWidthInPixels = maxWidthInPixels;

        this.textField = initTextField();
        textField.setMinWidth(TEXTFIELD_MIN_WIDTH);
        // On focus loss, restores the configured editable state and reports a rename if the text
        // differs.
        lossOfFocusListener = initNonEditableTextFieldListener();
        textField.focusedProperty().addListener(lossOfFocusListener);

        this.dropDownHandler = initDropDownHandler();
        this.dropDownButton = initDropDownButton();

        // A read-only field forwards its clicks to the button, whose click handler opens or closes
        // the popup, so the whole control acts as the trigger.
        textField.setOnMouseClicked(me -> {
            if (!textField.isEditable()) {
                dropDownButton.fireEvent(me);
            }
        });

        bindSelectedItem();
        this.rootPane = new BorderPane();

        rootPane.setLeft(textField);
        rootPane.setRight(dropDownButton);
        BorderPane.setMargin(dropDownButton, new Insets(0, 0, 0, 5));
        rootPane.getStyleClass().add("combo-box-root");

        // Attached to every item's display value, so renaming any item remeasures the width of the
        // field and popup.
        final ChangeListener<? super String> listener = (observable, oldValue, newValue) ->
                revalidateContentWidth(items.stream()
                        .map(a -> a.getDisplayValue())
                        .collect(Collectors.toList())
        );
        // Moves the width listener onto added items and off removed ones, then remeasures once
        // after all changes in the batch.
        items.addListener((ListChangeListener<E>) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(i -> i.displayValueProperty().addListener(listener));
                }
                if (change.wasRemoved()) {
                    change.getRemoved().forEach(i -> i.displayValueProperty().removeListener(listener));
                }
            }
            revalidateContentWidth(items.stream().map(a -> a.getDisplayValue()).collect(Collectors.toList()));
        });
        // Items already in the list never pass through the list listener, so they get the width
        // listener here.
        items.stream().forEach(i -> i.displayValueProperty().addListener(listener));
        revalidateContentWidth(items.stream().map(a -> a.getDisplayValue()).collect(Collectors.toList()));
    }

    private Region initArrow() {
        Region arrow = new Region();
        arrow.getStyleClass().add("combo-box-arrow");
        return arrow;
    }

    private Button initDropDownButton() {
        Button button = new Button();
        button.setAlignment(Pos.CENTER);
        button.setGraphic(initArrow());
        JavaFXStyle.replaceWithStyleClass(
                button.getStyleClass(),
                "combo-box-arrow-pane",
                "button");
        // The arrow is disabled whenever the list is empty.
        button.disableProperty().bind(Bindings.isEmpty(items));
        button.setOnMouseClicked(dropDownHandler);
        return button;
    }

    public void setPreferredTextFieldWidth(double preferredTextFieldWidth) {
        textField.setPrefWidth(preferredTextFieldWidth);
    }

    private TextField initTextField() {
        final TextField tf = JavaFXStyle.createStyledTextField("", false, true);
        // Enter ends a temporary edit started by editNonEditableTextField by making the field
        // read-only again, then reports the rename.
        tf.setOnAction(ae -> {
            if (!isEditable) {
                tf.setEditable(false);
            }
            selectedItemNameChanged();
        });
        tf.editableProperty().addListener((observable, oldValue, newValue) ->
                tf.setCursor(newValue ? Cursor.TEXT : Cursor.HAND)
        );
        tf.disableProperty().bind(Bindings.isEmpty(items));
        // This check runs once at construction: only a list that is empty then makes the field
        // show the default text.
        if (tf.isDisabled()) {
            tf.setText(defaultValueWhenEmpty);
        }
        return tf;
    }

    private ChangeListener<? super Boolean> initNonEditableTextFieldListener() {
        return (observable, oldValue, newValue) -> {
            if (!newValue) {
                textField.setEditable(isEditable);
                selectedItemNameChanged();
            }
        };
    }

    /**
     * Reports nothing when no item is selected. Example: the item shows "AP-1" and the user types
     * "AP-2" and leaves the field, so each listener gets "AP-2"; unchanged text calls no one.
     */
    private void selectedItemNameChanged() {
        EditableComboBoxItem currentSelectedItem = selectedItem.get();
        if (currentSelectedItem != null) {
            // A null display value is shown as defaultValueWhenEmpty, so that is the text compared.
            final String displayedValue = currentSelectedItem.getDisplayValue() == null ? defaultValueWhenEmpty : currentSelectedItem.getDisplayValue();
            if (!displayedValue.equals(textField.getText())) {
                changeNameListeners.forEach(c -> c.accept(textField.getText()));
            }
        }
    }

    /**
     * A missing item or null display value shows defaultValueWhenEmpty.
     */
    private void selectedItemValueToTextField() {
        EditableComboBoxItem currentSelectedItem = selectedItem.get();
        final String displayedValue = currentSelectedItem == null ? null : currentSelectedItem.getDisplayValue();
        textField.setText(displayedValue == null ? defaultValueWhenEmpty : displayedValue);
        // Moving focus to the parent ends an edit in progress; because the text was set first, the
        // focus-loss listener finds it equal and reports no rename.
        if (textField.isFocused()) {
            textField.getParent().requestFocus();
        }
    }

    /**
     * The refresh listener is moved from the old selected item to the new one, so renaming the
     * selected item elsewhere updates the field.
     */
    private void bindSelectedItem() {
        final ChangeListener<? super String> listener = (observable, oldValue, newValue) -> {
            selectedItemValueToTextField();
        };
        selectedItem.addListener((a, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.displayValueProperty().removeListener(listener);
            }
            if (newValue != null) {
                newValue.displayValueProperty().addListener(listener);
            }
            selectedItemValueToTextField();
        });
    }

    private EventHandler<MouseEvent> initDropDownHandler() {
        return event -> {
            if (!event.getButton().equals(MouseButton.PRIMARY)) return;
            if (System.nanoTime() - lastMenuHiding < REOPEN_POPUP_DELAY_NANOS) return;

            // A click while a popup is showing only hides it, making the button a toggle.
            if (activeMenu != null) {
                activeMenu.hide();
                return;
            }

            // A new list is filled with the items as they are when the popup opens; list changes
            // made while it is open do not reach it.
            final ListView<E> content = new ListView<>();
            content.getStyleClass().add("combobox-list-view");
            content.setCellFactory(createPopupListCellRenderer());
            content.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
            final StackPane stackPane = new StackPane(content);
            stackPane.getStyleClass().add("combobox-popup-background");

            activeMenu = new Popup();
            activeMenu.getContent().add(stackPane);
            activeMenu.autoHideProperty().set(true);

            items.forEach(item -> {
                content.getItems().add(item);
                if (item.equals(selectedItem.get())) {
                    content.getSelectionModel().select(item);
                }
            });

            // Added after the preselection loop, so preselecting the current item neither sets it
            // again nor hides the popup. The index is looked up in items, which the popup list
            // copied in the same order.
            content.getSelectionModel().selectedItemProperty().addListener((a, oldValue, newValue) -> {
                if (content.getSelectionModel().getSelectedIndex() != -1) {
                    selectedItem.set(items.get(content.getSelectionModel().getSelectedIndex()));
                }
                if (activeMenu != null) {
                    activeMenu.hide();
                }
            });

            // Releasing the mouse also closes the popup, covering a click on the already-selected
            // row, which causes no selection change.
            content.setOnMouseReleased(mouseEvent -> {
                if (activeMenu != null) {
                    activeMenu.hide();
                }
            });

            // On hide, clears activeMenu so the next click builds a new popup, and records the
            // time for the reopen delay.
            activeMenu.showingProperty().addListener((a, oldShowingValue, newShowingValue) -> {
                if (!newShowingValue) {
                    activeMenu = null;
                    lastMenuHiding = System.nanoTime();
                }
            });

            // Shows at most 12 rows of 24 px plus 22 px of padding: 5 items give 2 + 120 + 20 =
            // 142, and 20 items give 310.
            content.setPrefHeight(2 + Math.min(12, items.size()) * 24 + 20);
            double requestedContentWidth = contentWidth + 20;
            // more than 12 rows show a scroll bar
            if (items.size() > 12) {
                requestedContentWidth += 16;
            }
            // Example: contentWidth 150 with 15 items requests 150 + 20 + 16 = 186; a 250 px wide
            // root pane raises it to 250, and the result is capped at 800.
            content.setPrefWidth(Math.min(POPUP_MAX_WIDTH, Math.max(rootPane.getWidth(), requestedContentWidth)));

            // The popup hangs from the field's bottom-left corner in screen coordinates; opening
            // upwards anchors its bottom-left at the field's top instead.
            Bounds b = textField.localToScreen(textField.getBoundsInLocal());
            double x = b.getMinX();
            double y = b.getMaxY();

            if (openUpwards) {
                y = b.getMinY();
                activeMenu.setAnchorLocation(AnchorLocation.CONTENT_BOTTOM_LEFT);
            }
            activeMenu.show(textField.getScene().getWindow(), x, y);
        };
    }

    private Callback<ListView<E>, ListCell<E>> createPopupListCellRenderer() {
        return v -> new ListCell<E>() {
            @Override
            protected void updateItem(E item, boolean empty) {
                // Empty cells get an empty string, so recycled cells do not keep an old name.
                setText(empty ? "" : item.getDisplayValue());
                super.updateItem(item, empty);
            }
        };
    }

    /**
     * A read-only view; setSelectedItem is the only public way to change the selection.
     */
    public ReadOnlyObjectProperty<E> selectedItemProperty() {
        return selectedItem.getReadOnlyProperty();
    }

    public E getSelectedItem() {
        return selectedItem.get();
    }

    public void setSelectedItem(E item) {
        this.selectedItem.set(item);
    }

    public String getEditorText() {
        return textField.getText();
    }

    /**
     * Listeners are called in the order they were added, each with the raw field text.
     */
    public void addNameChangeListener(Consumer<String> c) {
        changeNameListeners.add(c);
    }

    public void removeNameChangeListener(Consumer<String> c) {
        changeNameListeners.remove(c);
    }

    public Region getRootPane() {
        return rootPane;
    }

    public ObservableList<E> getItems() {
        return items;
    }

    /**
     * Each value is measured in an offscreen cell. Example: widths 60 and 110 give contentWidth
     * 126, and the field's preferred width is 126 clamped between 80 and maxWidthInPixels. An
     * empty list measures the default text.
     */
    private void revalidateContentWidth(List<String> values) {
        DummyCell dc = new DummyCell();

        double width = 0;
        if (values.isEmpty()) {
            dc.setText(defaultValueWhenEmpty);
            width = Math.max(width, dc.prefWidth(-1));
        } else {
            for (String v : values) {
                dc.setText(v);
                width = Math.max(width, dc.prefWidth(-1));
            }
        }
        contentWidth = width + 8 * 2; // margin

        textField.setPrefWidth(Math.max(TEXTFIELD_MIN_WIDTH, Math.min(maxWidthInPixels, contentWidth)));
    }

    /**
     * A static helper that applies the shared styles to a standard ComboBox and its editor; it
     * does not involve instances of this class.
     */
    public static void styleEditableDefaultComboBox(ComboBox comboBox) {
        JavaFXStyle.styleComboBox(comboBox);
        JavaFXStyle.styleTextField(comboBox.getEditor(), false, true);
    }

    /**
     * Attached to its own ListView and given its default skin, so prefWidth(-1) reflects its text
     * although the cell is never shown.
     */
    @SuppressWarnings( "restriction" )
    private static class DummyCell extends ListCell<String> {
        public DummyCell() {
            updateListView(new ListView<>());
            setSkin(createDefaultSkin());
        }
    }

    /**
     * Fixes the root width and gives the field the rest after 20 px for the arrow: width 200
     * leaves 180.
     */
    public void setWidth(double width) {
        rootPane.setMinWidth(width);
        rootPane.setMaxWidth(width);
        textField.setMinWidth(width - DROPDOWN_ARROW_WIDTH);
        textField.setMaxWidth(width - DROPDOWN_ARROW_WIDTH);
    }

    /**
     * The new direction applies from the next opening; the arrow graphic is restyled now.
     */
    public void setOpenUpwards(boolean openUpwards) {
        this.openUpwards = openUpwards;
        JavaFXStyle.styleComboBoxArrow(dropDownButton.getGraphic(), openUpwards);
    }

    /**
     * The stored flag is the state that focus loss and Enter restore after a temporary edit.
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
        textField.setEditable(isEditable);
    }

    /**
     * Lets the user edit a read-only field until focus leaves or Enter is pressed.
     */
    public void editNonEditableTextField() {
        textField.setEditable(true);
        textField.requestFocus();
    }
}
