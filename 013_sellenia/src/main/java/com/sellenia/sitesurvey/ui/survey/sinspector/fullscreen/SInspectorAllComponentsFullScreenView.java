/*
 * Builds a full-screen inspector screen that pairs a waterfall spectrum view on the left with two
 * selectable sub views (top and bottom) on the right, for either the 2.4 GHz or the 5 GHz band.
 * The constructor creates one view provider and one waterfall view per band, and initialize, which
 * needs the FXML fields injected, wires visibility bindings, the two context menus and the
 * listeners. The top and bottom selections are held in two properties shared by the menu items,
 * the visibility bindings and the menu-disabling listeners. updateVisibleBands rebuilds the
 * visible content whenever the grid's visibility or the model's band set changes.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.fullscreen;

import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorDisablingController;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorStyle;
import com.sellenia.sitesurvey.ui.survey.sinspector.fullscreen.SInspectorFullScreenSubViewsProvider.VIEWS;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;

import java.net.URL;
import java.util.HashSet;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class SInspectorAllComponentsFullScreenView implements Initializable {

    final SInspectorModel model;
    private final SInspectorStyle style;

    private ImageView imageView;
    @FXML
    private VBox vBox;

    @FXML
    private GridPane grid;

    @FXML
    private StackPane topPane;

    @FXML
    private StackPane bottomPane;

    @FXML
    private Button showMenuButtonTop;
    @FXML
    private Button showMenuButtonBottom;

    @FXML
    HBox hBoxTop;

    @FXML
    HBox hBoxBottom;

    private Pane rootPane;

    private ContextMenu contextMenuTop;
    private ContextMenu contextMenuBottom;

    final SInspectorFullScreenSubViewsProvider viewProvider2p4;
    final SInspectorFullScreenSubViewsProvider viewProvider5;

    /**
     * Which sub view each right-hand pane shows; both are null until initialize sets DENSITY and
     * RADIOS.
     */
    final SimpleObjectProperty<VIEWS> topPaneViewProperty;
    final SimpleObjectProperty<VIEWS> bottomPaneViewProperty;

    private final SInspectorWaterfallComponentsFullScreenView spectrum2p4;
    private final SInspectorWaterfallComponentsFullScreenView spectrum5;

    /**
     * Offsets passed to ContextMenu.show with Side.RIGHT, so each menu opens 132 px left of the
     * button's right edge and 25 px down.
     */
    private final double CONTEXT_MENU_X_OFFSET = -132;
    private final double CONTEXT_MENU_Y_OFFSET = 25;

    /**
     * The reference view for the tab pane. Currently contains everything in the
     * inspector: the density, channel and waterfall views.
     */
    public SInspectorAllComponentsFullScreenView(SInspectorModel model, SInspectorStyle style, PowerUnitSetting powerUnitSetting,
        ViewOffsetManager viewOffsetManager) {
        this.model = model;
        this.style = style;

        viewProvider2p4 = new SInspectorFullScreenSubViewsProvider(model, style, FrequencyBand.TWO, powerUnitSetting, viewOffsetManager);
        viewProvider5 = new SInspectorFullScreenSubViewsProvider(model, style, FrequencyBand.FIVE, powerUnitSetting, viewOffsetManager);

        topPaneViewProperty = new SimpleObjectProperty<>();
        bottomPaneViewProperty = new SimpleObjectProperty<>();

        spectrum2p4 = new SInspectorWaterfallComponentsFullScreenView(model, style, FrequencyBand.TWO, false, true);
        spectrum5 = new SInspectorWaterfallComponentsFullScreenView(model, style, FrequencyBand.FIVE, false, true);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // rootPane wraps the FXML grid and is what getPane returns, so getPane gives null before
        // this line runs.
        rootPane = new SInspectorDisablingController(model, grid).getComponent();

        showMenuButtonTop.setGraphic(new ImageView(IconManager.getIconAsJfxImage("more-24x24.png")));
        showMenuButtonBottom.setGraphic(new ImageView(IconManager.getIconAsJfxImage("more-24x24.png")));

        // These flags mirror the model's band set for the bindings below and are updated by the
        // band listener further down.
        final SimpleBooleanProperty is2p4BandVisible = new SimpleBooleanProperty(model.visibleBands().contains(FrequencyBand.TWO));
        final SimpleBooleanProperty is5BandVisible = new SimpleBooleanProperty(model.visibleBands().contains(FrequencyBand.FIVE));
        // For every view of both providers, the view is visible only when the root is visible, its
        // band is visible, and the top or bottom pane has it selected. getView must return a
        // present value for every VIEWS constant, or get() throws here.
        for (VIEWS view : VIEWS.values()) {
            viewProvider2p4.getView(view).get().visibleProperty().bind(rootPane.visibleProperty().and(is2p4BandVisible)
                .and(topPaneViewProperty.isEqualTo(view).or(bottomPaneViewProperty.isEqualTo(view))));

            viewProvider5.getView(view).get().visibleProperty().bind(rootPane.visibleProperty().and(is5BandVisible)
                .and(topPaneViewProperty.isEqualTo(view).or(bottomPaneViewProperty.isEqualTo(view))));
        }

        // The top menu offers DENSITY and the bottom menu offers WATERFALL; both offer TIMELINE,
        // RADIOS and CHANNEL.
        contextMenuTop = new ContextMenu();
        final CustomMenuItem densityMenuItemTop = new CustomMenuItem(this, VIEWS.DENSITY, hBoxTop);
        final CustomMenuItem timeLineMenuItemTop = new CustomMenuItem(this, VIEWS.TIMELINE, hBoxTop);
        final CustomMenuItem radiosMenuItemTop = new CustomMenuItem(this, VIEWS.RADIOS, hBoxTop);
        final CustomMenuItem channelMenuItemTop = new CustomMenuItem(this, VIEWS.CHANNEL, hBoxTop);
        contextMenuTop.getItems().addAll(
            new SeparatorMenuItem(), densityMenuItemTop,
            new SeparatorMenuItem(), timeLineMenuItemTop,
            new SeparatorMenuItem(), radiosMenuItemTop,
            new SeparatorMenuItem(), channelMenuItemTop,
            new SeparatorMenuItem()
        );

        contextMenuBottom = new ContextMenu();
        final CustomMenuItem waterfallMenuItemBottom = new CustomMenuItem(this, VIEWS.WATERFALL, hBoxBottom);
        final CustomMenuItem timeLineMenuItemBottom = new CustomMenuItem(this, VIEWS.TIMELINE, hBoxBottom);
        final CustomMenuItem radiosMenuItemBottom = new CustomMenuItem(this, VIEWS.RADIOS, hBoxBottom);
        final CustomMenuItem channelMenuItemBottom = new CustomMenuItem(this, VIEWS.CHANNEL, hBoxBottom);
        contextMenuBottom.getItems().addAll(
            new SeparatorMenuItem(), waterfallMenuItemBottom,
            new SeparatorMenuItem(), timeLineMenuItemBottom,
            new SeparatorMenuItem(), radiosMenuItemBottom,
            new SeparatorMenuItem(), channelMenuItemBottom,
            new SeparatorMenuItem()
        );

        // The view shown in one pane is disabled in the other pane's menu
        topPaneViewProperty.addListener(observable -> {
            // Items are matched by their text, which works because each CustomMenuItem takes its
            // view's display name as text. A null property value would throw here, but the
            // properties are only set to non-null values in this class.
            String test = topPaneViewProperty.get().getDisplayName();
            contextMenuBottom.getItems().forEach(item -> {
                if (!(item instanceof SeparatorMenuItem)) {
                    if (item.getText().equals(test)) {
                        item.setDisable(true);
                    } else {
                        item.setDisable(false);
                    }
                }
            });
        });
        bottomPaneViewProperty.addListener(observable -> {
            String test = bottomPaneViewProperty.get().getDisplayName();
            contextMenuTop.getItems().forEach(item -> {
                if (!(item instanceof SeparatorMenuItem)) {
                    if (item.getText().equals(test)) {
                        item.setDisable(true);
                    } else {
                        item.setDisable(false);
                    }
                }
            });
        });

        // The listeners are added before these initial sets so that the first values already
        // disable items. DENSITY in the top pane disables nothing in the bottom menu, while RADIOS
        // in the bottom pane disables the top menu's RADIOS item.
        topPaneViewProperty.set(VIEWS.DENSITY);

        bottomPaneViewProperty.set(VIEWS.RADIOS);

        // Hiding the grid empties both boxes and hides both waterfalls, and showing it again
        // rebuilds them.
        grid.visibleProperty().addListener((observable, oldValue, newValue) -> updateVisibleBands(model.visibleBands()));

        model.visibleBands().addListener(new SetChangeListener<FrequencyBand>() {
            @Override
            public void onChanged(SetChangeListener.Change<? extends FrequencyBand> change) {
                is2p4BandVisible.set(model.visibleBands().contains(FrequencyBand.TWO));
                is5BandVisible.set(model.visibleBands().contains(FrequencyBand.FIVE));
                // The band set is copied so that a call deferred with runLater uses the bands at
                // the time of this change, not later ones.
                final HashSet<FrequencyBand> visibleBands = new HashSet<>(model.visibleBands());
                if (Platform.isFxApplicationThread()) {
                    updateVisibleBands(visibleBands);
                } else {
                    Platform.runLater(() -> updateVisibleBands(visibleBands));
                }

            }

        });

        // Applies the starting bands once, since the listeners only react to later changes.
        updateVisibleBands(model.visibleBands());
    }

    @FXML
    public void onPressTopPaneButton(MouseEvent event) {
        // Deferring with runLater shows the menu after the current mouse event has finished
        // processing.
        Platform.runLater(() -> {
            contextMenuTop.show(showMenuButtonTop, Side.RIGHT, CONTEXT_MENU_X_OFFSET, CONTEXT_MENU_Y_OFFSET);
        });
    }

    @FXML
    public void onPressBottomPaneButton(MouseEvent event) {
        Platform.runLater(() -> {
            contextMenuBottom.show(showMenuButtonBottom, Side.RIGHT, CONTEXT_MENU_X_OFFSET, CONTEXT_MENU_Y_OFFSET);
        });
    }

    /**
     * Returns the model's live set, not a copy, so callers see later changes.
     */
    public ObservableSet<FrequencyBand> visibleBandsProperty() {
        return model.visibleBands();
    }

    /**
     * Puts the provider's views for the current top and bottom selections into the two boxes; both
     * selections must be set and present in the provider.
     */
    private void updateRightViews(final SInspectorFullScreenSubViewsProvider viewProvider) {

        Optional<Pane> topView = viewProvider.getView(topPaneViewProperty.get());
        Optional<Pane> bottomView = viewProvider.getView(bottomPaneViewProperty.get());

        setViewToHBox(hBoxTop, topView.get());
        setViewToHBox(hBoxBottom, bottomView.get());
    }

    /**
     * Both boxes are cleared first, and each visible band then fills them. With both bands visible
     * the 5 GHz pass runs last and replaces the 2.4 GHz content, so {TWO, FIVE} shows 5 GHz views.
     * With the grid hidden or no band visible, the boxes stay empty and both waterfalls are
     * hidden.
     */
    void updateVisibleBands(Set<FrequencyBand> visibleBands) {
        hBoxTop.getChildren().clear();
        hBoxBottom.getChildren().clear();
        if (grid.isVisible() && visibleBands.contains(FrequencyBand.TWO)) {
            updateRightViews(viewProvider2p4);
            spectrum2p4.getPane().setVisible(true);
            updateLeftView(spectrum2p4);
        } else {
            spectrum2p4.getPane().setVisible(false);
        }
        if (grid.isVisible() && visibleBands.contains(FrequencyBand.FIVE)) {
            updateRightViews(viewProvider5);
            spectrum5.getPane().setVisible(true);
            updateLeftView(spectrum5);
        } else {
            spectrum5.getPane().setVisible(false);
        }
    }

    /**
     * Makes the given waterfall the only child of vBox and sizes it to fill vBox; the other band's
     * waterfall is removed by the clear.
     */
    private void updateLeftView(SInspectorWaterfallComponentsFullScreenView spectrum) {
        spectrum.getPane().setVisible(true);
        vBox.getChildren().clear();
        spectrum.getPane().prefHeightProperty().unbind();
        spectrum.getPane().prefWidthProperty().unbind();
        spectrum.getPane().prefHeightProperty().bind(vBox.heightProperty());
        spectrum.getPane().prefWidthProperty().bind(vBox.widthProperty());
        vBox.getChildren().add(spectrum.getPane());
    }

    /**
     * The view is sized to fill the box and becomes its only child. Because a node has one parent,
     * adding it here also takes it out of the other box if it was there.
     */
    void setViewToHBox(HBox box, Pane view) {
        view.prefHeightProperty().unbind();
        view.prefWidthProperty().unbind();
        view.prefHeightProperty().bind(box.heightProperty());
        view.prefWidthProperty().bind(box.widthProperty());
        box.getChildren().clear();
        box.getChildren().add(view);
    }

    public Pane getPane() {
        return rootPane;
    }

    /**
     * Menu item that shows the chosen sub view in the given box and records
     * it as the view of the top or bottom pane.
     */
    static class CustomMenuItem extends MenuItem {

        /**
         * Gives the item access to the outer view's providers, boxes and selection properties.
         */
        final SInspectorAllComponentsFullScreenView outer;

        public CustomMenuItem(SInspectorAllComponentsFullScreenView outer, VIEWS view, HBox hBox) {
            super(view.getDisplayName());
            this.outer = outer;
            // The box is filled first, then the matching selection property is set by comparing
            // FXML ids. Setting the property updates the other menu's disabled items and the
            // visibility bindings, so the top and bottom boxes need different ids.
            this.setOnAction((event) -> {
                requestView(view, hBox);
                if (hBox.getId().equals(outer.hBoxTop.getId())) {
                    outer.topPaneViewProperty.set(view);
                } else if (hBox.getId().equals(outer.hBoxBottom.getId())) {
                    outer.bottomPaneViewProperty.set(view);
                }
            });
        }

        /**
         * Uses the 2.4 GHz provider when only 2.4 GHz is visible, otherwise the 5 GHz one. With no
         * band visible, the box keeps its content.
         */
        private void requestView(VIEWS component, HBox hBox) {
            if (outer.visibleBandsProperty().contains(FrequencyBand.TWO) && !outer.visibleBandsProperty().contains(FrequencyBand.FIVE)) {
                outer.viewProvider2p4.getView(component).ifPresent(view -> outer.setViewToHBox(hBox, view));
            } else if (outer.visibleBandsProperty().contains(FrequencyBand.FIVE)) {
                outer.viewProvider5.getView(component).ifPresent(view -> outer.setViewToHBox(hBox, view));
            }
        }
    }
}
