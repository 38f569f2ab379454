/*
 * Pastes the clipboard's entities onto the map that is selected when the command is built, as one
 * undoable command. The constructor takes a snapshot of the clipboard and the target map. It then
 * builds a visitor that sends each entity by class to the helper's add consumer for that type.
 * execute and redo clear the helper's shared state, run the visitor over the snapshot and copy the
 * helper's lastPaste set into createdElements. undo removes exactly those elements and lowers the
 * helper's paste counter for the map.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.cabletool.CablePointHandle;
import com.sellenia.sitesurvey.ui.wall.WallPointHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.map.Map;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class PasteCommand implements Command {

    /**
     * Read once at construction, so later clipboard changes do not alter what this command pastes
     * on redo.
     */
    private final List<BaseEntity> clipBoardElements;
    private final Map map;
    private final BaseEntityVisitor pasteVisitor;
    private Set<BaseEntity> createdElements;
    final PasteHelper helper;

    PasteCommand(PasteHelper helper) {
        this.helper = helper;
        clipBoardElements = EssClipboard.getInstance().paste();
        map = (Map) this.helper.activeMapSelection.getSelectedObject();
        // Every consumer is bound to the same target map, so all entities of one paste land on it.
        pasteVisitor = new BaseEntityVisitor()
                .on(AttenuationArea.class).then(this.helper.addAttenuationArea(map))
                .on(AccessPoint.class).then(this.helper.addAccessPoint(map))
                .on(HoleInFloor.class).then(this.helper.addHoleInFloor(map))
                .on(AlignmentAxis.class).then(this.helper.addAlignmentAxis(map))
                .on(WallSegment.class).then(this.helper.addWallSegment(map))
                .on(MapNoteContainer.class).then(this.helper.addPictureNote(map))
                .on(Cable.class).then(this.helper.addCable(map));
    }

    @Override
    public void undo() {
        // undo depends on createdElements having been filled by an earlier execute or redo; before
        // either runs it is null.
        createdElements.forEach(EssClipboardUtils.removeElements(helper.domain));
        // Lowering the count makes the next paste on this map reuse the offset step this paste
        // used.
        helper.decrementPasteCounter(map);
        helper.handleSystem.getHandleSelection().clear();
    }

    @Override
    public void redo() {
        helper.clenupTemporaryData();
        helper.accessPointService.getRadioGroup().clear();
        // Unlike execute, redo runs no wall or cable fitting and leaves problemsWithPasting
        // unchanged, so only the checks inside the consumers apply.
        clipBoardElements.forEach(pasteVisitor);
        // One handle per distinct wall point, so a point shared by two pasted walls gets a single
        // handle.
        helper.lastPaste.stream()
                .filter(WallSegment.class::isInstance)
                .map(WallSegment.class::cast)
                .flatMap(AbstractSegment::points).distinct().forEach(
                        segmentPoint -> helper.handleSystem.getHandleSelection()
                                .add(new WallPointHandle(helper.wallService, segmentPoint)));
        helper.lastPaste.stream()
                .filter(CableSegment.class::isInstance)
                .map(CableSegment.class::cast)
                .flatMap(AbstractSegment::points).distinct().forEach(p -> helper.handleSystem.getHandleSelection()
                .add(new CablePointHandle(helper.cableService, p, helper.handleSystem)));
        // Copied into a new set because the next paste's clenupTemporaryData clears lastPaste.
        createdElements = new HashSet<>(helper.lastPaste);
        helper.incrementPasteCounter(map);
    }

    @Override
    public boolean isRedoable() {
        return true;
    }

    @Override
    public void execute() {
        helper.clenupTemporaryData();
        helper.handleSystem.getHandleSelection().clear();
        helper.accessPointService.getRadioGroup().clear();
        // Reset before the visitor runs, so the notification below reflects only this paste.
        helper.problemsWithPasting.set(false);
        clipBoardElements.forEach(pasteVisitor);
        // Fitting runs after every entity is added, because fitWalls moves whole chains of
        // connected segments and needs all pasted segments present.
        helper.fitWalls(map, helper.lastPaste.parallelStream()
                .filter(WallSegment.class::isInstance)
                .map(WallSegment.class::cast)
                .collect(Collectors.toList()));
        helper.fitCables(map, helper.lastPaste.parallelStream()
                .filter(Cable.class::isInstance)
                .map(Cable.class::cast)
                .collect(Collectors.toSet()));
        // Taken after fitting, since fitWalls and fitCables drop from lastPaste the entities they
        // could not make fit.
        createdElements = new HashSet<>(helper.lastPaste);
        if (helper.problemsWithPasting.get()) {
            helper.showNotificationAboutPasteProblems();
        }
        // Raised only after the paste, so the next paste on this map shifts one step further.
        helper.incrementPasteCounter(map);
    }
}
