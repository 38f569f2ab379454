/*
 * Keeps one RadioController per radio, stacked in a single-column panel. updateRadios reconciles
 * the controllers with a new radio list. Controllers whose radio is absent are removed and
 * disposed, the others refresh from their radio, and radios with no controller get one appended.
 * The controller type follows the radio's runtime class. dispose() reconciles against an empty
 * list, so every controller is disposed.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.AccessPointReplacementController;
import com.sellenia.sitesurvey.units.LengthUnitSelection;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Manages controllers for radios.
 *
 */
public class RadiosController {

    private final AccessPointService accessPointService;
    private final CommandExecutor executor;
    private final JComponent radiosBox;
    /**
     * Kept in the same order as their components in radiosBox; controllers are matched to radios
     * by equals.
     */
    private final List<RadioController> controllers = new ArrayList<RadioController>();
    private final AccessPointReplacementController accessPointReplacementController;
    private final Group<Radio> selectedRadiosGroup;
    private final Editor<SimulatedRadio> radioEditor;
	private final LengthUnitSelection lengthUnitSelection;

    public RadiosController(final AccessPointService accessPointService,
            final CommandExecutor executor,
            AccessPointReplacementController accessPointReplacementController,
            final Group<Radio> selectedRadiosGroup,
            final Editor<SimulatedRadio> radioEditor,
            final LengthUnitSelection lengthUnitSelection)
    {
        this.accessPointService = accessPointService;
        this.executor = executor;
        this.accessPointReplacementController = accessPointReplacementController;
        this.lengthUnitSelection = lengthUnitSelection;
        // One component per row, filling the width, with insets of 0 top, 0 left, 5 bottom and 5
        // right.
        radiosBox = new JPanel(new MigLayout("wrap 1, fillx, ins 0 0 5 5"));
        this.selectedRadiosGroup = selectedRadiosGroup;
        this.radioEditor = radioEditor;
    }

    public JComponent getRadiosBox() {
        return radiosBox;
    }

    private RadioController createRadioController(Radio radio) {
        final RadioController result;
        // DefaultRadio is tested first and gets a MeasuredRadioController; SimulatedRadio gets a
        // SimulatedRadioController sharing the editor. Any other type throws
        // IllegalArgumentException naming the radio.
        if (radio instanceof DefaultRadio) {
            result = new MeasuredRadioController(executor, accessPointService,
                    accessPointReplacementController,
                    (DefaultRadio) radio,
                    selectedRadiosGroup);
        } else if (radio instanceof SimulatedRadio) {
            result = new SimulatedRadioController(executor, (SimulatedRadio) radio,
                    selectedRadiosGroup, 
                    radioEditor,
                    lengthUnitSelection
            );
        } else {
            throw new IllegalArgumentException(MessageFormat.format("Unknown radio type: {0}", radio));
        }
        return result;
    }

    public void updateRadios(List<Radio> radios) {
        // Removals are collected and applied after the loop, since removing from controllers while
        // iterating it would throw ConcurrentModificationException.
        List<RadioController> removedControllers = new ArrayList<RadioController>();
        for (RadioController each : controllers) {
            if (!isIn(each, radios)) {
                radiosBox.remove(each.getComponent());
                removedControllers.add(each);
            } else {
                each.updateViewFromRadio();
            }
        }
        // Disposed only after their components are out of radiosBox.
        for (RadioController each : removedControllers) {
            each.dispose();
        }
        controllers.removeAll(removedControllers);

        // New controllers are appended, and survivors keep their place. Example: controllers for A
        // and B, radios [C, A]: B is removed, A refreshed, C appended, giving A then C.
        for (Radio each : radios) {
            if (isNew(each)) {
                RadioController radioController = createRadioController(each);
                radiosBox.add(radioController.getComponent(), "growx");
                controllers.add(radioController);
            }
        }
    }

    /**
     * Linear scan by equals, so updateRadios costs controllers times radios comparisons.
     */
    private boolean isIn(RadioController controller, List<Radio> radios) {
        for (Radio each : radios) {
            if (controller.getRadio().equals(each)) return true;
        }
        return false;
    }

    /**
     * Checks against the growing controllers list, so a radio listed twice gets only one
     * controller.
     */
    private boolean isNew(Radio radio) {
        for (RadioController eachController : controllers) {
            if (eachController.getRadio().equals(radio)) return false;
        }
        return true;
    }

    public void dispose() {
        updateRadios(Collections.<Radio>emptyList());
    }
}
