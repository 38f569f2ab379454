package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.survey.model.entity.BaseEntity;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a subset of operations taken on buffer from {@link java.awt.datatransfer.Clipboard} interface.
 * It's customized to transfer ESS items such as Walls, Access points, Custom notes etc.
 */
public class EssClipboard {
    /**
     * Each list call is synchronized on its own. A sequence of calls is not atomic.
     */
    private final List<BaseEntity> objects;
    private final UpdateSupport updateSupport = new UpdateSupport();

    private EssClipboard() {
        objects = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Memoized: the single instance is created on the first getInstance call and reused
     * afterwards.
     */
    private static final Supplier<EssClipboard> ESS_CLIPBOARD_SUPPLIER
            = Suppliers.memoize(EssClipboard::new);

    /**
     * Returns an instance of the clipboard.
     * @return instance of the clipboard
     */
    public static EssClipboard getInstance() {
        return ESS_CLIPBOARD_SUPPLIER.get();
    }

    /**
     * Copies all objects from the collection to the clipboard.
     * @param objectsToCopy objects which will be copied
     */
    public void copy(Collection<? extends BaseEntity> objectsToCopy) {
        objects.clear();
        // Stores copies, so later edits to the originals do not change the clipboard. An empty
        // collection leaves the clipboard empty.
        objectsToCopy.forEach(baseEntity -> objects.add(baseEntity.copy()));
        // Listeners are notified on every copy, even when the content is unchanged.
        updateSupport.stateUpdated();
    }

    /**
     * Removes all elements from the clipboard.
     */
    public void clean() {
        objects.clear();
        // Listeners are notified even when the clipboard was already empty.
        updateSupport.stateUpdated();
    }

    /**
     * In real clipboard 'paste' works by getting element as a whole (pure idea).
     * In model of this clipboard there are many objects stored in a clipboard at same time
     * so we get a future duplication of this list as copied on clipboard at a moment of call.
     *
     * @return future duplication of objects which is 'copied' to clipboard.
     */
    public List<BaseEntity> paste() {
        // Returns a new list on each call, but the entities in it are the clipboard's stored
        // copies, not fresh ones.
        return new ArrayList<>(objects);
    }

    /**
     * @return true if clipboard is empty.
     *         If even single element is copied then it's not seen as empty.
     */
    public boolean isEmpty() {
        return objects.isEmpty();
    }

    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public void removeUpdateListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }
}
