package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.jfx.splitpane.CustomHorizontalSplitPane;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformHandler;
import com.sellenia.sitesurvey.ui.map.jfx.layers.ScrollBarLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.map.MapImageLayer;
import com.sellenia.sitesurvey.ui.splitpane.ComponentStatus;
import com.sellenia.sitesurvey.ui.splitpane.HideListViewAction;
import com.sellenia.survey.image.DefaultSvgImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.DefaultMapRepository;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.scene.transform.Translate;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Dialog view for importing a CAD drawing: a table of layers (name, wall type, included in map)
 * beside a map preview with a scale tool. UI work is posted to the JavaFX thread, and import work
 * runs on the AWT thread. The inProgress flag drives the wait cursor and disables the dialog
 * buttons.
 */
public class CADImportView {

    public enum CADColorMode {
        _CURR_SEL, _HAS_WALL, _INC_MAP
    }

	private static final Logger LOGGER = Logger.getLogger(CADImportView.class);

	private static final String DIALOG_TITLE = Messages.getString("CADImportView.dialogTitle");
	private static final String PROPERTIES_FILE = "cad.properties";

	private static final double SPLITPANE_DIVIDER_LOCATION_MINIMIZED_THRESHOLD = 20;
	private static final Point<Double> DEFAULT_BEGIN = new Point<>(650d,750d); 
	private static final Point<Double> DEFAULT_END = new Point<>(900d,750d); 
	private static final int DEFAULT_HEIGHT = 768;
	private static final int DEFAULT_WIDTH = 1024;
	/**
	 * Starts true, matching the highlighted style the scale button is given at creation.
	 */
	private boolean scaleToolOn = true;
	
	//Properties for the following fields are located in PROPERTIES_FILE
	private static Properties properties = new Properties(); 
	
	static {
		try {
			properties.load(CADImportView.class.getResourceAsStream(PROPERTIES_FILE));
		} catch (IOException e) {
			LOGGER.error("can't load properties file: ");
		}
	}
	
	public static final double CAD_STROKE_WIDTH_WEAK = 0.1;
	public static final double CAD_STROKE_WIDTH_MEDIUM = 1.5;
	public static final double CAD_STROKE_WIDTH_STRONG = 2;
	
	//Color for a current selected layer that is not included in the background map
	public static final Color CAD_LAYER_CURRENT_SELECTED_COLOR = Color.web(properties.getProperty("CADImportView.cadLayerCurrentSelectedColor","BLUE"));
	public static final Color CAD_LAYER_SELECTED_FOR_MAP_COLOR = Color.web(properties.getProperty("CADImportView.cadLayerSelectedForMapColor","BLACK"));
	public static final Color CAD_LAYER_HAS_WALL_ASSIGNED = Color.web(properties.getProperty("CADImportView.cadLayerHasWallAssignedColor","BLACK"));
	public static final Color CAD_FLOOR_BACKGROUND_MAP_COLOR = Color.web(properties.getProperty("CADImportView.cadFloorBackgroundMapColor","BLACK"));

	final Optional<WindowContext> parent;
	final CADImportController cadImportController;
	private final Optional<HeatmapSystem> heatmapSystem;

	/**
	 * This list is used as a model of the wall types in the drop down to select the wall types for each layer.
	 */
	static ObservableList<String> wallTypesListModel;
	
	final TableView<CADLayerRow> layerTableView;

	//Image used for the scale warning
	private final Image scaleWarningIcon;
	
	private final DoubleProperty scale = new SimpleDoubleProperty(1);
	
	private final BorderPane rootPane;

	/**
	 * Number of layer rows a select-all toggle is about to change. It starts at 1, is set by the
	 * header checkbox, and is reset to 1 after each attempt to show a merged SVG.
	 */
	private final AtomicInteger lockItemUpdateCounter = new AtomicInteger(1);
	
	//Colors for the selected layer row
	private final String SELECTED_COLOR = "-fx-background-color: #c0dcf3;";
	private final String NOT_SELECTED_COLOR = "-fx-background-color: transparent;";
	
	private CADScaleLayer scaleLayer;
	private ScaleMeter scaleMeter;
	private Scale mapScale;
	private MapImageLayer mapImageLayer;
	private TableColumn<CADLayerRow, String> layerNameCol;
	private ImageViewerDialogButton imageViewerDialogButton;
	private JfxLayeredView jfxLayeredView;


	TextField floorNameTf = new TextField();
	
	private Label scaleWarningLabel = new Label();

	private MapModel mapModel;

	private Pane mapPane;

	private ContextDialog<CADImportController> contextDialog;

	/**
	 * Written on the AWT thread during import and read in disposeViewAndCleanUp.
	 */
	private boolean importInProgress = false;
	
	// Holds true until the merge SVG file is loaded and the background map is rendered
	ReadOnlyBooleanWrapper inProgress = new ReadOnlyBooleanWrapper(false);

	private ActiveMapSelection activeMapSelection = new ActiveMapSelection();
	


	//
	// Construction
	

	public CADImportView(Optional<WindowContext> parent, 
			CADImportController cadImportController,
			Optional<HeatmapSystem> heatmapSystem) {

		this.parent = parent;
		this.cadImportController = cadImportController;
		this.heatmapSystem = heatmapSystem;
		this.scaleWarningIcon = IconManager.getJFXImageForCadLayoutViewer("warning_16x16.png");
		
		rootPane = new BorderPane();
		mapScale = new Scale(scale.get());

		//Initialize the layers and the sorted list model
		SortedList<CADLayerRow> sortedList = new SortedList<CADLayerRow>(cadImportController.getLayersListModel());
		layerTableView = new TableView<>();
		// The table shows a sorted view of the controller's list. Clicking a header sorts only the
		// view, and selection indexes refer to the view's order.
		sortedList.comparatorProperty().bind(layerTableView.comparatorProperty());
		layerTableView.setItems(sortedList);
		
		//Scale object and measuring tool
		scaleMeter = new ScaleMeter();
		scaleMeter.setScale(mapScale);
		
		//Set listener for requires busy state
		inProgress.addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				showWaiting();
			} else {
				removeWaiting();
			}
		});
		
		//Gets the wall type to display in the wall type selection dropdown for each layer
		populateWallTypeListModel(cadImportController.getWallTypes());
		
		createLayout();
	}



	/**
	 * The wall list model for the show wall types in drop down. 
	 */
	protected void populateWallTypeListModel(Map<String,WallType> wallTypesMap){
		
		// The static list is replaced, not cleared, on each call. Combo boxes keep the list they
		// were built with, so they only show the new names if created afterwards. The blank first
		// entry is the "no wall type" choice that doImport skips.
		JavaFXUtil.runLaterInJfxThread(
				() -> {
					//Initialize the list with an empty start object, so that a null wall type is possible
					wallTypesListModel = FXCollections.observableArrayList(" ");

					//Create a tree set in order to automatically order the wall types
					TreeSet<String> orderedSet = new TreeSet<String>(wallTypesMap.keySet());
					// TreeSet sorts the names in natural String order (upper case before lower
					// case), and the map keys cannot repeat. The blank entry stays first because
					// it was added before the loop.
					for (String name: orderedSet){
						wallTypesListModel.add(name);
					}
				});
	}

	/** 
	 * Shows the view and sets the parameters shown in the view title
	 * 
	 * @param title		Title of the view
	 * @param scaleDetected		Whether a scale was detected
	 * @param scaleCorrected	The scale has been corrected (true) or warns only (false)
	 */
	public void showView(String title, boolean scaleDetected, boolean scaleCorrected) {

		//Show warnings when scale not detected or corrected
		if (!scaleDetected){
			// When no scale was detected, this warning is shown regardless of scaleCorrected.
			scaleWarningLabel.setText(Messages.getString("CADImportView.warning.scaleNotDetected"));
			scaleWarningLabel.setVisible(true); 
		}else if(scaleCorrected){
			scaleWarningLabel.setText(Messages.getString("CADImportView.warning.scaleCorrected"));
			scaleWarningLabel.setVisible(true); 
		}else{
			//Show no warning, if scale detected and not corrected
			scaleWarningLabel.setVisible(false);
		}

		
		//Requires a parent, if not, return
		if (this.parent.isPresent() == false ){
			// Without a parent no dialog is built, though the warning label above has already been
			// updated.
			return;
		}
		
		//In JFX thread
		JavaFXUtil.runLaterInJfxThread(
				() -> {
					// Import is the right button and Cancel the left. Both Cancel and closing the
					// dialog run disposeViewAndCleanUp.
					contextDialog = new ContextDialogBuilder<>(this.parent.get())
							.setDialogTitle(DIALOG_TITLE + " " + title)
							.setContentNode(rootPane)
							.setRightButtonText(Messages.getString("CADImportView.import"))
							.setRightButtonAction(() -> this.doImport())
							.setLeftButtonText(Messages.getString("CADImportView.cancel"))
							.setLeftButtonAction(() -> this.disposeViewAndCleanUp())
							.setCloseDialogAction(()-> this.disposeViewAndCleanUp())
							.build();
					// The nested Platform.runLater below runs after this dialog is shown.
					// Selecting the first row there triggers the first merged SVG.
					contextDialog.show();
					contextDialog.getDialog().setLocationRelativeToParent();
					
					// Import stays disabled while the floor name is empty or work is in progress;
					// Cancel only while work is in progress.
					contextDialog.getParentController().getRightButton()
					.disableProperty()
					.bind(this.floorNameTf.textProperty().isEmpty().or(this.inProgress));
					
					contextDialog.getParentController().getLeftButton()
					.disableProperty()
					.bind(this.inProgress);

					//Called after the dialog was generated on the JFX thread
					Platform.runLater(() -> {
						//Fires the initial selection event by selecting the first entry
						this.getLayerTableView().getSelectionModel().selectFirst();
						//Show number of available layouts
						this.imageViewerDialogButton.setNumberOfAvailableLayouts(cadImportController);
						scaleLayer.getNode().setVisible(true);
					});
				});
	}


	/**
	 * Disposes it and does all tasks for cleaning up
	 * 
	 */
	public void	disposeViewAndCleanUp(){

		// Setting busy first disables both dialog buttons while tear-down runs.
		JavaFXUtil.runLaterInJfxThread(
				() -> inProgress.set(true)
				);
		
		//Stop commands
		scaleLayer.disposeAndCleanUp();
		
		// importInProgress is true only after an import produced walls; the controller is then not
		// stopped here.
		if (importInProgress == false){
			SwingUtilitiesSellenia.runInAwtThread(() -> {
				cadImportController.stop();
				cadImportController.endAnalyticsUsageTask("CAD_IMPORT");
			});
				
		}
		
		//Close view in JFX Thread
		JavaFXUtil.runLaterInJfxThread(() -> this.contextDialog.dispose());
	}


	
	/**
	 * Creates the actual layout as a border pane
	 */
	private void createLayout() {

		JavaFXUtil.runLaterInJfxThread(
				() -> {

					createJfxLayeredView();

					mapPane = new Pane();

					//Create table pane with list of layers
					StackPane tablePane = createTablePane();

					//Create the overlay pane shown on top of the map view
					Pane mainPane = getOverlayPane();

					//Add the resizable map view to the mainPane
					SubScene sc = new SubScene(jfxLayeredView.getRoot(), 0, 0, false, Platform.isSupported(ConditionalFeature.SCENE3D) ? SceneAntialiasing.BALANCED : SceneAntialiasing.DISABLED);
					sc.setId("CADImportView");
					// The SubScene is created at 0×0 and takes its size from mapPane through these
					// bindings. Balanced antialiasing is requested only where 3D scenes are
					// supported.
					sc.heightProperty().bind(mapPane.heightProperty());
					sc.widthProperty().bind(mapPane.widthProperty());
					mapPane.getChildren().add(sc);
					mapPane.getChildren().add(mainPane);

					//Split pane with table on the left and image on the right side
					HideListViewAction hideListViewAction = new HideListViewAction();
					// The divider starts at 30% of the parent width, e.g. 360 px for a 1200 px
					// parent. The pane prefers 95% of the parent width and 85% of its height.
					double parentWidth = parent.isPresent() ? parent.get().getWidth() : DEFAULT_WIDTH;
					double parentHeight = parent.isPresent() ? parent.get().getHeight() : DEFAULT_HEIGHT;
					CustomHorizontalSplitPane splitPane = new CustomHorizontalSplitPane(( parentWidth * 0.30d ),
							SPLITPANE_DIVIDER_LOCATION_MINIMIZED_THRESHOLD,
							hideListViewAction);


					splitPane.setPrefHeight(parentHeight * 0.85);
					splitPane.setPrefWidth(parentWidth * 0.95);

					splitPane.getItems().add(tablePane);	//Left, list of layers
					splitPane.getItems().add(mapPane);	//Right map background


					//The divider of the split pane
					SplitPane.Divider divider = splitPane.getDividers().get(0);

					//Add the listener for hiding the left component
					ComponentStatus leftComponentStatus = new ComponentStatus() {
						@Override
						public boolean isHidden() {
							// getDividerPositions() is a fraction of the split pane, turned into
							// pixels with the parent window width. With a 1000 px parent, 0.015
							// gives 15 px, which is under the 20 px threshold, so the list counts
							// as hidden.
							return ( splitPane.getDividerPositions()[0]  *  (parent.isPresent() ? parent.get().getWidth() : DEFAULT_WIDTH)  < SPLITPANE_DIVIDER_LOCATION_MINIMIZED_THRESHOLD) ;
						}
					};
					hideListViewAction.addLeftComponentStatus(leftComponentStatus);

					//Add the listener which makes visible the show hide button
					divider.positionProperty().addListener((observable, oldValue, newValue) -> hideListViewAction.update());

					//Add to main view
					rootPane.setCenter(splitPane);						

				});

	}


	/**
	 * Creates an overlay pane for the map with an info text on the top
	 * 
	 * @return The overlay pane 
	 */
	@SuppressWarnings("unchecked")
	public Pane getOverlayPane(){

		//Top overlay
		StackPane tspHBox = new StackPane();
		tspHBox.setPickOnBounds(false); //Make only the elements in the panel clickable

		tspHBox.prefWidthProperty().bind(mapPane.widthProperty());

		final Insets topInnerInsets = new Insets(3, 5, 3, 5);
		tspHBox.setPadding(topInnerInsets);
		tspHBox.setStyle("-fx-background-color:#E5E7E9;");

		//The scale warning label
		this.scaleWarningLabel.setGraphic(new ImageView(this.scaleWarningIcon));
		this.scaleWarningLabel.setAlignment(Pos.CENTER);
		this.scaleWarningLabel.setVisible(false); 
		
		//The control panel on the top left
		HBox topLeftBox = new HBox(5);
		topLeftBox.setAlignment(Pos.CENTER_LEFT);

		//The icon button for opening the image viewer
		imageViewerDialogButton = new ImageViewerDialogButton(this.cadImportController);

		//The Imported Floor Name label
		Label labelFloor = new Label(Messages.getString("CADImportView.floorName"));
		labelFloor.getStyleClass().add("map-label");

		//The label and text field for displaying and editing the floor name
		floorNameTf.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("CADImportView.floorName.tooltip"),ToolTipUtil.TOOLTIP_WIDTH_300));
		floorNameTf.setMinWidth(100);
		floorNameTf.setMaxWidth(700);

		floorNameTf.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				//Set the prefWidth whenever the text changes
				floorNameTf.setPrefWidth(250);
			}
		});
		
		//Tool panel
		Button scaleBtn = new Button();
		scaleBtn.setGraphic(IconManager.getIconImageViewForToolBar("icon-scale.png"));
		scaleBtn.setStyle("-fx-background-color: #c0dcf3;");
		
		scaleBtn.setOnMouseClicked(e -> {
			// While the scale tool is shown, map scrolling is disabled; hiding the tool re-enables
			// it. The button background shows the on/off state.
			if (scaleToolOn){
				scaleToolOn = false;
				scaleBtn.setStyle("-fx-background-color: transparent;");
				scaleLayer.getNode().setVisible(false);
				jfxLayeredView.enableScrolling(true); // re-enable scrolling
			} else {
				scaleToolOn = true;
				scaleBtn.setStyle("-fx-background-color: #c0dcf3;");
				
				// The view corners, (0,0) and the view size, are turned into world coordinates to
				// test where the scale tool lies.
				Point2D topLeft = mapModel.getMapTransformModel().getViewToWorldTransform().transform(new Point2D(0,0));
				Point2D bottomRight = mapModel.getMapTransformModel().getViewToWorldTransform().transform(mapModel.getMapTransformModel().getViewSize().get().getWidth(), mapModel.getMapTransformModel().getViewSize().get().getHeight());
				// recenter to where the Scale Meter was last used
				boolean outsideView = (!(scaleLayer.getStartCircleX() > topLeft.getX() && scaleLayer.getStartCircleY() > topLeft.getY()) || 
						!(scaleLayer.getStartCircleX() < bottomRight.getX() && scaleLayer.getStartCircleY() < bottomRight.getY()));
				// The scale's begin point counts as visible only when strictly inside the world
				// rectangle from topLeft to bottomRight. A point on an edge also triggers
				// recentering.
				if (outsideView) {
					recenterAroundScaleTool();
				}
				
				scaleLayer.getNode().setVisible(true);
				jfxLayeredView.enableScrolling(false); // disable scrolling
			}
			
		});
		
		
			topLeftBox.getChildren().addAll(labelFloor,floorNameTf, scaleBtn, scaleWarningLabel);


		
		
		//The control panel on the right
		HBox topRightBox = new HBox();
		topRightBox.getChildren().addAll(imageViewerDialogButton);
		topRightBox.setSpacing(5);
		topRightBox.setAlignment(Pos.CENTER_RIGHT);
		topRightBox.setMaxWidth(200);
		
		
		//Add the panels to the main panel
		tspHBox.getChildren().addAll(topLeftBox, topRightBox);

		StackPane.setAlignment(topLeftBox, Pos.TOP_LEFT);
		StackPane.setAlignment(topRightBox, Pos.TOP_RIGHT);


		return tspHBox;
	}
	
	/**
	 * Shifts the view toward the scale tool's begin point. The offset per axis is begin minus half
	 * the map size times the view-to-world x scale (Mxx, used for y too). Begin (650,750), a
	 * 1000×800 map and Mxx 0.5 give (400,550). That point is converted to view coordinates and
	 * appended as a translation.
	 */
	private void recenterAroundScaleTool() {
		
		Point2D topLeftWorldCoords = new Point2D( 0,0);  
		// The new centre is in-line with the scale tool
		Point2D scaleToolToCentre = new Point2D(
				scaleMeter.getBegin().getX() - mapModel.getMapWidth()/2 * mapModel.getMapTransformModel().getViewToWorldTransform().getMxx(), 
				scaleMeter.getBegin().getY() - mapModel.getMapHeight()/2 * mapModel.getMapTransformModel().getViewToWorldTransform().getMxx());
		
		// Move the origin of the view to the new centre
		Point2D newOrigin = topLeftWorldCoords.add(scaleToolToCentre);
		Point2D topLeftViewCoords = mapModel.getMapTransformModel().getWorldToViewTransform().transform(newOrigin);
		Translate t = new Translate(topLeftViewCoords.getX(), topLeftViewCoords.getY());
		mapModel.getMapTransformModel().appendViewToWorld(t);
	}
	
	
	private void createJfxLayeredView() {

		//Initialize map and map model
		DefaultMapRepository mapRepo = new DefaultMapRepository();
		mapModel = new MapModel(mapRepo, activeMapSelection);
		// Every resize of the view refits the whole map, so zoom and pan are reset on resize.
		mapModel.getMapTransformModel().getViewSize().addListener((observable,oldValue,newValue) -> this.mapModel.fitToView());

		//Check if the scale has not been initialised to something, then start it at the defaults 
		if (!scaleMeter.hasStartAndEnd()) {
			// With no prior points, the meter starts as a 250-unit horizontal line from (650,750)
			// to (900,750).
			scaleMeter.startFrom(DEFAULT_BEGIN);
			scaleMeter.pullTo(DEFAULT_END);
		}
		
		//Initialise a runnable that declares the work done when the image is completed
		Runnable onMapLoadComplete = () -> JavaFXUtil.runLaterInJfxThread(
				() -> inProgress.set(false)
				);

		//Map transform handler for the map model
		new MapTransformHandler(mapRepo, mapModel);

		//Map image layer, showing the CAD background
		mapImageLayer = new MapImageLayer(mapModel, false, Optional.of(onMapLoadComplete));

		//Scale Layer for showing and editing the scale
		scaleLayer = new CADScaleLayer(mapModel, scaleMeter, this.cadImportController.getLengthUnitSelection());
		// The scale layer stays hidden until showView reveals it after the first layer selection,
		// although scaleToolOn already starts true.
		scaleLayer.getNode().setVisible(false);

		//Add a listener to hide the warning textbox when editing the scale
		scaleLayer.getUserInputProperty().addListener((observable,oldValue,newValue) -> {
			// Any user edit of the scale hides the warning. Only another showView call sets it
			// again.
			if (scaleWarningLabel.isVisible()){
				scaleWarningLabel.setVisible(false);
			}
		});

		//The map scroll bar
		ScrollBarLayer scrollBar = new ScrollBarLayer(mapModel);
		scrollBar.getNode().setPickOnBounds(false);// make sure the jfx pane is transparent and doesn't prevent clicking on the layer below it

		//The actual JfxLayeredView
		jfxLayeredView = new JfxLayeredView(mapModel);
		jfxLayeredView.getRoot().setStyle("-fx-background-color:white;");

		jfxLayeredView.addLayer(mapImageLayer); 
		jfxLayeredView.addLayer(scaleLayer); 
		jfxLayeredView.addLayer(scrollBar);
	}


	/** Creates the pane on the left side with the table view
	 * 
	 * @return StackPane with alignedtablePane
	 */
	private StackPane createTablePane(){
		StackPane tablePane = new StackPane();

		//Fancy label
		Label layersLabel = new Label("Layers");   
		layersLabel.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 14));

		//Sorts the layer names  
		layerNameCol = new TableColumn<>(Messages.getString("CADImportView.tablecolumn.layerName"));
		layerNameCol.setSortType(SortType.ASCENDING);

		//Cell factory for the layer names
		layerNameCol.setCellValueFactory(new Callback<CellDataFeatures<CADLayerRow, String>, ObservableValue<String>>(){

			@Override
			public ObservableValue<String> call(CellDataFeatures<CADLayerRow, String> p) {
				// The two leading spaces only indent the displayed text; the row's name is not
				// changed.
				String result = "  " + p.getValue().getName();	//Spaces are prepended to indent the layer name

				if (result != null && result.length()>0)
					return new SimpleStringProperty(result);
				else
					return new SimpleStringProperty("");
			}
		});


		//Column with the selection of the wall type
		TableColumn<CADLayerRow, String> wallTypeTableColumn = new TableColumn<>(Messages.getString("CADImportView.tablecolumn.wallType"));


		//The cell factory for the wall type. The data is displayed as a Combo box with the wall types from the model + all with color

		wallTypeTableColumn.setCellFactory(new Callback<TableColumn<CADLayerRow, String>, TableCell<CADLayerRow, String>>() {

			@Override
			public TableCell<CADLayerRow, String> call(TableColumn<CADLayerRow, String> param) {

				//The combo box containing the list of entries and the list of wall types
				final ComboBox<String> wallTypeComboBox = new ComboBox<String>(wallTypesListModel);

				//Select the first entry of the combo box list model by default
				wallTypeComboBox.getSelectionModel().select(0);

				// The skin is set here because a ComboBox has no skin until it is shown, and
				// getSkin().getNode() below would otherwise be called on a null skin.
				wallTypeComboBox.setSkin(new ComboBoxListViewSkin<>(wallTypeComboBox));

				//Cell factory for the the elements in the list
				wallTypeComboBox.setCellFactory(new Callback<ListView<String>,ListCell<String>>()  {

					@Override
					public ListCell<String> call(ListView<String> listView) {

						// implementing the abstract method updateItem
						ListCell<String> cell = new ListCell<String> () {

							final Rectangle wallColorIcon = new Rectangle(33,12);
							{
								wallColorIcon.setStroke(Color.DARKGRAY);
							}

							@Override
							protected void updateItem(String item, boolean empty) {
								super.updateItem(item,empty);

								if (empty){

									setText(null);
									setGraphic(null);

								}else{

									setTextAlignment(TextAlignment.RIGHT);

									//set wall type name as text
									if (item != null && item instanceof String) {

										String castItemName = item;

										setText(castItemName);
										// The single space entry is the "no wall type" choice and
										// shows neither text nor a color swatch.
										if (castItemName.equals(" ")){
											this.setText(null);
											this.setGraphic(null);
										}
										else{

											//Get the wall type color and set it as an opaque rectangle
											java.awt.Color awtColor = cadImportController.getWallTypeFromRepositoryByName(castItemName).getColor();
											// Only the RGB channels of the AWT color are used, so
											// the swatch is always fully opaque.
											Color jfxColor = Color.rgb(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue(), 1);
											wallColorIcon.setFill(jfxColor); 
											setGraphic(wallColorIcon);

											setGraphicTextGap(15); //Gap for text alignment in menu panel
										}                           	

									}
								}
							}
						};
						return cell;
					}
				});

				//Touch events are consumed, so that mouse clicks handle the combo box
				wallTypeComboBox.getSkin().getNode().addEventFilter(TouchEvent.ANY, mouseEvent -> 	{

					// Touch events with at least one touch point are consumed before the combo
					// skin handles them, leaving the combo to mouse events.
					if(mouseEvent.getTouchCount() > 0 ){
						mouseEvent.consume(); 
					}

				});

				//Editing cell with the combo box menu as the graphic
				final TableCell<CADLayerRow, String> cell = new TableCell<CADLayerRow, String>() {
					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						// Rows with a null wall type name get no combo box. Selecting the row's
						// current name keeps the combo in step when a cell is reused for another
						// row.
						if (!empty && item != null) {
							//Ensure that the item sets the combo box in the table cell
							wallTypeComboBox.getSelectionModel().select(item);
							setGraphic(wallTypeComboBox);
						} else {
							setText(null);
							setGraphic(null);
						}

					}
				};

				// Entering edit state when the popup opens is what lets the action handler tell a
				// user pick from a programmatic selection.
				wallTypeComboBox.addEventHandler(ComboBox.ON_SHOWING, showevent -> {

					//Start editing the cell when the combo box popup opens
					cell.startEdit();
				});


				//If the combo box pull down window closes without selecting an entry, the cel must be cancelled to the start state
				wallTypeComboBox.addEventHandler(ComboBox.ON_HIDDEN, hideEvent -> {

					//Updates the  Cell back to the default view
					if (cell.isEditing()){
						// A popup closed without a pick, or after a pick on the already selected
						// row, leaves the cell editing until here.
						cell.cancelEdit();
					}
				});


				//Add the update when an item is selected in the combo box
				wallTypeComboBox.setOnAction(new EventHandler<ActionEvent>() {

					// The select(item) call in the cell's updateItem also fires this action. The
					// cell is not editing then, so only picks made while the popup is open change
					// row data.
					@Override
					public void handle(ActionEvent event) {

						//If the cell containing the combo box is in the editing state, the combo box is visible.
						//That means that the action is fired due to a selection action. 
						//Not fired by the selection of the tablecell.
						if (cell.isEditing()){


							//Selected item of the layer
							inProgress.setValue(true);

							String selectedWalltTypeName	= wallTypeComboBox.getSelectionModel().getSelectedItem();

							//This is the wraped layer object encapsulated inside the instance of CADLayerRow
							CADLayerRow layerRow =  cell.getTableRow().getItem();

							//Apply the selection the object holding te data for the layer
							layerRow.setWallTypeName(selectedWalltTypeName);

							//Add layer to background map
							layerRow.setIsIncludedInBackgroundMapProperty(true);

							//If the row is the selected one, do nothing more
							if (layerTableView.getSelectionModel().getSelectedIndex()==cell.getIndex()){
								// For the selected row the merged SVG is not rebuilt here, and the
								// cell stays editing until the popup's hidden event cancels it.
								inProgress.set(false);
								return;
							}

							// For any other row, the merged SVG is rebuilt while the busy state
							// set above is on.
							cadImportController.updateMergedSVG();

							cell.cancelEdit();

						}

					}
				});
				cell.setEditable(true);
				return cell;
			}
		});

		//Bind the column data to the Name parameter of the listentry fot he Wall Type
		wallTypeTableColumn.setCellValueFactory(new PropertyValueFactory<CADLayerRow,String>("wallTypeName"));
		wallTypeTableColumn.setEditable(true);

		//Selects the row of a combo box that opens and blocks key events in the table
		layerTableView.setEventDispatcher(
				(event,tail) -> {

					// Event types are matched by their name string. "COMBO_BOX_BASE_ON_SHOWING" is
					// the showing event of a wall type combo box, whose parent is taken to be the
					// TableCell it is set into as graphic. Selecting that row first fires the
					// selection listener, which rebuilds the merged SVG for it. Every KEY_PRESSED
					// and KEY_RELEASED event aimed at the table is dropped by returning null, so
					// these keys never reach the table or its cells. Other key event types still
					// pass.
					String eventName = event.getEventType().getName();

					//A mouse event has been captured occurred from the combbox cells.
					if (eventName.equals("COMBO_BOX_BASE_ON_SHOWING")){

						//The cell as a parent object of the combo box
						@SuppressWarnings("rawtypes")
						TableCell parentTableCell = (TableCell)((ComboBox)(event.getTarget())).getParent();

						//The row index of this cel as being the parent of the combobox cell
						int rowIndexOfInitiatingCell = parentTableCell.getTableRow().getIndex();

						//The current table row selection index
						int selectedRowIndex = layerTableView.getSelectionModel().getSelectedIndex();

						//Test if the cell triggering the event is the selected one
						if (selectedRowIndex != rowIndexOfInitiatingCell){
							//It is different, so select the one node.

							//This action fires the selection action on the table row 
							layerTableView.getSelectionModel().select(rowIndexOfInitiatingCell);

						}
					}else if (eventName.equals("KEY_PRESSED") || eventName.equals("KEY_RELEASED")){

						//Key events are not dispatched
						return null;
					}
					// All events not dropped above continue down the normal dispatch chain,
					// including the showing event once its row is selected.
					return tail.dispatchEvent(event);
				});

		//Column for checkbox selector representing if the layers should be included into the map
		TableColumn<CADLayerRow, Boolean> layerCheckboxColumn = new TableColumn<CADLayerRow,Boolean>(Messages.getString("CADImportView.tablecolumn.includeInMap1") + System.lineSeparator() + Messages.getString("CADImportView.tablecolumn.includeInMap2"));

		//The cell factory to bind the property to the check box
		layerCheckboxColumn.setCellFactory(new Callback<TableColumn<CADLayerRow, Boolean>, TableCell<CADLayerRow, Boolean>>() {

			@Override
			public TableCell<CADLayerRow, Boolean> call(TableColumn<CADLayerRow, Boolean> p) {
				//Binds the check box to the cell
				CheckBoxTableCell<CADLayerRow, Boolean> c = new CheckBoxTableCell<>();
				c.setAlignment(Pos.CENTER);
				return c;
			}
		});

		layerCheckboxColumn.setCellValueFactory(new PropertyValueFactory<CADLayerRow,Boolean>("isIncludedInBackgroundMap"));
		layerCheckboxColumn.setEditable(true);
		layerCheckboxColumn.setStyle("-fx-size: 37;");

		//Add a checkbox to select and deselect all checkboxes and a listener for changes
		CheckBox selectAllcheckBox = new CheckBox();
		// The header checkbox keeps a reference to its column as user data.
		selectAllcheckBox.setUserData(layerCheckboxColumn);
		selectAllcheckBox.setSelected(true);
		selectAllcheckBox.setOnAction(
				event -> {   

					inProgress.setValue(true);

					CheckBox cb = (CheckBox)event.getSource();

					int selectionsToChangeCount = 0; 

					//Determines the count of layers to change
					for (CADLayerRow element : cadImportController.getLayersListModel()){
						// Only rows whose included state differs from the new checkbox value are
						// counted. With 5 of 8 rows included, checking the box counts 3.
						if (element.isIncludedInBackgroundMap() != cb.isSelected()){
							selectionsToChangeCount++;
						}
					}
					
					//Quit waiting when at most one layer changes
					if (selectionsToChangeCount <= 1){
						inProgress.setValue(false);
					}
					
					// The count is stored before any row is changed.
					lockItemUpdateCounter.set(selectionsToChangeCount);
					
					//Apply changes to the list
					for (CADLayerRow element : cadImportController.getLayersListModel()){

						// Rows named "0" are always excluded from the background map here,
						// whichever way the header checkbox is set.
						if (element.getName().equals("0")) {
							element.setIsIncludedInBackgroundMapProperty(false);
						}else {
							element.setIsIncludedInBackgroundMapProperty(cb.isSelected());	//Update the list item
						}
					}

				});		

		//Set the checkbox as the header graphic for the column
		layerCheckboxColumn.setGraphic(selectAllcheckBox);		



		//Set the table view elements

		//Set the table view
		layerTableView.getStyleClass().add("cad-layer-table");
		layerTableView.getColumns().addAll(layerNameCol, wallTypeTableColumn, layerCheckboxColumn);
		// The initial order is by layer name, ascending.
		layerTableView.getSortOrder().add(layerNameCol);
		layerTableView.setEditable(true);	//Set list to editable
		layerTableView.setMinWidth(0);
		// Binding the max width to the pref width, with a min width of 0, lets the divider
		// collapse the table fully without the table growing past its preferred width.
		layerTableView.maxWidthProperty().bind(layerTableView.prefWidthProperty());
		layerTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		// Listen for selection changes to update the merged SVG
		layerTableView.getSelectionModel().selectedItemProperty().addListener( (observable,oldValue,newValue) -> {
			// Busy is set on every selection change, including a cleared selection. It is turned
			// off by the map image layer's load callback, or by showSVGFile when showing fails
			// with an exception.
			inProgress.setValue(true);

			if (newValue != null)
				this.cadImportController.updateMergedSVG();
		});

		layerTableView.setRowFactory(new Callback<TableView<CADLayerRow>, TableRow<CADLayerRow>>() {

			@Override
			public TableRow<CADLayerRow> call(TableView<CADLayerRow> param) {
				return new TableRow<CADLayerRow>(){

					@Override
					protected void updateItem(CADLayerRow row, boolean empty){
						super.updateItem(row,empty);

						if (row == null){
							return;
						}

						//Set the tooltip
						this.setTooltip(row.getDescription() != null ? ToolTipUtil.createHtmlTooltipJfx(row.getDescription(),ToolTipUtil.TOOLTIP_WIDTH_300) : null );

						//Even and odd rows in the striped layer table
						getStyleClass().removeAll("cad-layer-table-odd");
						getStyleClass().removeAll("cad-layer-table-even");
						// Rows are reused for different items, so both stripe classes are removed
						// before one is added. Otherwise a row could carry both.
						getStyleClass().add(row.isOdd() ? "cad-layer-table-odd" : "cad-layer-table-even");
					}

				};
			}

		});

		//Listener which updates the striped layer data
		layerTableView.getItems().addListener(new ListChangeListener<CADLayerRow>() {

			@Override
			public void onChanged(javafx.collections.ListChangeListener.Change<? extends CADLayerRow> c) {

				// Stripes follow the sorted, displayed order, starting with even: rows 0, 1, 2
				// become even, odd, even. Every list change restripes all rows, so sorting or
				// adding rows keeps the pattern.
				boolean odd = false;
				for (Iterator<CADLayerRow> iterator = layerTableView.getItems().iterator(); iterator.hasNext();){

					CADLayerRow element = iterator.next();

					element.setOdd(odd);
					odd = !odd;
				}

				layerTableView.requestLayout();
			}
		});


		//Add the table view
		tablePane.getChildren().add(layerTableView);

		StackPane.setAlignment(layerTableView, Pos.CENTER);

		return tablePane;
	}

	protected void setDefaultFloorName(String text) {
		this.floorNameTf.setText(text);
		
	}

	protected Double getScaleAsDouble() {
		return this.scale.get();
	}

	public void setScale(double scale) {
		this.scale.set(scale);
		this.mapScale = new Scale(scale);
		scaleMeter.setScale(mapScale);
	}

	/**
	* Get's a reference to the actual scaling variable
	* @return the property
	*/
	public DoubleProperty scaleProperty() {
		return this.scale;
	}

	public void showSVGFile(String pathToImageFile) throws MalformedURLException {
		JavaFXUtil.runLaterInJfxThread(
				() -> {

					try {
						ImageResource image = getImageResource(pathToImageFile);
						if (image != null) {
							// The map uses the current mapScale, so a setScale call affects only
							// maps shown after it.
							DefaultMap map = new DefaultMap(pathToImageFile, mapScale, image);
							activeMapSelection.select(map);
						} else 
						{
							LOGGER.error("Null image resource");
							inProgress.setValue(false);
						}
					} catch (Exception e) {
						LOGGER.error("Error while showing merged SVG file - ", e);
						inProgress.setValue(false);
					} finally {
						// The counter goes back to 1 after every attempt, whether the map was
						// shown, the image was null or an exception was thrown.
						lockItemUpdateCounter.set(1);
					}
				});

	}

	private ImageResource getImageResource(String pathToImageFile) {
		final File file = new File(pathToImageFile);
		try (FileInputStream fis = new FileInputStream(file)) {
			// The whole file is read into memory before parsing. A missing or unreadable file is
			// logged and yields null instead of an exception.
			return new DefaultSvgImageResource(ByteData.read(fis), file.toURI().toString());
		} catch (FileNotFoundException e) {
			LOGGER.error("File Not Found - " + pathToImageFile);
			return null;
		} catch (IOException e) {
			LOGGER.error("IOException Occured - " + pathToImageFile, e);
			return null;

		}
	}

	/**
	 * Returns the current height of the map in the map model
	 */
	public int getMapViewHeight() {

		// The cast truncates, so any map height under 1, e.g. 0.7, falls back to 768.
		int mapHeight = (int) mapModel.getMapHeight(); 
		if (mapHeight == 0)
			//Fall back to a default size when the map has no height yet
			mapHeight = DEFAULT_HEIGHT;
		return mapHeight;
	}


	public int getMapViewWidth() {
		// The same fallback applies to the width: anything under 1 becomes 1024.
		int mapHeight = (int) mapModel.getMapWidth(); 
		if (mapHeight == 0)
			mapHeight = DEFAULT_WIDTH;
		return mapHeight;
	}

	/**
	 * Returns the layer table view
	 * 
	 * @return the layer table view
	 */
	public TableView<CADLayerRow> getLayerTableView() {
		return this.layerTableView;
	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void doImport() {
		
		// The finally block below clears busy and closes the view in every case, including
		// failures.
		inProgress.set(true);

		// Automatic heatmap refresh is off during the import and turned back on in the finally
		// block, even after an exception.
		if (heatmapSystem.isPresent()) {
			heatmapSystem.get().setAutomaticRefreshEnabled(false);
		}
		Map<String,String> layersWithWallsSelected = new HashMap<String,String>();
		for (CADLayerRow row : cadImportController.getLayersListModel()) {
			// Layers whose wall type is null or the single space entry get no walls. Layer names
			// are the map keys, so rows with equal names keep only the last wall type.
			if (row.getWallTypeName() != null && !" ".equals(row.getWallTypeName())) {
				layersWithWallsSelected.put(row.getName(), row.getWallTypeName());
			}
		}
		// The import work runs on the AWT event thread, not the JavaFX thread.
		SwingUtilities.invokeLater(() -> {
			try {
				cadImportController.createFloorMapFromSelectedLayers(this.floorNameTf.getText(), scaleMeter.getScale(), CAD_FLOOR_BACKGROUND_MAP_COLOR);

				List specifications = this.cadImportController.extractEdgesAndCreateWalls(layersWithWallsSelected);
				// True only when wall specifications were produced, which makes
				// disposeViewAndCleanUp skip stopping the controller.
				importInProgress = specifications.size() > 0;
				if (specifications.size() > 0) {
					//Put all of the wallSpecifications in a List so all of the adding of walls is done in one map transform
					this.cadImportController.createWallsFromLayers(specifications);

					//Track that user has encountered UI
					this.cadImportController.trackUsageForAnalytics(AnalyticsToolUsage.CAD_IMPORT_WOW.getTypeAsString());

				}
				else {
					this.cadImportController.trackUsageForAnalytics(AnalyticsToolUsage.CAD_IMPORT.getTypeAsString());
				}

			} catch (CADImportException e) {
				LOGGER.error("CAD import failed", e);
			} catch (Throwable e) {
				LOGGER.error("Unexpected error in CAD import" , e);
			} finally {
				if (heatmapSystem.isPresent()) {
					heatmapSystem.get().setAutomaticRefreshEnabled(true);
				}
				

				//Stop the waiting action when the work is done 
				JavaFXUtil.runLaterInJfxThread(
						() -> {
							inProgress.set(false);
						});

				disposeViewAndCleanUp();

				SwingUtilities.invokeLater(
						() -> {
							if (!importInProgress) {
								cadImportController.endAnalyticsUsageTask("CAD_IMPORT");
							}
						});


			} 

		});
	}


	/**
	 * Display as busy wait cursor
	 */
	private void showWaiting() {
		rootPane.setCursor(Cursor.WAIT);

	}

	/**
	 * Removes waiting wait cursor
	 */
	private void removeWaiting() {
		rootPane.setCursor(Cursor.DEFAULT);

	}

	/**
	 * Get's a reference to the busy state property
	 * @return A ReadOnlyBooleanProperty holding the busy state reference.
	 */
	public ReadOnlyBooleanProperty inProgressProperty() {
		return inProgress.getReadOnlyProperty();
	}

	/**
	 * Set's the busy state
	 * @param busy True if action happens in background
	 */
	public void setInProgress(boolean busy) {
		inProgress.set(busy);
	}

	/**
	 * Gets the busy state
	 * @return True if in progress
	 */
	public boolean isInProgress() {
		return inProgress.get();
	}

	
	public AtomicInteger getLockItemUpdateCounter(){
		return this.lockItemUpdateCounter;
	}
}
