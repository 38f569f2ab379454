package com.sellenia.sitesurvey.model.image;

import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.note.NoteRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.BaseEntityRepository;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The images of a project: those of the notes and of the maps (map image and its rasterized
 * image). It follows the note and map repositories, so it keeps no undo steps of its own: an image
 * comes in with the first note or map that shows it and goes when none shows it any more.
 */
public class ImageRepository extends BaseEntityRepository<Image> {

    private final NoteRepository noteRepository;
    private final MapRepository mapRepository;

    public ImageRepository(NoteRepository noteRepository, MapRepository mapRepository) {
        this.noteRepository = noteRepository;
        this.mapRepository = mapRepository;
        noteRepository.addListener(new SyncListener<>());
        mapRepository.addListener(new SyncListener<>());
    }

    private Set<Image> referencedImages() {
        Set<Image> images = new LinkedHashSet<>();
        noteRepository.listAll().forEach(note -> images.addAll(imagesOf(note)));
        mapRepository.listAll().forEach(map -> images.addAll(imagesOf(map)));
        return images;
    }

    private static List<Image> imagesOf(Note note) {
        return note.getImages();
    }

    private static List<Image> imagesOf(Map map) {
        List<Image> images = new ArrayList<>();
        if (map.getImage() != null) {
            images.add(map.getImage());
        }
        map.getRasterizedImage().ifPresent(images::add);
        return images;
    }

    /**
     * Adds the images shown now and not held yet, removes those held and shown no more.
     */
    private void synchronize() {
        Set<Image> referenced = referencedImages();
        List<Image> toRemove = new ArrayList<>();
        for (Image image : listAll()) {
            if (!referenced.contains(image)) {
                toRemove.add(image);
            }
        }
        if (!toRemove.isEmpty()) {
            removeAll(toRemove);
        }
        List<Image> toAdd = new ArrayList<>();
        for (Image image : referenced) {
            if (!contains(image)) {
                toAdd.add(image);
            }
        }
        if (!toAdd.isEmpty()) {
            addAll(toAdd);
        }
    }

    private class SyncListener<T> implements RepositoryListener<T> {

        @Override
        public void elementAdded(T addedElement) {
            synchronize();
        }

        @Override
        public void elementsAdded(List<T> addedElements) {
            synchronize();
        }

        @Override
        public void elementRemoved(T removedElement) {
            synchronize();
        }

        @Override
        public void elementsRemoved(List<T> removedElements) {
            synchronize();
        }

        @Override
        public void elementUpdated(T updatedElement, String propertyName) {
            synchronize();
        }

        @Override
        public void elementsUpdated(List<T> updatedElements, String propertyName) {
            synchronize();
        }
    }
}
