/*
 * Builds an editable combo box from a text field and an arrow button in a GridPane, backed by an
 * observable list of items. The selected item's display value is mirrored into the text field.
 * When the user commits an edit with Enter or by leaving the field and the text differs, the text
 * is handed to the registered name-change consumers rather than written anywhere. The button
 * toggles a popup ListView built fresh from the items, and its selection sets selectedItem.
 * Changes to the list or to any display value trigger a remeasure that sizes the text field to the
 * widest value.
 */
package com.sellenia.sitesurvey.ui.combobox;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.Popup;
import javafx.util.Callback;

/**
 * Editable JavaFX combo box implementation. 
 * <br/>
 * As soon as combo box gets focus, existing text (value) can be updated - and as soon as focus is lost, the
 * registered change listeners will be notified.  
 */
public class EditableComboBox<E extends EditableComboBoxItem> {

    private static final double MIN_WIDTH = 80.0;

    private static final double POPUP_MAX_WIDTH = 800.0;

    /**
     * 200 ms in nanoseconds; the cast makes the product a long. A button release within this time
     * after the popup hid is ignored, so the click that closes the popup does not reopen it at
     * once.
     */
    private static final long REOPEN_POPUP_DELAY_NANOS = 200 * (long)1000000;

    private final String defaultValueWhenEmpty;
    private final double maxWidthInPixels;

    private final ObservableList<E> items;
    /**
     * Drives the text field: the listener from bindSelectedItem copies the item's display value
     * into the field and follows later changes to it.
     */
    private final ReadOnlyObjectWrapper<E> selectedItem = new ReadOnlyObjectWrapper<>();
    /**
     * Receive the edited text on Enter or focus loss, but only when it differs from the text shown
     * for the selected item.
     */
    private final List<Consumer<String>> changeNameListeners = new ArrayList<>();

    private final EventHandler<MouseEvent> dropDownHandler;

    private final GridPane rootPane;

    private final TextField textField;
    private final Button dropDownButton;
    /**
     * Non-null only while a popup is showing; the showing listener clears it when the popup hides.
     */
    private Popup activeMenu = null;
    private long lastMenuHiding = -1;
    /**
     * Widest measured display value plus padding, set by revalidateContentWidth. It is -1 only
     * before the constructor's first measurement.
     */
    private double contentWidth = -1;

    public static String getEditableComboBoxStyle() {
        return EditableComboBox.class.getResource("editable-combo-box-ui.css").toExternalForm();
    }

    public EditableComboBox(ObservableList<E> items, String defaultValueWhenEmpty, double maxWidthInPixels) {
        this.items = items;
        this.defaultValueWhenEmpty = defaultValueWhenEmpty;
        this.maxWidthInPixels = maxWidthInPixels;
        // Order matters here. The handler must exist before initButton installs it, and the text
        // field must exist before bindSelectedItem and revalidateContentWidth write to it.
        this.dropDownHandler = initDropDownHandler();
        textField = initTextField();
        textField.setMinWidth(MIN_WIDTH);
        dropDownButton = initButton();
        bindSelectedItem();

        rootPane = new GridPane();
        rootPane.add(textField, 0, 0);
        rootPane.add(dropDownButton, 1, 0);
        rootPane.getStyleClass().add("editable-combo-box-root");

        textField.focusedProperty().addListener((ChangeListener<Boolean>) (v, o, n) -> updateRootPseudoClass());
        dropDownButton.focusedProperty().addListener((ChangeListener<Boolean>) (v, o, n) -> updateRootPseudoClass());

        // Remeasures all display values whenever any single item's display value changes.
        ChangeListener<String> listener = (v, o, n) -> revalidateContentWidth(
                items.stream().map(EditableComboBoxItem::getDisplayValue).collect(Collectors.toList()));
        items.addListener(new ListChangeListener<E>() {
            @Override
            public void onChanged(Change<? extends E> c) {
                // Moves the display-value listener onto added items and off removed ones, then
                // remeasures once per change notification.
                while(c.next()){
                    if (c.wasAdded()){
                        c.getAddedSubList().forEach(v -> v.displayValueProperty().addListener(listener));
                    }
                    if (c.wasRemoved()){
                        c.getRemoved().forEach(v -> v.displayValueProperty().removeListener(listener));
                    }
                }
                revalidateContentWidth(items.stream().map(EditableComboBoxItem::getDisplayValue).collect(Collectors.toList()));
            }
        });
        // Items already in the list get the listener here, since the list listener only sees later
        // changes.
        items.stream().forEach(v -> v.displayValueProperty().addListener(listener));
        revalidateContentWidth(items.stream().map(EditableComboBoxItem::getDisplayValue).collect(Collectors.toList()));

        // Each scene the root joins gets the stylesheet if it lacks it. The add is deferred with
        // Platform.runLater.
        rootPane.sceneProperty().addListener((ChangeListener<Scene>) (v, o, n) -> {
                if (n != null && !n.getStylesheets().contains(getEditableComboBoxStyle())){
                    Platform.runLater(() -> {
                        n.getStylesheets().add(getEditableComboBoxStyle());
                    });
                }
        });

    }

    public void setPreferredTextFieldWidth(double width) {
        textField.setPrefWidth(width);
    }

    private void updateRootPseudoClass() {
        // All three nodes get the focused pseudo-class while either the text field or the button
        // has focus, so they can be styled as one control.
        rootPane.pseudoClassStateChanged(PseudoClass.getPseudoClass("focused"), textField.isFocused() || dropDownButton.isFocused());
        textField.pseudoClassStateChanged(PseudoClass.getPseudoClass("focused"), textField.isFocused() || dropDownButton.isFocused());
        dropDownButton.pseudoClassStateChanged(PseudoClass.getPseudoClass("focused"), textField.isFocused() || dropDownButton.isFocused());
    }

    private TextField initTextField() {
        TextField field = new TextField();
        field.getStyleClass().add("editable-combo-box-text-field");

        // Edits are reported both on Enter and on focus loss; selectedItemNameChanged decides
        // whether anything is sent.
        field.setOnAction(e -> selectedItemNameChanged());
        field.focusedProperty().addListener((ChangeListener<Boolean>) (v, o, isFocused) -> {
                if (!isFocused) {
                    selectedItemNameChanged();
                }
        });

        // The field and the button are both disabled while items is empty. When the field becomes
        // disabled, for example after the last item is removed, it shows defaultValueWhenEmpty.
        field.disableProperty().bind(Bindings.isEmpty(items));
        field.disabledProperty().addListener((ChangeListener<Boolean>) (v, o, n) -> {
                if (n) {
                    // update content when editable combo box is disabled again (e.g. empty list)
                    // (otherwise this will only happen on selectedItem change)
                    field.setText(defaultValueWhenEmpty);
                }
        });
        // make sure content gets updated when editable combo box is created already in disabled mode
        if (field.isDisabled()) {
            field.setText(defaultValueWhenEmpty);
        }
        return field;
    }

    private void selectedItemNameChanged() {
        // With no selected item nothing is reported, whatever the text is.
        EditableComboBoxItem item = selectedItem.get();
        // A null display value is shown as defaultValueWhenEmpty, so that is the text compared.
        if (item != null && !(item.getDisplayValue() == null ? defaultValueWhenEmpty : item.getDisplayValue()).equals(textField.getText())) {
            changeNameListeners.forEach(c -> c.accept(textField.getText()));
        }
    }

    private void selectedItemValueToTextField() {
        EditableComboBoxItem item = selectedItem.get();
        String name = item == null ? null : item.getDisplayValue();
        textField.setText(name == null ? defaultValueWhenEmpty : name);
    }

    private void bindSelectedItem() {
        ChangeListener<String> listener = (v,o,n) -> selectedItemValueToTextField();
        // Moves the display-value listener from the old selected item to the new one. A rename of
        // the selected item then updates the field, and the old item's later renames no longer do.
        selectedItem.addListener((ChangeListener<EditableComboBoxItem>) (v,o,n) -> {
                if (o != null) {
                    o.displayValueProperty().removeListener(listener);
                }
                if (n != null) {
                    n.displayValueProperty().addListener(listener);
                }
                selectedItemValueToTextField();
        });
    }

    private Button initButton() {
        Button button = new Button();
        button.setGraphic(initArrow());
        button.getStyleClass().add("editable-combo-box-button");
        button.disableProperty().bind(Bindings.isEmpty(items));
        button.setOnMouseReleased(dropDownHandler);
        return button;
    }

    private EventHandler<MouseEvent> initDropDownHandler() {
        return new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Only a primary-button release at least REOPEN_POPUP_DELAY_NANOS after the last
                // hide acts. If a popup is open, it just closes it; otherwise a new list and popup
                // are built each time.
                if (event.getButton().equals(MouseButton.PRIMARY) && System.nanoTime() - lastMenuHiding >= REOPEN_POPUP_DELAY_NANOS) {
                    if (activeMenu != null) {
                        activeMenu.hide();
                        return;
                    }
                    ListView<E> popupList = new ListView<>();
                    popupList.getStyleClass().add("editable-combo-box-popup");

                    popupList.setCellFactory(createPopupListCellRenderer());
                    popupList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
                    activeMenu = new Popup();
                    activeMenu.getContent().add(popupList);
                    activeMenu.autoHideProperty().set(true);

                    // Preselection happens before the selection listener is added below, so it
                    // neither sets selectedItem nor hides the popup.
                    items.forEach(item -> {
                            popupList.getItems().add(item);
                            if (item.equals(selectedItem.get())) {
                                // preselect item
                                popupList.getSelectionModel().select(item);
                            }
                    });
                    popupList.getSelectionModel().selectedItemProperty().addListener((ChangeListener<E>)(v,o,n) -> {
                            if (popupList.getSelectionModel().getSelectedIndex() != -1) {
                                // The index is mapped back into items, which works because the
                                // popup list was filled from items in the same order.
                                selectedItem.set(items.get(popupList.getSelectionModel().getSelectedIndex()));
                            }
                            if (activeMenu != null) {
                                activeMenu.hide();
                            }
                    });
                    popupList.setOnMouseReleased(e -> { // hide also when the selected item is clicked again
                            if (activeMenu != null) {
                                activeMenu.hide();
                            }
                    });
                    // maximum 12 visible rows 
                    popupList.setPrefHeight(2 + Math.min(12, items.size()) * 21);
                    // The height set above is 2 plus 21 px per row, for example 65 px for 3 items
                    // and 254 px for 20 items. The width is the larger of the root width and the
                    // widest value plus 10, capped at 800: contentWidth 116 on a 90 px root gives
                    // 126.
                    popupList.setPrefWidth(Math.min(POPUP_MAX_WIDTH, Math.max(rootPane.getWidth(), contentWidth + 10)));
                    // However the popup hides (selection, click, autohide or toggle), activeMenu
                    // is cleared and the time is stored for the reopen delay.
                    activeMenu.showingProperty().addListener((ChangeListener<Boolean>)(v,o,n) -> {
                            if (!n) {
                                activeMenu = null;
                                lastMenuHiding = System.nanoTime();
                            }
                    });
                    // Anchors the popup's top left at the text field's bottom edge, in screen
                    // coordinates.
                    Point2D point= textField.localToScreen(textField.getLayoutX(), textField.getLayoutY() + textField.getHeight());
                    activeMenu.show(textField, point.getX(), point.getY());
                }
            }
        };
    }

    private Callback<ListView<E>,ListCell<E>> createPopupListCellRenderer(){
        return (p) -> {
            ListCell<E> cell = new ListCell<E>() {
                @Override
                protected void updateItem(E item, boolean empty) {
                    // Empty cells are blanked so that recycled cells do not keep a previous item's
                    // text.
                    setText(empty ? "" : item.getDisplayValue());
                    super.updateItem(item, empty);
                }
            };
            cell.getStyleClass().add("editable-combo-box-list-item");
            return cell;
        };
    }

    private Region initArrow() {
        Region customComboBoxArrow = new Region();
        // Styled by the customizable-combo-box classes rather than by this control's own class
        // names.
        customComboBoxArrow.getStyleClass().add("customizable-combo-box-root");
        customComboBoxArrow.getStyleClass().add("customizable-combo-box-arrow");
        return customComboBoxArrow;
    }

    public ReadOnlyObjectProperty<E> selectedItemProperty() {
        return selectedItem.getReadOnlyProperty();
    }

    public E getSelectedItem() {
        return selectedItem.get();
    }

    public void setSelectedItem(E item){
        selectedItem.set(item);
    }

    public String getEditorText(){
        return textField.getText();
    }
    
    public void addNameChangeListener(Consumer<String> listener){
        // A listener added twice is called twice, and removeNameChangeListener drops one
        // occurrence per call.
        changeNameListeners.add(listener);
    }
    
    public void removeNameChangeListener(Consumer<String> listener){
        changeNameListeners.remove(listener);
    }

    public Pane getRootPane() {
        return rootPane;
    }
    
    public ObservableList<E> getItems() {
        return this.items;
    }

    void revalidateContentWidth(List<String> contents) {
        // Measures each string by setting it on one DummyCell and reading its preferred width. An
        // empty list measures defaultValueWhenEmpty instead.
        final DummyCell dummyCell = new DummyCell();
        double width = 0;
        if (contents.isEmpty()) {
            dummyCell.setText(defaultValueWhenEmpty);
            width = Math.max(width, dummyCell.prefWidth(-1));
        } else {
            for (String s : contents) {
                dummyCell.setText(s);
                width = Math.max(width, dummyCell.prefWidth(-1));
            }
        }
        // Adds 16 px of padding. The field width is at least MIN_WIDTH and otherwise at most
        // maxWidthInPixels: with a 300 px limit, a widest value of 100 gives 116, and a widest
        // value of 40 gives 56, raised to 80.
        contentWidth = width + 16;
        textField.setPrefWidth(Math.max(MIN_WIDTH, Math.min(maxWidthInPixels, contentWidth)));
    }
}
