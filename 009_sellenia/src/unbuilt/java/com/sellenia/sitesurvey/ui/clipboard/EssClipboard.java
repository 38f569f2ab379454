/*
 * Holds the single shared clipboard of copied entities, created lazily once through Guava's
 * memoizing supplier. copy replaces the content with each entity's copy() result, and clean
 * empties it; both notify registered update listeners. paste hands out a fresh list of the stored
 * entities.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.model.entity.BaseEntity;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EssClipboard {

    private final List<BaseEntity> objects;
    private final UpdateSupport updateSupport = new UpdateSupport();

    private static final Supplier<EssClipboard>
        ESS_CLIPBOARD_SUPPLIER = Suppliers.memoize(() -> new EssClipboard());

    private EssClipboard() {
        objects = Collections.synchronizedList(new ArrayList<>());
    }

    public static EssClipboard getInstance() {
        return ESS_CLIPBOARD_SUPPLIER.get();
    }

    public void copy(Collection<? extends BaseEntity> collection) {
        objects.clear();
        // The clipboard keeps what copy() returns, not the entity passed in.
        collection.forEach(collectable -> objects.add(collectable.copy()));
        updateSupport.stateUpdated();
    }

    public void clean() {
        objects.clear();
        updateSupport.stateUpdated();
    }

    public List<BaseEntity> paste() {
        // The list is new, so callers may change it freely, but its elements are the same stored
        // objects on each call.
        return new ArrayList<>(objects);
    }

    public boolean isEmpty() {
        return objects.isEmpty();
    }

    public boolean hasSingleAP() {
        // False when empty, when holding several entities, or when the only entity is not an
        // AccessPoint.
        return objects.size() == 1 && objects.get(0) instanceof AccessPoint;
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

}
