/*
 * Drives a JavaFX panel for a remote project store. It fills a searchable, sortable table of
 * remote project descriptors and keeps a project-name text field and the table selection in step.
 * It runs import, save (export) and delete against the IRemoteProjectStorage taken from the
 * SidekickImporter. setUp must run before anything that touches the manager, and dispose removes
 * the listener that setUp adds. Listing and deleting run off the JavaFX thread and post every UI
 * change back through JavaFXUtil, while export and import run inside progress dialogs from
 * ExporterUI and ImporterUI. The fetched projectList is shared with handleExport, which uses it to
 * detect a name clash before overwriting.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.RemoteProjectStorageException;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudUtils;
import com.sellenia.sitesurvey.project.ExporterUI;
import com.sellenia.sitesurvey.project.ProjectHistoryService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.project.SidekickImporter;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;

import java.io.File;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SidekickStorageController {

    private static final Logger  LOGGER                      = LoggerFactory.getLogger(SidekickStorageController.class);
    /**
     * Pattern for the last-modified column. Its literal 'at' is the marker the today-check later
     * hands to CloudUtils to pull out the time part.
     */
    private static final String  DATE_FORMAT                 = "dd MMM yyyy 'at' HH:mm";
    /**
     * Confirmation button for replacing a remote project of the same name. In handleExport, any
     * answer other than Cancel or none, which here means this button, lets the export go on.
     */
    private static final ButtonType OVERWRITE_BUTTON         =
            new ButtonType(Messages.getString("EkaConnect.ReplaceAlertOverwriteButton"), ButtonData.YES);
    /**
     * Preferred table height and minimum column widths in pixels, applied in
     * populateSidekickTableView.
     */
    private final double         TV_PREF_HEIGHT              = 250d;
    private final double         TV_COL_WIDTH_NAME           = 210d;
    private final double         TV_COL_WIDTH_DATE           = 140d;
    private final double         TV_COL_WIDTH_OWNER          = 198d;
    
    /**
     * Mirrors the manager's free-space text into the space label, and a null value shows the
     * localized unavailable text instead. It is registered in setUp and removed in dispose.
     */
    private final ChangeListener<String> diskSpaceLabelListener = (observable, oldValue, newValue) -> setDiskSpaceDisplay(
            newValue == null ? Messages.getString("Sidekick.Storage.Unavailable") : newValue);

    /**
     * Reentrancy guard shared by the two selection-sync methods. While one of them is writing
     * (counter above zero), the change it causes fires the other listener, which returns at once,
     * so text-to-selection and selection-to-text cannot call each other in a loop.
     */
    private final AtomicInteger  selectionChangingCtr        = new AtomicInteger();
    /**
     * Backing list of all fetched descriptors. After initialize the table shows a filtered, sorted
     * view over it, so adds and removes here reach the table subject to the search filter.
     */
    ObservableList<RemoteProjectDescriptor> olProjects  = FXCollections.observableArrayList();
    /**
     * Assigned only in setUp, from the importer.
     */
    IRemoteProjectStorage        manager;
    /**
     * Set by handleImport to the current selection and read by importProject, so handleImport has
     * to run first.
     */
    private List<RemoteProjectDescriptor> alProjectToImport;
    private ProjectService projectService;
    private TaskService taskService; 
    private ExecutorService heavyWorkExecutor;
    private Check unSaveDataCheck;
    private ProgressBar storageBar;
    private Label spaceInfo; 
    WindowContext parent;
    private EsxSaveUI saveUI;
    private SiteSurveyDomain siteSurveyDomain;
    private RemoteSaveInformationHandler remoteSaveInformationHandler;
    private VisualizationControl visualizationControl;
    private SidekickImporter sidekickImporter;
    @FXML
    Label                        lblProjectName;
    @FXML
    TextField                    txtProjectName;
    @FXML 
    TableView<RemoteProjectDescriptor>                 tvProjectList;
    @FXML 
    HBox searchHbox;
    
    /**
     * Last list returned by the storage. It is replaced by populateTableAndLabels only when
     * listing succeeds, and handleExport checks it for name clashes.
     */
    List<RemoteProjectDescriptor> projectList = new ArrayList<>();

    public SidekickStorageController() {}
    
    public void addToObservableList(RemoteProjectDescriptor newdesc) {
        olProjects.add(newdesc);
    }
    
    public void setStorageBar(ProgressBar storageBar) {
        this.storageBar = storageBar; 
    }
    
    public void setSpaceLabel(Label freeSpaceLabel) {
        this.spaceInfo = freeSpaceLabel; 
    }
       
    public ObservableList<RemoteProjectDescriptor> getOlProjects() {
        return olProjects;
    }
    
    public void setOlProjects(ObservableList<RemoteProjectDescriptor> olProjects) {
        this.olProjects = olProjects;
    }
    
    /**
     * Colours the bar by the fraction: above 0.50 it is green, otherwise red, so exactly 0.5 is
     * red. The value is finally set as the bar's progress, and JavaFX shows a negative progress as
     * indeterminate.
     */
    public void setDiskSpaceDisplay(double value) {
        if(value > 0.50) {
            storageBar.setStyle("-fx-accent: green;");
        } else {
            storageBar.setStyle("-fx-accent: red;");
        }
        
        // A value of -1 gets a fixed localized tooltip. Any other value is scaled to a percentage,
        // e.g. 0.734 becomes 73.4, passed to roundToSignificantFigures with two figures, and
        // followed by "%".
        if(value == -1) {
            storageBar.setTooltip(new Tooltip(Messages.getString("Sidekick.UI.DiskSpace.Tooltip")));
        }else {
            storageBar.setTooltip(new Tooltip(DataQuantityFormatter.roundToSignificantFigures(value*100, 2)+"%"));
        }
        
        storageBar.setProgress(value);
    }
    
    /**
     * Overload used by the free-space listener, and needs setSpaceLabel to have supplied the
     * label.
     */
    public void setDiskSpaceDisplay(String value) {
        spaceInfo.setText(value);
    }
    
    /**
     * Stores the collaborators, fetches the remote storage manager from the importer and
     * subscribes to its free-space label text. Methods that use manager, taskService or
     * siteSurveyDomain rely on this having run.
     */
    public void setUp(WindowContext parent, EsxSaveUI saveUI, Check unSaveDataCheck, ProjectService projectService, TaskService taskService, ExecutorService heavyWorkExecutor, SiteSurveyDomain siteSurveyDomain, RemoteSaveInformationHandler remoteSaveInformationHandler, VisualizationControl visualizationControl, SidekickImporter sidekickImporter) {
        this.projectService = projectService;
        this.taskService = taskService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.unSaveDataCheck = unSaveDataCheck;
        this.parent = parent;
        this.saveUI = saveUI;
        this.siteSurveyDomain = siteSurveyDomain;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.visualizationControl = visualizationControl;
        this.sidekickImporter = sidekickImporter;
        
        this.manager = sidekickImporter.getRemoteStorageManager();
        manager.freeSpaceLabelProperty().addListener(diskSpaceLabelListener);
    }

    @FXML
    private void initialize() {
        lblProjectName.setText(Messages.getString("CloudStorageController.ProjectName"));
        JavaFXStyle.styleTextField(txtProjectName);
        // Typing a name selects the row with exactly that name, or clears the selection when no
        // visible row matches.
        txtProjectName.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            projectNameToListSelection();
        });
        populateSidekickTableView();
        tvProjectList.getSelectionModel().selectedItemProperty()
            .addListener((ChangeListener<? super RemoteProjectDescriptor>) (observable, oldValue, newValue) -> {
                listSelectionToProjectName();
            });
        
        final TextField searchField = UIUtil.createSearchTextField(200, "EkaConnect.SearchPromptText",
                "EkaConnect.SearchToolTipText");
        searchHbox.getChildren().add(searchField);

        // Starts with a predicate that accepts every entry, and the search field swaps it later.
        // Whenever the filtered contents change, the name field is matched again against the
        // visible rows, since a row that was filtered out can no longer stay selected.
        FilteredList<RemoteProjectDescriptor> flAvailableProjects = new FilteredList<>(olProjects, b -> true);
        SortedList<RemoteProjectDescriptor> olProjectList = new SortedList<>(flAvailableProjects);
        flAvailableProjects.addListener((ListChangeListener<RemoteProjectDescriptor>) c -> {
            projectNameToListSelection();
        });

        searchField.textProperty().addListener((obs, oldValue, newValue) -> {
            String filter = newValue;

            // Matching is a case-insensitive substring test on the project name or the owner. For
            // example, the filter "lab" keeps a project named "Lab-North" and also one owned by
            // "lab.user".
            flAvailableProjects.setPredicate(project -> {
                // If filter text is empty, display all projects.
                if (filter == null || filter.isEmpty())
                    return true;

                String lowerCaseFilter = filter.toLowerCase();

                if (project.getProjectName().toLowerCase().contains(lowerCaseFilter))
                    return true;
                else if (project.getCreatedBy().toLowerCase().contains(lowerCaseFilter))
                    return true;
                return false; // Does not match.
            });
            // Runs after the predicate swap, so isEmpty reflects the new filter. With an empty
            // search the placeholder is left as it was.
            if (olProjectList.isEmpty() && !searchField.getText().isEmpty()) {
                setProjectListPlaceholder(Messages.getString("SearchableComboBox.NoResults"));
            }
        });

        // Nothing has been fetched at initialize time, so the table shows a loading text until
        // populateTableAndLabels posts results or its no-data text.
        if (olProjectList.isEmpty() && searchField.getText().isEmpty()) {
            setProjectListPlaceholder(Messages.getString("EkaConnect.Alert.Loading"));
        }

        // Binding the sorted view's comparator to the table's lets header clicks re-sort the view,
        // as JavaFX needs when a table's items are a SortedList.
        olProjectList.comparatorProperty().bind(tvProjectList.comparatorProperty());
        // Replaces the plain olProjects that populateSidekickTableView set.
        tvProjectList.setItems(olProjectList);
    }

    /**
     * The placeholder is visible only while the table has no rows. Callers pass already-localized
     * text.
     */
    void setProjectListPlaceholder(final String text) {
        final Label label = new Label(text);
        JavaFXStyle.styleLabel(label);
        tvProjectList.setPlaceholder(label);
    }

    /**
     * Copies the selected row's name into the name field. A null selection leaves the field
     * unchanged, so clearing the selection never wipes typed text.
     */
    private void listSelectionToProjectName() {
        if (selectionChangingCtr.get() > 0) {
            return;
        }
        selectionChangingCtr.getAndIncrement();
        try {
            if (tvProjectList.getSelectionModel().getSelectedItem() != null) {
                txtProjectName.setText(tvProjectList.getSelectionModel().getSelectedItem().getProjectName());
            }
        } finally {
            selectionChangingCtr.decrementAndGet();
        }

    }

    /**
     * Finds any visible row whose name equals the field text exactly (case-sensitive) and selects
     * it, otherwise clears the selection. It searches getItems(), which after initialize is the
     * filtered, sorted view, so rows hidden by the search are never chosen.
     */
    private void projectNameToListSelection() {
        if (selectionChangingCtr.get() > 0) {
            return;
        }
        selectionChangingCtr.getAndIncrement();
        try {
            Optional<RemoteProjectDescriptor> filteredlistItem = tvProjectList.getItems().stream()
                              .filter(item -> item.getProjectName().equals(txtProjectName.getText()))
                              .findAny();
            if (filteredlistItem.isPresent()) {
                tvProjectList.getSelectionModel().select(filteredlistItem.get());
            } else {
                tvProjectList.getSelectionModel().clearSelection();
            }
        } finally {
            selectionChangingCtr.decrementAndGet();
        }

    }

    /**
     * True while the name field is both visible and empty, and recomputed whenever either property
     * changes.
     */
    public BooleanBinding hasEmptyProjectNameBinding() {
        return txtProjectName.visibleProperty().and(txtProjectName.textProperty().isEmpty());
    }

    /**
     * Puts the current project's file name, or "Untitled" when that is null or empty, into the
     * name field. It then lists remote projects on a new plain thread so the storage call does not
     * hold up the JavaFX thread.
     */
    public void populateTableAndLabels() {
        ProjectInformation project = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation();
        String projectName = project.getFileName();        
        JavaFXUtil.runLaterInJfxThread(() -> txtProjectName.setText((projectName != null && !projectName.isEmpty()) ? projectName : "Untitled"));
        Thread thread = new Thread() {
            public void run() {
                try {
                    // On failure projectList keeps its previous contents (empty at first). An
                    // alert appears only when the exception carries both a message and an alert
                    // type.
                    projectList = manager.listAvailableProjects();
                }catch(RemoteProjectStorageException e) {
                    if(e.getAlertMessage().isPresent() && e.getAlertType().isPresent()) {
                            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(e.getAlertType().get(), Optional.empty(), e.getAlertMessage().get())));
                    }
                }
                // An empty result swaps the loading text for a no-data placeholder.
                if(projectList.isEmpty()) {
                    JavaFXUtil.runLaterInJfxThread(() -> setProjectListPlaceholder(Messages.getString("Sidekick.UI.Alert.NoData")));
                }
                else {
                    // Update the observable list in the JavaFX application thread
                    JavaFXUtil.runLaterInJfxThread(() -> {
                    // Appends on the JavaFX thread because the table observes olProjects. Existing
                    // entries are kept rather than replaced.
                    for(RemoteProjectDescriptor newdesc: projectList) {
                        olProjects.add(newdesc);
                    }
                    // Orders the backing list newest first by modifiedAt. The displayed view still
                    // follows the table's own sort order.
                    Collections.sort(olProjects, (descriptor1, descriptor2) -> descriptor2.getModifiedAt().compareTo(descriptor1.getModifiedAt()));
                    });
                }
            }
          };
          thread.start();
    }
        
    /**
     * Builds four columns (name, last modified, owner and a delete link) and sets last-modified
     * descending as the initial sort.
     */
    public void populateSidekickTableView() {
        TableColumn<RemoteProjectDescriptor, String> nameColumn =
                new TableColumn<>(Messages.getString("ActivationView.NameLabel"));
       
        nameColumn.getStyleClass().addAll( "column-left", "column-left-padded");
        nameColumn.setMinWidth(TV_COL_WIDTH_NAME);
        // A null or empty name becomes "", so the cell value is never null.
        nameColumn.setCellValueFactory(new Callback<CellDataFeatures<RemoteProjectDescriptor, String>,ObservableValue<String>>(){
             
            @Override
            public ObservableValue<String> call(CellDataFeatures<RemoteProjectDescriptor, String> param) {
                 String projectName = param.getValue().getProjectName();
                 if (projectName != null && projectName.length() > 0) {
                     return new SimpleStringProperty(projectName);
                 } else {
                     return new SimpleStringProperty("");
                 }
             }
         });
            
        // Text is set straight from the item. Empty rows pass null, which clears text left over in
        // a reused cell.
        nameColumn.setCellFactory(cell -> new TableCell<RemoteProjectDescriptor, String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                setText(item);
                JavaFXStyle.styleLabel(this);
            }           
        });
        
        
        TableColumn<RemoteProjectDescriptor, ZonedDateTime> lastModifiedColumn =
                new TableColumn<>(Messages.getString("EkaConnectTable.LastModifiedColumn"));
        lastModifiedColumn.getStyleClass().add("column-left");
        lastModifiedColumn.setMinWidth(TV_COL_WIDTH_DATE);
        lastModifiedColumn
            .setCellValueFactory(new Callback<CellDataFeatures<RemoteProjectDescriptor, ZonedDateTime>, ObservableValue<ZonedDateTime>>() {

                @Override
                public ObservableValue<ZonedDateTime> call(CellDataFeatures<RemoteProjectDescriptor, ZonedDateTime> param) {

                    // A missing timestamp yields an empty wrapper, which the cell renders as blank
                    // text.
                    OffsetDateTime dateTime = param.getValue().getModifiedAt();
                    if (dateTime != null) {
                        ZonedDateTime value = dateTime.toZonedDateTime();
                        return new ReadOnlyObjectWrapper<ZonedDateTime>(value);
                    }
                    return new ReadOnlyObjectWrapper<>();
                }
        });
        // Formats the timestamp with DATE_FORMAT in the system default zone. If its calendar date,
        // taken in its own zone, equals today's date, the text becomes the localized today word
        // plus what CloudUtils extracts from the formatted string using the "at" marker.
        lastModifiedColumn.setCellFactory(cell -> new TableCell<RemoteProjectDescriptor, ZonedDateTime>() {
            @Override
            protected void updateItem(ZonedDateTime dateTime, boolean empty) {
                super.updateItem(dateTime, empty);
                if (dateTime != null) {
                    ZonedDateTime date                          = dateTime;
                    String DateTimeString   = date.format(DateTimeFormatter.ofPattern(DATE_FORMAT)
                                                            .withZone(TimeZone.getDefault().toZoneId()));
                    LocalDate currentDate = LocalDate.now();
                    if (date.toLocalDate().equals(currentDate)) {
                        setText(Messages.getString("EkaConnect.ModifiedBy.Today") + " "
                                + CloudUtils.extractTimeFromDateString(DateTimeString, "at"));
                    } else {
                        setText(DateTimeString);
                    }
                } else {
                    setText("");
                }
                
                JavaFXStyle.styleLabel(this);

            }
        });
        
        TableColumn<RemoteProjectDescriptor, String> ownerColumn =
                new TableColumn<>(Messages.getString("EkaConnectTable.Owner"));
        ownerColumn.getStyleClass().add("column-centered");
        ownerColumn.setMinWidth(TV_COL_WIDTH_OWNER);
        ownerColumn.setCellValueFactory(new Callback<CellDataFeatures<RemoteProjectDescriptor, String>,ObservableValue<String>>(){
             
            @Override
            public ObservableValue<String> call(CellDataFeatures<RemoteProjectDescriptor, String> param) {
                 // A null or empty owner becomes "", matching the name column.
                 String createdBy = param.getValue().getCreatedBy();
                 if (createdBy != null && createdBy.length() > 0) {
                     return new SimpleStringProperty(createdBy);
                 } else {
                     return new SimpleStringProperty("");
                 }
             }
         });
         
        ownerColumn.setCellFactory(cell -> new TableCell<RemoteProjectDescriptor, String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                setText(item);
                JavaFXStyle.styleLabel(this);
            }
           
        });
        
        // The cell value is the whole row descriptor, so the cell can tell whether its row holds
        // data.
        TableColumn<RemoteProjectDescriptor, RemoteProjectDescriptor> deleteColumn = new TableColumn<>("");
        deleteColumn.getStyleClass().add("column-centered");
        deleteColumn.setCellValueFactory((features) -> new ReadOnlyObjectWrapper<>(features.getValue()));
        deleteColumn.setCellFactory(new Callback<TableColumn<RemoteProjectDescriptor, RemoteProjectDescriptor>, TableCell<RemoteProjectDescriptor, RemoteProjectDescriptor>>() {
            @Override
            public TableCell<RemoteProjectDescriptor, RemoteProjectDescriptor> call(
                    TableColumn<RemoteProjectDescriptor, RemoteProjectDescriptor> param) {

                // Each cell owns one Hyperlink with a 16-pixel-wide trash icon, created once and
                // reused as the cell is recycled.
                return new TableCell<RemoteProjectDescriptor, RemoteProjectDescriptor>() {
                    private final Hyperlink deleteLink;

                    {
                        deleteLink = new Hyperlink();
                        ImageView icon = ThemeIcon.TRASHCAN.getImageView();
                        icon.setFitWidth(16);
                        icon.setPreserveRatio(true);
                        deleteLink.setGraphic(icon);
                        // Reads the row's item at click time rather than capturing it, because
                        // cells move between rows as the table scrolls. handleDelete falls back to
                        // the selection if the item is null.
                        deleteLink.setOnAction(e -> {
                            RemoteProjectDescriptor item = getTableRow().getItem();
                            handleDelete(item);
                        });
                    }

                    @Override
                    protected void updateItem(RemoteProjectDescriptor item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows show no link, so there is nothing to click.
                        if (item == null) {
                            setGraphic(null);
                        } else {
                            setGraphic(deleteLink);
                        }
                    }
                };
            }
        });
        
                    
        // Shows the unfiltered list for now, until initialize replaces it after this method
        // returns.
        tvProjectList.setItems(olProjects);
        tvProjectList.getColumns().addAll(nameColumn, lastModifiedColumn, ownerColumn, deleteColumn);
        // Making this column the table's sort order starts the view newest first.
        lastModifiedColumn.setSortType(TableColumn.SortType.DESCENDING);
        tvProjectList.getSortOrder().add(lastModifiedColumn);
        tvProjectList.setPrefHeight(TV_PREF_HEIGHT);       
    }
    
    /**
     * Imports only the first selected row, whose name goes into the progress dialog title.
     * ImporterUI runs the unsaved-data check and then calls importProject with the dialog's
     * progress reporter, and the cancellation handle is not passed on.
     */
    public void handleImport() {
        alProjectToImport = tvProjectList.getSelectionModel().getSelectedItems();
        String importProgressDialogTitle = MessageFormat.format(Messages.getString("Sidekick.Import.Progress.Title"),
                alProjectToImport.get(0).getProjectName());
        final ImporterUI importerUI = new ImporterUI(parent, importProgressDialogTitle, heavyWorkExecutor,
                visualizationControl);
        importerUI.startImportWithProgressDialog(unSaveDataCheck, (cancellation, progress) -> {
            importProject(progress);
        });
    }
    
    /**
     * Saves the open project to remote storage. The steps are: migration confirmation for an
     * upgraded schema, name cleanup, renaming with a new id when needed, overwrite confirmation on
     * a clash, a new history entry, then the upload in a progress dialog.
     */
    public void handleExport() {
        if(isSchemaUpgraded() && !EsxSaveUI.confirmMigrationDialog(parent)) return;

        // Characters not allowed in file names are stripped before the name is compared or stored.
        String newProjectName =  FileUtils.removeInvalidCharactersFromFileName(txtProjectName.getText()); 

        ProjectInformation project = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation();
        // A changed name, or any non-null project version, makes the project take the new name and
        // has projectService regenerate its id. An unchanged name on a project without a version
        // keeps the existing id.
        if(!(newProjectName.equals(project.getFileName())) || (project.getProjectVersion() != null)) {
            project.setFileName(newProjectName);
            projectService.regenerateProjectId();
        }

        // Compares names exactly against projectList from the last listing. The alert runs on the
        // JavaFX thread while this thread waits, and the export stops on Cancel or no answer.
        if(projectList.stream().anyMatch((desc) -> desc.getProjectName().equals(newProjectName))) {
            AtomicReference<ButtonType> result = new AtomicReference<>(null);
            JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                Optional<ButtonType> opt = isSidekickProjectReplacedAlert(newProjectName);
                if (opt.isPresent()) {
                    result.set(opt.get());
                }
            });
            if(result.get() == null || result.get() == ButtonType.CANCEL) {
                return;
            }
        }
        
        // Store history for the project and add details to project
        ProjectHistoryService projectHistoryService = projectService.getProjectHistoryService();
        // Adds the entry now with the current timestamp. doExport removes it again if the upload
        // is cancelled or the storage throws.
        ProjectHistory newHistory = projectHistoryService.createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.SIDEKICK_SAVE);
        Optional<ProjectHistory> history = Optional.of(newHistory);
        // Given a save label, this check asks saveUI to flush the project to the working directory
        // under the save-task title. ExporterUI receives it together with the export callback.
        Check sidekickSave = getFlushProjectToWorkingDirectoryCheck();
        final ExporterUI exporterUI = new ExporterUI(parent, exportProgressDialogTitle(), heavyWorkExecutor,
                remoteSaveInformationHandler,
                Messages.getString("Cloud.UI.Alert.RemoteSidekickSaveInformationFromDialog"), false);
        exporterUI.startExportWithProgressDialog(sidekickSave, (cancellation, progress) -> {
            exportProject(cancellation, progress, history);
        });
    }

    /**
     * Read from the current project information. doExport clears the flag after a successful
     * upload.
     */
    private boolean isSchemaUpgraded() {
        return siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().isSchemaUpgraded();
    }

    private Check getFlushProjectToWorkingDirectoryCheck() {
        return saveLabel -> saveUI.flushProjectToWorkingDirectory(Optional.of(saveLabel),
                Messages.getString("FileSaveUI.SaveTaskTitle0"));
    }

    /**
     * Title filled with the current project name from projectService.
     */
    private String exportProgressDialogTitle() {
        return MessageFormat.format(Messages.getString("Sidekick.Export.Progress.Title"),
                projectService.getCurrentProjectName());
    }
    
    /**
     * A null descriptor falls back to the first selected row. After OK, the row leaves the list at
     * once and the remote deletion runs as a background task named "DELETE", and the row is not
     * added back if that deletion fails.
     */
    public void handleDelete(RemoteProjectDescriptor projectDescriptor) {
        if(projectDescriptor == null) {
            projectDescriptor = tvProjectList.getSelectionModel().getSelectedItems().get(0);
        }
        Alert alert = AlertUtil.createAlert(AlertType.CONFIRMATION, Optional.empty(), "");
        alert.setTitle(Messages.getString("Sidekick.UI.Confirm.Delete.Title"));
        alert.setHeaderText(Messages.getString("Sidekick.UI.Confirm.Delete.Header"));
        alert.setContentText(Messages.getString("Sidekick.UI.Confirm.Delete.Text"));
        if(parent.showAlert(alert).get() == ButtonType.OK) {
            olProjects.remove(projectDescriptor);
            taskService.executeTask("DELETE", getRunnableForDelete(projectDescriptor));
        }
    }
    
    /**
     * Runs off the JavaFX thread, so the success alert and the error alert are both posted with
     * runLaterInJfxThread. An exception lacking a message or an alert type produces no alert.
     */
    protected Runnable getRunnableForDelete(RemoteProjectDescriptor projectDescriptor) {
        return () -> {
            try {
                manager.deleteProject(projectDescriptor);
                JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(
                        AlertUtil.createAlert(AlertType.INFORMATION, Optional.empty(), Messages.getString("Sidekick.UI.Alert.DeleteSuccess"))));
            }catch(RemoteProjectStorageException e) {
                if(e.getAlertMessage().isPresent() && e.getAlertType().isPresent()) {
                    JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(e.getAlertType().get(), Optional.empty(), e.getAlertMessage().get())));
                }
            }
        };
    }
    
    /**
     * Wraps doExport with analytics calls queued on the AnalyticsExecutor rather than run on this
     * thread. The end call is queued in finally, so it follows the start on every path. Any
     * exception from the export or the session refresh is logged and shown as a generic error
     * alert.
     */
    private void exportProject(CancellationHandle cancellation, final DoubleProgressReporter progressUpdater, Optional<ProjectHistory> history) {
        String SideKickToolName = AnalyticsToolUsage.SAVE.getTypeAsString();
        try {
            AnalyticsExecutor.getInstance().submit(() -> {
                projectService.startAnalyticsUsageTask(SideKickToolName);
                projectService.trackUsageForAnalytics(SideKickToolName, null, null, EventLocation.SIDEKICK, null, null); 
            });
            doExport(cancellation, progressUpdater, history);
            // Runs whenever doExport returns without throwing, which includes a cancelled upload.
            projectService.refreshProjectSessionDataOnSave(EventLocation.SIDEKICK);   
        }catch (Exception e) {
            LOGGER.error("Exception while fetching active project list - ", e);
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("Sidekick.UI.Alert.GenericError"))));
        }finally {
            AnalyticsExecutor.getInstance().submit(() -> {
                projectService.endAnalyticsUsageTask(SideKickToolName);
            });
        }
    }
    
    /**
     * Uploads the active project files under the current id and file name, passing the
     * cancellation handle and progress reporter on to the manager.
     */
    private boolean doExport(CancellationHandle cancellation, final DoubleProgressReporter progressUpdater, Optional<ProjectHistory> history) {
        ProjectInformation projectInformation = siteSurveyDomain.getProjectInformationController()
                .getCurrentProjectInformation();
        
        // History service, used to remove the new history entry again if the export is cancelled or fails
        ProjectHistoryService projectHistoryService = projectService.getProjectHistoryService();
        
        try {
            ID projectId = projectInformation.getId();
            String projectName = projectInformation.getFileName();

            List<File> dataFiles = projectService.getActiveProjectFiles();
            manager.exportProject(cancellation, dataFiles, projectId, projectName, progressUpdater);

            // Cancellation is checked after exportProject returns. A cancelled upload only removes
            // the history entry and logs a warning, and the dirty and schema flags stay as they
            // were.
            if(cancellation.isCancelled()) {
                if(history.isPresent()) {
                    projectHistoryService.removeHistoryFromRepository(history.get());
                }
                LOGGER.warn("Sidekick project upload was cancelled by the user.");
            } else {
                // On success, the JavaFX thread marks the domain clean, clears the upgrade flag,
                // points the importer's storage handle at this window, and shows an alert with the
                // project name.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    siteSurveyDomain.setNotDirty();
                    projectInformation.setSchemaUpgraded(false);
                    sidekickImporter.setStorageHandleToSidekick(parent);
                    parent.showAlert(AlertUtil.createAlert(AlertType.INFORMATION, Optional.empty(), String.format(Messages.getString("Sidekick.UI.Alert.ExportSuccess"), projectName)));
                });
            }
            return true;
        }catch(RemoteProjectStorageException e) {
            // Storage failures also remove the history entry. Exceptions of other types propagate
            // to exportProject, where they become the generic error.
            if(history.isPresent()) {
                projectHistoryService.removeHistoryFromRepository(history.get());
            } 
            if(e.getAlertMessage().isPresent() && e.getAlertType().isPresent()) {
                JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(e.getAlertType().get(), Optional.empty(), e.getAlertMessage().get())));
            }
        }
        // Every path that returns gives true, so the result carries no outcome.
        return true;
    }
    
    public Optional<ButtonType> isSidekickProjectReplacedAlert(String newProjectName) {
        // Confirmation with the overwrite and cancel buttons. The header is the localized template
        // formatted with the name, and then any Java escape sequences in it are unescaped.
        Alert projectReplacedAlert = AlertUtil.createAlert(AlertType.CONFIRMATION,
                                                            Optional.of(
                                                                    Messages.getString("EkaConnect.ReplaceAlertTitle")),
                                                                    StringEscapeUtils.unescapeJava(String.format(
                                                                            Messages.getString(
                                                                                    "EkaConnect.ReplaceAlertHeader"),
                                                                                    newProjectName)),
                                                                                    OVERWRITE_BUTTON, ButtonType.CANCEL);
        // Once the dialog is shown, its window is set always on top so it stays above other
        // windows.
        projectReplacedAlert.setOnShown(event -> {
            Stage stage = (Stage) projectReplacedAlert.getDialogPane().getScene().getWindow();
            stage.setAlwaysOnTop(true);
        });
        return parent.showAlert(projectReplacedAlert);
    }
    
    private void importProject(final DoubleProgressReporter progressUpdater) {
        // Takes the first descriptor that handleImport stored and imports it, reporting progress
        // to the dialog's reporter.
        RemoteProjectDescriptor projectDescriptor = alProjectToImport.get(0);
        sidekickImporter.doImport(parent, siteSurveyDomain, progressUpdater, projectDescriptor);
    }

    /**
     * Resets the manager and detaches the free-space listener that setUp registered.
     */
    public void dispose() {
        manager.reset();
        manager.freeSpaceLabelProperty().removeListener(diskSpaceLabelListener);
    }

}
