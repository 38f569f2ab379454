/*
 * Toggle action that links or unlinks the antennas of the selected access points. updateState
 * recomputes the list of selected linkable access points, sets the label, and disables the action
 * when that list is empty. If any access point in the list already has linked antennas, the action
 * unlinks all of them; otherwise it links all of them. The label says which, with separate texts
 * for the actions menu and the map view.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.accesspoint.CommandHistory;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class LinkAntennasAction extends BaseAction {

    private final CommandHistory commandExecutor;
    private final RadioGroup selectedRadioGroup;
    private final boolean isInActionsMenu;
    private List<AccessPoint> selectedAPs;

    public LinkAntennasAction(RadioGroup selectedRadioGroup, CommandHistory commandExecutor, boolean isInActionsMenu) {
        // The super call must come first, before any field is set, so the name is derived straight
        // from the group here. updateState then stores the list.
        super(actionName(findApsWithLinkableAntennas(selectedRadioGroup), isInActionsMenu));
        this.selectedRadioGroup = selectedRadioGroup;
        this.commandExecutor = commandExecutor;
        this.isInActionsMenu = isInActionsMenu;
        updateState();
    }

    public void updateState() {
        selectedAPs = findApsWithLinkableAntennas(selectedRadioGroup);
        String actionName = actionName(selectedAPs, isInActionsMenu);
        // The list and name are computed on the calling thread; only the label and disabled state
        // are applied on the JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            setText(actionName);
            setDisabled(selectedAPs.isEmpty());
        });
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> SwingUtilitiesSellenia.runInAwtThread(() -> {
            // Both branches run inside one AtomicOperationCommand recorded in the command history.
            // Example: with three linkable access points of which one is linked, all three end up
            // unlinked, and the label then changes from the Ungroup text to the Group text.
            commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> {
                if (isUnlinkAction(selectedAPs)) {
                    selectedAPs.forEach(ap -> ap.setAntennasLinked(false));
                } else {
                    selectedAPs.forEach(ap -> ap.setAntennasLinked(true));
                }
            }));
            final String actionName = actionName(selectedAPs, isInActionsMenu);
            JavaFXUtil.runLaterInJfxThread(() -> setText(actionName));
        });
    }

    private static String actionName(List<AccessPoint> aps, boolean isInActionsMenu) {
        if (isInActionsMenu) {
            return Messages.getString(
                isUnlinkAction(aps) ? "LinkAntennasAction.Ungroup" : "LinkAntennasAction.Group");
        } else {
            return Messages.getString(
                isUnlinkAction(aps) ? "LinkAntennasAction.UngroupOnMapView" : "LinkAntennasAction.GroupOnMapView");
        }
    }

    public static List<AccessPoint> findApsWithLinkableAntennas(RadioGroup selectedRadioGroup) {
        return selectedRadioGroup.getAccessPoints().stream()
            .filter(ap -> ap.isLinkable())
            .collect(Collectors.toList());
    }

    private static boolean isUnlinkAction(List<AccessPoint> aps) {
        // An empty list contains no linked access point, so it gives the Group wording.
        return aps.stream().anyMatch(ap -> ap.isAntennasLinked());
    }

}
