/*
 * Builds a quick-select dialog of side-by-side multi-selection lists, one per filter: AP colour,
 * AP kind, floor, SSID, tag key, vendor model, band and channel. Each list forwards its full
 * current selection to a single registered QuickSelectListener. Every list is made by
 * createListPanel, which also records it in listViews so the Clear link can reset all of them. The
 * change handlers call the registered listener directly, so addQuickSelectListener has to be
 * called before the user can change a selection. The panel is built on the calling thread, and the
 * dialog is shown later on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.accesspoint.AccessPointKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

/**
 * Default implementation of quick select view.
 */
public class DefaultQuickSelectView implements QuickSelectView {

    /**
     * Window the dialog is anchored to; it is passed to the ContextDialogBuilder.
     */
    private final WindowContext parent;
    /**
     * Only one listener is kept; a second call to addQuickSelectListener replaces the first.
     */
    private QuickSelectListener quickSelectionListener;
    /**
     * Every ListView created by createListPanel, in creation order; used only by clearSelection.
     */
    private List<ListView<?>> listViews;

    public DefaultQuickSelectView(WindowContext parent) {
        this.parent = parent;
        this.listViews = new ArrayList<>();
    }

    @Override
    public void show(List<Network> ssids, List<Map> floors, List<Channel> channels, List<WlanBandOption> bands,
            List<AccessPointKind> kinds, List<AccessPointVendorModel> models, List<TagKey> tagKeys,
            List<Color> colorsCurrentlyShowing) {
        BorderPane pane = new BorderPane();
        pane.setPadding(new Insets(10, 10, 10, 10));
        pane.setCenter(
                createSelectionPanel(ssids, floors, channels, bands, kinds, models, tagKeys, colorsCurrentlyShowing));
        // The Clear link sits above the lists at the top right of the dialog.
        Hyperlink clearLink = createClearHyperlink();
        BorderPane.setAlignment(clearLink, Pos.TOP_RIGHT);
        pane.setTop(clearLink);

        // Only building and showing the dialog is deferred to the JavaFX thread; the pane and all
        // its lists already exist by then.
        JavaFXUtil.runLaterInJfxThread(() -> {
           new ContextDialogBuilder(parent)
                .setDialogTitle(Messages.getString("DefaultQuickSelectView.DialgotTitle"))
                .setContentNode(pane)
                .build()
                .show(Optional.empty());
        });
    }

    /**
     * Clearing a selection model fires that list's change listener, so each list that had a
     * selection reports an empty selection to the quick-select listener.
     */
    private void clearSelection() {
        for (ListView<?> listView : listViews)
            listView.getSelectionModel().clearSelection();
    }

    private Hyperlink createClearHyperlink() {
        Hyperlink clearLink = UIUtil.plainHyperlink(Messages.getString("DefaultQuickSelectView.Clear"));
        clearLink.setOnAction((event) -> {
            clearSelection();
        });
        return clearLink;
    }

    /**
     * Adds the lists left to right in a fixed order: colour, kind, floor, SSID, tag key, model,
     * band, channel. Colour (50), kind (80), SSID (200), band (150) and channel (100) get fixed
     * preferred widths; floors, tag keys and models keep their default size.
     */
    private Node createSelectionPanel(List<Network> ssids, List<Map> floors, List<Channel> channels,
            List<WlanBandOption> bands, List<AccessPointKind> kinds, List<AccessPointVendorModel> models,
            List<TagKey> tagKeys, List<Color> colorsCurrentlyShowing) {
        HBox hBox = new HBox();

        hBox.getChildren().add(
                createListPanel("AP " + Messages.getString("Color.Color") + ":", colorsCurrentlyShowing,
                        Optional.of(new Callback<ListView<Color>, ListCell<Color>>() {
                    @Override
                    public ListCell<Color> call(ListView<Color> p) {
                        return new ListCell<Color>() {
                            @Override
                            protected void updateItem(Color item, boolean empty) {
                                super.updateItem(item, empty);
                                // Cells are reused, so an empty or null item must clear both
                                // graphic and text; otherwise a recycled cell would keep showing
                                // the previous swatch.
                                if (!empty && item != null) {
                                    // A 10 by 10 swatch filled with the colour itself; colours are
                                    // shown only as graphics, never as text.
                                    Rectangle rectangle = new Rectangle(10, 10, item);
                                    // Only the NO_SELECTED_COLOR entry gets a black outline; the
                                    // other swatches have no stroke.
                                    if (item.equals(AccessPointBox.NO_SELECTED_COLOR))
                                        rectangle.setStroke(Color.BLACK);
                                    setGraphic(rectangle);
                                    setText(null);
                                } else {
                                    setGraphic(null);
                                    setText(null);
                                }
                            }
                        };
                    }
                }), createAccessPointColorListSelectionListener(), Optional.of(50d)));

        hBox.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.apTypeLabel"), kinds,
                Optional.empty(), createAccessPointTypeListSelectionListener(), Optional.of(80d)));
        hBox.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.floorLabel"), floors,
                Optional.empty(),
                createMapListSelectionListener(), Optional.empty()));
        hBox.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.ssidLabel"), ssids,
                Optional.empty(),
                createNetworkSelectionListener(), Optional.of(200d)));
        hBox.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.tagKeyLabel") + ":", tagKeys,
                Optional.empty(),
                createTagKeySelectionListener(), Optional.empty()));
        hBox.getChildren().add(
                createListPanel(Messages.getString("DefaultQuickSelectView.apModelLabel") + ":", models,
                        Optional.of(new Callback<ListView<AccessPointVendorModel>, ListCell<AccessPointVendorModel>>() {
                    @Override
                    public ListCell<AccessPointVendorModel> call(ListView<AccessPointVendorModel> p) {
                        return new ListCell<AccessPointVendorModel>() {
                            @Override
                            protected void updateItem(AccessPointVendorModel item, boolean empty) {
                                super.updateItem(item, empty);
                                // Vendor models are shown through describe(), and empty or null
                                // cells are blanked so reused cells do not keep stale text.
                                if (!empty && item != null)
                                    setText(item.describe());
                                else
                                    setText(null);
                            }
                        };
                    }
                }), createApVendorModelListener(), Optional.empty()));
        hBox.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.bandLabel"), bands,
                Optional.empty(), createBandSelectionListener(), Optional.of(150d)));

        hBox.getChildren().add(
                createListPanel(Messages.getString("DefaultQuickSelectView.channelLabel"), channels,
                        Optional.of(new Callback<ListView<Channel>, ListCell<Channel>>() {
                    @Override
                    public ListCell<Channel> call(ListView<Channel> p) {
                        return new ListCell<Channel>() {
                            @Override
                            protected void updateItem(Channel item, boolean empty) {
                                super.updateItem(item, empty);
                                // Channels follow the same pattern: the text comes from
                                // describe(), and reused empty cells are cleared.
                                if (!empty && item != null)
                                    setText(item.describe());
                                else
                                    setText(null);
                            }
                        };
                    }
                }), createChannelSelectionListener(), Optional.of(100d)));

        return hBox;
    }

    /**
     * Builds one labelled list with a header, multi-selection and a scroll pane, and adds it to
     * listViews. An empty callback keeps the default cell factory. An empty width keeps the
     * default width and horizontal scrollbar policy. The items are placed in a new observable
     * list, so the caller's list is not observed.
     */
    private <T> BorderPane createListPanel(String header, List<T> items,
            Optional<Callback<ListView<T>, ListCell<T>>> callback,
            ListChangeListener<T> listener, Optional<Double> width) {
        BorderPane pane = new BorderPane();
        pane.setTop(new Label(header));
        // requestFocus does nothing, so clicking selects items without moving keyboard focus into
        // the list.
        ListView<T> listView = new ListView<T>() {
            @Override
            public void requestFocus() {
                // Never takes focus
            }
        };
        // Because the list never holds focus, selected rows would use the non-focused highlight;
        // mapping it to the accent colour keeps them highlighted as if focused.
        listView.setStyle("-fx-selection-bar-non-focused: -fx-accent;");
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        if (callback.isPresent())
            listView.setCellFactory(callback.get());
        listView.setItems(FXCollections.observableArrayList(items));
        // Every call in this class passes a listener; a null listener would leave that list
        // without notifications.
        if (listener != null)
            listView.getSelectionModel().getSelectedItems().addListener(listener);
        listViews.add(listView);
        ScrollPane scrollPane = new ScrollPane(listView);
        pane.setCenter(scrollPane);
        // With a fixed width, horizontal scrolling is switched off and the list is held to that
        // preferred width.
        if (width.isPresent()) {
            scrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
            listView.setPrefWidth(width.get());
        }
        return pane;
    }

    /**
     * change.getList() is the whole selected-items list, so the listener always gets the complete
     * current selection as a new list rather than only the added or removed items. For example,
     * selecting a second tag key sends both keys. Each factory below works the same way for its
     * own list.
     */
    private ListChangeListener<TagKey> createTagKeySelectionListener() {
        return change -> {
            quickSelectionListener.apTagKeysUpdated(change.getList().stream().collect(Collectors.toList()));
        };
    }

    private ListChangeListener<Network> createNetworkSelectionListener() {
        return change -> {
            quickSelectionListener.networkUpdated(change.getList().stream().collect(Collectors.toList()));
        };
    }

    private ListChangeListener<Channel> createChannelSelectionListener() {
        return change -> {
            quickSelectionListener.channelUpdated(change.getList().stream().collect(Collectors.toList()));
        };
    }

    private ListChangeListener<WlanBandOption> createBandSelectionListener() {
        return change -> {
            quickSelectionListener.bandUpdated(change.getList().stream().collect(Collectors.toList()));
        };
    }

    private ListChangeListener<AccessPointKind> createAccessPointTypeListSelectionListener() {
        return change -> {
            quickSelectionListener.accessPointTypeUpdated(change.getList().stream().collect(Collectors.toList()));
        };
    }

    private ListChangeListener<Map> createMapListSelectionListener() {
        return change -> {
            quickSelectionListener.mapUpdated(change.getList().stream().collect(Collectors.toList()));
        };
    }

    private ListChangeListener<AccessPointVendorModel> createApVendorModelListener() {
        return change -> {
            quickSelectionListener.apModelUpdated(change.getList().stream().collect(Collectors.toList()));
        };
    }

    private ListChangeListener<Color> createAccessPointColorListSelectionListener() {
        return change -> {
            quickSelectionListener.apColorsUpdated(change.getList().stream().collect(Collectors.toList()));
        };
    }

    @Override
    public void addQuickSelectListener(QuickSelectListener listener) {
        this.quickSelectionListener = listener;
    }

}
