/*
 * Creates a fresh list of deletion visitors on each request, one for each kind of deletable map
 * element, and hands each visitor the repository or cable editor it needs. Fresh instances matter
 * because visitors such as AlignmentAxisPositionDeletion keep the handles they collected, so
 * reusing them would carry one deletion's handles into the next. The list keeps the visitors in
 * the order they are added.
 */
package com.sellenia.sitesurvey.ui.map.handles;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.ui.accesspoint.handle.AccessPointDeletion;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaDeletion;
import com.sellenia.sitesurvey.ui.cabletool.CablePointDeletion;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaDeletion;
import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.DeleteCommandPreparingHandleVisitorFactory;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorDeletion;
import com.sellenia.sitesurvey.ui.interferer.InterfererDeletion;
import com.sellenia.sitesurvey.ui.mapnote.MapNoteDeletion;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkDeletion;
import com.sellenia.sitesurvey.ui.wall.WallSegmentDeletion;
import com.sellenia.support.CableNetworkEditor;

import java.util.LinkedList;
import java.util.List;

public class DefaultDeleteCommandPreparingHandleVisitorFactory implements DeleteCommandPreparingHandleVisitorFactory {

    private final AttenuationAreaRepository attenuationAreaRepository;
    private final HoleInFloorRepository holeInFloorRepository;
    private final CableNetworkEditor cableService;
    private final NoteContainerRepository noteContainerRepository;
    private final CapacityRelatedAreaRepository capacityAreaRepository;
    /**
     * The argument order differs from the field order. The note container repository comes third
     * and the cable editor fourth, so callers must follow the parameter list, not the fields.
     */
    public DefaultDeleteCommandPreparingHandleVisitorFactory(AttenuationAreaRepository attenuationAreaRepository,
            HoleInFloorRepository holeInFloorRepository,
            NoteContainerRepository noteContainerRepository, CableNetworkEditor cableService, CapacityRelatedAreaRepository capacityAreaRepository) {
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.holeInFloorRepository = holeInFloorRepository;
        this.cableService = cableService;
        this.noteContainerRepository = noteContainerRepository;
        this.capacityAreaRepository = capacityAreaRepository;

    }

    @Override
    public List<CommandPreparingHandleVisitor> createVisitors() {
        // Visitors without dependencies are built with no arguments. Cable points, attenuation
        // areas, holes in floor and capacity related areas get the service or repository stored by
        // the constructor.
        List<CommandPreparingHandleVisitor> handleVisitors = new LinkedList<>();
        handleVisitors.add(new AccessPointDeletion());
        handleVisitors.add(new InterfererDeletion());
        handleVisitors.add(new AlignmentAxisPositionDeletion());
        handleVisitors.add(new WallSegmentDeletion());
        handleVisitors.add(new CablePointDeletion(cableService));
        handleVisitors.add(new AttenuationAreaDeletion(attenuationAreaRepository));
        handleVisitors.add(new HoleInFloorDeletion(holeInFloorRepository));
        handleVisitors.add(new MapNoteDeletion());
        handleVisitors.add(new SurveyBookmarkDeletion());
        handleVisitors.add(new CapacityRelatedAreaDeletion(capacityAreaRepository));
        return handleVisitors;
    }
}
