/*
 * Offers a popup-menu action that sets one wall type on a collection of selected wall segments.
 * When the action fires, buildAndShowDialog creates a ChangeWallTypeDialog filled with the wall
 * parameter options, preselects the segments' common type, and shows the dialog in a lightweight
 * popup at the menu builder's point. A change of selection runs updateWallSegmentType, which
 * records one composite command on the AWT thread, and also closes the popup. Closing detaches the
 * update listener and clears the shared segment collection, so a later firing of the same action
 * would find no segments.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CompositeCommand;
import com.sellenia.ui.dialog.LightweightPopup;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.layout.BorderPane;

public class ChangeWallTypeAction extends BaseAction {

    /**
     * Segments to edit, shared with the caller; the collection is cleared on the AWT thread once
     * the popup is hidden.
     */
    private final Collection<WallSegment> wallSegments;
    private final CommandHistory commandExecutor;
    private final WallService wallService;
    /**
     * Supplies both the parent node, used to find the window, and the point where the popup is
     * placed.
     */
    private final JfxPopupMenuBuilder builder;
    private final LengthUnitSetting lengthUnitSelection;

    public ChangeWallTypeAction(String name, Collection<WallSegment> wallSegments, CommandHistory commandExecutor,
            WallService wallService, JfxPopupMenuBuilder builder, LengthUnitSetting lengthUnitSelection ) {
        super(name);
        this.wallSegments = wallSegments;
        this.commandExecutor = commandExecutor;
        this.wallService = wallService;
        this.builder = builder;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    private void buildAndShowDialog() {
        WindowContext windowContext = WindowContext.getWindowParentForNode(builder.getParent());
        ChangeWallTypeDialog dialog = new ChangeWallTypeDialog(lengthUnitSelection, wallService.getWallParametersModel().getOptions());

        // With segments that all share one type, that type is preselected; with two or more
        // distinct types, null is passed so the dialog shows its multiple-types value instead.
        if (!wallSegments.isEmpty()) {
            Set<WallType> wallTypes = wallSegments.stream().map(WallSegment::getWallType).collect(Collectors.toSet());
            dialog.setSelectedWallType(wallTypes.size() == 1 ? wallTypes.iterator().next() : null);
        }

        // Kept in a variable so that this exact listener instance can be removed when the popup
        // hides.
        UpdateListener updateListener = () -> updateWallSegmentType(dialog);
        dialog.addSelectedWallTypeChangedListener(updateListener);
        BorderPane dialogPane = dialog.getDialogPane();
        LightweightPopup popup = new LightweightPopup(dialogPane);

        // Converts the menu point from the parent's coordinates into window coordinates, so the
        // popup opens where the menu was invoked.
        Point2D d = WindowContext.convertComponentPointToWindow(builder.getParent(), builder.getPoint().getX(),
                builder.getPoint().getY());

        popup.setBounds(new Rectangle2D(d.getX(), d.getY(), dialogPane.getPrefWidth(), dialogPane.getPrefHeight()));
        // Any selection change closes the popup, so a single pick ends the interaction.
        dialog.addSelectedWallTypeChangedListener(() -> popup.hide());
        // On hide, removing the listener stops later combo-box changes from editing segments, and
        // the clear runs on the AWT thread, the same thread that executes the commands.
        popup.visibleProperty().addListener((o, oldValue, newValue) -> {
            if (!newValue) {
                dialog.removeSelectedWallTypeChangedListener(updateListener);
                SwingUtilitiesSellenia.runInAwtThread(() -> wallSegments.clear());
            }
        });
        windowContext.showPopup(popup, false);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> buildAndShowDialog();
    }

    /**
     * Creates one command for each segment whose type differs from the selection. For example,
     * with three segments of which two already have the selected type, only one command is built.
     * When no segment differs, nothing is executed or recorded.
     */
    private void updateWallSegmentType(ChangeWallTypeDialog dialog) {
        List<Command> commands = new ArrayList<>();
        WallType selectedWallType = dialog.getSelectedWallType();

        for (WallSegment wallSegment : wallSegments) {
            if (!wallSegment.getWallType().equals(selectedWallType)) {
                // Each lambda captures its own segment and the selected type, so executing it
                // applies exactly that assignment.
                commands.add(new AtomicOperationCommand(() -> wallSegment.setWallType(selectedWallType)));
            }
        }
        if (!commands.isEmpty()) {
            dialog.setSelectedWallType(selectedWallType);
            // All per-segment changes go to the history as a single CompositeCommand in one
            // executeAndRecordQuietly call.
            SwingUtilitiesSellenia.runInAwtThread(() -> commandExecutor.executeAndRecordQuietly(new CompositeCommand(commands)));
        }
    }
}
