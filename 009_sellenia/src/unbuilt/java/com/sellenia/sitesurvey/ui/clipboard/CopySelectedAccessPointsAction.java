/*
 * A copy action for the access points held by AccessPointAction. It is disabled unless some of
 * them have simulated radios, and copying puts exactly those access points, as a set, into the
 * clipboard.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointAction;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class CopySelectedAccessPointsAction extends AccessPointAction {

    public CopySelectedAccessPointsAction() {
        super(Messages.getString("CopyAction.Name"));
    }

    @Override
    public void updateState() {
        // noneMatch is true on an empty list, so with no access points the action is disabled.
        setDisabled(accessPoints.stream().noneMatch(AccessPoint::hasSimulatedRadios));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> copy();
    }

    public void copy() {
        EssClipboard.getInstance().copy(
                accessPoints.stream()
                        .filter(AccessPoint::hasSimulatedRadios)
                        .collect(Collectors.toSet()));
    }
}
