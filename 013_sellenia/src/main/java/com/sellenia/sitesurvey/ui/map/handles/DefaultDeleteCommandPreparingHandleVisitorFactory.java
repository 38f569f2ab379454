/*
 * Builds the set of deletion visitors that turn visited map handles into delete commands. Each
 * visitor picks out its own kind of handle. Those that need the rail model, a repository or the
 * cable service get the instance passed to this factory's constructor, and the rest take no
 * arguments. A new list of new visitors is built on every call, since visitors such as
 * ReferencePointDeletion collect handles in their own state and would otherwise carry them into
 * the next deletion.
 */
package com.sellenia.sitesurvey.ui.map.handles;

import com.sellenia.accesspoint.CableService;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.ui.accesspoint.handle.AccessPointDeletion;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaDeletion;
import com.sellenia.sitesurvey.ui.cabletool.CablePointDeletion;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaDeletion;
import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.DeleteCommandPreparingHandleVisitorFactory;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorDeletion;
import com.sellenia.sitesurvey.ui.interferer.InterfererDeletion;
import com.sellenia.sitesurvey.ui.picturenote.PictureNoteDeletion;
import com.sellenia.sitesurvey.ui.rails.handle.RailModelHandleDeletion;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkDeletion;
import com.sellenia.sitesurvey.ui.wall.WallSegmentDeletion;

import java.util.LinkedList;
import java.util.List;

public class DefaultDeleteCommandPreparingHandleVisitorFactory implements DeleteCommandPreparingHandleVisitorFactory {

    private final RailModel railModel;
    private final AttenuationAreaRepository attenuationAreaRepository;
    private final HoleInFloorRepository holeInFloorRepository;
    private final CableService cableService;
    private final CustomNoteRepository customNoteRepository;
    private final CapacityRelatedAreaRepository capacityAreaRepository;

    /**
     * Parameter order differs from the field order: the custom note repository comes before the
     * cable service, so check positional arguments when calling or changing this constructor.
     */
    public DefaultDeleteCommandPreparingHandleVisitorFactory(
        RailModel railModel,
        AttenuationAreaRepository attenuationAreaRepository,
        HoleInFloorRepository holeInFloorRepository,
        CustomNoteRepository customNoteRepository,
        CableService cableService,
        CapacityRelatedAreaRepository capacityAreaRepository ) {
        this.railModel = railModel;
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.holeInFloorRepository = holeInFloorRepository;
        this.cableService = cableService;
        this.customNoteRepository = customNoteRepository;
        this.capacityAreaRepository = capacityAreaRepository;
    }

    @Override
    public List<CommandPreparingHandleVisitor> createVisitors() {
        // Twelve visitors, kept in insertion order. A handle that none of them picks up gets no
        // delete command from this list, so a new handle kind needs its own deletion visitor added
        // here.
        List<CommandPreparingHandleVisitor> visitors = new LinkedList<>();
        visitors.add( new RailModelHandleDeletion( railModel ) );
        visitors.add( new AccessPointDeletion() );
        visitors.add( new InterfererDeletion() );
        visitors.add( new AlignmentAxisPositionDeletion() );
        visitors.add( new WallSegmentDeletion() );
        visitors.add( new CablePointDeletion( cableService ) );
        visitors.add( new ReferencePointDeletion() );
        visitors.add( new AttenuationAreaDeletion( attenuationAreaRepository ) );
        visitors.add( new HoleInFloorDeletion( holeInFloorRepository ) );
        visitors.add( new PictureNoteDeletion() );
        visitors.add( new SurveyBookmarkDeletion() );
        visitors.add( new CapacityRelatedAreaDeletion( capacityAreaRepository ) );
        return visitors;
    }
}
