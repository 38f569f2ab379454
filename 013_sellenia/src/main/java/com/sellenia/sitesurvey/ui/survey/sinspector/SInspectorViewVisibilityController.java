/*
 * Presents a fixed set of modes in a combo box and keeps the box selection and an external mode
 * property in step in both directions. Each mode is wrapped in a BoxItem whose equality depends
 * only on the owning controller and the wrapped mode. This lets select() pick a list entry by
 * building a fresh wrapper instead of searching the list. Cells show the padded display name and
 * are disabled for items marked unselectable.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class SInspectorViewVisibilityController<E extends SInspectorMode> {

    private final ComboBox<BoxItem<E>> box;
    private final ObjectProperty<E> selectedItem;

    public SInspectorViewVisibilityController(E[] modes,
                                              ObjectProperty<E> selectedItem) {
        this.selectedItem = selectedItem;

        // One entry per mode, in array order, which becomes the drop-down order.
        ObservableList<BoxItem<E>> items = FXCollections.observableArrayList();
        for (E mode : modes) {
            items.add(createBoxItem(mode));
        }

        box = new ComboBox<>(items);
        // Shows the property's current value before any listener is attached, so this first
        // selection is not written back to the property.
        select(selectedItem.get());

        box.getSelectionModel().selectedItemProperty()
                .addListener((ChangeListener<BoxItem<E>>) (observable,
                                                           oldValue,
                                                           newValue) -> {
                    // Copies the chosen mode into the external property. The property's listener
                    // then selects an equal item, which keeps the box on the same entry.
                    selectedItem.set(newValue.item.get());
                });

        // Keeps the box in step when other code changes the property.
        selectedItem.addListener((ChangeListener<E>) (observable,
                                                      oldValue,
                                                      newValue) -> select(newValue));

        box.setCellFactory(new Callback<ListView<BoxItem<E>>, ListCell<BoxItem<E>>>() {

            @Override
            public ListCell<BoxItem<E>> call(ListView<BoxItem<E>> param) {
                return new ListCell<BoxItem<E>>() {
                    @Override
                    protected void updateItem(BoxItem<E> item,
                                              boolean empty) {
                        super.updateItem(item, empty);

                        // Cells are reused, so an empty cell must clear its text and re-enable
                        // itself, or it would keep the state of the item it last showed.
                        if (empty) {
                            setText(null);
                            setDisable(false);
                        } else {
                            setText(item.toString());
                            // Unselectable items appear disabled and cannot be picked; every item
                            // built by createBoxItem is selectable.
                            setDisable(!item.isSelectable());
                        }
                    }
                };
            }
        });

        box.setCursor(Cursor.DEFAULT);
        box.getStyleClass().add("undecorated-combo-box");
    }

    private BoxItem<E> createBoxItem(E mode) {
        // The three leading spaces indent every name shown in the list and in the button.
        return new BoxItem<>(this, "   " + mode.getDisplayName(), Optional.of(mode), true);
    }

    private void select(E mode) {
        // Works because BoxItem.equals ignores the name and the selectable flag, so a new wrapper
        // for a mode equals the list entry this controller made for that mode.
        box.getSelectionModel().select(createBoxItem(mode));
    }

    static class BoxItem<E> {

        private final String name;
        final Optional<E> item;
        private final boolean selectable;
        /**
         * Part of equality, so items from two controllers over the same modes never compare equal.
         */
        private final SInspectorViewVisibilityController controller;

        public BoxItem(SInspectorViewVisibilityController controller,
                       String name,
                       Optional<E> item,
                       boolean selectable) {
            this.controller = controller;
            this.name = name;
            this.item = item;
            this.selectable = selectable;
        }

        @Override
        public String toString() {
            return name;
        }

        public boolean isSelectable() {
            return selectable;
        }

        /**
         * Hashes the controller and the item, the same two fields equals compares, so equal items
         * get equal hashes; the name and the selectable flag are left out of both.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getController().hashCode();
            // A null item contributes 0 here, and equals treats two null items as matching.
            result = prime * result + ((item == null) ? 0 : item.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            BoxItem other = (BoxItem) obj;
            if (!getController().equals(other.getController())) {
                return false;
            }
            if (item == null) {
                if (other.item != null) {
                    return false;
                }
            } else if (!item.equals(other.item)) {
                return false;
            }
            return true;
        }

        private SInspectorViewVisibilityController getController() {
            return controller;
        }
    }

    public Node getNode() {
        return box;
    }

    public ObjectProperty<E> selectedItemProperty() {
        return selectedItem;
    }
}
