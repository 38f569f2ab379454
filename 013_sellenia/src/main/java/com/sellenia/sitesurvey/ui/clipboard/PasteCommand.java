/*
 * Pastes the clipboard's entities onto the map that was selected when the command was built, and
 * lets the paste be undone and redone. The constructor takes the clipboard contents and the map,
 * and builds a visitor that sends each entity to the PasteHelper consumer for its type. execute
 * and redo clear the helper's per-run state, run every entity through that visitor, and copy the
 * helper's lastPaste into createdElements. undo removes exactly those elements. Every run raises
 * the helper's paste counter for the map and every undo lowers it, so the next paste is offset by
 * the right amount.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.cabletool.CablePointHandle;
import com.sellenia.sitesurvey.ui.wall.WallPointHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.map.Map;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class PasteCommand implements Command {
    /**
     * Read once in the constructor; execute and each redo replay this same list against the same
     * map.
     */
    private final List<BaseEntity> clipBoardElements;
    /**
     * Fixed at construction, so a redo pastes onto this map even if another map is active by then;
     * the paste counter is also keyed by it.
     */
    private final Map map;
    private final BaseEntityVisitor pasteVisitor;
    /**
     * Null until execute or redo has run, so undo needs one of them first. It is a separate set
     * because the helper clears lastPaste at the start of the next paste.
     */
    private Set<BaseEntity> createdElements;
    final PasteHelper helper;

    PasteCommand(PasteHelper helper) {
        this.helper = helper;
        clipBoardElements = EssClipboard.getInstance().paste();
        map = this.helper.activeMapSelection.getSelectedObject();
        // Entities of any other type match no branch here; CoverageArea has a branch, but its
        // consumer adds nothing.
        pasteVisitor = new BaseEntityVisitor()
            .on(AttenuationArea.class).then(this.helper.addAttenuationArea(map))
            .on(CoverageArea.class).then(this.helper.addCoverageArea(map))
            .on(AccessPoint.class).then(this.helper.addAccessPoint(map))
            .on(HoleInFloor.class).then(this.helper.addHoleInFloor(map))
            .on(AlignmentAxis.class).then(this.helper.addAlignmentAxis(map))
            .on(WallSegment.class).then(this.helper.addWallSegment(map))
            .on(PictureNote.class).then(this.helper.addPictureNote(map))
            .on(Cable.class).then(this.helper.addCable(map));
    }

    @Override
    public void undo() {
        // Removes only what the latest execute or redo created, because createdElements is
        // replaced on each run.
        createdElements.forEach(EssClipboardUtils.removeElements(helper.domain));
        // Lowers the count so the next paste gets the same offset this undone paste had; for
        // example, a count of 2 becomes 1.
        helper.decrementPasteConter(map);
        helper.handleSystem.getHandleSelection().clear();
    }

    @Override
    public void redo() {
        // Clears lastPaste and the shared-point maps, so segments copied now cannot reuse points
        // from an earlier run.
        helper.clenupTemporaryData();
        helper.accessPointService.getSelectedRadios().clear();

        // Unlike execute, redo runs no fitting pass, so the point handles for pasted wall and
        // cable segments are selected here.
        clipBoardElements.forEach(pasteVisitor);

        // distinct() gives a point shared by two pasted walls a single handle.
        helper.lastPaste.stream().filter(WallSegment.class::isInstance).map(WallSegment.class::cast)
                .flatMap(AbstractSegment::points).distinct().forEach(
                    p -> helper.handleSystem.getHandleSelection().add(new WallPointHandle(helper.wallService, p)));
        helper.lastPaste.stream().filter(CableSegment.class::isInstance)
                .map(CableSegment.class::cast)
                .flatMap(AbstractSegment::points)
                .distinct()
                .forEach(
                        p -> helper.handleSystem.getHandleSelection().add(new CablePointHandle(helper.cableService, p, helper.handleSystem)));

        // Taken after the visitor has finished, so it holds every entity created in this run.
        createdElements = new HashSet<>(helper.lastPaste);
        // The next paste onto this map is shifted one step further.
        helper.incrementPasteConter(map);
    }

    @Override
    public boolean isRedoable() {
        return true;
    }

    @Override
    public void execute() throws CommandException {
        helper.clenupTemporaryData();
        // Selection is cleared first, so afterwards only the handles of the new copies are
        // selected.
        helper.handleSystem.getHandleSelection().clear();
        helper.accessPointService.getSelectedRadios().clear();
        // The consumers and fit methods only ever set this flag to true, so it has to be reset
        // before each run.
        helper.problemsWithPasting.set(false);
        clipBoardElements.forEach(pasteVisitor);

        // Fitting can take wall chains and cables that still don't fit back out of lastPaste,
        // which is why createdElements is built only afterwards.
        helper.fitWalls(map, helper.lastPaste.parallelStream().filter(WallSegment.class::isInstance).map(WallSegment.class::cast).collect(Collectors.toList()));
        helper.fitCables(map, helper.lastPaste.parallelStream().filter(Cable.class::isInstance).map(Cable.class::cast).collect(Collectors.toSet()));
        createdElements = new HashSet<>(helper.lastPaste);

        // The warning is shown once per paste, however many items failed to fit.
        if (helper.problemsWithPasting.get()) {
            helper.showNotificationAboutPasteProblems();
        }
        helper.incrementPasteConter(map);
    }
}
