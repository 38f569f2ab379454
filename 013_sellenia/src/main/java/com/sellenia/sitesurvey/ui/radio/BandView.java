/*
 * Shows an auto-hiding popover below a node that lists band choices for a radio, plus a disabled
 * entry, and passes the picked entry to a listener. showPopup builds a ListView inside a padded
 * StackPane and fills it through createSelectionContent and addBandOptions. It then sizes the pane
 * from the item count and shows it centred under the node. Picking an entry hides the popover and
 * reports it, while Escape only hides it.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.WlanBand;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.PopupWindow;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;

public class BandView {

    private static final int POPUP_PREF_WIDTH = 80;

    private static final double POPUP_PREF_ROW_HEIGHT = 23.0;

    /**
     * Resolved from the classpath root and added to the anchor node's scene, not to the popover
     * itself.
     */
    private static final String BAND_CHANNEL_VIEW_CSS = ChannelView.class.getResource("/BandChannelView.css")
            .toExternalForm();

    public static PopupWindow showPopup(RadioWlanBandState state, WindowContext windowContext,
            PushUpdateListener<RadioWlanBandState> radioChannelBandListener, Node relativeNode) {

        ListView<RadioWlanBandState> content = new ListView<>();
        // Swapping the style class makes the list use the no-scroll-bar rules from that stylesheet
        // instead of the default list styling.
        content.getStyleClass().remove("list-view");
        content.getStyleClass().add("list-view-no-scroll-bar");
        StackPane stackPane = new StackPane(content);

        PopOver popover = UIUtil.createNonDraggablePopOver();
        popover.setContentNode(stackPane);
        popover.setAnimated(false);
        stackPane.setPadding(new Insets(5, 0, 5, 0));
        popover.setAutoHide(true);

        // The contains check stops the sheet being added again each time the popup opens, since
        // the scene outlives every popover.
        if (!relativeNode.getScene().getStylesheets().contains(BAND_CHANNEL_VIEW_CSS)) {
            relativeNode.getScene().getStylesheets().add(BAND_CHANNEL_VIEW_CSS);
        }

        // The list must be filled here, before the height is computed from its item count.
        createSelectionContent(state, content, popover, radioChannelBandListener);
        content.setOnKeyPressed(e -> {
            final KeyEvent event = e;
            if (KeyCode.ESCAPE.equals(event.getCode())) {
                popover.hide();
            }
            // Every key press is consumed, not only Escape, so none bubbles past the list.
            event.consume();
        });
        double prefHeight = computeHeightBasedOnSleeveExperience(content);
        stackPane.setPrefSize(POPUP_PREF_WIDTH, prefHeight);
        popover.setArrowLocation(ArrowLocation.TOP_LEFT);
        Bounds boundInScreen = relativeNode.localToScreen(relativeNode.getBoundsInLocal());
        // The arrow points at the node's horizontal midpoint on its bottom edge, so bounds from x
        // 100 to 180 with maxY 40 give (140, 40).
        popover.show(relativeNode, (boundInScreen.getMinX() + boundInScreen.getMaxX()) / 2.0, boundInScreen.getMaxY());
        return popover;
    }

    /**
     * Four entries give 4 × 23 = 92 px, and the StackPane's 5 px top and bottom padding is not
     * included.
     */
    private static double computeHeightBasedOnSleeveExperience(ListView<RadioWlanBandState> content) {
        // Fixed height per row, times the number of rows
        return content.getItems().size() * POPUP_PREF_ROW_HEIGHT;
    }

    private static void createSelectionContent(RadioWlanBandState state, ListView<RadioWlanBandState> view,
            PopupWindow popover, PushUpdateListener<RadioWlanBandState> wlanSelectedListener) {
        // Band options come first and the disabled entry is always appended last.
        addBandOptions(state, view);
        view.getItems().add(
                RadioWlanBandState.disabled(state.getRadioTechnology(), state.getTechnology()));
        view.setCellFactory(list -> new ListCell<RadioWlanBandState>() {

            @Override
            protected void updateItem(RadioWlanBandState item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null) {
                    // The entry equal to the current state is styled "primary" and the others
                    // "channel".
                    if (state.equals(item)) {
                        getStyleClass().add("primary");
                    }
                    else {
                        getStyleClass().add("channel");
                    }
                    setText(item.getName());
                }
                else {
                    setText(null);
                }
            }

        });

        // Nothing is preselected, so the first pick, even of the current state, fires this
        // listener.
        view.getSelectionModel()
                .selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> {
                    popover.hide();
                    wlanSelectedListener.updated(newValue);
                });
    }

    /**
     * A WLAN radio gets one entry per known band and a Bluetooth radio a single UNKNOWN-band
     * entry. Any other technology gets none, leaving only the disabled entry.
     */
    private static void addBandOptions(RadioWlanBandState state, ListView<RadioWlanBandState> view) {
        RadioTechnology radioTechnology = state.getRadioTechnology();
        if (radioTechnology.isWlan()) {
            WlanBand[] wlanBands = WlanBand.knownValues();
            for (WlanBand wlanBand : wlanBands) {
                view.getItems().add(RadioWlanBandState.create(radioTechnology, wlanBand));
            }
        }
        else if (radioTechnology.isBluetooth()) {
            WlanBand wlanBand = WlanBand.UNKNOWN;
            view.getItems().add(RadioWlanBandState.create(radioTechnology, wlanBand));
        }
    }

}
