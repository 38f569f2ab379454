/*
 * Drives a dialog that lists cloud-stored projects in a searchable, sortable table, keeps the
 * project-name field and the table selection in step, and starts imports or exports of the active
 * project. populateTableAndLabels fetches the list on a background thread and moves the results
 * onto the JavaFX thread. handleImport and handleExport pass the work to progress-dialog runners,
 * which call back into importProject and exportProject. Before exporting, confirmation alerts
 * decide whether to synchronize with a cloud project that has the same id, overwrite a same-named
 * project the user owns, or cancel. The FXML loader must run initialize before the other UI
 * methods, because it creates the search field the placeholder logic reads.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.client.OldProjectFormatException;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.ess.model.ObjectHistory;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudExporter;
import com.sellenia.sitesurvey.project.CloudImporter;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.CloudUtils;
import com.sellenia.sitesurvey.project.EntityUtils;
import com.sellenia.sitesurvey.project.ExporterUI;
import com.sellenia.sitesurvey.project.ProjectHistoryService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.project.XrayTraceBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.util.Version;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class CloudStorageController {
    final static Logger LOGGER = Logger.getLogger(CloudStorageController.class);

    /**
     * Overwrite and Copy both use ButtonData.NO and Synchronize uses YES. handleExport compares
     * the alert result against these constants by identity, so the same instances must be passed
     * to the alert.
     */
    private static final ButtonType OVERWRITE_BUTTON = new ButtonType(Messages.getString("EkaConnect.ReplaceAlertOverwriteButton"), ButtonBar.ButtonData.NO);
    private static final ButtonType SYNCHRONIZE_BUTTON = new ButtonType(Messages.getString("EkaConnect.ReplaceAlertSynchronizeButton"), ButtonBar.ButtonData.YES);
    private static final ButtonType COPY_PROJECT_BUTTON = new ButtonType(Messages.getString("EkaConnect.ReplaceAlertCopyProjectButton"), ButtonBar.ButtonData.NO);
    /**
     * Produces the day, abbreviated month, year, the literal word at, and a 24-hour time. The date
     * cell later splits the text on that literal to show only the time for today's entries.
     */
    private static final String DATE_FORMAT = "dd MMM yyyy 'at' HH:mm";
    private static final String EMPTY_DISPLAY = "";
    /**
     * The highest schema version this client accepts. Projects that compare above it are greyed
     * out and marked unsupported.
     */
    private static final Version CURR_SCHEMA = new Version("1.4.0");

    /**
     * One tooltip instance is shared by every cell, and each cell installs or uninstalls it
     * according to whether its row is supported.
     */
    final Tooltip unsupportedTooltip = new Tooltip(
            Messages.getString("CloudStorageController.UnsupportedTooltip"));
    private final double TV_PREF_HEIGHT = 250;
    private final double TV_COL_WIDTH_NAME = 269;
    private final double TV_COL_WIDTH_DATE = 140;
    private final double TV_COL_WIDTH_OWNER = 220;

    private final ProjectService projectService;
    private final ExecutorService heavyWorkExecutor;
    private final CloudExporter cloudExporter;
    private final CloudImporter cloudImporter;
    private final Check unSaveDataCheck;

    final WindowContext parent;
    private final EsxSaveUI saveUI;
    private final SiteSurveyDomain siteSurveyDomain;
    final CloudService cloudService;
    final CloudStorageView storageView;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;

    /**
     * Re-entrancy guard between the name field and the table selection. While one side is pushing
     * its value to the other, the listener on the other side sees a count above zero and returns,
     * so the two do not keep updating each other.
     */
    private final AtomicInteger selectionChangingCtr = new AtomicInteger();
    /**
     * False while a fetch is in progress and true once a result has arrived. It chooses between
     * the loading and no-data placeholders and is exposed read-only to the view.
     */
    final SimpleBooleanProperty projectListFetched = new SimpleBooleanProperty(false);
    /**
     * Kept equal to "a row is selected and its schema is supported", so the view can bind the
     * import button's enabled state to it.
     */
    private final SimpleBooleanProperty importableProjectSelected = new SimpleBooleanProperty(false);
    /**
     * Set by handleImport and read later by importProject on the import worker. Only its first
     * element is used.
     */
    private List<Project> alProjectToImport;

    /**
     * Backing list for the table. Rows are added on the JavaFX thread after a fetch, and the table
     * shows them through the filtered and sorted wrappers built in initialize.
     */
    final ObservableList<Project> olProjects = FXCollections.observableArrayList();
    /**
     * Plain copy of the last fetch, assigned on the fetch thread. handleExport matches project
     * names and ids against it.
     */
    List<Project> projectList = new ArrayList<>();
    /**
     * When true, fetch failures are only logged and no alert is shown.
     */
    boolean suppressAlert = false;
    /**
     * Once set by disable, the subscription-expired placeholder takes priority over every other
     * placeholder.
     */
    private boolean disabled = false;

    @FXML
    Label lblProjectName;
    @FXML
    TextField txtProjectName;
    @FXML
    TableView<Project> tvProjectList;
    @FXML
    HBox searchHbox;

    /**
     * Built in code rather than injected by FXML, so it stays null until initialize has run.
     */
    private TextField txtSearch;

    public CloudStorageController(WindowContext parent,
                                  EsxSaveUI saveUI,
                                  Check unSaveDataCheck,
                                  ProjectService projectService,
                                  SiteSurveyDomain siteSurveyDomain,
                                  CloudService cloudService,
                                  CloudStorageView storageView,
                                  ExecutorService heavyWorkExecutor,
                                  RemoteSaveInformationHandler remoteSaveInformationHandler,
                                  CloudImporter cloudImporter,
                                  CloudExporter cloudExporter) {
        this.projectService = projectService;
        this.unSaveDataCheck = unSaveDataCheck;
        this.parent = parent;
        this.saveUI = saveUI;
        this.siteSurveyDomain = siteSurveyDomain;
        this.cloudService = cloudService;
        this.storageView = storageView;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.cloudImporter = cloudImporter;
        this.cloudExporter = cloudExporter;
    }

    /**
     * Called by the FXML loader once the controls are injected. It builds the columns, links the
     * name field and the selection in both directions, and inserts a search filter between the
     * backing list and the table.
     */
    @FXML
    private void initialize() {
        String PROJECT_NAME = "ProjectName";
        lblProjectName.setText(Messages.getString("CloudStorageController." + PROJECT_NAME));
        // populateTableView sets olProjects as the table items and a default sort. The items are
        // replaced at the end of this method with the sorted, filtered view.
        populateTableView();
        // Typing a name selects the row with exactly that name, or clears the selection when none
        // matches.
        txtProjectName.textProperty().addListener((observable, oldValue, newValue) ->
                projectNameToListSelection());
        tvProjectList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
                listSelectionChanged());
        txtSearch = UIUtil.createSearchTextField(200, "EkaConnect.SearchPromptText", "EkaConnect.SearchToolTipText");
        searchHbox.getChildren().add(txtSearch);
        FilteredList<Project> filteredData = new FilteredList<>(olProjects, p -> true);
        SortedList<Project> sortedData = new SortedList<>(filteredData);
        // When filtering changes the visible rows, the selection is re-derived from the name
        // field, so a row hidden by the search is no longer selected.
        filteredData.addListener((ListChangeListener<Project>) c -> projectNameToListSelection());
        // Each keystroke installs a new predicate. The text is matched case-insensitively as a
        // substring of the project name or of the creator, and an empty or null search shows every
        // row.
        txtSearch.textProperty().addListener((observable, oldValue, newValue) -> {
            filteredData.setPredicate(project -> {
                // Refreshes the placeholder whenever the predicate is evaluated, so the no-results
                // message follows the current search text.
                updatePlaceholder();
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
                String searchText = newValue.toLowerCase();
                if (project.getName() != null && project.getName().toLowerCase().contains(searchText)) {
                    return true;
                }
                if (project.getHistory() != null && project.getHistory().getCreatedBy() != null
                        && project.getHistory().getCreatedBy().toLowerCase().contains(searchText)) {
                    return true;
                }
                return false;
            });
        });
        updatePlaceholder();
        // Set the comparator to the sorted list
        sortedData.comparatorProperty().bind(tvProjectList.comparatorProperty());
        tvProjectList.setItems(sortedData);
    }

    /**
     * Picks the empty-table message in priority order: subscription expired when disabled, then
     * loading or no data when the search is empty depending on projectListFetched, and otherwise
     * no results for the current search.
     */
    void updatePlaceholder() {
        if (disabled) {
            tvProjectList.setPlaceholder(new Label(Messages.getString("Cloud.UI.Alert.SubscriptionExpired")));
        } else if (txtSearch.getText().isEmpty()) {
            if (projectListFetched.get()) {
                tvProjectList.setPlaceholder(new Label(Messages.getString("Cloud.UI.Alert.NoData")));
            } else {
                tvProjectList.setPlaceholder(new Label(Messages.getString("EkaConnect.Alert.Loading")));
            }
        } else {
            tvProjectList.setPlaceholder(new Label(Messages.getString("SearchableComboBox.NoResults")));
        }
    }

    /**
     * Pushes the selected project's name into the name field. A null selection leaves the field
     * text as it is.
     */
    private void listSelectionChanged() {
        Project selectedItem = tvProjectList.getSelectionModel().getSelectedItem();
        // Updated before the guard check, so the import flag stays correct even when the selection
        // change came from typing in the name field.
        importableProjectSelected.set(selectedItem != null && isSupportedProject(selectedItem));
        if (selectionChangingCtr.get() > 0) {
            return;
        }
        // Raises the guard so the name-field listener, which this setText triggers, does not try
        // to re-select a row.
        selectionChangingCtr.getAndIncrement();
        try {
            if (selectedItem != null) {
                txtProjectName.setText(selectedItem.getName());
            }
        } finally {
            selectionChangingCtr.decrementAndGet();
        }
    }

    /**
     * Selects a visible row whose name equals the field text exactly. Matching is case-sensitive,
     * and the rows hidden by the search are not considered.
     */
    private void projectNameToListSelection() {
        if (selectionChangingCtr.get() > 0) {
            return;
        }
        selectionChangingCtr.getAndIncrement();
        try {
            // When several rows share the same name, findAny picks any one of them.
            Optional<Project> project = tvProjectList.getItems().stream()
                    .filter(p -> p.getName().equals(txtProjectName.getText()))
                    .findAny();
            if (project.isPresent()) {
                tvProjectList.getSelectionModel().select(project.get());
            } else {
                tvProjectList.getSelectionModel().clearSelection();
            }
        } finally {
            selectionChangingCtr.decrementAndGet();
        }
    }

    /**
     * True only while the name field is visible and its text is empty. A hidden field never makes
     * the binding true.
     */
    public BooleanBinding hasEmptyProjectNameBinding() {
        return txtProjectName.visibleProperty().and(txtProjectName.textProperty().isEmpty());
    }

    /**
     * Creates the name, last-modified and owner columns. Each column's cells grey themselves out
     * and show the shared tooltip when their row's schema is not supported. Last-modified
     * descending is the initial sort.
     */
    public void populateTableView() {
        TableColumn<Project, String> tcProject = new TableColumn(Messages.getString("ActivationView.NameLabel"));
        tcProject.setMinWidth(TV_COL_WIDTH_NAME);

        tcProject.setCellValueFactory(new Callback<CellDataFeatures<Project, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Project, String> p) {
                String name = p.getValue().getName();
                if (name != null && name.length() > 0) {
                    return new SimpleStringProperty(name);
                } else {
                    return new SimpleStringProperty(EMPTY_DISPLAY);
                }
            }
        });

        // Only this column appends the localized unsupported marker to the visible text. The other
        // columns only change colour and tooltip.
        tcProject.setCellFactory(column -> {
            return new TableCell<Project, String>() {
                @Override
                protected void updateItem(String statusString, boolean empty) {
                    super.updateItem(statusString, empty);
                    setText(statusString);
                    // Empty rows have no item. isSupportedProject then treats them as supported,
                    // so no marker or tooltip is added to blank rows.
                    if (!updateTableCellColor(this)) {
                        setText(statusString + " [" + Messages.getString("CloudStorageController.Unsupported") + "]");
                        Tooltip.install(this, unsupportedTooltip);
                    } else {
                        Tooltip.uninstall(this, unsupportedTooltip);
                    }
                }
            };
        });

        TableColumn<Project, ZonedDateTime> tcModifiedAt = new TableColumn(Messages.getString("EkaConnectTable.LastModifiedColumn"));
        tcModifiedAt.setMinWidth(TV_COL_WIDTH_DATE);
        // Rows without a history or without a modification time get an empty value and are
        // rendered as blank text.
        tcModifiedAt.setCellValueFactory(new Callback<CellDataFeatures<Project, ZonedDateTime>, ObservableValue<ZonedDateTime>>() {
            @Override
            public ObservableValue<ZonedDateTime> call(CellDataFeatures<Project, ZonedDateTime> p) {
                ObjectHistory history = p.getValue().getHistory();
                if (history != null && history.getModifiedAt() != null) {
                    ZonedDateTime modifiedAt = p.getValue().getHistory().getModifiedAt().toZonedDateTime();
                    return new ReadOnlyObjectWrapper<>(modifiedAt);
                } else {
                    return new ReadOnlyObjectWrapper<>();
                }
            }
        });

        // Reuses the row support check for colour and tooltip, and adds a shorter form of the date
        // for entries modified today.
        tcModifiedAt.setCellFactory(column -> {
            return new TableCell<Project, ZonedDateTime>() {
                @Override
                protected void updateItem(ZonedDateTime item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null) {
                        ZonedDateTime zonedDateTime = item;
                        // Formats the time in the machine's default zone.
                        DateTimeFormatter fmt = DateTimeFormatter.ofPattern(DATE_FORMAT)
                                .withZone(TimeZone.getDefault().toZoneId());
                        String modifiedAt = zonedDateTime.format(fmt);
                        // For an entry dated today, the localized Today word is followed by the
                        // time part that CloudUtils extracts after the literal at. Any other date
                        // shows the full formatted text.
                        if (zonedDateTime.toLocalDate().equals(LocalDate.now())) {
                            setText(Messages.getString("EkaConnect.ModifiedBy.Today") +
                                    " " +
                                    CloudUtils.extractTimeFromDateString(modifiedAt, "at"));
                        } else {
                            setText(modifiedAt);
                        }
                    } else {
                        setText("");
                    }
                    if (!updateTableCellColor(this)) {
                        Tooltip.install(this, unsupportedTooltip);
                    } else {
                        Tooltip.uninstall(this, unsupportedTooltip);
                    }
                }
            };
        });

        TableColumn<Project, String> tcOwner = new TableColumn(Messages.getString("EkaConnectTable.Owner"));
        tcOwner.setMinWidth(TV_COL_WIDTH_OWNER);
        tcOwner.setCellValueFactory(new Callback<CellDataFeatures<Project, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Project, String> p) {
                if (p.getValue().getHistory() != null) {
                    String createdBy = p.getValue().getHistory().getCreatedBy();
                    if (createdBy != null && createdBy.length() > 0) {
                        return new SimpleStringProperty(createdBy);
                    } else {
                        return new SimpleStringProperty(EMPTY_DISPLAY);
                    }
                } else {
                    return new SimpleStringProperty(EMPTY_DISPLAY);
                }
            }
        });

        // The owner column shows the creator's name from the project history, and blank text when
        // it is missing.
        tcOwner.setCellFactory(column -> {
            return new TableCell<Project, String>() {
                @Override
                protected void updateItem(String statusString, boolean empty) {
                    super.updateItem(statusString, empty);
                    setText(statusString);
                    if (!updateTableCellColor(this)) {
                        Tooltip.install(this, unsupportedTooltip);
                    } else {
                        Tooltip.uninstall(this, unsupportedTooltip);
                    }
                }
            };
        });

        tvProjectList.setItems(olProjects);
        tvProjectList.getColumns().addAll(tcProject, tcModifiedAt, tcOwner);

        // Sorting newest first by default matches the order in which populateTableAndLabels
        // inserts fetched projects.
        tcModifiedAt.setSortType(TableColumn.SortType.DESCENDING);
        tvProjectList.getSortOrder().add(tcModifiedAt);
        tvProjectList.setPrefHeight(TV_PREF_HEIGHT);
    }

    /**
     * Sets the cell's text colour to black for supported rows and grey otherwise, and returns the
     * support flag so the caller can choose the tooltip and marker.
     */
    boolean updateTableCellColor(TableCell<Project, ?> cell) {
        boolean isSupportedProject = isSupportedProject(cell.getTableRow().getItem());
        cell.setStyle(isSupportedProject ? "-fx-text-fill: black" : "-fx-text-fill: gray");
        return isSupportedProject;
    }


    /**
     * Compares the project's schema version with 1.4.0 using compareToUpToIndex with index 1, and
     * counts results at or below zero as supported.
     */
    private boolean isSupportedProject(Project project) {
        boolean isSupported = false;
        try {
            Version projectVersion = new Version(project.getSchemaVersion());
            isSupported = projectVersion.compareToUpToIndex(CURR_SCHEMA, 1) <= 0;
        } catch (Exception e) {
            isSupported = true;
        }
        return isSupported;
    }

    /**
     * Resets the fetched flag and fills in a default name on the JavaFX thread, then lists the
     * cloud projects on a separate thread. UI changes from that thread are always posted back with
     * runLaterInJfxThread.
     */
    public void populateTableAndLabels() {
        String projectFileName = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName();
        // fetch project names asynchronously and set default text
        JavaFXUtil.runLaterInJfxThread(() -> {
            projectListFetched.set(false);
            // Falls back to Untitled when the active project has no file name or an empty one.
            txtProjectName.setText(projectFileName != null && !projectFileName.isEmpty() ? projectFileName : "Untitled");
        });
        new Thread("CLOUD_PROJECTS") {
            @Override
            public void run() {
                try {
                    // This is a blocking service call, which is why it runs off the JavaFX thread.
                    // The result also replaces projectList for later name and id matching in
                    // handleExport.
                    projectList = cloudService.listAvailableProjects();
                    // With no projects, only the flag and placeholder change, and the placeholder
                    // switches from loading to no data.
                    if (projectList.isEmpty()) {
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            projectListFetched.set(true);
                            updatePlaceholder();
                        });
                    } else {
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            projectList.forEach(project -> olProjects.add(project));
                            // Orders rows by modification time, newest first. The flag is set
                            // afterwards so that listeners see the finished, sorted list.
                            Collections.sort(olProjects, (p1, p2) -> p2.getHistory().getModifiedAt().compareTo(p1.getHistory().getModifiedAt()));
                            // trigger list change event now
                            projectListFetched.set(true);
                        });
                    }

                } catch (CloudStorageException e) {
                    // Cloud errors are logged and, unless suppressed, shown through
                    // ErrorDisplayUtil with the storage view passed in.
                    LOGGER.error("Cloud Exception while listing projects", e);
                    if (!suppressAlert) {
                        ErrorDisplayUtil.showAlert(e, parent, Optional.of(storageView), cloudService);
                    }
                } catch (IOException e) {
                    // On an I/O failure the storage view is hidden before any alert is shown. The
                    // alert itself is built on the JavaFX thread.
                    if (storageView != null) {
                        storageView.hide();
                    }
                    LOGGER.error("IO Exception while listing projects", e);
                    if (!suppressAlert) {
                        JavaFXUtil.runLaterInJfxThread(() ->
                                parent.showAlert(UIUtil.createAlert(Alert.AlertType.ERROR, Optional.empty(),
                                        Messages.getString("CloudStorage.IOException.Alert"))));
                    }
                }
            }
        }.start();
    }

    /**
     * Lets a caller run populateTableAndLabels silently, for example in the background, where
     * fetch errors should only be logged.
     */
    public void suppressAlert(boolean suppressAlert) {
        this.suppressAlert = suppressAlert;
    }

    /**
     * Requires at least one selected row, because get(0) throws on an empty selection. The import
     * runs behind a progress dialog after unSaveDataCheck has passed.
     */
    public void handleImport() {
        // The selection is stored in a field because importProject runs later, on the worker
        // started by ImporterUI.
        alProjectToImport = tvProjectList.getSelectionModel().getSelectedItems();
        String messageFormat = Messages.getString("Cloud.Import.Progress.Title");
        String progressTitle = MessageFormat.format(messageFormat, alProjectToImport.get(0).getName());
        ImporterUI importerUI = new ImporterUI(parent, progressTitle, heavyWorkExecutor, cloudExporter.getVisualizationControl());
        importerUI.startImportWithProgressDialog(unSaveDataCheck, (checkHandle, progressReporter) -> importProject(checkHandle, progressReporter));
    }

    /**
     * Imports the first stored project by id and name, and passes its project version as a string,
     * or null when it has none.
     */
    private void importProject(CancellationHandle cancellationHandle, DoubleProgressReporter progressReporter) {
        Project project = alProjectToImport.get(0);
        cloudImporter.doImport(parent, siteSurveyDomain, cancellationHandle, progressReporter,
                project.getId(), project.getName(), project.getProjectVersion() == null ?
                        null : project.getProjectVersion().toString());
    }

    /**
     * Returns true only when the project's creator equals the logged-in user, ignoring case. A
     * missing history or creator returns false.
     */
    private boolean isMyProject(Project project, String loggedInUser) {
        return project.getHistory() != null && project.getHistory().getCreatedBy() != null
                && project.getHistory().getCreatedBy().equalsIgnoreCase(loggedInUser);
    }

    /**
     * Decides the export mode through up to one confirmation alert, records a new history entry,
     * and starts the export behind a progress dialog. Cancelling or closing either alert returns
     * before anything is written.
     */
    public void handleExport() {
        // The typed name is cleaned of characters not allowed in file names before it is compared
        // with cloud project names.
        String formattedProjectName = FileUtils.removeInvalidCharactersFromFileName(txtProjectName.getText());

        // When saving under this name would need a new project id, the new name and id are applied
        // first. The id lookup below therefore uses the new id.
        if (projectService.wouldSavingRegenerateProjectId(formattedProjectName)) {
            siteSurveyDomain.getProjectInformation().getActiveProjectInformation().setFileName(formattedProjectName);
            projectService.regenerateProjectId();
        }

        String loggedInUser = cloudService.getLoggedInUser();
        Optional<Project> projectWithNameHavingOwnership = projectList.stream()
                .filter(p -> p.getName().equals(formattedProjectName) && isMyProject(p, loggedInUser))
                .findAny();

        Optional<ButtonType> doReplacePrompt = Optional.empty();
        Optional<Project> replaceProjectWithNameHavingOwnership = Optional.empty();
        boolean synchronize = false;
        // Finds the cloud project whose id equals the active project's id. A match means this
        // project was uploaded to the cloud before.
        Optional<Project> replaceProjectWithProjectId = projectList.stream()
                .filter(p -> p.getId().equals(
                        siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getId().toUuid()))
                .findFirst();

        if (replaceProjectWithProjectId.isPresent()) {
            ButtonType overwriteType = OVERWRITE_BUTTON;
            // The plain overwrite option is kept when the user owns the id match or owns a project
            // with the chosen name. Otherwise the option becomes Copy Project.
            if (isMyProject(replaceProjectWithProjectId.get(), loggedInUser) || projectWithNameHavingOwnership.isPresent()) {
            } else {
                overwriteType = COPY_PROJECT_BUTTON;
            }

            doReplacePrompt = isCloudProjectReplacedAlert(
                    formattedProjectName,
                    ButtonType.CANCEL,
                    SYNCHRONIZE_BUTTON,
                    overwriteType);
            // Synchronize sets the flag. Overwrite or Copy makes the target the user's same-named
            // project, which may be empty, in which case a clean export runs without a target.
            if (doReplacePrompt.isPresent() && doReplacePrompt.get() != ButtonType.CANCEL) {
                if (doReplacePrompt.get() == SYNCHRONIZE_BUTTON) {
                    synchronize = true;
                } else {
                    replaceProjectWithNameHavingOwnership = projectWithNameHavingOwnership;
                }
            } else {
                return;
            }
        }
        // Runs only when the id check did not prompt. Example: user alice saves Site A, and the
        // cloud holds a different-id Site A created by ALICE, so this prompt appears, and choosing
        // Overwrite makes that project the replace target.
        if (!doReplacePrompt.isPresent() && projectWithNameHavingOwnership.isPresent()) {
            doReplacePrompt = isCloudProjectReplacedAlert(
                    formattedProjectName,
                    ButtonType.CANCEL,
                    OVERWRITE_BUTTON);
            if (doReplacePrompt.isPresent() && doReplacePrompt.get() != ButtonType.CANCEL) {
                replaceProjectWithNameHavingOwnership = projectWithNameHavingOwnership;
            } else {
                return;
            }
        }
        // Final copies are needed because the export lambda below captures these values.
        final boolean finalSynchronize = synchronize;
        final Optional<Project> finalReplaceProject = replaceProjectWithNameHavingOwnership;
        // xrayTraceBuilder
        ProductInformationUtil infoUtil = ProductInformationUtil.INSTANCE;
        XrayTraceBuilder xrayTraceBuilder = new XrayTraceBuilder(
                cloudService.getCloudLogger(), infoUtil.getApplicationName()
                + "." + XrayTraceName.TYPE_CLOUD_START_UPLOAD.getValue());
        ProjectHistoryService projectHistoryService = cloudService.getProjectHistoryService();
        // Adds a LOCAL_SAVE history entry before the export starts. exportProject removes it again
        // when the export fails with a cloud or I/O error.
        Optional<ProjectHistory> newProjectHistory = Optional.of(
                projectHistoryService.createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.LOCAL_SAVE));
        // ExporterUI runs this check first, so the project is flushed to the working directory
        // before exportProject uploads it.
        Check flushProjectToWorkingDirectoryCheck = getFlushProjectToWorkingDirectoryCheck(xrayTraceBuilder);
        ExporterUI exporterUI = new ExporterUI(parent, exportProgressDialogTitle(), heavyWorkExecutor,
                remoteSaveInformationHandler, Messages.getString("Cloud.UI.Alert.RemoteCloudSaveInformationFromDialog"), true);
        exporterUI.startExportWithProgressDialog(flushProjectToWorkingDirectoryCheck, Optional.of(xrayTraceBuilder),
                (checkHandle, progressReporter) ->
                        exportProject(checkHandle, progressReporter, xrayTraceBuilder, finalSynchronize, finalReplaceProject, newProjectHistory));
    }

    /**
     * Wraps saveUI's flush in a Check. The flag it receives is passed on as withSaveUI, and the
     * shared trace builder records the flush.
     */
    private Check getFlushProjectToWorkingDirectoryCheck(XrayTraceBuilder xrayTraceBuilder) {
        return withSaveUI -> saveUI.flushProjectToWorkingDirectory(Optional.of(withSaveUI),
                Messages.getString("FileSaveUI.SaveTaskTitle0"), Optional.of(xrayTraceBuilder));
    }

    /**
     * The progress title is formatted with the active project's file name, which handleExport may
     * have just replaced.
     */
    private String exportProgressDialogTitle() {
        return MessageFormat.format(Messages.getString("Cloud.Export.Progress.Title"),
                siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName());
    }

    /**
     * Runs on the export worker. It wraps doExport with analytics tracking and reports any failure
     * through the trace and a user-facing alert.
     */
    private void exportProject(CancellationHandle cancellationHandle, DoubleProgressReporter progressReporter, XrayTraceBuilder xrayTraceBuilder, boolean synchronize,
                               Optional<Project> projectWithOwnership, Optional<ProjectHistory> newProjectHistory) {
        ProjectHistoryService projectHistoryService = cloudService.getProjectHistoryService();
        String analyticsType = AnalyticsToolUsage.SAVE.getTypeAsString();
        try {
            projectService.startAnalyticsUsageTask(analyticsType);
            projectService.trackUsageForAnalytics(analyticsType, null, null, EventLocation.CLOUD.getLocationAsString(), null, null);
            doExport(cancellationHandle, progressReporter, xrayTraceBuilder, synchronize, projectWithOwnership);
        } catch (CloudStorageException e) {
            if (newProjectHistory.isPresent()) {
                // Export was not successful, should not contain the history entry
                projectHistoryService.removeHistoryFromRepository(newProjectHistory.get());
            }
            xrayTraceBuilder.addErrorDetailsToSegment(e);
            EntityUtils.logTrace(xrayTraceBuilder);
            ErrorDisplayUtil.showAlert(e, parent, Optional.of(storageView), cloudService);
        } catch (IOException e) {
            if (newProjectHistory.isPresent()) {
                // Export was not successful, should not contain the history entry
                projectHistoryService.removeHistoryFromRepository(newProjectHistory.get());
            }
            xrayTraceBuilder.addErrorDetailsToSegment(e);
            EntityUtils.logTrace(xrayTraceBuilder);
            LOGGER.error("IO Exception while exporting project", e);
            JavaFXUtil.runLaterInJfxThread(() ->
                    parent.showAlert(UIUtil.createAlert(Alert.AlertType.ERROR, Optional.empty(),
                            Messages.getString("CloudStorage.IOException.Alert"))));
        } catch (Throwable e) {
            // Any other failure is wrapped as an UNKNOWN_ERROR CloudStorageException so that it
            // goes through the same alert path as cloud errors.
            ErrorDisplayUtil.showAlert(new CloudStorageException(ErrorCode.UNKNOWN_ERROR, "Unexpected error", e), parent, Optional.of(storageView), cloudService);
            xrayTraceBuilder.addErrorDetailsToSegment(e);
            EntityUtils.logTrace(xrayTraceBuilder);
        } finally {
            // The analytics task is closed even when the export fails.
            projectService.endAnalyticsUsageTask(analyticsType);
        }
    }

    /**
     * Sends either a synchronization or a clean export, with the optional project to replace, and
     * then records success. Exceptions go to exportProject.
     */
    private void doExport(CancellationHandle cancellationHandle,
                          DoubleProgressReporter progressReporter, XrayTraceBuilder xrayTraceBuilder, boolean synchronize, Optional<Project> projectWithOwnership) throws CloudStorageException, IOException, OldProjectFormatException {
        // Whole seconds from the monotonic clock, used only for the elapsed-time log.
        long startTime = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());
        String projectName = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName();
        // Synchronize ignores projectWithOwnership. Only the clean export receives the replace
        // target.
        if (synchronize) {
            cloudExporter.exportSynch(siteSurveyDomain, cancellationHandle, xrayTraceBuilder, progressReporter);
            String message = "Project synchronized successfully";
            xrayTraceBuilder.append(message);
            finalizeExportOrSynch(xrayTraceBuilder, startTime, "Cloud.UI.Alert.SynchSuccess", projectName);
        } else {
            cloudExporter.exportClean(siteSurveyDomain, cancellationHandle, xrayTraceBuilder, progressReporter, projectWithOwnership);
            String message = "Project exported successfully";
            xrayTraceBuilder.append(message);
            finalizeExportOrSynch(xrayTraceBuilder, startTime, "Cloud.UI.Alert.ExportSuccess", projectName);
        }
    }


    private void setStorageHandleToCloud() {
        cloudImporter.setStorageHandleToCloud(parent);
    }


    /**
     * After a successful export, flushes the trace, switches the storage handle to the cloud and
     * shows a success alert on the JavaFX thread, and marks the domain as not dirty on the AWT
     * thread.
     */
    private void finalizeExportOrSynch(XrayTraceBuilder xrayTraceBuilder, long startTime, String alertTextKey,
                                       String projectName) {
        EntityUtils.logTrace(xrayTraceBuilder);
        JavaFXUtil.runLaterInJfxThread(() -> {
            setStorageHandleToCloud();
            parent.showAlert(UIUtil.createAlert(Alert.AlertType.INFORMATION, Optional.empty(),
                    String.format(Messages.getString(alertTextKey), projectName)));
        });
        // The domain's dirty flag is cleared on the AWT thread, separately from the JavaFX work
        // above.
        SwingUtilitiesSellenia.runInAwtThread(() -> siteSurveyDomain.setNotDirty());
        long endTime = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());
        // Example: a start of 1000 and an end of 1012 log 12. Because both values are truncated to
        // seconds, the result can be off by up to one second.
        LOGGER.info("Total time taken for export - " + (endTime - startTime));
    }

    /**
     * Shows the replace confirmation on the JavaFX thread and blocks the caller until it is
     * closed. It returns the pressed button, or an empty Optional if showAlert gave none.
     */
    public Optional<ButtonType> isCloudProjectReplacedAlert(String projectName, ButtonType... extraButtons) {
        AtomicReference<Optional<ButtonType>> atomicReference = new AtomicReference<>(Optional.empty());
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            Alert alert = UIUtil.createAlert(Alert.AlertType.CONFIRMATION, Optional.of(Messages.getString("EkaConnect.ReplaceAlertTitle")),
                    StringEscapeUtils.unescapeJava(String.format(Messages.getString("EkaConnect.ReplaceAlertHeader"), projectName)),
                    extraButtons);
            // Keeps the alert above the other windows once it has been shown.
            alert.setOnShown(event -> {
                ((Stage) alert.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true);
            });
            atomicReference.set(parent.showAlert(alert));
        });
        // The AtomicReference carries the result out of the JavaFX lambda, and starts empty in
        // case no result is set.
        return atomicReference.get();
    }

    public ReadOnlyBooleanProperty projectListFetchedProperty() {
        return projectListFetched;
    }

    /**
     * Read-only view of the flag that listSelectionChanged keeps updated.
     */
    public ReadOnlyBooleanProperty importableProjectSelectedPropery() {
        return importableProjectSelected;
    }

    /**
     * Sets the flag before refreshing the placeholder so the subscription-expired message wins,
     * then disables the table, name field and search field.
     */
    public void disable() {
        disabled = true;
        updatePlaceholder();
        tvProjectList.setDisable(true);
        txtProjectName.setDisable(true);
        txtSearch.setDisable(true);
    }
}
