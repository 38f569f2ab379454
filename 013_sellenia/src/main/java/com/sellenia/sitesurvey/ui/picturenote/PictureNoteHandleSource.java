/*
 * Handle source for picture notes that takes its candidates from a PictureNoteHandlePolicy. It
 * calls fireHandlesUpdated when picture notes change. It listens to the custom note repository,
 * which can also hold other note kinds, and reacts only to removals and updates that involve a
 * PictureNote.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.List;

public class PictureNoteHandleSource extends BaseHandleSource {
    public PictureNoteHandleSource(CustomNoteRepository customNoteRepository,
            PictureNoteManager pictureNoteService) {
        super(new PictureNoteHandlePolicy(pictureNoteService));

        initCustomNoteRepositoryListener(customNoteRepository);
    }

    private void initCustomNoteRepositoryListener(
            CustomNoteRepository customNoteRepository) {
        customNoteRepository.addListener(new BaseRepositoryListener<CustomNote>() {
            @Override
            public void elementRemoved(CustomNote removedNote) {
                // Other note kinds are ignored, so changing a non-picture note does not refresh
                // picture note handles.
                if (removedNote instanceof PictureNote) {
                    fireHandlesUpdated();
                }
            }

            @Override
            public void elementUpdated(CustomNote customNote, String propertyName) {
                if (customNote instanceof PictureNote) {
                    fireHandlesUpdated();
                }
            }

            @Override
            public void elementsRemoved(List<CustomNote> removedNotes) {
                // One refresh per batch: the loop stops at the first picture note, so a list of
                // three picture notes fires once, and a list with none fires nothing.
                for (CustomNote note : removedNotes) {
                    if (note instanceof PictureNote) {
                        fireHandlesUpdated();
                        break;
                    }
                }
            }

            @Override
            public void elementsUpdated(List<CustomNote> updatedNotes, String propertyName) {
                // Same single-refresh rule for batched updates; propertyName is not consulted here
                // or in elementUpdated.
                for (CustomNote note : updatedNotes) {
                    if (note instanceof PictureNote) {
                        fireHandlesUpdated();
                        break;
                    }
                }
            }
        });
    }
}
