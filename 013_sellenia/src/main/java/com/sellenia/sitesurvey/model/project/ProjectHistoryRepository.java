package com.sellenia.sitesurvey.model.project;

import com.sellenia.survey.model.entity.context.NullEntityContext;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class ProjectHistoryRepository extends UndoableBaseEntityRepository<ProjectHistory> {

    /** How many entries a project keeps. */
    static final int MAX_ENTRIES = 50;

    /** Entries without a timestamp count as the oldest. */
    private static final Comparator<ProjectHistory> BY_TIME =
            Comparator.comparing(ProjectHistory::getTimestamp, Comparator.nullsFirst(Comparator.naturalOrder()));

    /** The entry with the latest timestamp, or null when no entry has one. */
    public ProjectHistory getLatestHistoryEntry() {
        return stream().filter(entry -> entry.getTimestamp() != null).max(BY_TIME).orElse(null);
    }

    /**
     * Adds the entries of a merged project that this history does not hold yet; they leave the merged project's
     * repository first (an entity belongs to one repository at a time).
     */
    public void addMergedProjectHistory(List<ProjectHistory> mergedHistory) {
        List<ProjectHistory> missing = mergedHistory.stream().filter(entry -> !contains(entry)).collect(Collectors.toList());
        if (!missing.isEmpty()) {
            missing.forEach(entry -> entry.setContext(NullEntityContext.getInstance()));
            addAll(missing);
        }
    }

    /** Removes the oldest entries beyond MAX_ENTRIES. */
    public void cleanAndTrimProjectHistory() {
        List<ProjectHistory> oldestFirst = stream().sorted(BY_TIME).collect(Collectors.toList());
        if (oldestFirst.size() > MAX_ENTRIES) {
            removeAll(oldestFirst.subList(0, oldestFirst.size() - MAX_ENTRIES));
        }
    }
}
