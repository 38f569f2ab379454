/*
 * Builds project history entries from the current project's information and details of the running
 * application. Each new entry is linked to the latest entry in the repository as its parent, then
 * stored. A plain entry gets at most one parent, and the repository is cleaned and trimmed just
 * before the entry is added. A merge entry takes the latest entry of each of two repositories as
 * parents, giving up to two parents.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.os.OS;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.ProjectInformationController;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.model.project.ProjectHistoryRepository;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.support.ProductConfig;

public class ProjectHistoryService {

    private final ProjectHistoryRepository projectHistoryRepository;
    private final ProjectInformationController projectInformation;

    public ProjectHistoryService(ProjectHistoryRepository projectHistoryRepository, ProjectInformationController projectInformation) {
        this.projectHistoryRepository = projectHistoryRepository;
        this.projectInformation = projectInformation;
    }

    /**
     * The timestamp is set only after the entry has already been handed to the repository.
     */
    public ProjectHistory createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum operation) {
        ProjectHistory history = createAndAddNewHistoryEntry(operation);
        history.setNowTimestamp();
        return history;
    }

    public ProjectHistory createAndAddNewHistoryEntry(OperationEnum operation) {
        ProjectHistory history = createNewHistoryEntry(operation);

        // This is read before the new entry is added, so the parent is the previous latest entry.
        // An empty repository gives null, and the new entry then has no parent.
        ProjectHistory latestProjectHistory = projectHistoryRepository.getLatestHistoryEntry();

        if (latestProjectHistory != null) {
            history.addParentId(latestProjectHistory.getId().toUuid());
        }

        cleanAndTrimHistory();

        addHistoryToRepository(history);

        return history;
    }

    public ProjectHistory createNewHistoryEntry(OperationEnum operation) {
        ProjectHistory history = new ProjectHistory(OS.getOsNameAndArch(), ProductConfig.INSTANCE.getApplicationName(), Version.getInstance().getVersionNumber(), "1.9.0");

        // A current project must exist here, because its id, file name and version are copied onto
        // the entry.
        ProjectInformation currentProjectInformation = projectInformation.getCurrentProjectInformation();
        history.setProjectId(currentProjectInformation.getId().toUuid());
        history.setProjectName(currentProjectInformation.getFileName());
        history.setProjectVersion(currentProjectInformation.getProjectVersion());

        history.setOperationType(operation);

        return history;
    }

    /*
       If there was a merge,then the merged history will have two parents, no matter if the latest repository histories was equal,
        disconnected or one is the children of the other.
   */
    public void createMergeProjectHistoryEntry(ProjectHistoryRepository projectHistoryRepository, ProjectHistoryRepository mergedProjectHistoryRepository) {
        // Unlike createAndAddNewHistoryEntry, this skips the clean-and-trim step. It reads both
        // latest entries from its parameters, and the first parameter shadows the field of the
        // same name, although the entry is still added through the field.
        ProjectHistory history = createNewHistoryEntry(OperationEnum.MERGE);

        ProjectHistory latestProjectHistory = projectHistoryRepository.getLatestHistoryEntry();
        if (latestProjectHistory != null) {
            history.addParentId(latestProjectHistory.getId().toUuid());
        }

        ProjectHistory mergedLatestProjectHistory = mergedProjectHistoryRepository.getLatestHistoryEntry();

        // Either repository may be empty, leaving the merge entry with one parent or none.
        if (mergedLatestProjectHistory != null) {
            history.addParentId(mergedLatestProjectHistory.getId().toUuid());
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
