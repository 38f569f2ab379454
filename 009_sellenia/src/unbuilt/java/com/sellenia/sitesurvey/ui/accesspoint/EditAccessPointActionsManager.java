/*
 * Builds the access point entries of right-click context menus. The constructor creates the action
 * objects this class owns. linkActionMapService must be called before any add method, because each
 * add method reads its action groups from that registry. Each add method first stores the target
 * menu list, parent node, selection and modifier-key flag in fields. addActionMenuItems then
 * pushes that state into every AccessPointAction before turning the action into a menu item. Which
 * groups are appended depends on whether the selected radios are all simulated, all measured or
 * mixed.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.ApColor;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.SiteSurveyUI;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooserMenuItem;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.support.ActionGroup;
import com.sellenia.support.ActionRegistry;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.support.ReportingHooks;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

/**
 * Populates the access point related context menu items.
 */
public class EditAccessPointActionsManager {

    /**
     * The upper-cased localized title followed by a count placeholder; three selected access
     * points format to the title plus " (3)".
     */
    public static final String HEADER_BASE_TEXT = Messages.getString("SiteSurveyUI.accessPointsViewTitle").toUpperCase() + " (%d)";

    private final RightClickRadioItemCreator radioEnabledStateMenuItemCreator;
    private final EditAccessPointAction editAccessPointAction;
    private final EditMultipleAccessPointsAction editMultipleAccessPointsAction;
    private final MultiAccessPointAddNoteAction multipleAccessPointAddNoteAction;
    private final TagSelectedApsAction tagSelectedApsAction;
    private final EditAccessPointNotesAction editAccessPointNotesAction;
    private final ColorSelectedAccessPointsAction colorSelectedAccessPointsAction;
    /**
     * Stays null until linkActionMapService is called, and every add method dereferences it.
     */
    private ActionRegistry actionMapService;
    /**
     * This field and the three below are overwritten by each add call and read later by
     * addActionMenuItems and addColorActionMenuItem, so they describe only the most recent menu
     * being built.
     */
    private List<MenuItem> menuItemList;
    private Node parentNode;
    private Set<AccessPoint> selectedAps;
    private boolean specialActionKeyPressed = false;

    public EditAccessPointActionsManager(
            CommandHistory commandHistory, AntennaTypeRepository antennaTypeRepository,
            LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection,
            RegulatoryDomainSelection regulatoryDomainSelection, SystemSettings systemSettings,
            NoteImageHandler noteImageHandler, ProjectService projectService,
            AccessPointEditor accessPointService, ReportingHooks analyticsService) {

        radioEnabledStateMenuItemCreator = new RightClickRadioItemCreator(commandHistory, txPowerUnitSelection);
        editAccessPointAction = new EditAccessPointAction(
            commandHistory,antennaTypeRepository, lengthUnitSelection, txPowerUnitSelection,
            regulatoryDomainSelection, systemSettings, noteImageHandler, projectService,
            accessPointService, analyticsService);
        // The notes action wraps the same EditAccessPointAction instance, so setup done through
        // either action reaches the one shared editor.
        editAccessPointNotesAction = new EditAccessPointNotesAction(editAccessPointAction);
        editMultipleAccessPointsAction = new EditMultipleAccessPointsAction(
            accessPointService, commandHistory,
            lengthUnitSelection, txPowerUnitSelection, regulatoryDomainSelection, antennaTypeRepository,
            systemSettings);
        multipleAccessPointAddNoteAction = new MultiAccessPointAddNoteAction(commandHistory, analyticsService, projectService);
        tagSelectedApsAction = new TagSelectedApsAction(accessPointService, analyticsService, lengthUnitSelection, txPowerUnitSelection, commandHistory, regulatoryDomainSelection, antennaTypeRepository, systemSettings);
        colorSelectedAccessPointsAction = new ColorSelectedAccessPointsAction(commandHistory);
    }

    public EditAccessPointAction getEditAccessPointAction() {
        return editAccessPointAction;
    }

    /**
     * Configures the shared edit action for a one-element selection and the given window, then
     * triggers it with newEvent.
     */
    public void editAccessPoint(AccessPoint accessPoint, WindowContext windowContext) {
        editAccessPointAction.setupFor(Collections.singleton(accessPoint))
            .setupFor(windowContext)
            .newEvent();
    }

    public EditAccessPointNotesAction getEditAccessPointNotesAction() {
        return editAccessPointNotesAction;
    }

    public EditMultipleAccessPointsAction getEditMultipleAccessPointsAction() {
        return editMultipleAccessPointsAction;
    }

    public MultiAccessPointAddNoteAction getMultipleAccessPointAddNoteAction() {
        return multipleAccessPointAddNoteAction;
    }

    public TagSelectedApsAction getTagSelectedApsAction() {
        return tagSelectedApsAction;
    }

    public ColorSelectedAccessPointsAction getColorSelectedAccessPointsAction() {
       return colorSelectedAccessPointsAction;
    }

    public void linkActionMapService(ActionRegistry actionMapService) {
        this.actionMapService = actionMapService;
    }

    /**
     * Only the menu list is replaced here. The parent node, selection and key flag keep their
     * values from the previous add call. If none has run, they are null and false, and
     * addActionMenuItems falls back to the root node and an empty set.
     */
    public void addApSelectionContextMenuItems(List<MenuItem> menuItemList) {
        this.menuItemList = menuItemList;
        Set<Action> apSelectionOptions =
                actionMapService.getActionsFor(ActionGroup.SELECTION_AP_OPTIONS);
        addActionMenuItems(apSelectionOptions);
    }

    public void addGroupingContextMenuItems(List<MenuItem> menuItemList, Node parentNode, Set<AccessPoint> selectedAps, boolean specialActionKeyPressed) {
        this.menuItemList = menuItemList;
        this.parentNode = parentNode;
        this.selectedAps = selectedAps;
        this.specialActionKeyPressed = specialActionKeyPressed;

        // Flattens every radio of every selected access point into one list; two access points
        // with two radios each give four entries.
        List<Radio> allRadios = selectedAps.stream()
                .map(AccessPoint::getRadios)
                .flatMap(Collection::stream)
                .toList();
        // Grouping entries appear only when every radio is measured. For radios [measured,
        // measured] they are added; for [measured, simulated] or for no radios at all they are
        // not.
        if (!allRadios.isEmpty() && isMeasuredInSelection(allRadios) && !isSimulatedRadios(allRadios)) {
            addSeparator();

            Set<Action> groupingOptions =
                    actionMapService.getActionsFor(ActionGroup.GROUPING_OPTIONS);
            addActionMenuItems(groupingOptions);
        }
    }

    /**
     * Appends, in order: the count header, the single- or multiple-selection group, the shared
     * group, and then a simulated section or a measured section depending on the radio mix.
     */
    public void addApRelatedContextMenuItems(List<MenuItem> menuItemList, Node parentNode, Set<AccessPoint> selectedAps, boolean specialActionKeyPressed) {
        this.menuItemList = menuItemList;
        this.parentNode = parentNode;
        this.selectedAps = selectedAps;
        this.specialActionKeyPressed = specialActionKeyPressed;

        // The header is added even for an empty selection, where it shows a count of 0 and nothing
        // else follows.
        addHeaderMenuItem();

        if (!selectedAps.isEmpty()) {
            // A selection of exactly one access point uses SINGLE_AP_OPTIONS; two or more use
            // MULTIPLE_AP_OPTIONS.
            boolean isSingleSelection = selectedAps.size() == 1;
            Set<Action> apOptions =
                    actionMapService.getActionsFor(isSingleSelection ?
                            ActionGroup.SINGLE_AP_OPTIONS :
                            ActionGroup.MULTIPLE_AP_OPTIONS);
            addActionMenuItems(apOptions);

            Set<Action> sharedOptions =
                    actionMapService.getActionsFor(ActionGroup.SHARED_AP_OPTIONS);
            addActionMenuItems(sharedOptions);

            List<Radio> allRadios = selectedAps.stream()
                    .map(AccessPoint::getRadios)
                    .flatMap(Collection::stream)
                    .toList();
            // With a mixed selection both flags are true and neither section below is added. With
            // no radios both flags are false.
            boolean simulatedRadios = isSimulatedRadios(allRadios);
            boolean measuredInSelection = isMeasuredInSelection(allRadios);

            if (simulatedRadios && !measuredInSelection) {
                addSeparator();
                Set<Action> simulatedApOptions =
                        actionMapService.getActionsFor(ActionGroup.SIMULATED_AP_OPTIONS);
                addActionMenuItems(simulatedApOptions);

                Set<Action> simulatedApRadioOptions =
                        actionMapService.getActionsFor(ActionGroup.SIMULATED_AP_RADIOS_OPTIONS);
                addActionMenuItems(simulatedApRadioOptions);

                // Per-radio enable toggles are offered only for a single access point. Each
                // SimulatedRadio gets its own item, and addMenuItem drops a null action.
                if (isSingleSelection) {
                    for (Radio radio : allRadios) {
                        if (radio instanceof SimulatedRadio) {
                            Action radioAction = radioEnabledStateMenuItemCreator.createRadioEnabledStateChangeAction(radio);
                            addMenuItem(radioAction);
                        }
                    }
                }
            }
            // The measured section ends with the same grouping options that
            // addGroupingContextMenuItems offers, each block preceded by a separator.
            if (measuredInSelection && !simulatedRadios) {
                addSeparator();
                Set<Action> measuredApOptions =
                        actionMapService.getActionsFor(ActionGroup.MEASURED_AP_OPTIONS);
                addActionMenuItems(measuredApOptions);

                addSeparator();
                Set<Action> groupingOptions =
                        actionMapService.getActionsFor(ActionGroup.GROUPING_OPTIONS);
                addActionMenuItems(groupingOptions);
            }
        }
    }

    /**
     * anyMatch on an empty list returns false, so a selection without radios counts as neither
     * simulated nor measured.
     */
    private boolean isSimulatedRadios(List<Radio> allRadios) {
        return allRadios.stream().anyMatch(Radio::isSimulated);
    }

    private boolean isMeasuredInSelection(List<Radio> allRadios) {
        return allRadios.stream().anyMatch(radio -> !radio.isSimulated());
    }

    private void addHeaderMenuItem() {
        String text = String.format(HEADER_BASE_TEXT, selectedAps.size());
        PointBasedPopupMenuContributor.addHeaderMenuItem(menuItemList, text);
    }

    private void addSeparator() {
        menuItemList.add(new SeparatorMenuItem());
    }

    /**
     * Actions that are AccessPointAction receive the current parent node, selection and key flag.
     * Other actions implementing UpdateStateOnDemandAction only refresh their state. An action
     * that is both takes the first branch only, so updateState is not called here for it.
     */
    private void addActionMenuItems(Set<Action> actionList) {
        for (Action action : actionList) {
            // General setup for all Access Point related actions
            if (action instanceof AccessPointAction accessPointAction) {
                // Fall back to the root node when no parent node is given
                accessPointAction.setupFor(parentNode != null ? parentNode : SiteSurveyUI.getRootNode());
                accessPointAction.setupFor(selectedAps != null ? selectedAps : new HashSet<>());
                accessPointAction.setupFor(specialActionKeyPressed);
            } else if (action instanceof UpdateStateOnDemandAction updatableAction) {
                updatableAction.updateState();
            }
            // The colour action is recognised by equality with this manager's own instance. It is
            // rendered as a colour chooser instead of a plain menu item.
            if (colorSelectedAccessPointsAction.equals(action)) {
                addColorActionMenuItem();
            } else {
                addMenuItem(action);
            }
        }
    }

    private void addColorActionMenuItem() {
        // Collects the distinct colours of the selection for the chooser; access points without a
        // colour contribute the lookup of an empty string. Three access points sharing one colour
        // give a single-entry set.
        Set<ApColor> colorSet = selectedAps.stream()
                .map(ap -> ap.getColor().orElse(""))
                .map(ApColor.HEX_TO_APCOLOR::get)
                .collect(Collectors.toSet());

        ColorChooserMenuItem colorChooserMenuItem = new ColorChooserMenuItem(colorSet);
        // The colour is applied only after the chooser reports a finished selection. The chosen
        // colour is set on the action and colorAps is called at once.
        colorChooserMenuItem.setOnAction(event -> {
            if (colorChooserMenuItem.isSelectionDone()) {
                var selectedColor = colorChooserMenuItem.getSelectedColor();
                colorSelectedAccessPointsAction.setupFor(selectedColor).colorAps();
            }
        });
        menuItemList.add(colorChooserMenuItem);
    }

    /**
     * Null actions are skipped silently, so callers may pass optional results straight through.
     */
    private void addMenuItem(Action action) {
        if (action != null) {
            MenuItem menuItem = ActionUtils.createMenuItem(action);
            menuItemList.add(menuItem);
        }
    }

}
