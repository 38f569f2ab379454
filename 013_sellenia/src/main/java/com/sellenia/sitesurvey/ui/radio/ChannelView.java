/*
 * Builds an interactive channel picker for a Wi-Fi band. It shows a grid of 20 MHz channel labels
 * and a maximum-bandwidth menu button, either as a standalone scene or inside an auto-hiding
 * popover under an anchor node. Each scene graph keeps its state in one ObjectProperty. Label
 * clicks and bandwidth menu actions write to it, and its listeners forward the new channel to the
 * caller's PushUpdateListener, move the bracket over the selected span, restyle the primary label,
 * rebuild the menu and toggle the button. Nodes are found again by their "channel-N" ids, so
 * createLabel and the lookups must use the same id format.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Ordering;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WritableObjectValue;
import javafx.beans.value.WritableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.PopupWindow;
import javafx.stage.WindowEvent;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;

public class ChannelView {

    /**
     * Resolved once at class load. The same string is added to whichever scene shows the view, so
     * the contains check in showAsPopup can recognise it.
     */
    private static final String BAND_CHANNEL_VIEW_CSS = ChannelView.class.getResource("/BandChannelView.css").toExternalForm();
    public final static String NO_CHANNELS_TO_CHOOSE_FROM_TEXT = Messages.getString("ChannelView.NoChannelsToChooseErrorText");
    /**
     * Placeholder returned by lookupChannelLabel when a channel has no label. It is not added to
     * any scene here, so a Hat bound to it follows this detached label's layout values.
     */
    private static final Label NULL_LABEL = new Label("null");

    /**
     * Passes no popup, so clicking a channel label changes the selection without closing any
     * window.
     */
    public static Scene createChannelScene(Channel selectedChannel, Optional<Channel> optionalChannelBlocker, ChannelSet availableChannels, ChannelBandwidth defaultMaximumChannelBandwidth, PushUpdateListener<Channel> listener) {
        Scene scene = JavaFXUtil.createScene(createSceneGraph(selectedChannel, optionalChannelBlocker, availableChannels, defaultMaximumChannelBandwidth, listener, Optional.<PopupWindow>empty()), true);
        scene.getStylesheets().add(BAND_CHANNEL_VIEW_CSS);
        return scene;
    }

    /**
     * Wraps the picker in a PopOver with 5 px padding. The PopOver auto-hides on outside clicks,
     * closes on Escape, and is handed to createSceneGraph so that label clicks also hide it.
     */
    public static PopupWindow showAsPopup(WindowContext context, Channel selectedChannel, Optional<Channel> optionalChannelBlocker, ChannelSet availableChannels, ChannelBandwidth defaultMaximumChannelBandwidth, PushUpdateListener<Channel> listener, Node anchorNode) {
        StackPane stack = new StackPane();
        PopOver popOver = UIUtil.createNonDraggablePopOver();
        popOver.setContentNode(stack);
        popOver.setAnimated(false);
        stack.setPadding(new Insets(5));
        Parent content = createSceneGraph(selectedChannel, optionalChannelBlocker, availableChannels, defaultMaximumChannelBandwidth, listener, Optional.<PopupWindow> of(popOver));
        stack.getChildren().add(content);
        popOver.setAutoHide(true);
        // Adds the stylesheet to the anchor's scene at most once, so repeated opens do not stack
        // duplicate entries.
        if (!anchorNode.getScene().getStylesheets().contains(BAND_CHANNEL_VIEW_CSS)) {
            anchorNode.getScene().getStylesheets().add(BAND_CHANNEL_VIEW_CSS);
        }

        content.setOnKeyPressed(e -> {
            if (KeyCode.ESCAPE.equals(e.getCode())) {
                popOver.hide();

                e.consume();
            }
        });

        // Lays out the content first so the labels already have positions and sizes when the
        // popover is shown.
        content.layout();
        popOver.setArrowLocation(ArrowLocation.TOP_LEFT);
        // Screen bounds of the anchor. The arrow points at the anchor's horizontal centre on its
        // bottom edge: bounds x 100..140 with maxY 300 give the point (120, 300).
        Bounds sceneRelativeBoundsMax = anchorNode.localToScreen(anchorNode.getBoundsInLocal());
        popOver.show(anchorNode, (sceneRelativeBoundsMax.getMinX() + sceneRelativeBoundsMax.getMaxX()) / 2, sceneRelativeBoundsMax.getMaxY());

        return popOver;
    }

    /**
     * Returns only a message label when there is nothing to choose. Otherwise selectedChannel must
     * be non-null, because its bandwidth and span are read immediately.
     */
    public static Parent createSceneGraph(Channel selectedChannel, Optional<Channel> optionalChannelBlocker, ChannelSet availableChannels, ChannelBandwidth defaultMaximumChannelBandwidth, PushUpdateListener<Channel> selectionListener, Optional<PopupWindow> popupWindow) {

        if (availableChannels.isEmpty()) {
            return new Group(new Label(NO_CHANNELS_TO_CHOOSE_FROM_TEXT));
        }

        ObjectProperty<Channel> selectedChannelProperty = new SimpleObjectProperty<>();
        selectedChannelProperty.set(selectedChannel);
        // Fires only on an actual change, so the caller is not notified of the starting channel.
        selectedChannelProperty.addListener((ChangeListener<Channel>) (o, oldValue, newValue) -> selectionListener.updated(newValue));

        GridPane channelContainer = new GridPane();
        channelContainer.getStyleClass().add("bandchannel-container");
        addChannelLabels(availableChannels, selectedChannelProperty, channelContainer, popupWindow);

        Hat bandwidthHat = new Hat("bandwidth-option");
        Button maxBandwidthSelection = createBandwidthSelection(selectedChannelProperty, defaultMaximumChannelBandwidth, availableChannels, bandwidthHat, channelContainer);

        // The bandwidth button is shown only while the selected channel's primary, lowest and
        // highest labels all exist in the grid. The listener below re-evaluates this after each
        // selection.
        maxBandwidthSelection.setVisible(isChannelVisible(channelContainer, selectedChannelProperty.get()));
        selectedChannelProperty.addListener((ChangeListener<Channel>) (o, oldValue, newValue) -> maxBandwidthSelection.setVisible(isChannelVisible(channelContainer, newValue)));

        VBox vbox = new VBox(5);
        HBox hbox = new HBox();
        hbox.setAlignment(Pos.CENTER_LEFT);
        hbox.getChildren().addAll(new Label(Messages.getString("MaximumChannelBandwidthName") + ": "), maxBandwidthSelection);
        vbox.getChildren().addAll(channelContainer, new Separator(), hbox);

        // The hats' lines sit in the root Group beside the VBox and take the labels' layout
        // coordinates, which are measured inside the grid. Because the grid is the VBox's first
        // child, those coordinates line up with the Group's.
        Hat bandRangeHat = new Hat("hat");
        Group root = new Group(vbox);
        root.getChildren().addAll(bandRangeHat.toList());
        root.getChildren().addAll(bandwidthHat.toList());

        // Registered after the listener that notifies the caller, so the caller sees the new
        // channel before the bracket and primary styling change.
        selectedChannelProperty.addListener((ChangeListener<Channel>) (o, oldValue, newValue) -> {
            bandRangeHat.locate(lookupChannelLabel(root, newValue.lowest()), lookupChannelLabel(root, newValue.highest()));
            updatePrimarySelector(channelContainer, oldValue, newValue);
        });

        // Positions the range bracket for the initial selection, since the listener above reacts
        // only to changes.
        bandRangeHat.locate(lookupChannelLabel(root, selectedChannelProperty.get().lowest()), lookupChannelLabel(root, selectedChannelProperty.get().highest()));
        return root;
    }

    /**
     * The button shows the current bandwidth, and its menu lists each known bandwidth that
     * allowedBandwidths accepts for the current channel. The list is rebuilt after each selection
     * change. Hovering an entry previews, with bandwidthHat, the span the selection would take at
     * that bandwidth.
     */
    private static Button createBandwidthSelection(ObjectProperty<Channel> selectedChannelProperty, ChannelBandwidth maxBandwidth, ChannelSet availableChannels, Hat bandwidthHat, Parent parent) {
        ObservableList<MenuItem> bandwidthItems = FXCollections.observableArrayList();

        MenuButton button = new MenuButton(formatMenuItemText(selectedChannelProperty.get().getBandwidth()), bandwidthItems);
        button.setFont(ESSFont.REGULAR.getJFXFont(12));

        setContents(bandwidthItems, Iterables.filter(ChannelBandwidth.KNOWN_VALUES, allowedBandwidths(maxBandwidth, availableChannels, selectedChannelProperty.get())), selectedChannelProperty, availableChannels, button);
        button.setOnAction(new EventHandler<ActionEvent>() {
            ContextMenu menu;

            @Override
            public void handle(ActionEvent event) {
                // The ContextMenu is created on the first click and then kept. Its selection
                // listener is added once, here, so any selection change closes it. A click while
                // the menu is showing only closes it.
                if (menu == null) {
                    menu = new ContextMenu();
                    menu.getStyleClass().add("popup-background");
                    button.setPopup(menu);
                    selectedChannelProperty.addListener((ChangeListener<Channel>) (observable, oldValue, newValue) -> menu.hide());
                } else if (menu.isShowing()) {
                    menu.hide();
                    return;
                }

                // When nothing is allowed, for example when no channel contains the current
                // primary, the click opens no menu.
                if (bandwidthItems.isEmpty()) {
                    return;
                }

                menu.setAutoHide(true);
                // Copies the current items at each opening, because setContents replaces
                // bandwidthItems after every selection change.
                menu.getItems().setAll(bandwidthItems);
                menu.show(button, Side.BOTTOM, 0, 0);

                // Runs after show because each item's node is looked up in the menu's scene. The
                // lookup finds it by the id that setContents set from the bandwidth name.
                for (Iterator<MenuItem> iter = menu.getItems().iterator(); iter.hasNext();) {
                    MenuItem item = iter.next();
                    ChannelBandwidth bw = (ChannelBandwidth) item.getUserData();
                    // Preview the channel span of the hovered bandwidth option
                    ChangeListener<Boolean> listener = (o, wasHovered, isHovered) -> {
                        if (isHovered) {
                            // Uses the first available channel of that bandwidth that covers the
                            // current primary. If there is none, the hat is neither shown nor
                            // moved.
                            Iterator<Channel> channelsIter = findChannelForBandwidth(bw, selectedChannelProperty.getValue().getPrimaryNumber(), availableChannels);
                            if (channelsIter.hasNext()) {
                                bandwidthHat.show();
                                Channel channel = channelsIter.next();
                                bandwidthHat.locate(lookupChannelLabel(parent, channel.lowest()), lookupChannelLabel(parent, channel.highest()));
                            }
                        } else {
                            bandwidthHat.hide();
                        }
                    };
                    ReadOnlyBooleanProperty hoverProperty = menu.getScene().lookup("#" + bw.name()).hoverProperty();
                    hoverProperty.addListener(listener);
                    // Adds one handler per item at each opening. On hiding, it detaches that
                    // item's hover listener, removes itself and clears the preview, so reopening
                    // does not pile up listeners.
                    menu.addEventHandler(WindowEvent.WINDOW_HIDING, new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent event) {
                            hoverProperty.removeListener(listener);
                            menu.removeEventHandler(WindowEvent.WINDOW_HIDING, this);
                            bandwidthHat.hide();
                        }
                    });
                }
            }
        });

        // After any selection change, the menu is rebuilt for the new channel, which leaves the
        // new bandwidth out of the list, and the button text is reset to that bandwidth.
        selectedChannelProperty.addListener((ChangeListener<Channel>) (observable, oldValue, newValue) -> {
            setContents(bandwidthItems, Iterables.filter(ChannelBandwidth.KNOWN_VALUES, allowedBandwidths(maxBandwidth, availableChannels, newValue)), selectedChannelProperty, availableChannels, button);
            button.setText(formatMenuItemText(selectedChannelProperty.get().getBandwidth()));
        });
        return button;
    }

    /**
     * Creates one item per allowed bandwidth, with the enum name as id for the hover lookup and
     * the bandwidth as user data read back there. Choosing an item keeps the current primary
     * number and switches, via onPrimary, to the first matching available channel. If no channel
     * of that bandwidth covers the primary, the selection and text stay unchanged.
     */
    private static void setContents(ObservableList<MenuItem> menuItems, Iterable<ChannelBandwidth> allowed, WritableValue<Channel> selectedChannelProperty, ChannelSet availableChannels, Button button) {
        menuItems.clear();

        for (ChannelBandwidth bw : allowed) {
            MenuItem menuItem = new MenuItem(formatMenuItemText(bw));
            menuItem.setId(bw.name());
            menuItem.setUserData(bw);
            menuItem.setOnAction(e -> {
                int primaryChannelNumber = selectedChannelProperty.getValue().getPrimaryNumber();
                Iterator<Channel> iter = findChannelForBandwidth(bw, primaryChannelNumber, availableChannels);
                if (iter.hasNext()) {
                    selectedChannelProperty.setValue(iter.next().onPrimary(primaryChannelNumber, availableChannels));
                    button.setText(formatMenuItemText(bw));
                }
            });
            menuItems.add(menuItem);
        }
    }

    /**
     * For example, a 40 MHz bandwidth gives "40 MHz".
     */
    private static String formatMenuItemText(ChannelBandwidth bw) {
        return String.format("%d MHz", bw.getBandwidthMHz());
    }

    /**
     * The limit is inclusive: with 80 MHz, the values 20, 40 and 80 MHz pass and 160 MHz does not.
     */
    private static Predicate<ChannelBandwidth> atMost(final ChannelBandwidth maxBandwidth) {
        return channelBW -> channelBW.getBandwidthMHz() <= maxBandwidth.getBandwidthMHz();
    }

    /**
     * Maps each channel to its bandwidth for the transform in allowedBandwidths.
     */
    private static Function<Channel, ChannelBandwidth> toBandwidth() {
        return new Function<Channel, ChannelBandwidth>() {
            @Override
            public ChannelBandwidth apply(Channel input) {
                return input.getBandwidth();
            }
        };
    }

    /**
     * Places one label per 20 MHz channel, left to right in the set's iteration order. A jump of
     * more than 4 between neighbouring primary numbers starts a new row at column 0. For example,
     * 36, 40, 44 and 48 share a row, while 149 after 144 (a step of 5) begins a new one.
     */
    private static void addChannelLabels(ChannelSet availableChannels, WritableObjectValue<Channel> selectedChannelProperty, GridPane channelContainer, Optional<PopupWindow> popupWindow) {
        Iterable<Channel> base20MHzBands = availableChannels.filter(Channel.withBandwidth(ChannelBandwidth.BW_20));
        Iterator<Channel> channelIter = base20MHzBands.iterator();
        int col = 0;
        int row = 0;
        if (channelIter.hasNext()) {
            Channel prev = channelIter.next();
            channelContainer.add(createLabel(prev, selectedChannelProperty, availableChannels, popupWindow), col, row);

            while (channelIter.hasNext()) {
                // The column advances first and is reset to 0 if this channel starts a new row.
                col++;
                Channel next = channelIter.next();
                if (gapExists(prev, next)) {
                    col = 0;
                    row++;
                }
                channelContainer.add(createLabel(next, selectedChannelProperty, availableChannels, popupWindow), col, row);
                prev = next;
            }
        }
    }

    private static boolean gapExists(Channel prev, Channel next) {
        // The test is strictly greater than 4, so steps of 1 (1 to 2) or 4 (36 to 40) stay on the
        // same row.
        return next.getPrimaryNumber() - prev.getPrimaryNumber() > 4;
    }

    private static Label createLabel(Channel channel, WritableObjectValue<Channel> selectedChannelProperty, ChannelSet availableChannels, Optional<PopupWindow> popup) {
        Label label = new Label(Integer.toString(channel.getPrimaryNumber()));
        // Drops the default "label" style class so that only the "primary" or "channel" class from
        // the band stylesheet applies.
        label.getStyleClass().remove("label");
        // The hats, updatePrimarySelector and isChannelVisible rely on this id to find the label
        // again.
        label.setId(String.format("channel-%d", channel.getPrimaryNumber()));
        if (channel.getPrimaryNumber() == selectedChannelProperty.get().getPrimaryNumber()) {
            label.getStyleClass().add("primary");
        } else {
            label.getStyleClass().add("channel");
        }

        label.setOnMouseClicked(event -> {
            // Keeps the current channel's shape and moves it to the clicked primary through
            // onPrimary, which fires the listeners from createSceneGraph. The popup, if any,
            // closes after the change.
            selectedChannelProperty.set(selectedChannelProperty.get().onPrimary(channel.getPrimaryNumber(), availableChannels));
            popup.ifPresent(p -> p.hide());
        });
        return label;
    }

    /**
     * Moves the "primary" class from the old primary's label to the new one's. Either label may be
     * missing from the grid, hence the null checks.
     */
    private static void updatePrimarySelector(GridPane container, Channel oldValue, Channel newValue) {
        Node oldNode = lookupChannelNode(container, oldValue.getPrimaryNumber());
        if (oldNode != null) {
            UIUtil.replaceStyleClass(oldNode, "primary", "channel");
        }

        Node newNode = lookupChannelNode(container, newValue.getPrimaryNumber());
        if (newNode != null) {
            UIUtil.replaceStyleClass(newNode, "channel", "primary");
        }
    }

    /**
     * Lazily yields available channels of exactly this bandwidth whose span covers the primary.
     * Callers take only the first one, so the set's order decides which channel wins.
     */
    static Iterator<Channel> findChannelForBandwidth(ChannelBandwidth bandwidth, int primaryChannelNumber, ChannelSet availableChannels) {
        return Iterators.filter(availableChannels.iterator(), Predicates.and(containsPrimary(primaryChannelNumber), withBandwidth(bandwidth)));
    }

    private static Predicate<Channel> withBandwidth(final ChannelBandwidth bandwidth) {
        return input -> input.getBandwidth().equals(bandwidth);
    }

    /**
     * Inclusive span test on primary numbers: a channel from 36 to 48 contains 36, 40, 44 and 48.
     */
    private static Predicate<Channel> containsPrimary(final int primaryChannelNumber) {
        return input -> {
            int lowPrimary = input.lowest().getPrimaryNumber();
            int highPrimary = input.highest().getPrimaryNumber();
            return lowPrimary <= primaryChannelNumber && highPrimary >= primaryChannelNumber;
        };
    }

    /**
     * Never returns null. A missing label becomes the shared NULL_LABEL, so Hat.locate always has
     * something to bind to.
     */
    static Label lookupChannelLabel(Parent root, Channel channel) {
        Label label = (Label) lookupChannelNode(root, channel.getPrimaryNumber());
        if (label == null) {
            return NULL_LABEL;
        }
        return label;
    }

    /**
     * Returns the first node in the subtree whose id is "channel-N", or null when no label carries
     * that number.
     */
    private static Node lookupChannelNode(Parent parent, int channelNumber) {
        return parent.lookup("#channel-" + channelNumber);
    }

    private static boolean isChannelVisible(Parent channelContainer, Channel channel) {
        return lookupChannelNode(channelContainer, channel.getPrimaryNumber()) != null && lookupChannelNode(channelContainer, channel.lowest().getPrimaryNumber()) != null && lookupChannelNode(channelContainer, channel.highest().getPrimaryNumber()) != null;
    }

    /**
     * Accepts a bandwidth only if it is at most the maximum, at most the widest available channel
     * containing the selected primary, and different from the current one. For example, with an 80
     * MHz maximum, channels of 20, 40, 80 and 160 MHz around the primary, and a 40 MHz selection,
     * only 20 and 80 MHz remain. If no channel contains the primary, nothing is accepted.
     */
    private static Predicate<ChannelBandwidth> allowedBandwidths(ChannelBandwidth maxBandwidth, ChannelSet availableChannels, Channel selectedChannel) {
        // A lazy view, walked once by isEmpty and again by max.
        Iterable<ChannelBandwidth> allowedBandwidths = Iterables.transform(Iterables.filter(availableChannels, containsPrimary(selectedChannel.getPrimaryNumber())), toBandwidth());
        if (Iterables.isEmpty(allowedBandwidths)) {
            return Predicates.alwaysFalse();
        }
        return Predicates.and(Arrays.asList(atMost(maxBandwidth), atMost(Ordering.from(ChannelBandwidth.byMhzComparator()).max(allowedBandwidths)), Predicates.not(Predicates.equalTo(selectedChannel.getBandwidth()))));
    }
}
