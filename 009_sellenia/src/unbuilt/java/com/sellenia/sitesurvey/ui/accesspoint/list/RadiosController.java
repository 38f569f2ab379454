/*
 * Keeps one RadioController per radio of an access point and lays them out in a grid of
 * RADIOS_PER_ROW radio columns plus one column for a show-more/show-less link. updateRadios, on
 * the JavaFX thread, matches incoming radios to controllers by id, updates or drops existing ones,
 * creates controllers for new ids, sorts them and rebuilds the grid. expandRadios switches between
 * showing one row and all rows and notifies the single expanded listener. setSelected copies the
 * shared RadioGroup's selection into each controller's selection property.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioComparator;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class RadiosController {

    /**
     * Top and bottom padding that RadioController gives each radio's child container.
     */
    public static double TOP_SPACE_BETWEEN_RADIO_AND_AP_COMPONENTS = 5.0;
    private static final int RADIOS_PER_ROW = 3;
    private static final String SHOW_MORE_TEXT = Messages.getString("AccessPointBox.ShowMore");
    private static final String SHOW_LESS_TEXT = Messages.getString("AccessPointBox.ShowLess");
    /**
     * This orders by RadioComparator first. Ties are broken by position in the first radio's
     * owner's radio list; for example, radios at indices 0 and 2 give 0 - 2 = -2, so the first
     * sorts earlier.
     */
    private static final Comparator<RadioController> CONTROLLER_COMPARATOR = (first, second) -> {
        int result = new RadioComparator().compare(first.getRadio(), second.getRadio());
        if (result != 0) {
            return result;
        }
        AccessPoint ap = first.getRadio().getOwner();

        return findRadioIndex(first.getRadio(), ap) - findRadioIndex(second.getRadio(), ap);
    };

    /**
     * Linear scan using equals; returns -1 when the radio is not in the AP's list.
     */
    private static int findRadioIndex(Radio radio, final AccessPoint ap) {
        for (int i = 0; i < ap.getNumberOfRadios(); i++) {
            if (ap.getRadios().get(i).equals(radio)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This replaces any existing release handler on the node. Plain releases are consumed so
     * ancestors do not see them, while Ctrl or Cmd releases pass through.
     */
    public static void consumeNodeMouseReleasedEventIfNotMultiSelection(Node node) {
    	node.setOnMouseReleased(mouseEvent -> {
            if (ShortcutKeyUtility.isCtrlOrCmdKeyDown(mouseEvent)) {
                return;
            }
            mouseEvent.consume();
        });
    }

    private final AccessPointEditor accessPointService;
    private final CommandHistory executor;
    private final GridPane radiosBoxPane;
    private final Hyperlink showMoreLessLink;
    private boolean expanded;
    /**
     * After each update this list is sorted, and its order is the display order in the grid.
     */
    private final List<RadioController> controllers = new ArrayList<>();
    private final RadioGroup selectedRadiosGroup;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    /**
     * Only one listener is kept; addExpandedConsumer replaces any earlier one.
     */
    private Consumer<Boolean> expandedListener;

    public RadiosController(AccessPointEditor accessPointService,
                            CommandHistory executor,
                            RadioGroup selectedRadiosGroup,
                            LengthUnitSetting lengthUnitSelection,
                            PowerUnitSetting txPowerUnitSelection,
                            RegulatoryDomainSelection regulatoryDomainSelection) {
        this.accessPointService = accessPointService;
        this.executor = executor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.selectedRadiosGroup = selectedRadiosGroup;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        radiosBoxPane = new GridPane();
        showMoreLessLink = UIUtil.plainHyperlink(null);
        showMoreLessLink.setOnAction(actionEvent -> expandRadios(!expanded));
        consumeNodeMouseReleasedEventIfNotMultiSelection(showMoreLessLink);
        ColumnConstraints cc = new ColumnConstraints();
        // Four columns at 100 / (3 + 1) = 25% each; the last column holds only the
        // show-more/show-less link.
        cc.setPercentWidth(100.0 / (double) (RADIOS_PER_ROW + 1));
        radiosBoxPane.getColumnConstraints().setAll(
                Collections.nCopies(RADIOS_PER_ROW + 1, cc));
    }

    public Node getRadiosBox() {
        return radiosBoxPane;
    }

    /**
     * A measured radio that is neither WLAN nor Bluetooth falls through to the exception, as does
     * any type other than MeasuredRadio or SimulatedRadio.
     */
    private RadioController createRadioController(Radio radio) {
        if (radio instanceof MeasuredRadio) {
            if (radio.isWlanRadio()) {
                return new MeasuredRadioController(executor, accessPointService, (MeasuredWifiRadio) radio, regulatoryDomainSelection, lengthUnitSelection, txPowerUnitSelection);
            } else if (radio.isBluetooth()) {
                return new MeasuredBleRadioController(executor, accessPointService, (MeasuredBleRadio) radio, regulatoryDomainSelection, lengthUnitSelection, txPowerUnitSelection);
            }
        } else if (radio instanceof SimulatedRadio) {
            return new SimulatedRadioController(executor, (SimulatedRadio) radio, lengthUnitSelection, txPowerUnitSelection, regulatoryDomainSelection, accessPointService);
        }
        throw new IllegalArgumentException(MessageFormat.format("Unknown radio type: {0}", radio));
    }

    /**
     * Selection is matched by radio id, not by identity, so a controller holding an older radio
     * object still reflects the group.
     */
    public void setSelected(boolean selected) {
        this.showMoreLessLink.pseudoClassStateChanged(PseudoClass.getPseudoClass("selected"), selected);
        for (RadioController controller : controllers) {
            boolean radioSelected = selectedRadiosGroup.containsRadioWithSameId(controller.getRadio());
            controller.radioSelectionProperty.set(radioSelected);
        }
    }

    /**
     * All work is deferred to the JavaFX thread, and the list is read only when the task runs.
     * Stale controllers are collected first and removed afterwards, so the list is not modified
     * inside forEach.
     */
    public void updateRadios(List<Radio> radios) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            List<RadioController> radiosToBeRemoved = new ArrayList<>();
            controllers.forEach(controller -> {
                boolean found = false;
                for (Radio radio : radios) {
                    if (controller.getRadio().getId().equals(radio.getId())) {
                        controller.update(radio);
                        found = true;
                    }
                }
                if (!found) {
                    radiosToBeRemoved.add(controller);
                }
            });
            for (RadioController radioToBeRemoved : radiosToBeRemoved) {
                this.controllers.remove(radioToBeRemoved);
            }
            // This runs after the removals, so only ids with no remaining controller get a new
            // one.
            for (Radio radio : radios) {
                if (!containsRadio(radio)) {
                    RadioController controller = createRadioController(radio);
                    this.controllers.add(controller);
                }
            }
            this.controllers.sort(CONTROLLER_COMPARATOR);
            updateRadiosBoxPane();
        });
    }

    /**
     * Only stores the flag; unlike expandRadios, it neither notifies the listener nor rebuilds the
     * grid.
     */
    public void setExpandRadios(boolean expand) {
        this.expanded = expand;
    }

    public void expandRadios(boolean expand) {
        setExpandRadios(expand);
        if (expandedListener != null) {
            expandedListener.accept(expand);
        }
        updateRadiosBoxPane();
    }

    /**
     * Example: with 7 controllers, 4 are hidden when collapsed, so the link goes to column 3, row
     * 0 with the text " (+4)". Rows = ceil(7 / 3) = 3. Collapsed, it shows min(7, 3) = 3 radios in
     * row 0; expanded, it shows all 7, and index 6 lands at column 0, row 2. With 3 or fewer
     * radios the link is not added, though its text is still set.
     */
    private void updateRadiosBoxPane() {
        radiosBoxPane.getChildren().clear();
        int radiosToShow = controllers.size() - RADIOS_PER_ROW;
        if (radiosToShow > 0) {
            radiosBoxPane.add(showMoreLessLink, RADIOS_PER_ROW, 0);
            GridPane.setHalignment(showMoreLessLink, HPos.RIGHT);
        }
        int rows = (int) Math.ceil(controllers.size() / (double) RADIOS_PER_ROW);
        int rawsToUse = expanded ? rows : 1;
        int numberOfRadioControllersToShow = Math.min(controllers.size(), rawsToUse * RADIOS_PER_ROW);
        for (int i = 0; i < numberOfRadioControllersToShow; i++) {
            controllers.get(i).addToPanel(radiosBoxPane, i % RADIOS_PER_ROW, i / RADIOS_PER_ROW);
        }
        String moreCount= String.format(" (+%d)", radiosToShow);
        showMoreLessLink.setText(expanded ? SHOW_LESS_TEXT : SHOW_MORE_TEXT + moreCount);
    }

    /**
     * Membership is by id, matching how updateRadios and setSelected identify radios.
     */
    private boolean containsRadio(Radio radio) {
        for (RadioController controller : controllers) {
            if (controller.getRadio().getId().equals(radio.getId())) {
                return true;
            }
        }
        return false;
    }

    public void addExpandedConsumer(Consumer<Boolean> listener) {
        expandedListener = listener;
    }

}
