package com.sellenia.sitesurvey.selection;

import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.DefaultActionRepositoryListener;
import com.sellenia.survey.repository.Repository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the options of a selection equal to the contents of a repository: the null object (the "none" choice)
 * first, then the repository's elements, sorted when a comparator is given. When the selected object leaves the
 * repository, the null object is selected.
 */
public class RepositorySelectionOptionsUpdater<T> {

    private final Repository<T> repository;
    private final MutableOptionsObjectSelection<T> selection;
    private final T nullObject;
    private final Comparator<? super T> comparator;

    public RepositorySelectionOptionsUpdater(Repository<T> repository, MutableOptionsObjectSelection<T> selection, T nullObject) {
        this(repository, selection, nullObject, null);
    }

    public RepositorySelectionOptionsUpdater(Repository<T> repository, MutableOptionsObjectSelection<T> selection, T nullObject,
                                             Comparator<? super T> comparator) {
        this.repository = repository;
        this.selection = selection;
        this.nullObject = nullObject;
        this.comparator = comparator;
    }

    /** Fills the options now and keeps them up to date from then on. */
    public void start() {
        repository.addListener(DefaultActionRepositoryListener.<T>create(this::update));
        update();
    }

    /**
     * From now on, an element added while the null object is selected is selected: when a project opened replaces the
     * elements (the selection falls back to the null object), the first of its elements is selected.
     */
    public void selectAddedInPlaceOfNullObject() {
        repository.addListener(new BaseRepositoryListener<T>() {
            @Override
            public void elementAdded(T added) {
                if (selection.isSelected(nullObject)) {
                    selection.select(added);
                }
            }
        });
    }

    private void update() {
        List<T> elements = new ArrayList<>(repository.listAll());
        if (comparator != null) {
            elements.sort(comparator);
        }
        List<T> options = new ArrayList<>();
        options.add(nullObject);
        options.addAll(elements);
        selection.setOptions(options);
        if (!options.contains(selection.getSelectedObject())) {
            selection.select(nullObject);
        }
    }
}
