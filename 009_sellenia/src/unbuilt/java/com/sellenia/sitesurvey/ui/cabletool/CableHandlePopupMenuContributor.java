/*
 * Adds a view-notes entry to the handle popup menu when the selected cable point handles belong to
 * one cable. It reads the selected points from the handle system and asks the segment repository
 * for segments connected to two of those points. Only if some exist, and the segments of all
 * selected points share one cable, does it add a grouped action that opens an EditCableView for
 * that cable.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.core.LengthUnitSelection;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.cables.CableSegmentRepository;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.note.EditCableView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.util.BaseAction;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class CableHandlePopupMenuContributor implements HandlePopupMenuContributor {

   private final LengthUnitSelection lengthUnitSelection;
   private final CableSegmentRepository cableSegmentRepository;
   private final ProjectService projectService;
   private final NoteImageHandler imageHandler;

   public CableHandlePopupMenuContributor(LengthUnitSelection lengthUnitSelection,
                                          CableSegmentRepository cableSegmentRepository,
                                          NoteImageHandler imageHandler,
                                          ProjectService projectService) {
      this.lengthUnitSelection = lengthUnitSelection;
      this.cableSegmentRepository = cableSegmentRepository;
      this.imageHandler = imageHandler;
      this.projectService = projectService;
   }

   @Override
   public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {

       List<SegmentPoint> selectedCablePoints = selectedCablePoints(handleSystem);
       // Duplicates are removed so that a segment reached through several point pairs appears
       // once; the list is only tested for emptiness and its first element read.
       List<CableSegment> cableSegments =
               cableSegmentRepository.cableSegmentsConnectedToTwoOf(selectedCablePoints).distinct().toList();

       if (!cableSegments.isEmpty() && areSelectedPointsFromSameCable(selectedCablePoints)) {
           builder.beginGroup();

           // Any segment here gives the same cable, since the check above found exactly one cable
           // across all segments touching the selected points.
           Cable cable = cableSegments.get(0).getCable();
           // The view is built when the menu is assembled, not when the action fires, so each
           // popup creates one even if the entry is never clicked.
           EditCableView view = new EditCableView(cable, lengthUnitSelection, imageHandler, projectService);
           builder.add(new BaseAction(Messages.getString("ViewNotesAction.Name")) {
               @Override
               public Consumer<ActionEvent> eventHandler() {
                   return (e) -> {
                       view.show();
                   };
               }
           });

           builder.endGroup();
       }
   }

    private boolean areSelectedPointsFromSameCable(List<SegmentPoint> selectedCablePoints) {

        if (selectedCablePoints == null || selectedCablePoints.isEmpty()) return false;

        // Collects every segment touching any selected point, then the distinct cables of those
        // segments; points on cables X and Y give a count of 2 and so false. Points with no
        // connected segments add nothing, so if none have any, the count is 0 and the result is
        // false.
        long count = selectedCablePoints.stream()
                .flatMap(cableSegmentRepository::cableSegmentsConnectedTo)
                .distinct()
                .map(CableSegment::getCable)
                .distinct()
                .count();

        return count == 1L;
    }

    private List<SegmentPoint> selectedCablePoints(HandleSystem handleSystem) {

        // Handles of any other type in the selection are ignored; only the points of cable point
        // handles are returned.
        return handleSystem.selectedHandles()
                .filter(CablePointHandle.class::isInstance)
                .map(CablePointHandle.class::cast)
                .map(CablePointHandle::getSegmentPoint)
                .collect(Collectors.toList());
    }
}
