/*
 * Adds a "view notes" entry to the handle popup menu when the selected cable-point handles belong
 * to exactly one cable and at least one segment joins two of them. The entry opens an edit dialog
 * for that cable on the AWT thread. The selected points are read from the handle system on each
 * contribute call.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.cables.CableSegmentRepository;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.note.EditCableView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class CableHandlePopupMenuContributor implements HandlePopupMenuContributor {

    private final LengthUnitSetting lengthUnitSelection;
    private final CommandHistory commandExecutor;
    private final CableSegmentRepository cableSegmentRepository;
    private final ProjectService projectService;
    private final NoteImageHandler imageHandler;

    public CableHandlePopupMenuContributor(CommandHistory commandExecutor, LengthUnitSetting lengthUnitSelection,
            CableSegmentRepository cableSegmentRepository, NoteImageHandler imageHandler, ProjectService projectService) {
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection =  lengthUnitSelection;
        this.cableSegmentRepository = cableSegmentRepository;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder popupMenuBuilder, HandleSystem handleSystem) {

        List<SegmentPoint> selectedPoints = selectedCablePoints(handleSystem);
        // Asks the repository for segments connected to two of the selected points and removes
        // duplicates, so a segment reported from both of its ends counts once.
        List<CableSegment> connectedSegmentList = cableSegmentRepository.cableSegmentsConnectedToTwoOf(selectedPoints).distinct().collect(Collectors.toList());
        // Both conditions must hold. For example, two selected points on different cables may
        // still be joined by no segment, or be reported as two cables, and then nothing is added
        // to the menu.
        if (!connectedSegmentList.isEmpty() && areSelectedPointsFromSameCable(selectedPoints)) {
            popupMenuBuilder.beginGroup();

            // The view is built while the menu is built, not when the entry is clicked. The first
            // segment's cable is used, and the check above guarantees that every connected segment
            // belongs to that one cable.
            EditCableView view = new EditCableView(WindowContext.getWindowParentForNode(popupMenuBuilder.getParent()), connectedSegmentList.get(0).getCable(), lengthUnitSelection, imageHandler, projectService);

            popupMenuBuilder.add(new BaseAction(Messages.getString("ViewNotesAction.Name")) {
                @Override
                public Consumer<ActionEvent> eventHandler() {
                    return (event) -> {
                        // The click handler runs on the JavaFX side, and the dialog is shown by
                        // handing it to the AWT thread.
                        SwingUtilitiesSellenia.runInAwtThread(() -> view.showDialog());
                    };
                }

            });
            
            popupMenuBuilder.endGroup();
        }
    }

    private boolean areSelectedPointsFromSameCable(List<SegmentPoint> selectedCablePoints) {
        
        // No selection means there is no cable to edit, so the menu entry is suppressed.
        if (selectedCablePoints == null || selectedCablePoints.isEmpty()) {
            return false;
        }
        
        // Counts the distinct cables among all segments touching any selected point. For example,
        // two points on cable A and one on cable B give a count of 2 and the result is false. A
        // point with no segments adds nothing to the count.
        long count = selectedCablePoints.stream()
                .flatMap(cablePoint -> cableSegmentRepository.cableSegmentsConnectedTo(cablePoint))
                .distinct()
                .map(cableSegment -> cableSegment.getCable())
                .distinct()
                .count();
        
        return count == 1;
    }

    private List<SegmentPoint> selectedCablePoints(HandleSystem handleSystem) {
        // Keeps only cable-point handles, so other selected handle types do not affect the menu.
        return handleSystem.selectedHandles().filter(handle -> handle instanceof CablePointHandle).map(CablePointHandle.class::cast).map(CablePointHandle::getSegmentPoint).collect(Collectors.toList());
    }

}
