/*
 * Menu action that opens a small popup combo box for moving a set of attenuation areas to another
 * type. When triggered, it lists every repository type in sorted order, preselects the areas'
 * shared type or the multiple-types entry, and places the popup at the menu's point. Picking an
 * entry records one composite command on the AWT thread and then hides the popup. That command
 * sets the new type on each area whose type differs. Once hidden, the popup's selection listener
 * is detached and the area collection is cleared.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeSelectionModel;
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

public class ChangeAttenuationAreaTypeAction extends BaseAction {

    /**
     * Whoever passes this collection in shares it, and this class empties it when the popup hides,
     * so a later trigger finds no areas unless the collection is refilled.
     */
    private final Collection<AttenuationArea> attenuationAreas;
    private final AttenuationAreaManager attenuationAreaService;
    private final JfxPopupMenuBuilder builder;
    private final CommandHistory commandExecutor;
    private final LengthUnitSetting lengthUnitSelection;

    public ChangeAttenuationAreaTypeAction(
            String name,
            Collection<AttenuationArea> attenuationAreas,
            CommandHistory commandExecutor,
            AttenuationAreaManager attenuationAreaService,
            JfxPopupMenuBuilder builder,
            LengthUnitSetting lengthUnitSelection) {
        super(name);
        this.attenuationAreas = attenuationAreas;
        this.commandExecutor = commandExecutor;
        this.attenuationAreaService = attenuationAreaService;
        this.builder = builder;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    private void buildAndShowDialog() {

        WindowContext windowContext = WindowContext.getWindowParentForNode(builder.getParent());
        // Uses the same comparator as the type selection model, so the popup lists types in the
        // same order as the model's own type lists.
        List<AttenuationAreaType> attenuationAreaTypes =
                attenuationAreaService.getTypeRepository().listAll().stream()
                        .sorted(AttenuationAreaTypeSelectionModel.createAttenuationAreaTypeComparator())
                        .collect(Collectors.toList());
        ChangeAttenuationAreaTypeDialog dialog = new ChangeAttenuationAreaTypeDialog(lengthUnitSelection, attenuationAreaTypes);

        // Preselect the common type, or show the multiple types entry when the selected areas differ
        if (!attenuationAreas.isEmpty()) {
            // A set collapses duplicates: areas of types A, A, A, B give {A, B}, size 2, so the
            // multiple-types entry is shown; A, A, A give {A}, so A is preselected.
            Set<AttenuationAreaType> selectedTypes =
                    attenuationAreas.stream().map(AttenuationArea::getType).collect(Collectors.toSet());
            dialog.setSelectedAttenuationAreaType(
                    selectedTypes.size() == 1 ? selectedTypes.iterator().next() : null);
        }
        // Kept in a variable so that exactly this listener can be removed when the popup hides.
        UpdateListener updateListener = () -> updateAttenuationAreaType(dialog);
        dialog.addTypeSelectionUpdateListener(updateListener);
        final BorderPane dialogPane = dialog.getDialogPane();
        final LightweightPopup popup = new LightweightPopup(dialogPane);
        final Point2D point2D = WindowContext.convertComponentPointToWindow(
                builder.getParent(),
                builder.getPoint().getX(),
                builder.getPoint().getY());

        // The popup's top-left corner is the menu point in window coordinates, and its size is the
        // pane's preferred size, 320 by 33 as set by the dialog.
        popup.setBounds(
                new Rectangle2D(point2D.getX(), point2D.getY(), dialogPane.getPrefWidth(), dialogPane.getPrefHeight()));
        // Both listeners are added after the preselection, so the initial value fires neither a
        // type change nor a hide; any later selection hides the popup, even one that changes no
        // area.
        dialog.addTypeSelectionUpdateListener(() -> popup.hide());
        popup.visibleProperty().addListener((observable, oldValue, newValue) -> {
            // Only the hide event matters: the listener is detached so a stale dialog cannot
            // change areas, and the collection is cleared on the AWT thread, where the command
            // also runs.
            if (! newValue) {
                dialog.removeTypeSelectionUpdateListener(updateListener);
                SwingUtilitiesSellenia.runInAwtThread(() -> attenuationAreas.clear());
            }
        });
        windowContext.showPopup(popup, false);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> buildAndShowDialog();
    }

    private void updateAttenuationAreaType(ChangeAttenuationAreaTypeDialog dialog) {
        // Commands are built only for areas whose type differs from the choice: areas of types A,
        // A, B with B chosen give two commands, and B, B with B chosen give none, so nothing is
        // recorded.
        List commands = new ArrayList<>();
        // With nothing selected, the dialog returns the unknown type, so every area of another
        // type would be moved to it.
        AttenuationAreaType newType = dialog.getSelectedAttenuationAreaType();
        for (AttenuationArea attenuationArea :attenuationAreas) {
            if (!attenuationArea.getType().equals(newType)) {
                // Each lambda captures its own area and the chosen type, so every command changes
                // exactly one area.
                commands.add(new AtomicOperationCommand(() -> attenuationArea.setType(newType)));
            }
        }
        if (!commands.isEmpty()) {
            dialog.setSelectedAttenuationAreaType(newType);
            // All the per-area changes go into one composite command, so the whole change is
            // recorded as a single command in the history.
            SwingUtilitiesSellenia.runInAwtThread(
                    () -> commandExecutor.executeAndRecordQuietly(new CompositeCommand(commands)));
        }
    }
}
