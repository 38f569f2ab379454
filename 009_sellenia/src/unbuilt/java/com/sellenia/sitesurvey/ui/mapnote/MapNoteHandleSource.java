/*
 * Handle source for map notes. It takes its candidates from MapNoteHandlePolicy and tells its
 * listeners the handles changed whenever the note-container repository removes or updates a map
 * note. The listener is registered in the constructor, so notifications start as soon as the
 * source exists.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.List;

public class MapNoteHandleSource extends BaseHandleSource {

    public MapNoteHandleSource(NoteContainerRepository noteContainerRepository, MapNoteRemover mapNoteService) {
        super(new MapNoteHandlePolicy(mapNoteService));
        initNoteContainerRepositoryListener(noteContainerRepository);
    }

    private void initNoteContainerRepositoryListener(NoteContainerRepository noteContainerRepository) {
        // The repository holds other NoteContainer kinds too; each callback reacts only to
        // MapNoteContainer elements.
        noteContainerRepository.addListener(new BaseRepositoryListener<NoteContainer>() {
            public void elementsRemoved(List<NoteContainer> elements) {
                for (NoteContainer element : elements) {
                    if(element instanceof MapNoteContainer) {
                        fireHandlesUpdated();
                        // One refresh covers the whole batch, so the loop stops at the first map
                        // note.
                        break;
                    }
                }
            }

            @Override
            public void elementRemoved(NoteContainer element) {
                if(element instanceof MapNoteContainer) {
                    fireHandlesUpdated();
                }
            }

            @Override
            public void elementUpdated(NoteContainer element, String property) {
                if(element instanceof MapNoteContainer) {
                    // The property name is not checked: any change to a map note triggers a
                    // refresh.
                    fireHandlesUpdated();
                }
            }

            @Override
            public void elementsUpdated(List<NoteContainer> elements, String property) {
                for (NoteContainer element : elements) {
                    if(element instanceof MapNoteContainer) {
                        // Batch updates get the same single refresh as batch removals.
                        fireHandlesUpdated();
                        break;
                    }
                }
            }
        });
    }

}
