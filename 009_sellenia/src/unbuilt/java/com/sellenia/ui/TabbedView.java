/*
 * Lays out a TabPane with its own tab headers hidden, and places a row of toggle buttons above it
 * as the way to switch tabs, with the buttons and tabs kept in step in both directions. The
 * StackPane children are stacked in a fixed order: the TabPane, an optional header, the selector
 * buttons, a hidden settings overlay and a right-aligned bar. Later children paint above earlier
 * ones, so the settings overlay covers the tabs when shown. Tabs must be added through addTab or
 * add so that each tab gets its matching selector button.
 */
package com.sellenia.ui;

import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Skin;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.skin.TabPaneSkin;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * A simple view with tabs, selected with buttons on top.
 *
 * - There's no headers visible by default (from JavaFX TabPane is used?)
 * - The default way of selecting a tab is to click on a button
 */
public class TabbedView extends StackPane implements MultiView {

    private static final double BUTTONS_SIDE_PADDING = 20d;

    /**
     * This runs as a field initializer before the constructor body, so the TabPane exists and is
     * size-linked to this view before any other child is added.
     */
    private final TabPane tabPane = createTabPane();

    private final HBox selectorButtonBox;
    private final ToggleGroup selectorButtonGroup;

    private final SettingsPanel settingsPanel;

    private InspectorHeader header;

    private final StackPane container;

    public TabbedView() {

        getChildren().add(tabPane);

        // hide the tab headers whenever the skin changes
        tabPane.skinProperty().addListener((observable, oldSkin, newSkin) -> {
            // The default skin is created lazily and can be replaced, so the headers are hidden
            // again for each new skin.
            removeHeadersPane(newSkin);
        });

        // create a look and feel for the selector buttons panel at the top
        selectorButtonGroup = new ToggleGroup();
        selectorButtonBox = createButtonBox();
        // This needs selectorButtonBox to be assigned already, because it binds that box's width.
        setHeaderAlignment(Pos.CENTER);
        getChildren().add(selectorButtonBox);
        StackPane.setAlignment(selectorButtonBox, Pos.TOP_CENTER);

        // create the settings panel
        this.container = new StackPane();
        // Added after the selector buttons, so when visible the settings overlay covers both the
        // tabs and the buttons.
        getChildren().add(container);
        container.setVisible(false);

        this.settingsPanel = new SettingsPanel();
        Pane node = setupSettingsPanel();
        container.getChildren().add(node);

        HBox selectionBar = createButtonBox();
        selectionBar.setAlignment(Pos.CENTER_RIGHT);
        getChildren().add(selectionBar);
        StackPane.setAlignment(selectionBar, Pos.TOP_RIGHT);

        // Selecting a tab by any route, including the TabPane's own automatic selection, also
        // presses the matching selector button.
        tabPane.getSelectionModel().selectedItemProperty().addListener((observable,
                                                                        oldTab,
                                                                        newTab) -> selectButtonByTab(newTab));
    }

    private Pane setupSettingsPanel() {
        LayoutUtil.followPaneSize(this, container);

        Pane node = settingsPanel.getNode();
        LayoutUtil.followPaneSize(container, node);

        return node;
    }

    /**
     * Add headers to this view.
     *
     * If syncWithTabs is set to true, the header's text will follow the currently selected tab.
     */
    public void addTabHeaders(boolean syncWithTabs) {
        setHeaderAlignment(Pos.CENTER_RIGHT);
        header = new InspectorHeader("", true);
        StackPane.setAlignment(header, Pos.TOP_LEFT);
        // Inserting at the selector box's index puts the header just below the buttons in the
        // stacking order. The CENTER_RIGHT alignment set above moves the buttons to the right to
        // leave room for the header on the left.
        getChildren().add(getChildren().indexOf(selectorButtonBox), header);

        if(syncWithTabs) {
            tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) -> {
                if(newTab != null) {
                    header.setHeaderText(newTab.getText());
                }
            });
            // The listener fires only on later changes, so a tab that is already selected sets the
            // header text now.
            if(getSelectionModel().getSelectedItem() != null) {
                setTabHeaderText(getSelectionModel().getSelectedItem().getText());
            }
        }

        // With a header present, the selector buttons show only when there is more than one tab to
        // choose from.
        tabPane.getTabs().addListener((ListChangeListener<Tab>) c -> selectorButtonBox.setVisible(getTabs().size() > 1));
        selectorButtonBox.setVisible(getTabs().size() > 1);
    }

    public void setTabHeaderText(String text) {
        if(header != null) {
            header.setHeaderText(text);
        }
    }

    private TabPane createTabPane() {
        TabPane pane = new TabPane();
        pane.getStyleClass().add("tab-color-transparent");
        LayoutUtil.followPaneSize(this, pane);
        return pane;
    }

    private HBox createButtonBox() {
        HBox box = new HBox(10);
        // With picking off the bounds, clicks on empty space in the box fall through to the nodes
        // below instead of being swallowed.
        box.setPickOnBounds(false);
        LayoutUtil.usePrefSize(box);

        // During construction getWidth() is still 0; the selector box gets its real width later
        // from the binding in setHeaderAlignment.
        box.setPrefSize(getWidth(), 43);
        return box;
    }

    public HBox getSelectorButtonBox() {
        return selectorButtonBox;
    }

    public void setHeaderAlignment(Pos pos) {
        selectorButtonBox.setAlignment(pos);
        // The earlier binding is dropped first so this method can be called again with a new
        // alignment. Example: in a 600-wide view, a non-centre alignment gives a 20 margin on each
        // side and a width of 600 - 40 = 560.
        selectorButtonBox.prefWidthProperty().unbind();
        if(Pos.CENTER.equals(pos)) {
            StackPane.setMargin(selectorButtonBox, new Insets(0));
            selectorButtonBox.prefWidthProperty().bind(widthProperty());
        } else {
            StackPane.setMargin(selectorButtonBox, new Insets(0, BUTTONS_SIDE_PADDING, 0, BUTTONS_SIDE_PADDING));
            selectorButtonBox.prefWidthProperty().bind(widthProperty().subtract(BUTTONS_SIDE_PADDING * 2));
        }
    }

    private void removeHeadersPane(Skin<?> newSkin) {
        // hides the headers region of the default tab pane skin
        if(newSkin instanceof TabPaneSkin) {
            for(Node q : tabPane.getChildrenUnmodifiable()) {
                // Only the inner headers region is hidden; the surrounding header area node itself
                // stays visible.
                if(q.getStyleClass().contains("tab-header-area")) {
                    for(Node n : ((StackPane) q).getChildren()) {
                        if(n.getStyleClass().contains("headers-region")) {
                            ((StackPane) n).setVisible(false);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    public void addTab(Tab tab) {
        // An index of -1 means append, both for the button and for the tab.
        addTab(-1, tab);
    }

    public void addTab(int index, Tab tab) {
        if(!getTabs().contains(tab)) {
            // The button is created before the tab is inserted because adding the first tab makes
            // the TabPane select it, and the selection listener then needs to find the button. A
            // tab that is already present is ignored, so no duplicate button is made.
            addSelectorButtonForTab(index, tab);

            if(index >= 0) {
                getTabs().add(index, tab);
            } else {
                getTabs().add(tab);
            }
        }
    }

    private void addSelectorButtonForTab(int index, Tab tab) {
        // A null tab text becomes an empty button label, both now and when the text changes later.
        ToggleButton selectorButton = new ToggleButton(tab.getText() != null ? tab.getText() : "");
        tab.textProperty().addListener((observable, oldValue, newValue) -> {
            selectorButton.setText(newValue != null ? newValue : "");
        });
        JavaFXStyle.styleButton(selectorButton, false);

        selectorButtonGroup.getToggles().add(selectorButton);

        if(index >= 0) {
            selectorButtonBox.getChildren().add(index, selectorButton);
        } else {
            selectorButtonBox.getChildren().add(selectorButton);
        }

        // The button starts in the same state as the tab, and the listener below keeps it in step
        // with later selection changes.
        if(selectorButton.isSelected() != tab.isSelected()) {
            selectorButton.setSelected(tab.isSelected());
        }

        tab.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(selectorButton.isSelected() != newValue) {
                selectorButton.setSelected(newValue);
            }
        });

        selectorButton.setOnAction((event) -> {
            tabPane.getSelectionModel().select(tab);
            // In a ToggleGroup, clicking a button that is already selected would unselect it, so
            // the button is forced back to selected to keep one button always pressed for the
            // shown tab.
            selectorButton.setSelected(true);
        });
    }

    private void selectButtonByTab(Tab tab) {
        // The button is looked up by text. If no button matches, findButtonByTab returns null, and
        // passing null to selectToggle clears the toggle selection.
        selectorButtonGroup.selectToggle(findButtonByTab(tab));
    }

    private ToggleButton findButtonByTab(Tab tab) {
        for(Node node : selectorButtonBox.getChildren()) {
            ToggleButton button = (ToggleButton) node;
            // Buttons are matched to tabs by label, so if two tabs share a text the first button
            // wins. Every child of the selector box is cast to ToggleButton.
            if(tab.getText().equals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    public TabPane getTabPane() {
        return tabPane;
    }

    public ObservableList<Tab> getTabs() {
        return tabPane.getTabs();
    }

    public SingleSelectionModel<Tab> getSelectionModel() {
        return tabPane.getSelectionModel();
    }

    @Override
    public void add(String title, Node content) {
        Tab tab = new Tab(title, content);
        tab.setClosable(false);
        addTab(tab);
    }

    @Override
    public StackPane getView() {
        return this;
    }

    @Override
    public void selectByTitle(final String title) {
        for(Tab tab : getTabs()) {
            // All tabs are checked, so if several share the title the last one ends up selected;
            // if none matches, the selection is left as it is.
            if(title.equals(tab.getText())) {
                tabPane.getSelectionModel().select(tab);
            }
        }
    }

    @Override
    public void add(final String title, final Node content, final Image image) {
        Tab tab = new Tab(title, content);
        // Unlike the two-argument add, this leaves the tab's closable flag at the Tab default.
        tab.setGraphic(new ImageView(image));
        addTab(tab);
    }

    public void clear() {
        // The toggles and buttons are cleared together with the tabs so that no button remains for
        // a removed tab.
        selectorButtonGroup.getToggles().clear();
        getSelectorButtonBox().getChildren().clear();
        getTabs().clear();
    }

    public void populateSettingsPanel(Node pane) {
        settingsPanel.populatePanel(pane);
        // The outer container and the SettingsPanel's own node each have their own visibility, so
        // both are switched on here and both are switched off in hideSettingsPanel.
        container.setVisible(true);
    }

    public void hideSettingsPanel() {
        settingsPanel.hide();
        container.setVisible(false);
    }
}
