/*
 * Keeps one RadioController per radio id in step with a list of radios and lays out their rows in
 * a VBox. updateRadios runs on the JavaFX thread: it updates controllers whose id is still in the
 * list, disposes the others, creates controllers for new ids by radio type, sorts them and
 * rebuilds the box children in that order. dispose runs the same path with an empty list.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioComparator;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class RadiosController {

    /**
     * Orders rows by RadioComparator on their radios and falls back to the radios' positions
     * inside an access point.
     */
    private static final Comparator<RadioController> CONTROLLER_COMPARATOR = new Comparator<RadioController>() {

        @Override
        public int compare(RadioController o1, RadioController o2) {
            int comparisonResult = (new RadioComparator()).compare(o1.getRadio(), o2.getRadio());
            if (comparisonResult != 0) {
                return comparisonResult;
            }
            // Tie-break by the radios' positions within the first radio's access point
            AccessPoint ap = o1.getRadio().getOwner();
            // Example: two radios of one access point at positions 0 and 2 give 0 - 2 = -2, so the
            // first sorts earlier. A radio not found in that access point counts as -1.
            return findRadioIndex(o1.getRadio(), ap) - findRadioIndex(o2.getRadio(), ap);
        }
    };
    private final AccessPointService accessPointService;
    private final CommandHistory executor;
    private final VBox radiosBoxPane;

    /**
     * Matches with equals over getRadios() up to getNumberOfRadios(), and returns -1 when the
     * radio is not there.
     */
    static int findRadioIndex(Radio radio, AccessPoint ap) {
        for (int i = 0; i < ap.getNumberOfRadios(); i++) {
            if (ap.getRadios().get(i).equals(radio)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * After each updateRadios this holds exactly one controller per distinct radio id, in the same
     * order as the box children.
     */
    private final List<RadioController> controllers = new ArrayList<RadioController>();
    private final Group<Radio> selectedRadiosGroup;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;


    public RadiosController(AccessPointService accessPointService, CommandHistory executor, Group<Radio> selectedRadiosGroup, LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection, RegulatoryDomainSelection regulatoryDomainSelection) {
        super();
        this.accessPointService = accessPointService;
        this.executor = executor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.selectedRadiosGroup = selectedRadiosGroup;
        this.regulatoryDomainSelection = regulatoryDomainSelection;

        radiosBoxPane = new VBox(5.0);
        radiosBoxPane.setPadding(new Insets(5, 0, 0, 0));
    }

    public Node getRadiosBox() {
        return radiosBoxPane;
    }

    /**
     * Measured WLAN radios, measured Bluetooth radios and simulated radios each get their own
     * controller type. Any other radio, including a measured radio that is neither WLAN nor
     * Bluetooth, throws IllegalArgumentException.
     */
    private RadioController createRadioController(Radio radio) {
        if (radio instanceof MeasuredRadio) {
            if (radio.isWlanRadio()) {
                return new MeasuredRadioController(executor, accessPointService, (MeasuredWifiRadio) radio, selectedRadiosGroup, this.regulatoryDomainSelection);
            } else if (radio.isBluetooth()) {
                return new MeasuredBleRadioController(executor, accessPointService, (MeasuredBleRadio) radio, selectedRadiosGroup, this.regulatoryDomainSelection);
            }
        } else if (radio instanceof SimulatedRadio) {
            return new SimulatedRadioController(executor, (SimulatedRadio) radio, selectedRadiosGroup, this.lengthUnitSelection, this.txPowerUnitSelection, this.regulatoryDomainSelection, this.accessPointService);
        }
        throw new IllegalArgumentException(MessageFormat.format("Unknown radio type: {0}", radio));
    }

    public void updateRadios(List<Radio> radios) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            List<RadioController> controllersToBeRemoved = new ArrayList<>();

            this.controllers.stream().forEach(radioController -> {
                boolean isUpdated = false;

                // Every input radio with the controller's id is passed to update, so duplicate ids
                // cause repeated updates.
                for (Radio tmpRadio : radios) {
                    if (radioController.getRadio().getId().equals(tmpRadio.getId())) {
                        radioController.update(tmpRadio);
                        isUpdated = true;
                    }
                }

                // A controller whose id is no longer in the list is marked for removal.
                if (isUpdated == false) {
                    controllersToBeRemoved.add(radioController);
                }
            });

            // Removal happens after the stream has finished, so the list is not changed while it
            // is being traversed.
            for (RadioController tmpRadioController : controllersToBeRemoved) {
                this.controllers.remove(tmpRadioController);
                tmpRadioController.dispose();
            }

            for (Radio tmpRadio : radios) {
                // containsRadio also sees controllers added earlier in this loop, so a repeated id
                // in the input creates only one controller.
                if (!containsRadio(tmpRadio)) {
                    RadioController controller = createRadioController(tmpRadio);
                    this.controllers.add(controller);
                }
            }

            this.controllers.sort(CONTROLLER_COMPARATOR);

            // Clearing and re-adding every container puts the box in sorted order and also drops
            // the rows of disposed controllers.
            radiosBoxPane.getChildren().clear();
            this.controllers.stream().forEach(x -> x.addToPanel(radiosBoxPane));
        });
    }

    private boolean containsRadio(Radio radio) {
        for (RadioController c : this.controllers) {
            if (c.getRadio().getId().equals(radio.getId())) {
                return true;
            }
        }
        return false;
    }

    public void dispose() {
        // An empty list marks every controller for removal, disposes each one and leaves the box
        // empty.
        updateRadios(Collections.emptyList());
    }
}
