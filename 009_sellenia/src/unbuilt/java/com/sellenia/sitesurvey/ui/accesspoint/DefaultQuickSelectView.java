/*
 * Builds a quick-select dialog of side-by-side multi-select lists for colour, access point type,
 * floor, SSID, tag key, model, band and channel. Whenever a list's selection changes, it sends the
 * whole current selection for that category to the single registered QuickSelectListener. show
 * lays out the panels, then builds and opens the dialog on the JavaFX thread. Every list that is
 * built is recorded in listViews, so the Clear link can empty all selections at once.
 * addQuickSelectListener must be called before the user changes a selection, because the change
 * listeners call the stored listener directly.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.support.AccessPointType2;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

public class DefaultQuickSelectView implements QuickSelectView {

    /**
     * Insets are top, right, bottom, left, so the content gets 10 pixels on every side except the
     * bottom.
     */
    public static final Insets QUICK_SELECT_PADDING = new Insets(10.0, 10, 0, 10);

    private final WindowContext parent;
    /**
     * createListPanel appends each list it builds here, and clearSelection walks this list.
     */
    private final List<ListView<?>> listViews;
    /**
     * The only receiver of selection updates; it is null until addQuickSelectListener is called.
     */
    private QuickSelectListener quickSelectionListener;

    public DefaultQuickSelectView(WindowContext parent) {
        this.parent = parent;
        listViews = new ArrayList<>();
    }

    @Override
    public void show(List<Network> networks,
                     List<Map> maps,
                     List<Channel> channels,
                     List<WlanBandOption> bands,
                     List<AccessPointType2> apTypes,
                     List<AccessPointVendorModel> selectableModels,
                     List<TagKey> tagKeys,
                     List<Color> apColors) {
        BorderPane mainLayout = new BorderPane();
        mainLayout.setPadding(QUICK_SELECT_PADDING);

        // The panels are built on the calling thread; only creating and showing the dialog is
        // deferred.
        mainLayout.setCenter(createSelectionPanel(networks, maps, channels, bands, apTypes, selectableModels, tagKeys,
            apColors));
        Hyperlink clearHyperlink = createClearHyperlink();
        BorderPane.setAlignment(clearHyperlink, Pos.TOP_RIGHT);
        mainLayout.setTop(clearHyperlink);

        // The dialog is created and shown inside runLaterInJfxThread, so that work happens on the
        // JavaFX application thread.
        JavaFXUtil.runLaterInJfxThread(
            () -> new ContextDialogBuilder(parent)
                .setDialogTitle(Messages.getString("DefaultQuickSelectView.DialogTitle"))
                .setContentNode(mainLayout).build()
                .show(Optional.empty())
        );
    }

    /**
     * Clearing a list that had a selection fires its change listener, so the quick select listener
     * receives an empty list for that category.
     */
    private void clearSelection() {
        for (ListView<?> listView : listViews) {
            listView.getSelectionModel().clearSelection();
        }
    }

    private Hyperlink createClearHyperlink() {
        Hyperlink hyperlink = UIUtil.plainHyperlink(Messages.getString("DefaultQuickSelectView.Clear"));
        hyperlink.setPadding(new Insets(2.0, 5.0, 2.0, 5.0));
        hyperlink.setOnAction(event -> clearSelection());
        return hyperlink;
    }

    private Node createSelectionPanel(List<Network> networks,
                                      List<Map> maps,
                                      List<Channel> channels,
                                      List<WlanBandOption> bands,
                                      List<AccessPointType2> apTypes,
                                      List<AccessPointVendorModel> selectableModels,
                                      List<TagKey> tagKeys,
                                      List<Color> apColors) {
        // Panels go left to right in the order they are added. Colour, type, SSID, band and
        // channel get fixed widths of 50, 80, 200, 140 and 100. Floor, tag key and model keep the
        // default width and horizontal scroll bar.
        HBox listViewLayout = new HBox();

        listViewLayout.getChildren().add(createListPanel(Messages.getString("Color.Color") + ":", apColors,
            Optional.of(new Callback<ListView<Color>, ListCell<Color>>() {
                @Override
                public ListCell<Color> call(ListView<Color> listView) {
                    return new ListCell<Color>() {
                        @Override
                        protected void updateItem(Color item, boolean empty) {
                            super.updateItem(item, empty);
                            if (item != null && !empty) {
                                // Each colour is drawn as a 10 by 10 swatch. The NO_SELECTED_COLOR
                                // entry also gets an outline in the theme's text colour.
                                Rectangle rectangle = new Rectangle(10, 10, item);
                                if (item.equals(AccessPointBox.NO_SELECTED_COLOR)) {
                                    rectangle.setStroke(JavaFXStyle.getCurrentTheme().getTextColor());
                                }
                                setGraphic(rectangle);
                                setText(null);
                            } else {
                                // Cells are reused, so an empty cell must drop its graphic and
                                // text or it could still show an earlier swatch.
                                setGraphic(null);
                                setText(null);
                            }
                        }
                    };
                }
            }), createAccessPointColorListSelectionListener(),
            Optional.of(50.0)));
        
        listViewLayout.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.apTypeLabel"),
            apTypes,
            Optional.empty(),
            createAccessPointTypeListSelectionListener(),
            Optional.of(80.0)));
        
        listViewLayout.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.floorLabel"), maps,
            Optional.empty(),
            createMapListSelectionListener(),
            Optional.empty()));

        listViewLayout.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.ssidLabel"),
            networks, Optional.empty(), createNetworkSelectionListener(), Optional.of(200.0)));
        
        listViewLayout.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.tagKeyLabel") + ":",
            tagKeys,
            Optional.empty(),
            createTagKeySelectionListener(),
            Optional.empty()));
        
        listViewLayout.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.apModelLabel") + ":",
            selectableModels,
            Optional.of(new Callback<ListView<AccessPointVendorModel>, ListCell<AccessPointVendorModel>>() {
                @Override
                public ListCell<AccessPointVendorModel> call(ListView<AccessPointVendorModel> listView) {
                    return new ListCell<AccessPointVendorModel>() {
                        @Override
                        protected void updateItem(AccessPointVendorModel item, boolean empty) {
                            super.updateItem(item, empty);
                            if (item != null && !empty) {
                                // Models are shown by their describe() text rather than toString.
                                setText(item.describe());
                            } else {
                                setText(null);
                            }
                        }

                    };
                }
            }),
            createApVendorModelListener(),
            Optional.empty()));

        listViewLayout.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.bandLabel"), bands,
            Optional.empty(),
            createBandSelectionListener(),
            Optional.of(140.0)));
        
        listViewLayout.getChildren().add(createListPanel(Messages.getString("DefaultQuickSelectView.channelLabel"),
            channels,
            Optional.of(new Callback<ListView<Channel>, ListCell<Channel>>() {
                @Override
                public ListCell<Channel> call(ListView<Channel> channelListView) {
                    return new ListCell<Channel>() {
                        @Override
                        protected void updateItem(Channel item, boolean empty) {
                            super.updateItem(item, empty);
                            if (item != null && !empty) {
                                // Channels are labelled with describeWithLongSixGHzSuffix.
                                setText(item.describeWithLongSixGHzSuffix());
                            } else {
                                setText(null);
                            }
                        }
                    };
                }
            }),
            createChannelSelectionListener(),
            Optional.of(100.0)));

        return listViewLayout;
    }

    /**
     * Wraps one multi-select list in a titled panel with a scroll pane. The cell factory is
     * installed only when one is given. The listener is attached after the items are set, so
     * filling the list does not trigger a callback, and a null listener is simply skipped. Each
     * list is added to listViews so that Clear reaches it.
     */
    private <T> BorderPane createListPanel(String label,
                                           List<T> items,
                                           Optional<Callback<ListView<T>, ListCell<T>>> cellFactory,
                                           ListChangeListener<T> listener,
                                           Optional<Double> preferredWidth) {
        BorderPane border = new BorderPane();

        Label titleLabel = new Label(label);
        titleLabel.setPadding(new Insets(0, 5.0, 5.0, 10.0));
        border.setTop(titleLabel);

        // List that never takes keyboard focus
        ListView<T> list = new ListView<T>() {
            @Override public void requestFocus() {}
        };
        list.getStyleClass().add("quick-select-list-view");
        // With multiple selection, each listener forwards the full selected-items list rather than
        // just what changed.
        list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        cellFactory.ifPresent(list::setCellFactory);
        // observableArrayList copies the items, so later changes to the caller's list do not
        // appear here.
        list.setItems(FXCollections.observableArrayList(items));

        if (listener != null) {
            list.getSelectionModel().getSelectedItems().addListener(listener);
        }
        listViews.add(list);

        ScrollPane scrollPane = new ScrollPane(list);
        border.setCenter(scrollPane);

        // A fixed preferred width also turns off the scroll pane's horizontal bar; for example,
        // the colour column is held at 50 pixels.
        if (preferredWidth.isPresent()) {
            scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            list.setPrefWidth(preferredWidth.get());
        }

        return border;
    }

    /**
     * Each listener factory below ignores the details of the change and sends a new copy of the
     * whole selection. For example, selecting two tag keys and then deselecting one sends a
     * one-element list.
     */
    private ListChangeListener<TagKey> createTagKeySelectionListener() {
        return c -> quickSelectionListener.apTagKeysUpdated(new ArrayList<>(c.getList()));
    }

    private ListChangeListener<Network> createNetworkSelectionListener() {
        return c -> quickSelectionListener.networkUpdated(new ArrayList<>(c.getList()));
    }
    
    private ListChangeListener<Channel> createChannelSelectionListener() {
        return c -> quickSelectionListener.channelUpdated(new ArrayList<>(c.getList()));
    }

    private ListChangeListener<WlanBandOption> createBandSelectionListener() {
        return c -> quickSelectionListener.bandUpdated(new ArrayList<>(c.getList()));
    }

    private ListChangeListener<AccessPointType2> createAccessPointTypeListSelectionListener() {
        return c -> quickSelectionListener.accessPointTypeUpdated(new ArrayList<>(c.getList()));
    }

    private ListChangeListener<Map> createMapListSelectionListener() {
        return c -> quickSelectionListener.mapUpdated(new ArrayList<>(c.getList()));
    }

    private ListChangeListener<AccessPointVendorModel> createApVendorModelListener() {
        return c -> quickSelectionListener.apModelUpdated(new ArrayList<>(c.getList()));
    }

    private ListChangeListener<Color> createAccessPointColorListSelectionListener() {
        return c -> quickSelectionListener.apColorsUpdated(new ArrayList<>(c.getList()));
    }

    /**
     * Replaces any earlier listener; only the latest one receives updates.
     */
    @Override
    public void addQuickSelectListener(QuickSelectListener quickSelectionListener) {
        this.quickSelectionListener = quickSelectionListener;
    }
}
