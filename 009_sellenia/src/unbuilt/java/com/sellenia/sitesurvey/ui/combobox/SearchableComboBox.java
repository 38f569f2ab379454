/*
 * Builds a combo box whose popup shows a search field above a scrollable list of the model's
 * proposed items. The model owns the search filter, the proposed items, the selection candidate
 * and the selected item. The control redraws the list when the proposed items change, highlights
 * the candidate row, and sets the selected item when a row is pressed or Enter is typed. On each
 * opening, preparePopup refreshes the recent items, clears the filter and rebuilds the rows, and
 * popupShowing then makes the current selection the candidate. Recently used entries are grouped
 * under a suggested header, with a separator before the other items. Arrow keys and mouse movement
 * both move the candidate through the model.
 */
package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.jfx.combobox.CustomizableComboBoxBase;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.MultiColorSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

/**
 * The popup content is a VBox and the closed combo box shows a Label.
 */
public class SearchableComboBox<E> extends CustomizableComboBoxBase<VBox, Label> {

    /**
     * Header shown once above the recently used entries, upper-cased like every popup header.
     */
    private static final String SUGGESTED_TEXT = Messages.getString("SearchableComboBox.Suggested").toUpperCase();
    private static final String SEARCH_TEXT = Messages.getString("AccessPointFilterFieldController.Search").toUpperCase();

    // non-zero while the candidate is changed by mouse movement, so the list does not scroll
    final AtomicInteger supressAutoScrollCtr = new AtomicInteger(0);
    /**
     * Source of every list, candidate and selection this control shows; it is only read and
     * written through its properties.
     */
    final SearchableComboBoxModel<E> model;
    /**
     * Only selectable rows are kept here; header labels, the separator and the no-results row are
     * not, so candidate highlighting skips them.
     */
    private final List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Notified after a row press has applied the candidate and hidden the popup.
     */
    final UpdateSupport itemClickedSupport = new UpdateSupport();
    ContentDisplay contentDisplay = ContentDisplay.LEFT;
    /**
     * When set, it adds a graphic next to each row label and replaces the text of
     * MultiColorSelection headers.
     */
    Optional<Function<E, Node>> menuItemLabelGraphicPainter = Optional.empty();
    private TextField searchField;
    private VBox optionsMenu;
    private ScrollPane scrollPane;
    /**
     * -1 leaves the row label's maximum width computed from its content.
     */
    double menuItemLabelMaxWidth = -1;
    /**
     * Row labels show at most this many characters; the full text is in the tooltip.
     */
    int menuItemMaxTextLength = 255;

    /**
     * Builds the normal control, then swaps the root and label-box style classes for borderless
     * ones and restyles the label.
     */
    public static <E> SearchableComboBox<E> createBorderless(SearchableComboBoxModel<E> model, int minWidth, int minHeight) {
        SearchableComboBox<E> scb =SearchableComboBox.create(model, minWidth, minHeight);
        JavaFXStyle.replaceWithStyleClass(scb.getNode().getStyleClass(), "combo-box-root-borderless", "combo-box-root");
        JavaFXStyle.replaceWithStyleClass(scb.getLabelBox().getStyleClass(), "combo-box-label-box-borderless", "combo-box-label-box");
        JavaFXStyle.styleLabel(scb.getLabel());
        return scb;
    }

    /**
     * A size of zero or less leaves that preferred dimension unchanged; positive values become the
     * preferred size.
     */
    public static <E> SearchableComboBox<E> create(SearchableComboBoxModel<E> model, int minWidth, int minHeight) {
        SearchableComboBox<E> scb = new SearchableComboBox<>(model);
        if (minWidth > 0) {
            scb.getNode().setPrefWidth(minWidth);
        }
        if (minHeight > 0) {
           scb.getNode().setPrefHeight(minHeight);
        }
        return scb;
    }

    public static <E> SearchableComboBox<E> createWithCustomLabelStyling(SearchableComboBoxModel<E> model, int minWidth, int minHeight,  SelectedItemLabelPainter<E> labelPainter) {
        SearchableComboBox<E> scb = new SearchableComboBox<>(model, labelPainter);
        if (minWidth > 0) {
            scb.getNode().setPrefWidth(minWidth);
        }
        if (minHeight > 0) {
            scb.getNode().setPrefHeight(minHeight);
        }
        return scb;
    }

    public SearchableComboBox(SearchableComboBoxModel<E> model, SelectedItemLabelPainter<E> selecteditemLabelPainter) {
        this.model = model;
        // Any change to the proposed items rebuilds the popup rows.
        model.getProposedItemsUpdatedEvent().addUpdateListener(this::repopulateMenu);
        model.selectedItemProperty().addListener((ChangeListener<E>) (observable, oldValue, newValue) -> {
            // Later changes are repainted through runLaterInJfxThread, while the current value is
            // painted right away below.
            JavaFXUtil.runLaterInJfxThread(() ->
                    selecteditemLabelPainter.paint(getLabelBox(), getLabel(), newValue));
        });
        selecteditemLabelPainter.paint(getLabelBox(), getLabel(), model.selectedItemProperty().get());
        // searchField is only assigned in initPopupContent, so that method must already have run
        // here. The binding sends typed text to the model filter, and clearing the filter in
        // preparePopup also empties the field.
        searchField.textProperty().bindBidirectional(model.searchFilterProperty());
        model.selectionCandidateProperty().addListener((ChangeListener<Optional<SearchableComboBoxMenuItem<E>>>) (
                observable, oldValue, newValue) -> updateSelectionCandidate());
    }

    public SearchableComboBox(SearchableComboBoxModel<E> model) {
        // The default painter shows the item's toString, or "-" when nothing is selected.
        this(model, (labelBox, labelNode, item) -> labelNode.setText(item != null ? item.toString() : "-"));
    }

    public void setMenuItemMaxTextLength(int menuItemMaxTextLength) {
        this.menuItemMaxTextLength = menuItemMaxTextLength;
    }

    @Override
    protected Label initComboBoxLabel() {
        Label label = new Label();
        label.setTextOverrun(OverrunStyle.ELLIPSIS);
        label.setTextAlignment(TextAlignment.LEFT);
        return label;
    }

    /**
     * Used on both the search field and the scroll pane, so the keys work wherever focus is in the
     * popup. Enter applies the candidate and closes, Escape closes without changing the selection,
     * and Up and Down move the candidate. Other keys are not consumed, so typing still reaches the
     * search field.
     */
    private void addKeyListener(Node node) {
        node.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.ENTER) {
                keyEvent.consume();
                applyCandidate();
            } else if (keyEvent.getCode() == KeyCode.ESCAPE) {
                keyEvent.consume();
                getPopup().hide();
            } else if (keyEvent.getCode() == KeyCode.DOWN) {
                keyEvent.consume();
                model.nextSelectionCandidate();
            } else if (keyEvent.getCode() == KeyCode.UP) {
                keyEvent.consume();
                model.previousSelectionCandidate();
            }
        });
    }

    private Label createSearchTitleLabel() {
        Label label = new Label(SEARCH_TEXT);
        label.getStyleClass().add("combobox-popup-header");
        return label;
    }

    private TextField initSearchField() {
        TextField textField = JavaFXStyle.createStyledTextField("",true,true,"focus-color-empty", "color-component");
        textField.setMinWidth(Region.USE_PREF_SIZE);
        textField.setMaxWidth(Region.USE_PREF_SIZE);
        textField.setPrefWidth(170);
        // Consumes Delete, and Backspace on macOS, on release so the key does not travel on to
        // handlers outside the field.
        textField.setOnKeyReleased(event -> {
            if (event.getCode().equals(KeyCode.DELETE) || (OS.isMacOS() && event.getCode().equals(KeyCode.BACK_SPACE))) {
                event.consume();
            }
        });
        addKeyListener(textField);
        return textField;
    }

    private ScrollPane initScrollPane(VBox optionsMenu) {
        ScrollPane scrollPane = new ScrollPane(optionsMenu);
        // Caps the list height at 500, so longer lists scroll; horizontal scrolling is off and
        // rows fit the width.
        scrollPane.setMaxHeight(500);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        addKeyListener(scrollPane);
        return scrollPane;
    }

    @Override
    protected VBox initPopupContent() {

        Label searchTitleLabel = createSearchTitleLabel();

        searchField = initSearchField();


        optionsMenu = new VBox();
        optionsMenu.setStyle("-fx-background-color: transparent");
        scrollPane = initScrollPane(optionsMenu);

        VBox vbox = new VBox();
        vbox.getStyleClass().add("combobox-popup");
        vbox.getChildren().add(searchTitleLabel);
        vbox.getChildren().add(searchField);
        VBox.setMargin(searchField, new Insets(0, 0, 10, 0));
        vbox.getChildren().add(scrollPane);
        return vbox;
    }

    /**
     * Recent items are refreshed before the filter is cleared, and the rows are then rebuilt, so
     * the list reflects the current recents and an empty search.
     */
    @Override
    public void preparePopup() {
        model.updateRecentlySelectedItems();
        model.searchFilterProperty().set("");
        repopulateMenu();
    }

    @Override
    public void popupShowing() {
        // Makes the selected item the candidate with no recently-used flag, then highlights it and
        // focuses the search field so typing filters at once.
        model.updateSelectionCandidate(model.selectedItemProperty().get(), Optional.empty());
        updateSelectionCandidate();
        searchField.requestFocus();
    }

    /**
     * Rebuilds every row from the model. For proposed items [R1, R2, X] where R1 and R2 are
     * recently used, it adds the suggested header, R1, R2, one separator and X. With no recently
     * used items it adds neither the header nor the separator. An empty proposal shows a single
     * no-results row that cannot be chosen.
     */
    private void repopulateMenu() {
        optionsMenu.getChildren().clear();
        menuItems.clear();

        if (model.proposedItemsProperty().isEmpty()) {
            StackPane menuItemNode = new StackPane();
            menuItemNode.getStyleClass().add("combobox-popup-item");
            menuItemNode.setAlignment(Pos.CENTER_LEFT);
            Label label = new Label(Messages.getString("SearchableComboBox.NoResults"));
            label.getStyleClass().add("text");
            menuItemNode.getChildren().add(label);
            optionsMenu.getChildren().add(menuItemNode);
        } else {
            boolean isSuggestedItemAdded = false;
            boolean isSeparatorAdded = false;
            for (SearchableComboBoxMenuItem<E> item : model.proposedItemsProperty()) {
                if (item.isHeader()) {
                    Label label = getNonSelectableLabel(item);
                    optionsMenu.getChildren().add(label);
                } else {
                    MenuItem menuItem;
                    if (item.isMostRecentlyUsed()) {
                        if (!isSuggestedItemAdded) {
                            isSuggestedItemAdded = true;
                            StackPane menuItemNode = new StackPane();
                            menuItemNode.setAlignment(Pos.CENTER_LEFT);
                            menuItemNode.getStyleClass().add("combobox-popup-item");
                            Label label = new Label(SUGGESTED_TEXT);
                            label.getStyleClass().add("combobox-popup-header");
                            optionsMenu.getChildren().add(label);
                        }
                        menuItem = new MenuItem(item, true);
                    } else   {
                        // The separator is added once, before the first ordinary item that follows
                        // any recently used item.
                        if (isSuggestedItemAdded && !isSeparatorAdded) {
                            isSeparatorAdded = true;
                            optionsMenu.getChildren().add(new Separator());
                        }
                        menuItem = new MenuItem(item, false);
                    }
                    // The tooltip carries the untruncated toString, since the row label may be cut
                    // to menuItemMaxTextLength.
                    menuItem.node.setOnMouseEntered(event -> Tooltip.install(menuItem.node, new Tooltip(item.getItem().toString())));
                    menuItems.add(menuItem);
                    optionsMenu.getChildren().add(menuItem.node);
                }
            }
        }
    }

    /**
     * A MultiColorSelection header shows only the painter's graphic and stays blank when no
     * painter is set; other headers show upper-cased text.
     */
    private Label getNonSelectableLabel(SearchableComboBoxMenuItem<E> item) {
        Label label = new Label();
        if (item.getItem() instanceof MultiColorSelection) {
            menuItemLabelGraphicPainter.ifPresent( f -> {
                label.setGraphic(f.apply(item.getItem()));
            });
        } else {
            label.setText(item.getItem().toString().toUpperCase());
        }
        label.getStyleClass().add("combobox-popup-header");
        return label;
    }

    /**
     * Removes the highlight from the previous candidate row and highlights the row whose model
     * item equals the current candidate. When the candidate was changed by keyboard, it scrolls
     * just enough to show the row. For example, with content 1000 high, a 200-high viewport
     * scrolled to 100 and a row ending at 350, 100+200 < 350, so vvalue becomes 0.35.
     */
    private void updateSelectionCandidate() {
        for (MenuItem menuItem : menuItems) {
            if (menuItem.isCandidate) {
                menuItem.isCandidate = false;
                JavaFXStyle.replaceWithStyleClass(menuItem.node.getStyleClass(),"combobox-popup-item", "combobox-popup-item-hover", "combobox-popup-item");
            }
            if (model.selectionCandidateProperty().get().isPresent() && model.selectionCandidateProperty().get().get().equals(menuItem.item)) {
                menuItem.isCandidate = true;
                JavaFXStyle.replaceWithStyleClass(menuItem.node.getStyleClass(),"combobox-popup-item-hover", "combobox-popup-item", "combobox-popup-item-hover");
                // Skipped while the mouse is moving the candidate, so the list does not shift
                // under the pointer.
                if (supressAutoScrollCtr.get() == 0) {
                    double contentHeight = scrollPane.getContent().getBoundsInLocal().getHeight();
                    double menuItemYTop  = menuItem.node.getBoundsInParent().getMinY();
                    double menuItemYBottom = menuItem.node.getBoundsInParent().getMaxY();
                    Bounds viewPortBounds = scrollPane.getViewportBounds();
                    double scrollPositionY = -viewPortBounds.getMinY();
                    if (scrollPositionY + viewPortBounds.getHeight() < menuItemYBottom) {
                        scrollPane.setVvalue(menuItemYBottom/contentHeight);
                    } else if (scrollPositionY > menuItemYTop) {
                        scrollPane.setVvalue(menuItemYTop/contentHeight);
                    }
                }
            }
        }
    }

    /**
     * Closes the popup even when there is no candidate, leaving the selection as it was.
     */
    void applyCandidate() {
        if (model.selectionCandidateProperty().get().isPresent()) {
            model.selectedItemProperty().set(model.selectionCandidateProperty().get().get().getItem());
        }
        getPopup().hide();

    }

    /**
     * Pairs a model entry with its row node; isCandidate records which row currently has the
     * highlight style.
     */
    class MenuItem {
        final MenuItemNode node;
        final SearchableComboBoxMenuItem<E> item;
        boolean isCandidate = false;

        public MenuItem(SearchableComboBoxMenuItem<E> item, boolean isMostRecentItem) {
            this.item = item;
            Label label = createLabel(item.getItem());
            label.setMaxWidth(menuItemLabelMaxWidth);
            label.setContentDisplay(contentDisplay);
            this.node = new MenuItemNode(item.getItem(), label, isMostRecentItem);
        }

        /**
         * Cuts the text to menuItemMaxTextLength characters; with the default 255, a 300-character
         * name keeps its first 255. A null entry gives an empty label.
         */
        private Label createLabel(Object menuObject) {
            String text = "";
            if (menuObject != null) {
                String fullText = menuObject.toString();
                text = fullText.substring(0, Math.min(menuItemMaxTextLength, fullText.length()));
            }
            return new Label(text);
        }
    }


    /**
     * Reads contentDisplay, the label width limit and the graphic painter when a row is built, so
     * changing them only affects rows built by later repopulateMenu calls.
     */
    class MenuItemNode extends StackPane {

        public MenuItemNode(E menuObject, Label label, boolean isMostRecentItem) {

            GridPane gridPane = new GridPane();

            ColumnConstraints column1Constraints = new ColumnConstraints();
            // The label column takes all spare width, which pushes any graphic in column 1 to the
            // right edge.
            column1Constraints.setHgrow(Priority.ALWAYS);
            gridPane.getColumnConstraints().add(column1Constraints);

            gridPane.add(label, 0, 0);

            menuItemLabelGraphicPainter.ifPresent(f -> {
                Node graphic = f.apply(menuObject);
                gridPane.add(graphic, 1, 0);
            });

            getStyleClass().add("combobox-popup-item");

            setAlignment(Pos.CENTER_LEFT);

            // Hovering makes this row the candidate and passes whether it is a recently used
            // entry; the counter stops the resulting update from scrolling.
            setOnMouseMoved(event -> {
                supressAutoScrollCtr.incrementAndGet();
                try {
                    model.updateSelectionCandidate(menuObject, Optional.of(isMostRecentItem));
                } finally {
                    supressAutoScrollCtr.decrementAndGet();
                }
            });

            setOnMousePressed(event -> {
                applyCandidate();
                itemClickedSupport.stateUpdated();
            });

            label.getStyleClass().add("text");
            getChildren().add(gridPane);
        }
    }

    public void addItemClickedListener(UpdateListener listener) {
        itemClickedSupport.addUpdateListener(listener);
    }

    public void removeItemClickedListener(UpdateListener listener) {
        itemClickedSupport.removeUpdateListener(listener);
    }

    public void setMenuItemLabelGraphicPainter(Function<E, Node> menuItemLabelGraphicPainter) {
        this.menuItemLabelGraphicPainter = Optional.of(menuItemLabelGraphicPainter);
    }

    /**
     * Returns the live list of selectable rows, which is cleared and refilled on each
     * repopulateMenu.
     */
    public List<MenuItem> getItems() {
        return menuItems;
    }

    public void setContentDisplay(ContentDisplay contentDisplay) {
        this.contentDisplay = contentDisplay;
    }

    public void setMenuItemLabelMaxWidth(double width) {
        this.menuItemLabelMaxWidth = width;
    }

    @Override
    public boolean isMaxHeight() {
        return true;
    }

    /**
     * Widens the popup to the widest row's preferred width, but never below the width passed in,
     * and gives the search field the same width. For rows preferring 150 and 220 with width 200,
     * the result is 220. With no rows it returns the given width.
     */
    @Override
    public double revalidatedContentWidth(double width) {
        double requiredWidth  = optionsMenu.getChildren().stream().map(n -> n.prefWidth(-1)).max(Double::compare).orElse(0.0);
        double newWidth = Math.max(requiredWidth, width);
        searchField.setPrefWidth(newWidth);
        return newWidth;
    }
}
