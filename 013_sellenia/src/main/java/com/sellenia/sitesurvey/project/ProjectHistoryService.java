/*
 * Builds project history entries stamped with the running platform, application and version, plus
 * the active project's id, name and version. Each new entry is linked to the latest entry in a
 * repository, so the history forms a chain. Normal operations get one parent and go through a
 * clean-and-trim pass before being stored. Merge entries get up to two parents, one from each
 * project's latest entry.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.os.OS;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.sitesurvey.model.ActiveProjectInformation;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.model.project.ProjectHistoryRepository;
import com.sellenia.sitesurvey.version.Version;

public class ProjectHistoryService {

    private final ProjectHistoryRepository projectHistoryRepository;
    private final ActiveProjectInformation projectInformation;

    public ProjectHistoryService(ProjectHistoryRepository projectHistoryRepository, ActiveProjectInformation projectInformation) {
        this.projectHistoryRepository = projectHistoryRepository;
        this.projectInformation = projectInformation;
    }

    /**
     * Sets the timestamp after the entry is already in the repository; the plain
     * createAndAddNewHistoryEntry leaves the timestamp unset.
     */
    public ProjectHistory createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum oe) {
        ProjectHistory history = createAndAddNewHistoryEntry(oe);
        history.setNowTimestamp();
        return history;
    }

    /**
     * The parent id is read before the trim pass, and the new entry is added after it, so the trim
     * never sees the new entry. An empty repository yields an entry with no parent.
     */
    public ProjectHistory createAndAddNewHistoryEntry(OperationEnum oe) {
        ProjectHistory history = createNewHistoryEntry(oe);
        ProjectHistory latestHistoryEntry = projectHistoryRepository.getLatestHistoryEntry();
        if(latestHistoryEntry != null) {
            history.addParentId(latestHistoryEntry.getId().toUuid());
        }
        cleanAndTrimHistory();
        addHistoryToRepository(history);
        return history;
    }

    public ProjectHistory createNewHistoryEntry(OperationEnum oe) {
        ProjectHistory history = new ProjectHistory(
                OS.getOsNameAndArch(),
                ProductInformationUtil.INSTANCE.getApplicationName(),
                Version.getInstance().getVersionNumber(),
                "1.4.0");
        // Active project information must be present, because its id, file name and version are
        // read without a null check.
        final ProjectInformation activeProjectInformation = projectInformation.getActiveProjectInformation();
        history.setProjectId(activeProjectInformation.getId().toUuid());
        history.setProjectName(activeProjectInformation.getFileName());
        history.setProjectVersion(activeProjectInformation.getProjectVersion());
        history.setOperationType(oe);
        return history;
    }

    /**
     * Parents come from the target's latest entry and then the merged project's latest entry;
     * either is skipped when its repository is empty. The entry is stored in this service's own
     * repository, not in either argument, and no trim runs.
     */
    public void createMergeProjectHistoryEntry(ProjectHistoryRepository targetHistoryRepository,
                                               ProjectHistoryRepository mergeHistoryRepository) {
        ProjectHistory history = createNewHistoryEntry(OperationEnum.MERGE);
        ProjectHistory latestHistoryEntry = targetHistoryRepository.getLatestHistoryEntry();
        if(latestHistoryEntry != null) {
            history.addParentId(latestHistoryEntry.getId().toUuid());
        }
        ProjectHistory mergeLatestHistoryEntry = mergeHistoryRepository.getLatestHistoryEntry();
        if(mergeLatestHistoryEntry != null) {
            history.addParentId(mergeLatestHistoryEntry.getId().toUuid());
        }
        history.setNowTimestamp();
        addHistoryToRepository(history);
    }

    private void cleanAndTrimHistory() {
        projectHistoryRepository.cleanAndTrimProjectHistory();
    }

    public void addHistoryToRepository(ProjectHistory history) {
        projectHistoryRepository.add(history);
    }

    public void removeHistoryFromRepository(ProjectHistory history) {
        projectHistoryRepository.remove(history);
    }

}
