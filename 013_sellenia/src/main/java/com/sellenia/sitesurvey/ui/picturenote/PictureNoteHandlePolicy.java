/*
 * Supplies point handle candidates for the picture notes in the manager's repository. Each call
 * builds a fresh candidate per note and skips notes whose position is unknown. It keeps the
 * candidates the given specification matches and returns an iterator over them in repository
 * order.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PictureNoteHandlePolicy extends BaseHandlePolicy {
    private final PictureNoteManager pictureNoteService;

    public PictureNoteHandlePolicy(PictureNoteManager pictureNoteService) {
        // Rejected here because every candidate built later needs the manager, and the candidate
        // constructor would throw for it anyway.
        if (pictureNoteService == null) {
            throw new IllegalArgumentException("pictureNoteService: null");
        }

        this.pictureNoteService = pictureNoteService;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(
            Specification<PointHandleCandidate> specification) {
        List<PointHandleCandidate> pointCandidates = new LinkedList<>();

        for (PictureNote pictureNote : pictureNoteService.getNoteRepository()
                .getAllPictureNotes()) {
            // Notes with an unknown position are skipped before a candidate is built, so the
            // specification never sees them.
            if (pictureNote.getPosition().isUnknown()) {
                continue;
            }

            PointHandleCandidate pointHandleCandidate = new PictureNoteHandleCandidate(
                    pictureNoteService,
                    pictureNote);

            if (specification.matches(pointHandleCandidate)) {
                pointCandidates.add(pointHandleCandidate);
            }
        }

        return pointCandidates.iterator();
    }
}
