/*
 * Keeps lists of recently used files by id. Each list is backed by one preference value that holds
 * its paths, newest first and separated by newlines. getList loads a list the first time it is
 * asked for and caches it. load registers a listener, so each update of the list calls store,
 * which writes the whole list back in the list's order.
 */
package com.sellenia.commons.recent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * Lists of recently used files, one for each purpose named by an id. Each list is kept in the
 * user's preferences and rewritten when it changes.
 */
public class RecentlyUsedFilesManager {

    private static final String SEPARATOR = "\n";

    private final Preferences preferences;

    private final Map<String, RecentlyUsedElementsList<FileEntry>> lists = new HashMap<>();

    public RecentlyUsedFilesManager() {
        this(Preferences.userNodeForPackage(RecentlyUsedFilesManager.class).node("recentFiles"));
    }

    public RecentlyUsedFilesManager(Preferences preferences) {
        this.preferences = preferences;
    }

    public synchronized RecentlyUsedElementsList<FileEntry> getList(String id) {
        RecentlyUsedElementsList<FileEntry> list = lists.get(id);
        // The cache and synchronized together mean that callers asking for the same id share one
        // list and one listener.
        if (list == null) {
            list = load(id);
            lists.put(id, list);
        }
        return list;
    }

    private RecentlyUsedElementsList<FileEntry> load(String id) {
        RecentlyUsedElementsList<FileEntry> list = new RecentlyUsedElementsList<>();
        // A missing key reads as no text, and the empty-piece check below drops the single piece
        // that split gives for it.
        String stored = preferences.get(id, "");
        List<String> paths = new ArrayList<>();
        // Paths are split on newlines, so a path that contains one comes back as two entries.
        for (String path : stored.split(SEPARATOR)) {
            if (!path.isEmpty()) {
                paths.add(path);
            }
        }
        // Stored newest first; adding puts each at the front, so the oldest goes in first.
        Collections.reverse(paths);
        for (String path : paths) {
            list.add(new FileEntry(new File(path)));
        }
        final RecentlyUsedElementsList<FileEntry> loaded = list;
        // The listener is added after the initial adds, so loading cannot trigger a write back to
        // the preferences.
        list.addUpdateListener(() -> store(id, loaded));
        return list;
    }

    private void store(String id, RecentlyUsedElementsList<FileEntry> list) {
        StringBuilder value = new StringBuilder();
        for (FileEntry each : list.listRecentlyUsedElements()) {
            if (value.length() > 0) {
                value.append(SEPARATOR);
            }
            value.append(each.getFile().getPath());
        }
        // put replaces the previous value; an empty list stores an empty value.
        preferences.put(id, value.toString());
    }
}
