/*
 * JavaFX controller for a dialog that lists projects held in the remote store obtained from a
 * SidekickImporter, and that deletes those projects, uploads the active project to the store and
 * imports a chosen one. setUp must run first: it takes the storage manager from the importer and
 * subscribes to its free-space label, which dispose later unsubscribes. FXML calls initialize,
 * which builds the table and a search filter over olProjects. populateTableAndLabels then fills
 * olProjects from a background fetch. Export, import and delete each run their remote work off the
 * FX thread and post alerts back to it through JavaFXUtil.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.RemoteProjectStorageException;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudUtils;
import com.sellenia.sitesurvey.project.EntityUtils;
import com.sellenia.sitesurvey.project.ExporterUI;
import com.sellenia.sitesurvey.project.ProjectHistoryService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.project.SidekickImporter;
import com.sellenia.sitesurvey.project.XrayTraceBuilder;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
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
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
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
import org.apache.log4j.Logger;

/**
 * Two project lists are kept: olProjects backs the visible table, and projectList holds the raw
 * result of the last fetch, which handleExport uses for its overwrite check.
 */
public class SidekickStorageController {

	/**
	 * This class is responsible for the UI for saving projects to and importing projects from Sidekick storage
	 */

	private static final Logger LOGGER = Logger.getLogger(SidekickStorageController.class);

	 /**
	  * Preferred height of the project table, in JavaFX layout units; applied in
	  * populateSidekickTableView.
	  */
	 private final double TV_PREF_HEIGHT=250;
	 /**
	  * Minimum widths of the name, last-modified and owner columns.
	  */
	 private final double TV_COL_WIDTH_NAME=210;
	 private final double TV_COL_WIDTH_DATE=140;
	 private final double TV_COL_WIDTH_OWNER=198;
	 /**
	  * The quoted word is a literal separator between the date and the 24-hour time; the
	  * last-modified cell passes the same word to CloudUtils.extractTimeFromDateString to show
	  * only the time for today's entries.
	  */
	 private static final String DATE_FORMAT = "dd MMM yyyy 'at' HH:mm";
	 /**
	  * Kept as a field so that dispose can remove the exact listener instance that setUp
	  * registered; a new lambda would not match it.
	  */
	 private final ChangeListener<String> diskSpaceLabelListener;
	 /**
	  * Re-entrancy guard shared by the two selection/name sync methods. It is non-zero while one
	  * direction is writing, so the listener that write fires in the other direction returns early
	  * instead of echoing back.
	  */
	 private final AtomicInteger selectionChangingCtr = new AtomicInteger();

	 /**
	  * Backing list for the table. initialize wraps the instance held at that moment in a
	  * FilteredList and a SortedList, so the table shows this data filtered by the search text and
	  * ordered by the column sort.
	  */
	 ObservableList<RemoteProjectDescriptor> olProjects = FXCollections.observableArrayList();
	 /**
	  * Storage manager taken from the SidekickImporter in setUp; it is null until setUp has run.
	  */
	 IRemoteProjectStorage manager;
	 /**
	  * Set by handleImport from the table selection and read by importProject on the worker, which
	  * uses only element 0.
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
	 private CloudLogger cloudLogger;
	private RemoteSaveInformationHandler remoteSaveInformationHandler;
	private VisualizationControl visualizationControl;
	/**
	 * Confirm button of the replace-project alert. handleExport goes on with the upload for any
	 * answer except CANCEL or no answer.
	 */
	private static final ButtonType OVERWRITE_BUTTON = new ButtonType(
			Messages.getString("EkaConnect.ReplaceAlertOverwriteButton"), ButtonBar.ButtonData.YES);

	private SidekickImporter sidekickImporter;

	/**
	 * Rows added here go into the backing list, so they show up in the table only if they pass the
	 * current search filter, and they are placed by the active column sort.
	 */
	public void addToObservableList(RemoteProjectDescriptor descriptor)  {
		 olProjects.add(descriptor);
	 }
	 public void setStorageBar(ProgressBar storageBar) {
		 this.storageBar=storageBar;
	 }
	 public void setSpaceLabel(Label space) {
		 spaceInfo=space;
	 }
	 public ObservableList<RemoteProjectDescriptor> getOlProjects() {
			return olProjects;
		}
		public void setOlProjects(ObservableList<RemoteProjectDescriptor> olProjects) {
			this.olProjects= olProjects;
		}
	/**
	 * The value goes straight into ProgressBar.setProgress, so 0 to 1 fills the bar and -1 makes
	 * it indeterminate. Values above 0.50 get a green accent; 0.50 and below, including -1, get
	 * red. For -1 the tooltip is a fixed message; otherwise 0.734 becomes 73.4 rounded to two
	 * significant figures followed by a percent sign. setStorageBar must have been called first.
	 */
	public	 void setDiskSpaceDisplay(double usedSpace) {
		 if(usedSpace > 0.50) {
			 storageBar.setStyle("-fx-accent: green;");
		 }
		 else {
			 storageBar.setStyle("-fx-accent: red;");
		 }
		 if(usedSpace == -1d) {
	 			storageBar.setTooltip(new Tooltip(Messages.getString("Sidekick.UI.DiskSpace.Tooltip")));
	 		}
	 		else {
	 			storageBar.setTooltip(new Tooltip(DataQuantityFormatter.roundToSignificantFigures(usedSpace*100,2)+"%"));
	 		}
		 this.storageBar.setProgress(usedSpace);
	 }
	 /**
	  * Text variant used by the free-space listener; setSpaceLabel must have been called first.
	  */
	 public	 void setDiskSpaceDisplay(String freespace) {
		 this.spaceInfo.setText(freespace);
	 }

		/**
		 * The listener shows the Unavailable message when the manager's free-space label becomes
		 * null, and the new label text otherwise.
		 */
		public SidekickStorageController() {
			diskSpaceLabelListener = (ChangeListener<String>)(observable, oldValue, newValue) ->
			{
				setDiskSpaceDisplay(newValue == null ? Messages.getString("Sidekick.Storage.Unavailable") : newValue);
			};

		}



		/**
		 * Must run before populateTableAndLabels, the handlers and dispose, because it sets
		 * manager and every service they use. JavaFX does not call a ChangeListener when it is
		 * added, so the space label stays unchanged until the manager's free-space text next
		 * changes.
		 */
		public void setUp(WindowContext parentWindow, EsxSaveUI saveToAccessServerUI, Check unSaveDataCheck,
				ProjectService pService, TaskService taskServiceRef, ExecutorService eExecutor, SiteSurveyDomain siteSurvey,
				CloudLogger ekaCloudLogger, RemoteSaveInformationHandler remoteSaveInformationHandler, VisualizationControl visualizationControl, SidekickImporter sidekickImporter) {
			projectService = pService;
			taskService = taskServiceRef;
			heavyWorkExecutor = eExecutor;
			this.unSaveDataCheck = unSaveDataCheck;
			parent = parentWindow;
			this.saveUI = saveToAccessServerUI;
			siteSurveyDomain = siteSurvey;
			cloudLogger = ekaCloudLogger;
		    this.remoteSaveInformationHandler = remoteSaveInformationHandler;
			this.visualizationControl = visualizationControl;
			this.sidekickImporter = sidekickImporter;
			manager=sidekickImporter.getRemoteStorageManager();
			manager.freeSpaceLabelProperty().addListener(diskSpaceLabelListener);

		}

		 @FXML
		    private void initialize() {

		    	lblProjectName.setText(Messages.getString("CloudStorageController.ProjectName"));
		    	populateSidekickTableView();

		    	// Typing a name selects the visible row with exactly that name, or clears the
		    	// selection.
		    	txtProjectName.textProperty().addListener((ChangeListener<String>) (observable, oldvalue, newValue) ->
				{
					projectNameToListSelection();
				});

		    	// Selecting a row copies its name into the text field; the two listeners are kept
		    	// from feeding back into each other by selectionChangingCtr.
		    	tvProjectList.getSelectionModel().selectedItemProperty().addListener((ChangeListener<RemoteProjectDescriptor>) (observable, oldvalue, newValue) ->
				{
					listSelectionToProjectName();
				});

		    	TextField searchTextField = UIUtil.createSearchTextField(200, "EkaConnect.SearchPromptText", "EkaConnect.SearchToolTipText");
				searchHbox.getChildren().add(searchTextField);

				// The starting predicate accepts every descriptor until the user types in the
				// search field.
				FilteredList<RemoteProjectDescriptor> filteredData = new FilteredList<>(olProjects, descriptor -> true);
				SortedList<RemoteProjectDescriptor> sortedData = new SortedList<>(filteredData);

				// Any change in the visible rows, from the filter or from new data, re-runs the
				// name lookup, so the selection follows the typed name while its row is visible
				// and is cleared when it is not.
				filteredData.addListener((ListChangeListener<RemoteProjectDescriptor>) change -> {
					projectNameToListSelection();
				});

				// Case-insensitive substring match on project name first, then on the creator; a
				// null or empty search shows all rows. For example, the search "ab" keeps a
				// project named "Lab Survey" because "lab survey" contains "ab".
				searchTextField.textProperty().addListener((v, oldvalue, newValue) -> {
					filteredData.setPredicate(descriptor -> {
						if (newValue != null && ! newValue.isEmpty()) {
							String lowerCaseFilter = newValue.toLowerCase();
							String projectName = descriptor.getProjectName().toLowerCase();
							if(projectName.contains(lowerCaseFilter)) {
								return true;
							}
							else {
								String createdBy = descriptor.getCreatedBy().toLowerCase();
								if(createdBy.contains(lowerCaseFilter)) {
									return true;
								}
								else {
									return false;
								}
							}
						}
						return true;
					});
					// Shows the no-results placeholder only when a non-empty search hides every
					// row.
					if (sortedData.isEmpty() && !searchTextField.getText().isEmpty()) {
						tvProjectList.setPlaceholder(new Label(Messages.getString("SearchableComboBox.NoResults")));
					}
				});
				// The list is still empty at startup, so a loading placeholder is shown until
				// populateTableAndLabels adds rows or switches to the no-data text.
				if (sortedData.isEmpty() && searchTextField.getText().isEmpty()) {
					tvProjectList.setPlaceholder(new Label(Messages.getString("EkaConnect.Alert.Loading")));
				}

				// Binding the view's comparator to the table lets a click on a column header
				// reorder the SortedList without changing the order of olProjects.
				sortedData.comparatorProperty().bind(tvProjectList.comparatorProperty());
		      	tvProjectList.setItems(sortedData);
		      
		    }

		 	/**
		 	 * Copies the selected row's name into the text field; with no selection the field
		 	 * keeps its text.
		 	 */
		 	private void listSelectionToProjectName() {
				// Skip when the change was triggered by the other sync direction
				if (selectionChangingCtr.get() > 0) {
					return;
				}

				// The counter is raised before setText because setText fires the text listener at
				// once. projectNameToListSelection then sees the guard and returns. The finally
				// block restores the counter even if setText throws.
				selectionChangingCtr.getAndIncrement();
				try {
					if(tvProjectList.getSelectionModel().getSelectedItem() != null) {

				          txtProjectName.setText(tvProjectList.getSelectionModel().getSelectedItem().getProjectName());
					}
				} finally {
					selectionChangingCtr.decrementAndGet();
				}
			}
			/**
			 * Looks up the name in tvProjectList.getItems(), which after initialize is the
			 * filtered view, so hidden rows are never selected. Matching is exact and
			 * case-sensitive: with text "Site A", a row "site a" does not match. If several rows
			 * share the name, findAny picks one of them.
			 */
			private void projectNameToListSelection() {
				// Skip when the change was triggered by the other sync direction
				if (selectionChangingCtr.get() > 0) {
					return;
				}

				selectionChangingCtr.getAndIncrement();
				try {
					Optional<RemoteProjectDescriptor> descriptorWithGivenName = tvProjectList.getItems().stream()
							.filter(descriptor -> descriptor.getProjectName().equals(txtProjectName.getText()))
							.findAny();
					if (descriptorWithGivenName.isPresent()) {
						tvProjectList.getSelectionModel().select(descriptorWithGivenName.get());
					} else {
						tvProjectList.getSelectionModel().clearSelection();
					}
				} finally {
					selectionChangingCtr.decrementAndGet();
				}
			}
			
			/**
			 * The binding is live: it is true only while the name field is visible and its text is
			 * empty.
			 */
			public BooleanBinding hasEmptyProjectNameBinding() {
				return txtProjectName.visibleProperty().and(txtProjectName.textProperty().isEmpty());
			}

			/**
			 * Pre-fills the name field with the active project's file name, or "Untitled" when
			 * that name is null or empty. It then fetches the remote list on a new thread and
			 * appends the results to olProjects on the FX thread.
			 */
			public void populateTableAndLabels() {
				String currProjName = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName();
				JavaFXUtil.runLaterInJfxThread(() -> {
					txtProjectName.setText((currProjName != null && ! currProjName.isEmpty()) ? currProjName : "Untitled");
				});
		        // A plain thread keeps the remote listing call off the FX thread.
		        Thread th = new Thread() {
		            public void run() {
		                try {
		                	// projectList is written here on the background thread and read later
		                	// by handleExport. If the call fails, the field keeps its earlier
		                	// contents (an empty list at first), and an alert is shown only when
		                	// the exception has both an alert message and an alert type.
		                	projectList=manager.listAvailableProjects();
		                } catch (RemoteProjectStorageException e) {
							
							if(e.getAlertMessage().isPresent() && e.getAlertType().isPresent()) {
								JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(UIUtil.createAlert(e.getAlertType().get(),Optional.empty(), e.getAlertMessage().get())));
							}
		                 }

		                  // An empty result replaces the loading placeholder with the no-data
		                  // text.
		                  if(projectList.isEmpty()) {
	                  			JavaFXUtil.runLaterInJfxThread(() -> tvProjectList.setPlaceholder(new Label(Messages.getString("Sidekick.UI.Alert.NoData"))));
	                  		}
	                  		else {
	                  			JavaFXUtil.runLaterInJfxThread(() -> {
	                  				// Appends to whatever olProjects already holds; nothing is
	                  				// cleared first.
	                  				for(RemoteProjectDescriptor descriptor:projectList) {
				                        olProjects.add(descriptor);
				                    }
	                  				// The comparator compares the second descriptor with the
	                  				// first, so the newest modification comes first: rows modified
	                  				// at 10:00 and 12:00 come out as 12:00, then 10:00. The
	                  				// table's own column sort still applies through the
	                  				// SortedList.
	                  				Collections.sort(olProjects, (descriptor1, descriptor2)->
	                  								descriptor2.getModifiedAt().compareTo(descriptor1.getModifiedAt()));
						        });
		                  		}

		            }
		        };
		        th.start();
		    }

			/**
			 * Builds the four columns (name, last modified, owner, delete link) and makes
			 * last-modified descending the default sort.
			 */
			public void populateSidekickTableView() {
				TableColumn<RemoteProjectDescriptor,String> projectNameColumn = new TableColumn<RemoteProjectDescriptor,String>(Messages.getString("ActivationView.NameLabel"));
				projectNameColumn.setMinWidth(TV_COL_WIDTH_NAME);
				projectNameColumn.setCellValueFactory(new Callback<CellDataFeatures<RemoteProjectDescriptor, String>, ObservableValue<String>>() {
							@Override
							public ObservableValue<String> call(CellDataFeatures<RemoteProjectDescriptor, String> param) {
							// A null or empty project name shows as an empty cell instead of
							// "null".
							String projectName = param.getValue().getProjectName();

							if(projectName!=null && projectName.length()>0) {
								return new SimpleStringProperty(projectName);
							}
							return new SimpleStringProperty("");
							}
						});

				TableColumn<RemoteProjectDescriptor, ZonedDateTime> lastModifiedColumn = new TableColumn<RemoteProjectDescriptor,ZonedDateTime>(Messages.getString("EkaConnectTable.LastModifiedColumn"));
				lastModifiedColumn.setMinWidth(TV_COL_WIDTH_DATE);
				lastModifiedColumn.setCellValueFactory(new Callback<CellDataFeatures<RemoteProjectDescriptor,ZonedDateTime>, ObservableValue<ZonedDateTime>>() {
					@Override
					public ObservableValue<ZonedDateTime> call(CellDataFeatures<RemoteProjectDescriptor,ZonedDateTime> param) {
					// The OffsetDateTime becomes a ZonedDateTime with the same fixed offset, and
					// the column sorts on that value. A null timestamp gives an empty wrapper,
					// which the cell factory shows as blank text.
					OffsetDateTime dateTime = param.getValue().getModifiedAt();
					if(dateTime != null) {
						ZonedDateTime convertedToZoneDateTime = dateTime.toZonedDateTime();
						return new ReadOnlyObjectWrapper(convertedToZoneDateTime);
					}
					return new ReadOnlyObjectWrapper();
					}
				});

				lastModifiedColumn.setCellFactory(column -> new TableCell<RemoteProjectDescriptor,ZonedDateTime>() {
					@Override
					protected void updateItem(ZonedDateTime item, boolean empty) {
						super.updateItem(item, empty);

						if (item != null) {
							ZonedDateTime zoneDateTime = item;
							// withZone makes the formatter convert the instant to the system
							// default zone, so the text shows local time whatever offset the
							// server supplied.
							DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_FORMAT).withZone(TimeZone.getDefault().toZoneId());
							String lastModified = zoneDateTime.format(formatter);
							// Entries from today show the localized today word plus only the time
							// cut from the formatted text at the 'at' separator; older entries
							// show the full pattern.
							if(zoneDateTime.toLocalDate().equals(LocalDate.now())) {
								setText(Messages.getString("EkaConnect.ModifiedBy.Today")+" "+CloudUtils.extractTimeFromDateString(lastModified, "at"));
							}
							else {
								setText(lastModified);
							}
						} else {
							setText("");
						}
					}
				});

				TableColumn<RemoteProjectDescriptor,String> lastModifiedByColumn = new TableColumn<RemoteProjectDescriptor,String>(Messages.getString("EkaConnectTable.Owner"));
				lastModifiedByColumn.setMinWidth(TV_COL_WIDTH_OWNER);
				lastModifiedByColumn.setCellValueFactory(new Callback<CellDataFeatures<RemoteProjectDescriptor,String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<RemoteProjectDescriptor,String> param) {
					String owner = param.getValue().getCreatedBy();

					if(owner!=null && owner.length()>0) {
						return new SimpleStringProperty(owner);
					}
					return new SimpleStringProperty("");
					}
				});

				// The column carries the whole descriptor, with an empty header, so each cell can
				// show a delete link for its row.
				TableColumn<RemoteProjectDescriptor, RemoteProjectDescriptor> viewColumn = new TableColumn<>("");
				viewColumn.setStyle("-fx-alignment: CENTER;");
				viewColumn.setCellValueFactory((final CellDataFeatures<RemoteProjectDescriptor, RemoteProjectDescriptor> cell) -> new ReadOnlyObjectWrapper<>(cell.getValue()));
				viewColumn.setCellFactory(column -> {
					return new TableCell<>() {
						// One link per cell instance, reused each time the cell is given a new
						// row.
						private final Hyperlink linkToDeleteButton = new Hyperlink();
						{
							ImageView deleteIcon = new ImageView(IconManager.getIconAsJfxImage("trashcan-icon-96x96.png"));
							// The trashcan icon is scaled to 16 units wide, keeping its aspect
							// ratio.
							deleteIcon.setFitWidth(16);
							deleteIcon.setPreserveRatio(true);
							linkToDeleteButton.setGraphic(deleteIcon);
							linkToDeleteButton.setOnAction((final ActionEvent e) -> {
								// The row's item is read at click time, not captured earlier,
								// because JavaFX recycles cells across rows.
								RemoteProjectDescriptor descriptor = getTableRow().getItem();
								handleDelete(descriptor);

							});
						}

						@Override
						protected void updateItem(RemoteProjectDescriptor descriptor, boolean empty) {
							super.updateItem(descriptor, empty);

							// Empty or padding rows get no graphic, so the link shows only next to
							// real projects.
							if (descriptor == null) {
								setGraphic(null);
								return;
							}

							setGraphic(linkToDeleteButton);
						}
					};
				});

				// These items are replaced by the sorted, filtered view at the end of initialize;
				// the sort order set below then applies to that view.
				tvProjectList.setItems(olProjects);
				tvProjectList.getColumns().addAll(projectNameColumn,lastModifiedColumn,lastModifiedByColumn,viewColumn);
				lastModifiedColumn.setSortType(TableColumn.SortType.DESCENDING);
				tvProjectList.getSortOrder().add(lastModifiedColumn);
				tvProjectList.setPrefHeight(TV_PREF_HEIGHT);
	    	}

			    @FXML
			    Label lblProjectName;
			    @FXML
			    TextField txtProjectName;
			    @FXML
			    TableView<RemoteProjectDescriptor> tvProjectList;
			    @FXML
			    HBox searchHbox;
				/**
				 * Snapshot from the last remote fetch; handleExport checks name collisions against
				 * this list, not against olProjects.
				 */
				List<RemoteProjectDescriptor> projectList = new ArrayList<RemoteProjectDescriptor>();


			    /**
			     * At least one row must be selected, since element 0 of the selection is read for
			     * the dialog title and later for the import. The import lambda ignores the
			     * cancellation handle and passes only the progress reporter.
			     */
			    public void handleImport() {
					alProjectToImport=tvProjectList.getSelectionModel().getSelectedItems();
					String progressDialogTitle = MessageFormat.format(Messages.getString("Sidekick.Import.Progress.Title"), alProjectToImport.get(0).getProjectName());
					ImporterUI importerUI = new ImporterUI(parent, progressDialogTitle, heavyWorkExecutor, visualizationControl);
					importerUI.startImportWithProgressDialog(unSaveDataCheck, (cancellationHandle, reporter) -> importProject(reporter));
				}

				/**
				 * The typed name is cleaned of characters that are invalid in file names. If it
				 * differs from the active project's file name, or the project has a version, the
				 * active project is renamed and given a new ID. For example, with an active
				 * unversioned "Office", the typed "Office" keeps the ID and "Office 2" gets a new
				 * one.
				 */
				public void handleExport() {
					String textInField = txtProjectName.getText();
					String sanitizedProjectName = FileUtils.removeInvalidCharactersFromFileName(textInField);
					String activeProjectFileName = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName();
					if(!sanitizedProjectName.equals(activeProjectFileName) || siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getProjectVersion() != null) {
						// Exporting under a new name or a versioned project gets a new project ID
						siteSurveyDomain.getProjectInformation().getActiveProjectInformation().setFileName(sanitizedProjectName);
						projectService.regenerateProjectId();
					}

					// Ask before overwriting a project with the same name on Sidekick
					if(projectList.stream().anyMatch(descriptor -> descriptor.getProjectName().equals(sanitizedProjectName)))
					{
						final AtomicReference<ButtonType> atomicResponseButton  = new AtomicReference<ButtonType>(null);
						// The alert must be shown on the FX thread. The answer crosses back
						// through an AtomicReference because a lambda cannot assign a local
						// variable. Closing the alert without a button leaves null, which stops
						// the export just as CANCEL does. Any rename and new ID set above stay in
						// effect.
						JavaFXUtil.runInJavaFXThreadAndWait(() -> {
							Optional<ButtonType> responseButton = isSidekickProjectReplacedAlert(sanitizedProjectName);
							if(responseButton.isPresent())
							{
								atomicResponseButton.set(responseButton.get());
							}
						});
						if(atomicResponseButton.get() == null || atomicResponseButton.get() == ButtonType.CANCEL) {
							return;
						}
					}
			        // The trace name is the application name, a dot, and the start-upload trace
			        // type.
			        final XrayTraceBuilder xrayTraceBuilder = new XrayTraceBuilder(cloudLogger,ProductInformationUtil.INSTANCE.getApplicationName() + "." +XrayTraceName.TYPE_SIDEKICK_START_UPLOAD.getValue());
			        Optional<ProjectHistory> currentHistory = Optional.empty();
			        // The history entry is added before the upload starts; doExport removes it
			        // again if the upload is cancelled or the storage layer fails.
			        Optional<ProjectHistory> projectHistory = Optional.of(projectService.getProjectHistoryService().createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.SIDEKICK_SAVE));
					// Flushing the project to the working directory is handed to ExporterUI as a
					// Check next to the upload work, so the files sent come from the saved state.
					Check flushProjectToWorkingDirectoryCheck =getFlushProjectToWorkingDirectoryCheck(xrayTraceBuilder);
					ExporterUI exporterUI = new ExporterUI(parent, exportProgressDialogTitle(), heavyWorkExecutor, remoteSaveInformationHandler, Messages.getString("Cloud.UI.Alert.RemoteSidekickSaveInformationFromDialog"), false);

					exporterUI.startExportWithProgressDialog(flushProjectToWorkingDirectoryCheck, Optional.of(xrayTraceBuilder), (cancellationHandle, doubleReporter) -> {
						exportProject(cancellationHandle, doubleReporter, xrayTraceBuilder, projectHistory);
					});
			    }

				/**
				 * The Check passes its continuation check, the save task title and the trace on to
				 * saveUI.flushProjectToWorkingDirectory.
				 */
				private Check getFlushProjectToWorkingDirectoryCheck(XrayTraceBuilder xrayTraceBuilder) {
					return (taskContinuationCheck) -> saveUI.flushProjectToWorkingDirectory(Optional.of(taskContinuationCheck), Messages.getString("FileSaveUI.SaveTaskTitle0"), Optional.of(xrayTraceBuilder));
				}

				/**
				 * Uses the current project name, which reflects any rename made earlier in
				 * handleExport.
				 */
				private String exportProgressDialogTitle() {
					return MessageFormat.format(Messages.getString("Sidekick.Export.Progress.Title"), projectService.getCurrentProjectName());
				}

				/**
				 * A null argument, as from a caller outside the table, means the first selected
				 * row is used, so a selection is then required. Anything but OK in the
				 * confirmation aborts. The row is removed from olProjects before the remote delete
				 * runs, so it disappears even if that delete fails.
				 */
				public void handleDelete(RemoteProjectDescriptor selectedObj) {
					RemoteProjectDescriptor descriptor;
					if (selectedObj == null) {
						descriptor = tvProjectList.getSelectionModel().getSelectedItems().get(0);
					}
					else {
						descriptor = selectedObj;
					}

					Alert deleteDialog = UIUtil.createAlert(Alert.AlertType.CONFIRMATION,Optional.empty(),"");
					deleteDialog.setTitle(Messages.getString("Sidekick.UI.Confirm.Delete.Title"));
					deleteDialog.setHeaderText(Messages.getString("Sidekick.UI.Confirm.Delete.Header"));
					deleteDialog.setContentText(Messages.getString("Sidekick.UI.Confirm.Delete.Text"));

					Optional<ButtonType> result = deleteDialog.showAndWait();
		    	    if(! (result.get() == ButtonType.OK))
		    	    {
		    	        return;
		    	    }

		          olProjects.remove(descriptor);
	              String dialogTitle = Messages.getString("SidekickDelete.DeleteProjectText");
		          // The remote delete runs as a task named "DELETE" on the heavy-work executor,
		          // off the FX thread.
		          taskService.executeTask("DELETE", dialogTitle,
           				  heavyWorkExecutor,
           				  getRunnableForDelete(descriptor),
           				Collections.emptyMap());

				}

				/**
				 * Success and storage-error alerts are posted to the FX thread. A storage error
				 * shows an alert only when both its message and type are present; other runtime
				 * exceptions leave the Runnable.
				 */
				protected Runnable getRunnableForDelete(RemoteProjectDescriptor descriptor) {
				        return () -> {
				            try {
				            	manager.deleteProject(descriptor);
								JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(UIUtil.createAlert(Alert.AlertType.INFORMATION, Optional.empty(), Messages.getString("Sidekick.UI.Alert.DeleteSuccess"))));
				            } catch (RemoteProjectStorageException e) {
								if(e.getAlertMessage().isPresent() && e.getAlertType().isPresent()) {
									JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(UIUtil.createAlert(e.getAlertType().get(), Optional.empty(), e.getAlertMessage().get())));
				            	}
				            }
				        };
				}


		/**
		 * Runs on the exporter's worker thread. Analytics start and tracking are submitted to
		 * AnalyticsExecutor, separate from the upload. Any exception that escapes doExport adds
		 * error details to the trace, shows a generic error alert and forces the trace to be
		 * logged. The analytics end is submitted in finally, so it is sent on every path.
		 */
		private void exportProject(CancellationHandle cancellationHandle, DoubleProgressReporter reporter, XrayTraceBuilder xrayTraceBuilder, Optional<ProjectHistory> projectHistory) {
			boolean sendXray = false;
			String tracking = AnalyticsToolUsage.SAVE.getTypeAsString();

			try {
				AnalyticsExecutor.getInstance().submit(() -> {
					projectService.startAnalyticsUsageTask(tracking);
					projectService.trackUsageForAnalytics(tracking, null, null, EventLocation.SIDEKICK.getLocationAsString(), null, null);
				});

				sendXray = doExport(cancellationHandle, xrayTraceBuilder, reporter, projectHistory);
			}
			catch (final Exception e) {
				xrayTraceBuilder.addErrorDetailsToSegment(e);
				sendXray=true;
				LOGGER.error("Exception while fetching active project list - ", e);
				JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(UIUtil.createAlert(Alert.AlertType.ERROR,Optional.empty(), Messages.getString("Sidekick.UI.Alert.GenericError"))));
			}
			finally {
				if (sendXray) {
					EntityUtils.logTrace(xrayTraceBuilder);
				}
				AnalyticsExecutor.getInstance().submit(() -> projectService.endAnalyticsUsageTask(tracking));
			}
		}

		/**
		 * Returns true when either handled outcome should log the trace: a finished or cancelled
		 * upload, or a storage exception. Any other exception propagates to exportProject. After a
		 * cancel or a storage failure, the history entry added in handleExport is removed so no
		 * save is recorded.
		 */
		private boolean doExport(CancellationHandle cancellationHandle, XrayTraceBuilder xrayTraceBuilder, DoubleProgressReporter reporter, Optional<ProjectHistory> projectHistory) throws Exception {
			boolean sendXray;
			sendXray = false;
			xrayTraceBuilder.append("Exporting to sidekick project \"" + siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName() + "\" with ID: " + siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getId().toString());

			final ProjectHistoryService historyService = projectService.getProjectHistoryService();
			try {
				ID projectID = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getId();
				String projectFileName = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName();
				List<ProjectFile> projectFiles = projectService.getActiveProjectFiles();
				xrayTraceBuilder.setProjectInformation(siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getId().toUuid(), siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName(), "1.4.0");
				xrayTraceBuilder.append("Starting export");

				manager.exportProject(cancellationHandle, projectFiles, projectID, projectFileName, reporter);
				if (cancellationHandle.isCancelled()) {
					if(projectHistory.isPresent()) {
						historyService.removeHistoryFromRepository(projectHistory.get());
					}
					xrayTraceBuilder.append("Sidekick project upload was cancelled by the user.");
					LOGGER.warn("Sidekick project upload was cancelled by the user.");
				}
				else {
					xrayTraceBuilder.append("Successfully exported the project to sidekick");
					// Clearing the dirty flag is passed to the AWT thread through
					// SwingUtilitiesSellenia, while the UI updates below go to the FX thread.
					SwingUtilitiesSellenia.runInAwtThread(() -> siteSurveyDomain.setNotDirty());

					JavaFXUtil.runLaterInJfxThread(() -> {
						// Before the success alert names the uploaded file, the importer's storage
						// handle is set with the parent window.
						sidekickImporter.setStorageHandleToSidekick(parent);
						parent.showAlert(UIUtil.createAlert(Alert.AlertType.INFORMATION, Optional.empty(), String.format(Messages.getString("Sidekick.UI.Alert.ExportSuccess"), projectFileName)));
					});
				}
				sendXray = true;
			}
			catch (final RemoteProjectStorageException e) {
				if(projectHistory.isPresent()) {
					historyService.removeHistoryFromRepository(projectHistory.get());
				}
				xrayTraceBuilder.addErrorDetailsToSegment(e);
				sendXray = true;
				if(e.getAlertMessage().isPresent() && e.getAlertType().isPresent()) {
					JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(UIUtil.createAlert(e.getAlertType().get(), Optional.empty(), e.getAlertMessage().get())));
				}
			}
			return sendXray;
		}

		/**
		 * Must be called on the FX thread; handleExport does this through
		 * runInJavaFXThreadAndWait. The header is formatted with the file name and then
		 * Java-unescaped, so escape sequences in the message resource become real characters. The
		 * window is set always-on-top once shown, and the result is whatever parent.showAlert
		 * returns.
		 */
		public Optional<ButtonType> isSidekickProjectReplacedAlert(String fileName) {
			Alert serverProjectReplacedAlert = UIUtil.createAlert(Alert.AlertType.CONFIRMATION,
					Optional.of(Messages.getString("EkaConnect.ReplaceAlertTitle")),
					StringEscapeUtils.unescapeJava(String.format(Messages.getString("EkaConnect.ReplaceAlertHeader"), fileName)),
					OVERWRITE_BUTTON,
					ButtonType.CANCEL);
			serverProjectReplacedAlert.setOnShown(e -> {
				Stage dialog = (Stage) serverProjectReplacedAlert.getDialogPane().getScene().getWindow();
				dialog.setAlwaysOnTop(true);
			});
			return parent.showAlert(serverProjectReplacedAlert);
		}

		/**
		 * Runs on the import worker and reads the first entry of the selection stored by
		 * handleImport.
		 */
		private void importProject(DoubleProgressReporter reporter) {
			RemoteProjectDescriptor descriptor = alProjectToImport.get(0);
			sidekickImporter.doImport(parent, siteSurveyDomain, reporter, descriptor);

			}

		/**
		 * Undoes setUp: resets the manager and removes the same listener instance, so this
		 * controller no longer receives free-space updates.
		 */
		public void dispose() {
			manager.reset();
			manager.freeSpaceLabelProperty().removeListener(diskSpaceLabelListener);
		}

}
