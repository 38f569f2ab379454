/*
 * Drives a JavaFX panel that lists cloud projects one page at a time and lets the user either
 * import a selected project or save the open project to the cloud under the name in the text
 * field. Each page fetch runs on its own thread, and a generation counter discards results that
 * arrive after a newer fetch has started. Search text, page index and the table's primary sort
 * column are turned into the cloud query. The last fetched page, held in projectList, is what
 * handleExport searches for name and ID matches, so its overwrite, synchronize or copy prompts
 * only see that page. initialize must run before any public method, because they all use the
 * injected controls and txtSearch.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.ess.model.ObjectHistory;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudExporter;
import com.sellenia.sitesurvey.project.CloudImporter;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.CloudUtils;
import com.sellenia.sitesurvey.project.ExporterUI;
import com.sellenia.sitesurvey.project.ProjectHistoryService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.ui.share.ShareDialog;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.util.Version;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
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
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener.Change;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instantiates UI for cloud storage
 *
 */
public class CloudStorageController {
    static final Logger LOGGER = LoggerFactory.getLogger(CloudStorageController.class);

    /**
     * handleExport compares the chosen button by identity, so any choice other than Cancel or the
     * synchronize button, including the copy button, takes the overwrite branch.
     */
    private static final ButtonType OVERWRITE_BUTTON = new ButtonType( Messages.getString( "EkaConnect.ReplaceAlertOverwriteButton" ), ButtonData.NO );
    private static final ButtonType SYNCHRONIZE_BUTTON = new ButtonType( Messages.getString( "EkaConnect.ReplaceAlertSynchronizeButton" ), ButtonData.YES );
    private static final ButtonType COPY_PROJECT_BUTTON = new ButtonType( Messages.getString( "EkaConnect.ReplaceAlertCopyProjectButton" ), ButtonData.NO );

    private static final String PREV_PAGE_BUTTON_TEXT = Messages.getString("CloudStorageUI.PreviousPageButton");
    private static final String NEXT_PAGE_BUTTON_TEXT = Messages.getString("CloudStorageUI.NextPageButton");
    private static final String SEARCH_BUTTON_TEXT = Messages.getString("CloudStorageUI.SearchButton");

    /**
     * The literal 'at' in this pattern is the separator that the date cell passes to
     * CloudUtils.extractTimeFromDateString when it shows only the time for entries modified today.
     */
    private static final String DATE_FORMAT = "dd MMM yyyy 'at' HH:mm";
    private static final String EMPTY_DISPLAY = "";
    /**
     * isSupportedProject accepts a project whose schema version compares at or below this one
     * through compareToUpToIndex with index 1. A higher result greys the row out and marks it
     * unsupported.
     */
    private static final Version CURR_SCHEMA = new Version("1.9.0");

    private static final double TV_PREF_HEIGHT = 250d;
    private static final double TV_COL_WIDTH_NAME = 269d;
    private static final double TV_COL_WIDTH_DATE = 140d;
    private static final double TV_COL_WIDTH_OWNER = 220d;

    /**
     * One Tooltip instance is shared by every cell of every unsupported row. Each cell installs or
     * uninstalls it on every update.
     */
    final Tooltip unsupportedTooltip = new Tooltip(Messages.getString("CloudStorageController.UnsupportedTooltip"));

    /**
     * Re-entrancy guard between the project-name listener and the table-selection listener. While
     * one handler is updating the other control, the counter is above zero, so the other handler
     * returns at once instead of echoing the change back.
     */
    private final AtomicInteger selectionChangingCtr = new AtomicInteger();
    /**
     * Incremented for each page fetch; only the callback of the latest fetch updates the table.
     */
    private final AtomicInteger fetchGeneration = new AtomicInteger();
    /**
     * False while a page fetch is in flight. The FX-thread callback of the latest fetch sets it
     * true. It chooses the placeholder text and is exposed read-only to callers.
     */
    final SimpleBooleanProperty projectListFetched = new SimpleBooleanProperty(false);
    /**
     * True only when a row is selected and its schema is supported. It is recomputed on every
     * selection change, including changes made while the re-entrancy guard is held.
     */
    private final SimpleBooleanProperty importableProjectSelected = new SimpleBooleanProperty(false);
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
     * Backing list for the table. initialize wraps it in a SortedList bound to the table
     * comparator, and populateTableAndLabels clears it and refills it with each fetched page.
     */
    final ObservableList<Project> olProjects = FXCollections.observableArrayList();
    /**
     * Maps each table column to the field name used in the cloud sort query, for example the date
     * column to modifiedAt.
     */
    private final HashMap<TableColumn<Project, ?>, String> columnToQueryParam;
    private final ShareDialog shareDialog;

    /**
     * The most recently fetched page, assigned only by the newest fetch callback. handleExport
     * searches only this page for same-name or same-ID projects.
     */
    List<Project> projectList = new ArrayList<>();
    /**
     * When true, failures while listing projects are only logged and no alert is shown. Export
     * errors are unaffected.
     */
    boolean suppressAlert = false;
    /**
     * Set by disable() and never cleared. While true, updatePlaceholder always shows the
     * subscription-expired text.
     */
    private boolean disabled = false;
    /**
     * Captured by handleImport on the FX thread and read by importProject inside the import task.
     * Only the first element is used.
     */
    private List<Project> alProjectToImport;
    /**
     * Zero-based page index sent with each fetch. The previous button clamps it at 0, the next
     * button has no upper bound, and a search resets it to 0.
     */
    int currentPage = 0;
    /**
     * The column currently first in the table's sort order, or null when none. Its sort-type
     * listener triggers a refetch, and getSortQueryParam builds the server sort from it.
     */
    private TableColumn<Project, ?> sortColumn;

    /**
     * Built in initialize rather than injected. Its text is sent as the search term on every
     * fetch.
     */
    TextField txtSearch;
    /**
     * One-shot flag: the first successful cloud save shows the share dialog and then clears it.
     */
    private boolean showShareDialogOnCloudSave;

    @FXML
    Button prevPageButton;

    @FXML
    Button nextPageButton;

    @FXML
    Label lblProjectName;

    @FXML
    TextField txtProjectName;

    @FXML
    TableView<Project> tvProjectList;

    @FXML
    HBox searchHbox;

    /**
     * Instance of the host Scene Item
     * @param parent window context
     * @param unSaveDataCheck Check for unsaved data
     * @param siteSurveyDomain domain
     * @param cloudService cloud service
     * @param storageView cloud storage view
     * @param remoteSaveInformationHandler displaying remote save information
     * @param cloudExporter cloud exporter
     */
    public CloudStorageController(WindowContext parent, EsxSaveUI saveUI, Check unSaveDataCheck,
                                  ProjectService projectService,
                                  SiteSurveyDomain siteSurveyDomain,
                                  CloudService cloudService, CloudStorageView storageView,
                                  ExecutorService heavyWorkExecutor,
                                  RemoteSaveInformationHandler remoteSaveInformationHandler,
                                  CloudImporter cloudImporter,
                                  CloudExporter cloudExporter,
                                  boolean showShareDialogOnCloudSave,
                                  ReportingHooks reportingHooks) {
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
        this.showShareDialogOnCloudSave = showShareDialogOnCloudSave;
        // A single share dialog is reused; finalizeExportOrSynch opens it after a save while the
        // one-shot flag is set.
        this.shareDialog = new ShareDialog(parent, cloudService, null, reportingHooks);
        // Left empty here; setupCloudApiBasedSorting fills it when populateTableView builds the
        // columns.
        this.columnToQueryParam = new HashMap<>();
    }

    @FXML
    private void initialize() {
        lblProjectName.setText(Messages.getString("CloudStorageController.ProjectName"));
        JavaFXStyle.styleTextField(txtProjectName);

        // Every edit of the name field looks for a row with exactly that name and selects it, or
        // clears the selection.
        txtProjectName.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue, newValue) -> {
            projectNameToListSelection();
        });

        // Sets the default date-descending sort before the sort-order listener exists, so building
        // the table does not start a fetch. A fetch here would read txtSearch before it has been
        // created below.
        populateTableView();
        tvProjectList.getSelectionModel().selectedItemProperty().addListener((ChangeListener<? super Project>) (observable, oldValue, newValue) -> {
            listSelectionChanged();
        });

        initNextAndPrevButtons();

        // txtSearch must exist before updatePlaceholder and any fetch, since both read its text.
        this.txtSearch = UIUtil.createSearchTextField(200d, "EkaConnect.SearchPromptText", "EkaConnect.SearchToolTipText");
        this.searchHbox.getChildren().add(this.txtSearch);

        SortedList<Project> sortedList = new SortedList<>(olProjects);

        // A new search changes the result set, so paging restarts at the first page before
        // refetching.
        EventHandler<ActionEvent> searchHandler = event -> {
            currentPage = 0;
            populateTableAndLabels();
            updatePlaceholder();
        };


        Button searchButton = new Button();
        initButton(searchButton, SEARCH_BUTTON_TEXT, searchHandler);
        this.searchHbox.getChildren().add(searchButton);
        this.txtSearch.setOnAction(searchHandler);

        // No fetch has finished yet, so this shows the loading text.
        updatePlaceholder();

        // Binding the SortedList to the table comparator keeps the rows of the current page sorted
        // locally to match the header the server sorted by.
        sortedList.comparatorProperty().bind(tvProjectList.comparatorProperty());
        // Replaces the plain olProjects set in populateTableView. Updates to olProjects still
        // reach the table through the wrapper.
        this.tvProjectList.setItems(sortedList);
    }

    private void initNextAndPrevButtons() {

        // Clamps at page 0, so pressing previous on the first page just refetches page 0.
        initButton(prevPageButton, PREV_PAGE_BUTTON_TEXT, e -> {
            currentPage = Math.max(currentPage - 1, 0);
            populateTableAndLabels();
        });

        // No upper bound is kept. When the fetched page comes back empty, the callback disables
        // this button and the placeholder reports that there are no more pages.
        initButton(nextPageButton, NEXT_PAGE_BUTTON_TEXT, e -> {
            currentPage = currentPage + 1;
            populateTableAndLabels();
        });
    }

    /**
     * Shared setup for the paging buttons and the search button: style, label and action handler.
     */
    private void initButton(Button prevPageButton, String buttonText, EventHandler<ActionEvent> value) {

        JavaFXStyle.styleButton(prevPageButton);
        prevPageButton.setText(buttonText);
        prevPageButton.setOnAction(value);
    }

    /**
     * Picks the text the table shows when it has no rows. Disabled state wins, then the text
     * depends on whether a search term is present and whether a fetch has finished. For example,
     * with an empty search and a finished fetch, page 0 gives the no-data text while page 3 gives
     * the no-more-pages text. A fetch still in flight gives the loading text in both cases.
     */
    void updatePlaceholder() {
        if (disabled) {
            setProjectListPlaceholder(Messages.getString("Cloud.UI.Alert.SubscriptionExpired"));
            return;
        }

        if(txtSearch.getText().isEmpty()) {
            if(projectListFetched.get() && currentPage == 0) {
                setProjectListPlaceholder(Messages.getString("Cloud.UI.Alert.NoData"));
            } else if(projectListFetched.get()) {
                setProjectListPlaceholder(Messages.getString("Cloud.UI.Alert.NoMorePages"));
            } else {
                setProjectListPlaceholder(Messages.getString("EkaConnect.Alert.Loading"));
            }
        } else {
            if(projectListFetched.get() && currentPage == 0) {
                setProjectListPlaceholder(Messages.getString("SearchableComboBox.NoResults"));
            } else if(projectListFetched.get()) {
                setProjectListPlaceholder(Messages.getString("Cloud.UI.Alert.NoMorePages"));
            } else {
                setProjectListPlaceholder(Messages.getString("EkaConnect.Alert.Loading"));
            }
        }
    }

    /**
     * A new styled label is built on each call and replaces the previous placeholder.
     */
    private void setProjectListPlaceholder(String text) {
        Label placeHolder = new Label(text);
        JavaFXStyle.styleLabel(placeHolder);
        tvProjectList.setPlaceholder(placeHolder);
    }

    /**
     * Event handler invoked when the selection in the list changes
     * Fills in the text-field with the project name
     */
    private void listSelectionChanged() {
        Project selectedItem = tvProjectList.getSelectionModel().getSelectedItem();
        // Updated before the guard check, so the importable flag also follows selections made by
        // projectNameToListSelection.
        importableProjectSelected.set(selectedItem != null && isSupportedProject(selectedItem));

        if (selectionChangingCtr.get() > 0) {
            return;
        }

        selectionChangingCtr.getAndIncrement();
        try {

            // A null selection leaves the field untouched. Typing a name with no matching row
            // therefore clears the selection without erasing what was typed.
            if (selectedItem != null) {
                txtProjectName.setText(selectedItem.getName());
            }

        } finally {
            selectionChangingCtr.decrementAndGet();
        }
    }

    /**
     * Event handler invoked when the callback text in the project-name changes
     * Modifies the selection in the list accordingly
     */
    private void projectNameToListSelection() {
        if (selectionChangingCtr.get() > 0) {
            return;
        }

        selectionChangingCtr.getAndIncrement();
        try {
            // Exact, case-sensitive name match against the rows now in the table. With duplicate
            // names, findAny may select any of them.
            Optional<Project> project = tvProjectList.getItems().stream().filter(existingProject -> existingProject.getName().equals(txtProjectName.getText())).findAny();
            if (project.isPresent()) {
                tvProjectList.getSelectionModel().select(project.get());
            } else {
                // With no match, the selection is cleared, and through the selection listener
                // importableProjectSelected becomes false.
                tvProjectList.getSelectionModel().clearSelection();
            }

        } finally {
            selectionChangingCtr.decrementAndGet();
        }
    }

    /**
     * True only while the name field is visible and empty. A hidden field never makes this binding
     * true.
     */
    public BooleanBinding hasEmptyProjectNameBinding() {
        BooleanBinding condition = txtProjectName.visibleProperty()
                .and(txtProjectName.textProperty()
                        .isEmpty());
        return condition;
    }

    public void populateTableView() {

        //Create name column
        TableColumn<Project, String> nameCol = new TableColumn<>(Messages.getString("ActivationView.NameLabel"));
        nameCol.getStyleClass().add("column-left-padded");
        nameCol.setMinWidth(TV_COL_WIDTH_NAME);
        // A null or empty name is shown as an empty string rather than null.
        nameCol.setCellValueFactory((CellDataFeatures<Project, String> param) -> {
            String name = param.getValue().getName();
            if (name != null && !name.isEmpty()) {
                SimpleStringProperty property = new SimpleStringProperty(name);
                return property;
            } else {
                SimpleStringProperty property = new SimpleStringProperty(EMPTY_DISPLAY);
                return property;
            }
        });
        nameCol.setCellFactory(param -> new TableCell<Project, String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);

                setText(item);
                // Empty rows have no item, and isSupportedProject treats that as supported, so
                // padding rows never get the unsupported marker or tooltip.
                boolean supported = updateTableCellColor(this);
                if(!supported) {
                    // Unsupported projects keep their name but get a localized marker in brackets
                    // and the shared tooltip.
                    setText(item + " [" + Messages.getString("CloudStorageController.Unsupported") + "]");
                    Tooltip.install(this, unsupportedTooltip);
                } else {
                    Tooltip.uninstall(this, unsupportedTooltip);
                }
            }
        });

        //Create date column
        TableColumn<Project, ZonedDateTime> dateCol = new TableColumn<>(Messages.getString("EkaConnectTable.LastModifiedColumn"));
        dateCol.setMinWidth(TV_COL_WIDTH_DATE);
        dateCol.setCellValueFactory((CellDataFeatures<Project, ZonedDateTime> param) -> {
            ObjectHistory history = param.getValue().getHistory();
            // A project with no history or no modification time gets an empty property, and the
            // cell below then shows an empty string.
            if (history == null || history.getModifiedAt() == null) {
                return new ReadOnlyObjectWrapper<>(); //empty property when there is no modification date
            }
            ZonedDateTime dateTime = param.getValue().getHistory().getModifiedAt().toZonedDateTime();
            return new ReadOnlyObjectWrapper<>(dateTime);
        });
        dateCol.setCellFactory(param -> new TableCell<Project, ZonedDateTime>() {

            @Override
            protected void updateItem(ZonedDateTime item, boolean empty) {
                super.updateItem(item, empty);
                if (item != null) {
                    // The timestamp is formatted in the JVM default time zone with DATE_FORMAT.
                    String dateText = item.format(DateTimeFormatter.ofPattern(DATE_FORMAT).withZone(TimeZone.getDefault().toZoneId()));
                    // For today's entries, the date part is replaced by a localized today label
                    // plus the time part that CloudUtils extracts after the 'at' separator.
                    if(item.toLocalDate().equals(LocalDate.now())) {
                        setText(Messages.getString("EkaConnect.ModifiedBy.Today") + " " + CloudUtils.extractTimeFromDateString(dateText, "at"));
                    } else {
                        setText(dateText);
                    }

                } else {
                    setText(EMPTY_DISPLAY);
                }

                boolean supported = updateTableCellColor(this);
                if(!supported) {
                    Tooltip.install(this, unsupportedTooltip);
                } else {
                    Tooltip.uninstall(this, unsupportedTooltip);
                }
            }
        });

        //Create owner column
        TableColumn<Project, String> ownerCol = new TableColumn<>(Messages.getString("EkaConnectTable.Owner"));
        ownerCol.getStyleClass().add("column-centered");
        ownerCol.setMinWidth(TV_COL_WIDTH_OWNER);
        // The owner shown is the creator recorded in the history. Missing history or an empty
        // creator shows an empty string.
        ownerCol.setCellValueFactory((CellDataFeatures<Project, String> param) -> {
            Project project = param.getValue();
            if (project.getHistory() != null) {
                String history = param.getValue().getHistory().getCreatedBy();
                if (history != null && !history.isEmpty()) {
                    SimpleStringProperty property = new SimpleStringProperty(history);
                    return property;
                } else {
                    SimpleStringProperty property = new SimpleStringProperty(EMPTY_DISPLAY);
                    return property;
                }
            } else {
                SimpleStringProperty property = new SimpleStringProperty(EMPTY_DISPLAY);
                return property;
            }
        });
        ownerCol.setCellFactory(param -> new TableCell<Project, String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                setText(item);
                boolean supported = updateTableCellColor(this);
                if(!supported) {
                    Tooltip.install(this, unsupportedTooltip);
                } else {
                    Tooltip.uninstall(this, unsupportedTooltip);
                }
            }
        });

        // Temporary item source; initialize later replaces it with a sorted wrapper around the
        // same list.
        tvProjectList.setItems(olProjects);
        tvProjectList.getColumns().addAll(new TableColumn[] { nameCol, dateCol, ownerCol });
        // The default sort, newest first, matches the first query's sort parameter of
        // modifiedAt,desc.
        dateCol.setSortType(SortType.DESCENDING);
        tvProjectList.getSortOrder().add(dateCol);
        tvProjectList.setPrefHeight(TV_PREF_HEIGHT);

        setupCloudApiBasedSorting(nameCol, dateCol, ownerCol);
    }

    /**
     * The second argument, the date column, becomes the initial primary sort column. Only the
     * first column of the sort order is ever sent to the server. A change of its direction, or any
     * change to the sort order, refetches the current page.
     */
    private void setupCloudApiBasedSorting(TableColumn<Project, String> nameCol, TableColumn<Project, ZonedDateTime> sortColumn, TableColumn<Project, String> ownerCol) {
        columnToQueryParam.put(nameCol, "name");
        columnToQueryParam.put(sortColumn, "modifiedAt");
        columnToQueryParam.put(ownerCol, "createdBy");
        this.sortColumn = sortColumn;

        ChangeListener<SortType> listener = (observable, oldValue, newValue) -> populateTableAndLabels();

        this.sortColumn.sortTypeProperty().addListener(listener);
        tvProjectList.getSortOrder().addListener((Change<? extends TableColumn<Project, ?>> c) -> {
            ObservableList<? extends TableColumn<Project, ?>> list = c.getList();

            if(!list.isEmpty()) {
                TableColumn<Project, ?> column = list.get(0);
                // When a different column becomes primary, the direction listener moves from the
                // old column to the new one, so only one column triggers refetches.
                if(!column.equals(this.sortColumn)) {
                    if (this.sortColumn != null) {
                        this.sortColumn.sortTypeProperty().removeListener(listener);
                    }
                    this.sortColumn = column;
                    this.sortColumn.sortTypeProperty().addListener(listener);
                }
            } else {
                // Clearing the sort order removes the listener and sends no sort parameter on the
                // next fetch.
                if (this.sortColumn != null) {
                    this.sortColumn.sortTypeProperty().removeListener(listener);
                }
                this.sortColumn = null;
            }

            populateTableAndLabels();
        });
    }

    /**
     * Reads the row's project, which is null on empty rows, and swaps the cell's font-color style
     * class between default and disabled. It returns the support flag so the cell can set its text
     * and tooltip.
     */
    boolean updateTableCellColor(TableCell<Project, ?> cell) {
        Project project = (Project) cell.getTableRow().getItem();

        boolean supportedProject = isSupportedProject(project);

        JavaFXStyle.replaceWithStyleClass(
                cell.getStyleClass(),
                supportedProject ? "font-color-default" : "font-color-disabled",
                "font-color-default",
                "font-color-disabled"
        );

        return supportedProject;
    }

    /**
     * Any exception while reading or comparing counts as supported. A null project on an empty row
     * throws on getSchemaVersion and therefore returns true. Only a version that parses and
     * compares above CURR_SCHEMA returns false.
     */
    private boolean isSupportedProject(Project project) {
        try {
            Version version = new Version(project.getSchemaVersion());
            if (version.compareToUpToIndex(CURR_SCHEMA, 1) <= 0) {
                return true;
            }
        } catch (Exception e) {
            // a schema version that cannot be compared is treated as supported
            return true;
        }
        return false;
    }

    /**
     * Must be called on the FX thread because it touches controls. It resets the name field to the
     * current file name, or Untitled when that is null or empty, so a typed name is replaced on
     * every page, sort or search change. It then empties the table and fetches the page on a new
     * thread.
     */
    public void populateTableAndLabels() {
        String currFileName = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getFileName();
        projectListFetched.set(false);
        updatePlaceholder();

        txtProjectName.setText(currFileName != null && !currFileName.isEmpty() ? currFileName : "Untitled");

        olProjects.clear();
        // Taken before the thread starts. A callback whose generation is no longer current drops
        // its result.
        final int generation = fetchGeneration.incrementAndGet();

        new Thread("CLOUD_PROJECTS") {
            @Override
            public void run() {
                try {
                    // The page index, sort parameter and search text are read on the worker thread
                    // at the time of the request.
                    List<Project> fetchedList = cloudService.getPageOfAvailableProjects(currentPage, getSortQueryParam(), txtSearch.getText());
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        // Example: clicking next twice quickly starts generations 5 and 6. If the
                        // page for generation 5 arrives after 6 has started, it is dropped and
                        // only page 6 fills the table.
                        if (generation != fetchGeneration.get()) {
                            return;
                        }
                        projectList = fetchedList;
                        prevPageButton.setDisable(currentPage == 0);
                        // An empty page shows the placeholder and disables next. A non-empty page
                        // enables next even when it is the last one, and pressing next then yields
                        // an empty page.
                        if (projectList.isEmpty()) {
                            projectListFetched.set(true);
                            updatePlaceholder();
                            nextPageButton.setDisable(true);
                        } else {
                            olProjects.addAll(projectList);
                            projectListFetched.set(true);
                            nextPageButton.setDisable(false);
                        }
                    });

                } catch (CloudStorageException e) {
                    LOGGER.error("Cloud Exception while listing projects", e);
                    if (!suppressAlert) {
                        ErrorDisplayUtil.showAlert(e, parent, Optional.of(storageView), cloudService);
                    }
                } catch (IOException e) {
                    // An I/O failure while listing hides the whole storage view before the error
                    // alert is queued on the FX thread.
                    if (storageView != null) {
                        storageView.hide();
                    }
                    LOGGER.error("IO Exception while listing projects", e);
                    if (!suppressAlert) {
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            parent.showAlert(AlertUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("CloudStorage.IOException.Alert")));
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Builds a query fragment such as &sort=name,asc when the name column is sorted ascending. It
     * returns an empty string when no column is sorted.
     */
    String getSortQueryParam() {
        if(sortColumn == null) {
            return "";
        }
        String queryParam = columnToQueryParam.get(sortColumn);
        String sortDirection = switch (sortColumn.getSortType()) {
            case ASCENDING -> "asc";
            case DESCENDING -> "desc";
        };

        return "&sort=" + queryParam + "," + sortDirection;
    }

    /**
     * Controls only the alerts raised by project listing in populateTableAndLabels.
     */
    public void suppressAlert(boolean suppressAlert) {
        this.suppressAlert = suppressAlert;
    }

    public void handleImport() {
        // Precondition: at least one row must be selected; otherwise get(0) below throws.
        alProjectToImport = tvProjectList.getSelectionModel().getSelectedItems();

        String title = MessageFormat.format(Messages.getString("Cloud.Import.Progress.Title"), alProjectToImport.get(0).getName());

        var dialog = new ImporterUI(parent, title, heavyWorkExecutor, cloudExporter.getVisualizationControl());
        // The progress dialog runs unSaveDataCheck first and then calls importProject with a
        // cancellation handle and a progress reporter.
        dialog.startImportWithProgressDialog(unSaveDataCheck, this::importProject);

    }

    private void importProject(CancellationHandle c, DoubleProgressReporter p) {

        Project projectToImport = alProjectToImport.get(0);

        // Imports by the first selected project's ID, passing its name along for the importer.
        cloudImporter.doImport(parent, siteSurveyDomain, c, p, projectToImport.getId(), projectToImport.getName());

    }

    /**
     * Compares the creator with the logged-in user ignoring case. A missing history or creator
     * means the project is not counted as the user's.
     */
    private boolean isMyProject(Project project, String loggedInUser) {
        if (project.getHistory() != null && project.getHistory().getCreatedBy() != null
                && project.getHistory().getCreatedBy().equalsIgnoreCase(loggedInUser)) {
            return true;
        } else {
            return false;
        }
    }

    public void handleExport() {
        // Invalid file-name characters are removed first, so every match below uses the cleaned
        // name.
        String projectName = FileUtils.removeInvalidCharactersFromFileName(txtProjectName.getText());
        // When saving under this name needs a new project ID, the file name is set and the ID
        // regenerated before the ID lookup below, so that lookup uses the new ID.
        if (projectService.wouldSavingRegenerateProjectId(projectName)) {
            siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().setFileName(projectName);
            projectService.regenerateProjectId();
        }

        String loggedInUser = cloudService.getLoggedInUser();

        // A same-name project counts only if the logged-in user created it and it is on the last
        // fetched page.
        Optional<Project> matchedProject = projectList.stream()
                .filter(p -> p.getName().equals(projectName)
                        && isMyProject(p, loggedInUser))
                .findAny();

        boolean synchronize = false;

        Optional<Project> projectToOverwrite = Optional.empty();

        Optional<ButtonType> result = Optional.empty();

        Optional<Project> projectWithID = projectList.stream().filter(p -> //If this file has already been saved to cloud, the same ID would be present in the projectList
                p.getId().equals(siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getId().toUuid())).findFirst();

        // Current ID found on the page: ask with Cancel, Synchronize, and Overwrite or Copy. Copy
        // replaces Overwrite only when another user owns that ID and the user has no same-name
        // project. Example: choosing Copy then leaves projectToOverwrite empty, so exportClean
        // gets no overwrite target.
        if(projectWithID.isPresent()) {
            ButtonType action = OVERWRITE_BUTTON;
            if(!isMyProject(projectWithID.get(), loggedInUser) && matchedProject.isEmpty()) { //only add copy button if another project with same ID exists but not by me, invalid state
                action = COPY_PROJECT_BUTTON;
            }
            result = isCloudProjectReplacedAlert(projectName,ButtonType.CANCEL, SYNCHRONIZE_BUTTON, action);
            if (result.isEmpty() || result.get() == ButtonType.CANCEL) {
                return;
            }

            if (result.get() == SYNCHRONIZE_BUTTON) {
                synchronize = true;
            } else {
                projectToOverwrite = matchedProject;
            }
        }

        // Reached only when the ID prompt above was not shown. A same-name project of the user's
        // own then asks Cancel or Overwrite. With neither an ID match nor a name match, export
        // proceeds without any prompt.
        if(result.isEmpty() && matchedProject.isPresent()) { //only alert if no project with same ID exists, implies no alert for copied projects
            result = isCloudProjectReplacedAlert(projectName, ButtonType.CANCEL, OVERWRITE_BUTTON);
            if (result.isEmpty() || result.get() == ButtonType.CANCEL) {
                return;
            } else {
                projectToOverwrite = matchedProject;
            }
        }

        final boolean isSynch = synchronize; //making it final to use it in lambda
        final Optional<Project> projectToOverwriteFinal = projectToOverwrite;

        // A LOCAL_SAVE history entry is added before exporting. exportProject removes it again on
        // the CloudStorageException and IOException paths.
        Optional<ProjectHistory> historyEntry = Optional.of(cloudService.getProjectHistoryService().
                createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.LOCAL_SAVE));

        Check flushProjectToWorkingDirectoryCheck = getFlushProjectToWorkingDirectoryCheck();

        var dialog = new ExporterUI(parent, exportProgressDialogTitle(), heavyWorkExecutor, remoteSaveInformationHandler, Messages.getString("Cloud.UI.Alert.RemoteCloudSaveInformationFromDialog"), true);
        // The dialog runs the working-directory flush check before the export lambda, which
        // receives its own cancellation handle and reporter.
        dialog.startExportWithProgressDialog(flushProjectToWorkingDirectoryCheck, (c, p) -> exportProject(c, p, isSynch, projectToOverwriteFinal, historyEntry));
    }

    private Check getFlushProjectToWorkingDirectoryCheck() {
        // Adapts the save UI's flush to the Check interface, passing the consumer along together
        // with the save-task title.
        return consumer -> saveUI.flushProjectToWorkingDirectory(Optional.of(consumer), Messages.getString("FileSaveUI.SaveTaskTitle0"));
    }

    private String exportProgressDialogTitle() {
        // Uses the current file name, which handleExport may just have updated from the text
        // field.
        return MessageFormat.format(Messages.getString("Cloud.Export.Progress.Title"), siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getFileName());
    }

    /**
     * Runs inside the export task. Analytics usage is started and tracked before exporting and
     * always ended in finally. Session data is refreshed only when doExport returns normally.
     */
    private void exportProject(CancellationHandle handle, DoubleProgressReporter reporter, boolean doSynch, Optional<Project> projectToOverwrite, Optional<ProjectHistory> historyEntry) {
        ProjectHistoryService projectHistoryService = cloudService.getProjectHistoryService();
        String usageTaskName = AnalyticsToolUsage.SAVE.getTypeAsString();

        try {
            projectService.startAnalyticsUsageTask(usageTaskName);
            projectService.trackUsageForAnalytics(usageTaskName, null, null, EventLocation.CLOUD, null, null);
            doExport(handle, reporter, doSynch, projectToOverwrite);
            projectService.refreshProjectSessionDataOnSave(EventLocation.CLOUD);
        } catch (CloudStorageException e) {
            historyEntry.ifPresent(projectHistoryService::removeHistoryFromRepository);
            ErrorDisplayUtil.showAlert(e, parent, Optional.of(storageView), cloudService);
            return;
        } catch (IOException e) {
            historyEntry.ifPresent(projectHistoryService::removeHistoryFromRepository);
            LOGGER.error("IO Exception while exporting project", e);
            JavaFXUtil.runLaterInJfxThread(() -> {
                parent.showAlert(AlertUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("CloudStorage.IOException.Alert")));
            });
            return;
        } catch (Throwable throwable) {
            // Any other failure is wrapped as an UNKNOWN_ERROR cloud exception so that it is
            // reported through the same alert path.
            ErrorDisplayUtil.showAlert(new CloudStorageException(ErrorCode.UNKNOWN_ERROR, "Unexpected error", throwable), parent, Optional.of(storageView), cloudService);
            return;
        } finally {
            projectService.endAnalyticsUsageTask(usageTaskName);
        }
    }

    private void doExport(CancellationHandle handle, DoubleProgressReporter reporter, boolean doSynch, Optional<Project> projectToOverwrite) throws CloudStorageException, IOException {
        // Whole seconds taken from System.nanoTime, which is only meaningful as a difference with
        // the end time.
        long startTime = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());

        String projectName = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getFileName();
        // Synchronize calls exportSynch, and the other paths call exportClean with the optional
        // overwrite target. Each path shows its own success message.
        if (doSynch) {
            cloudExporter.exportSynch(siteSurveyDomain, handle, reporter);
            finalizeExportOrSynch(startTime, "Cloud.UI.Alert.SynchSuccess", projectName);
        } else {
            cloudExporter.exportClean(siteSurveyDomain, handle, reporter, projectToOverwrite);
            finalizeExportOrSynch(startTime, "Cloud.UI.Alert.ExportSuccess", projectName);
        }
    }

    private void setStorageHandleToCloud() {
        cloudImporter.setStorageHandleToCloud(parent);
    }

    private void finalizeExportOrSynch(long startTime, String finalAlertLabelId, String projectName) {
        // UI updates run on the FX thread: switch the storage handle to the cloud, show the
        // success alert, mark the domain not dirty and clear the schema-upgraded flag. The share
        // dialog is shown once, only on the first save while the flag is set.
        JavaFXUtil.runLaterInJfxThread(() -> {
            setStorageHandleToCloud();
            parent.showAlert(AlertUtil.createAlert(AlertType.INFORMATION, Optional.empty(), String.format(Messages.getString(finalAlertLabelId), projectName)));
            siteSurveyDomain.setNotDirty();
            siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().setSchemaUpgraded(false);

            if (showShareDialogOnCloudSave) {
                shareDialog.createAndShowShareDialog(projectService.getCurrentProjectInformation());
                showShareDialogOnCloudSave = false;
            }
        });

        // Measured on the calling thread right after the UI work is queued, so the UI steps are
        // not included. Both values are truncated to seconds, so a half-second export can log 0 or
        // 1.
        long endTime = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());

        long timeTaken = endTime - startTime;
        LOGGER.info("Total time taken for export - " + timeTaken);
    }

    /**
     * Blocks the calling thread until the user answers on the FX thread, with the answer carried
     * out through an AtomicReference. unescapeJava turns escape sequences in the formatted header
     * into real characters. Callers treat an empty result the same as Cancel.
     */
    public Optional<ButtonType> isCloudProjectReplacedAlert(String projectName, ButtonType... buttons) {
        AtomicReference<Optional<ButtonType>> result = new AtomicReference<>(Optional.empty());
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            Alert alert = AlertUtil.createAlert(
                    AlertType.CONFIRMATION,
                    Optional.of(Messages.getString("EkaConnect.ReplaceAlertTitle")),
                    StringEscapeUtils.unescapeJava(
                            String.format(
                                    Messages.getString("EkaConnect.ReplaceAlertHeader"),
                                    projectName)),
                    buttons);

            // Keeps the confirmation above other windows once it is shown.
            alert.setOnShown(e -> {
                ((Stage) alert.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true);
            });
            result.set(parent.showAlert(alert));
        });
        return result.get();
    }

    public ReadOnlyBooleanProperty projectListFetchedProperty() {
        return projectListFetched;
    }

    public ReadOnlyBooleanProperty importableProjectSelectedPropery() {
        return importableProjectSelected;
    }

    /**
     * One-way switch to the subscription-expired state: the placeholder changes and the table,
     * name field and search field are disabled.
     */
    public void disable() {
        this.disabled = true;
        updatePlaceholder();
        tvProjectList.setDisable(true);
        txtProjectName.setDisable(true);
        txtSearch.setDisable(true);
    }
}
