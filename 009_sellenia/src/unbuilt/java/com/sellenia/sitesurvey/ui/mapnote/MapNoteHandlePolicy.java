/*
 * Supplies point handle candidates for map notes. Every note in the remover's repository whose
 * position is known becomes a fresh candidate, and those the specification accepts are returned as
 * an iterator.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.support.MapNoteRemover;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MapNoteHandlePolicy extends BaseHandlePolicy {

    /**
     * Required; a null argument is rejected at construction.
     */
    private final MapNoteRemover mapNoteService;

    public MapNoteHandlePolicy(MapNoteRemover mapNoteService) {
        if (mapNoteService == null) {
            throw new IllegalArgumentException("mapNoteService: null");
        }
        this.mapNoteService = mapNoteService;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        // build candidate list
        List<PointHandleCandidate> candidates = new LinkedList<>();
        List<MapNoteContainer> mapNotes = this.mapNoteService.getRepository().getAllMapNotes();
        for (MapNoteContainer mapNote : mapNotes) {
            // Notes with an unknown position are skipped before a candidate is built, so the
            // specification never sees them.
            if (!mapNote.getPosition().isUnknown()) {
                // A new candidate is built on each call; since candidates compare by note, they
                // still equal the ones built on earlier calls.
                MapNoteHandleCandidate candidate = new MapNoteHandleCandidate(this.mapNoteService, mapNote);
                if (specification.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates.iterator();
    }

}
