/*
 * Shows a band picker as an auto-hiding PopOver anchored below a node. A ListView lists the band
 * choices for the radio's technology, followed by a disabled entry, with the current selection
 * styled as primary. Picking a row hides the popup and pushes that row to the listener, while
 * Escape only hides it. The popup is sized from its row count and returned so callers can close it
 * themselves.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.WlanBand;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.StackPane;
import javafx.stage.PopupWindow;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;

/**
 * A view for selecting band configuration.
 */
public class BandView {

    private static final String PRIMARY_STYLECLASS = "primary-selection";
    private static final String OTHER_STYLECLASS = "other-selection";
    private static final int POPUP_PREF_WIDTH = 80;
    private static final double POPUP_PREF_ROW_HEIGHT = 23;

    public static PopupWindow showPopup(
            RadioWlanBandState bandSelection,
            WindowContext keepInView,
            PushUpdateListener<RadioWlanBandState> selected,
            Node linkedNode) {
        ListView<RadioWlanBandState> listView = new ListView<>();
        listView.getStyleClass().remove("list-view");
        listView.getStyleClass().add("no-scroll-bar");
        StackPane pane = new StackPane(listView);
        PopOver popOver = UIUtil.createNonDraggablePopOver();
        popOver.setContentNode(pane);
        popOver.setAnimated(false);
        pane.setPadding(new Insets(5,0,5,0));

        popOver.setAutoHide(true);
        createSelectionContent(bandSelection, listView, popOver, selected);

        // Every key press is consumed after the Escape check, so none of them travels beyond the
        // list.
        listView.setOnKeyPressed(event -> {
            if (KeyCode.ESCAPE.equals(event.getCode())) {
                popOver.hide();
            }
            event.consume();
        });
        // The height is computed from the items createSelectionContent has already added, so this
        // must run after that call.
        pane.setPrefSize(POPUP_PREF_WIDTH, computeHeightBasedOnSleeveExperience(listView));
        popOver.setArrowLocation(ArrowLocation.TOP_LEFT);
        
        // Anchors the arrow at the horizontal centre of the linked node's bottom edge in screen
        // coordinates; e.g. a node spanning x 100–140 with its bottom at 300 gives (120, 300).
        Bounds nb = linkedNode.localToScreen(linkedNode.getBoundsInLocal());
        popOver.show(linkedNode, (nb.getMinX()+nb.getMaxX())/2, nb.getMaxY());
        
        return popOver;
    }

    /**
     * A fixed 23 per row with no extra space; a Bluetooth radio has two rows (its band entry plus
     * the disabled entry), giving 46.
     */
    private static double computeHeightBasedOnSleeveExperience(ListView<RadioWlanBandState> listView) {
        // Fixed height per row.
        return listView.getItems().size() * POPUP_PREF_ROW_HEIGHT;
    }

    private static void createSelectionContent(RadioWlanBandState bandSelection, 
            ListView<RadioWlanBandState> listView, PopupWindow popOver, PushUpdateListener<RadioWlanBandState> listener) {
        addBandOptions(bandSelection, listView);
        
        // The disabled entry is always appended last and carries the current radio technology and
        // band technology.
        listView.getItems().add(RadioWlanBandState.disabled(bandSelection.getRadioTechnology(), bandSelection.getTechnology()));

        listView.setCellFactory(lv -> 
                new ListCell<RadioWlanBandState>() {
                    @Override
                    protected void updateItem(RadioWlanBandState item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty || item == null) {
                            setText(null);
                        }
                        else {
                            // The row equal to the current selection gets the primary style class;
                            // every other filled row gets the other style class.
                            if (bandSelection.equals(item)) {
                                getStyleClass().add(PRIMARY_STYLECLASS);
                            }
                            else {
                                getStyleClass().add(OTHER_STYLECLASS);
                            }
                            setText(item.getName());
                        }
                    }
                });
        // Hide the popup as soon as a selection is made.
        listView.getSelectionModel().selectedItemProperty().addListener(
                (ChangeListener<RadioWlanBandState>)(observable, oldValue, newValue) -> {
                    // Hides first, then passes the newly selected item to the listener.
                    popOver.hide();
                    listener.updated(newValue);
                });
    }

    /**
     * A WLAN technology gets one row per known band and Bluetooth gets a single row; any other
     * technology gets none, leaving only the disabled entry.
     */
    private static void addBandOptions(RadioWlanBandState bandSelection, ListView<RadioWlanBandState> listView) {
        RadioTechnology radioTechnology = bandSelection.getRadioTechnology();
        if (radioTechnology.isWlan()) {
            for (WlanBand b : WlanBand.knownValues()) {
                listView.getItems().add(RadioWlanBandState.create(radioTechnology, b));
            }
        }
        else if (radioTechnology.isBluetooth()) {
            // Bluetooth has no WLAN band; a single UNKNOWN band entry stands for it.
            WlanBand fakeBtSpecialCaseBand = WlanBand.UNKNOWN;  
            listView.getItems().add(RadioWlanBandState.create(radioTechnology, fakeBtSpecialCaseBand));
        }
    }
}
