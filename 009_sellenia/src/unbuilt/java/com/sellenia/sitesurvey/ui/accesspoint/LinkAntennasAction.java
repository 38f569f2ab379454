/*
 * Menu action that toggles antenna linking on the linkable access points of the selection.
 * updateState caches that linkable subset, sets the label and disables the action when the subset
 * is empty. The toggle links every cached access point, or unlinks them all when any is already
 * linked. It runs as one atomic command and then refreshes the label.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.support.CommandHistory;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class LinkAntennasAction extends AccessPointAction
        implements UpdateStateOnDemandAction {

    private final CommandHistory commandExecutor;
    /**
     * A snapshot taken in updateState; the toggle works on this list, not on the live selection.
     */
    private List<AccessPoint> selectedAPs;

    public LinkAntennasAction(CommandHistory commandExecutor) {
        super("Link Antennas");
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void updateState() {
        selectedAPs = findApsWithLinkableAntennas();
        // The label shows the ungroup text when any cached access point is already linked, and the
        // group text otherwise. [linked, unlinked] therefore shows ungroup.
        setText(getActionName());
        setDisabled(selectedAPs.isEmpty());
    }

    public List<AccessPoint> findApsWithLinkableAntennas() {
        return accessPoints
                .stream()
                .filter(AccessPoint::isLinkable)
                .collect(Collectors.toList());
    }

    private String getActionName() {
        return Messages.getString(selectedAPs != null && !isUnlinkAction()
                ? "LinkAntennasAction.GroupOnMapView"
                : "LinkAntennasAction.UngroupOnMapView");
    }

    private boolean isUnlinkAction() {
        return selectedAPs.stream().anyMatch(AccessPoint::isAntennasLinked);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> doLinkAction();
    }

    private void doLinkAction() {
        // A mixed subset is fully unlinked, because one linked access point is enough to choose
        // the unlink branch. The label is refreshed inside the command so it matches the new
        // state.
        commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {
            if (isUnlinkAction())
                selectedAPs.forEach(ap -> ap.setAntennasLinked(false));
            else
                selectedAPs.forEach(ap -> ap.setAntennasLinked(true));
            setText(getActionName());
        }));
    }
}
