/*
 * Opens a JavaFX window where a user picks a reference and a test data source, runs a correlation
 * analysis over the survey data of the selected map and browses each result in its own tab. The
 * control pane gathers the targets, devices, filters and display settings. Pressing Analyze gets
 * an analyzer from its factory, initializes it with the domain, the binary store, the selected
 * map, an optional output folder and a result callback, then calls process. Each statistics
 * workspace passed to that callback becomes a new tab holding a histogram, an XY line chart or a
 * map canvas, chosen by the view mode selected when the callback runs. Each view puts a shared
 * summary grid of correlation figures below its chart. chartTabs is set while the scene is built
 * and is read only by the Analyze handler and its callback.
 */
package com.sellenia.sitesurvey.ui.analysis;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.math.IntegerHistogram;
import com.sellenia.math.series.MinMaxCalculator;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.signal.analysis.DATA_ANALYSIS_METRIC;
import com.sellenia.survey.signal.analysis.DATA_ANALYSIS_TARGET;
import com.sellenia.survey.signal.analysis.EsxSurveyDataCorrelationAnalyzer;
import com.sellenia.survey.signal.analysis.EsxSurveyDataCorrelationAnalyzerFactory;
import com.sellenia.survey.signal.analysis.EsxSurveyDataStatisticsWorkspace;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.RangeImp;
import com.sellenia.wifi.ScanningUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.geometry2d.util.LinearRing2DTransformer;
import com.sellenia.math.series.VarianceMinMax;
import com.sellenia.math.weight.SmoothStepFunction;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import java.awt.Color;
import java.util.function.Function;
import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.text.TextAlignment;

/**
 * Keeps the domain, store and map selection passed to the constructor. No window exists until
 * setVisible builds one.
 */
public class EsxSurveyDataCorrelationAnalyzerView {
			
	SiteSurveyDomain domain;
	BinaryStore binaryStore;	
	/**
	 * Receives one tab per analysis result. createChartPane assigns it, each Analyze press clears
	 * it, and the analyzer callback fills it.
	 */
	TabPane chartTabs;
	/**
	 * Replaced with a new window from the parent context on every setVisible call.
	 */
	private WindowContext dialog;		
	private WindowContext parent;
	ActiveMapSelection activeMapSelection;


	/**
	 * Only stores the references. No JavaFX nodes are created until setVisible calls createScene.
	 */
	public EsxSurveyDataCorrelationAnalyzerView(WindowContext parent,SiteSurveyDomain domain,
			BinaryStore binaryStore,ActiveMapSelection activeMapSelection) {	
		this.parent = parent;		
		this.domain = domain;
		this.binaryStore = binaryStore;
		this.activeMapSelection = activeMapSelection;
	}
	
	/**
	 * The control pane is built before the chart pane, so chartTabs is still null while the
	 * control handlers are wired. That is fine because it is only used once Analyze is pressed,
	 * after both panes exist. The 1600 by 1000 scene size matches the window size set in
	 * setVisible.
	 */
	private Scene createScene() {		
		GridPane controlPane = createControlPane(); 
		Pane chartPane = createChartPane();
		BorderPane root = new BorderPane();
		root.setTop(controlPane);
		root.setCenter(chartPane);
		return new Scene(root,1600,1000);
	}


	private Pane createChartPane() {
		BorderPane pane = new BorderPane();		
		chartTabs = new TabPane();
		BorderPane.setMargin(chartTabs, new Insets(0,0,0,0));
	pane.setCenter(chartTabs);
		return pane;
	}
	
	private GridPane createControlPane() {
	final GridPane pane = new GridPane();
        pane.setHgap(10);
        pane.setVgap(10);
        pane.setAlignment(Pos.CENTER); 
        pane.setPadding(new Insets(25, 25, 25, 25));
        pane.add( new Label("Reference"), 0,0);  
        
        // Reference target starts as measured RSSI. Its action handler further down enables or
        // disables the slots checkbox.
        ComboBox<DATA_ANALYSIS_TARGET> referenceTargetBox = new ComboBox<DATA_ANALYSIS_TARGET>(FXCollections.observableArrayList( DATA_ANALYSIS_TARGET.values()) );        
        pane.add(referenceTargetBox, 1, 0);
        referenceTargetBox.setValue(DATA_ANALYSIS_TARGET.MEASURED_RSSI);
                
        final Set<String> macAddresses = findAllMACAddresses();
        ObservableList<String> deviceList = FXCollections.observableArrayList();
        // The device choices start with "all", followed by every MAC address from
        // findAllMACAddresses. The set has already removed duplicates, and its iteration order
        // decides the order of the remaining entries.
        deviceList.add("all");
        macAddresses.forEach( address -> deviceList.add(address));
                
        // The reference and test device boxes share one item list and start with no value. The
        // Analyze handler treats a null choice as "all", which matches the first entry.
        ComboBox<String> referenceDeviceBox = new ComboBox<String>(deviceList );
        pane.add(referenceDeviceBox, 2, 0);
       
        pane.add( new Label("Test"), 0,1); 
        ComboBox<DATA_ANALYSIS_TARGET> testTargetBox = new ComboBox<DATA_ANALYSIS_TARGET>(FXCollections.observableArrayList( DATA_ANALYSIS_TARGET.values()) );        
        pane.add(testTargetBox, 1, 1);
        testTargetBox.setValue(DATA_ANALYSIS_TARGET.MEASURED_RSSI);
        ComboBox<String> testDeviceBox = new ComboBox<String>(deviceList );
        pane.add(testDeviceBox, 2, 1);
                
        // Only the XY scatter view reads the normalization method; the other views ignore it.
        final CheckBox normalizeBox = new CheckBox("Normalize");
        pane.add(normalizeBox, 3,0);
        normalizeBox.setSelected(false);
        
        ObservableList<String> normalizationItems = FXCollections.observableArrayList();        
        normalizationItems.add("None");
        normalizationItems.add("Histogram");
        normalizationItems.add("Regression");                       
        normalizationItems.add("Offset");
                                             
        final ComboBox<String> normalizationBox = new ComboBox<String>(normalizationItems);
        normalizationBox.setValue("None");
        normalizationBox.setDisable(!normalizeBox.isSelected());
        // Toggling the checkbox enables or disables the method box and resets it to "None", so a
        // method chosen earlier is not carried into a later run. The view-mode handler below also
        // sets this box's disabled state, so whichever handler ran last decides it.
        normalizeBox.setOnAction( e -> { 
        	normalizationBox.setDisable(!normalizeBox.isSelected());
        	normalizationBox.setValue("None");
        } );
        String normalizationHelp = "Normalization field can be used with XY scatter plot to experiment normalization between reference and test data. "
        		+ "It calculates normalization using selected method and applies it to test data";
        normalizeBox.setTooltip( new Tooltip(normalizationHelp));
        normalizationBox.setTooltip( new Tooltip(normalizationHelp));
        pane.add(normalizationBox, 4,0);
        
        final CheckBox outputFolderBox = new CheckBox("Output folder");  
        pane.add(outputFolderBox, 0,2);
        outputFolderBox.setSelected(false);
        // The default folder is a time-stamped "analysis-" folder under the temporary directory.
        // It is not created here; getOutputPool creates it, and only when the output checkbox is
        // selected. If the temporary directory cannot be resolved, the field starts with no text.
        String outputFolderPath = "";
        try {
        	File defaultFolder = FilePathsUtil.getTemporaryDirectoryPath().toFile();
        	File tempDir = new File(defaultFolder,"analysis-" + System.currentTimeMillis());
        	outputFolderPath = tempDir.getAbsolutePath();        
		} catch (IOException e1) {
		}
           
        final TextField outputFolderField = new TextField(outputFolderPath);
        // The path field spans four grid columns, under the target, device and normalization
        // controls.
        pane.add(outputFolderField, 1,2,4,1);
        outputFolderField.setDisable(!outputFolderBox.isSelected());
        outputFolderBox.setOnAction( e -> outputFolderField.setDisable(!outputFolderBox.isSelected()) );
        // Passed to initialize as the normalize-prediction flag, and checked by default.
        final CheckBox normalizePredictionBox = new CheckBox("Normalize prediction");
        pane.add(normalizePredictionBox, 3,1,2,1);
        normalizePredictionBox.setSelected(true);
        

        HBox analysisRow = new HBox(5);
        
        final Button analyzeButton = new Button("Analyze");
        analysisRow.getChildren().add(analyzeButton);
        ComboBox<CorrelationViewMode> viewModeBox = new ComboBox<>();
        viewModeBox.getItems().setAll(CorrelationViewMode.values());
        // Histogram is the initial mode. It decides the initial enabled state of the bin size,
        // y-max, delta range and normalization fields set further down.
        viewModeBox.getSelectionModel().select(CorrelationViewMode.HISTOGRAM);
        analysisRow.getChildren().add(viewModeBox);
        
        Label metricLabel = new Label("Metric");        
        analysisRow.getChildren().add(metricLabel);
        ComboBox<DATA_ANALYSIS_METRIC> metricBox = new ComboBox<DATA_ANALYSIS_METRIC>(FXCollections.observableArrayList(DATA_ANALYSIS_METRIC.values()));
        analysisRow.getChildren().add(metricBox);
        // The metric passed to process and to each view builder. Its lower and upper bounds seed
        // the axis ranges in the chart views.
        metricBox.setValue(DATA_ANALYSIS_METRIC.NORMAL_DISTRIBUTION_AVERAGE);
        
        // These three flags are read only when Analyze is pressed. They go to initialize in the
        // order: channels, radios, slots.
        final CheckBox showChannelsBox = new CheckBox("Show channels");  
        showChannelsBox.setSelected(false);
        final CheckBox slotsBox = new CheckBox("Slots in measurement points");  
        slotsBox.setSelected(false);
        final CheckBox showRadiosBox = new CheckBox("Show radios");  
        showRadiosBox.setSelected(true);
          
        analysisRow.getChildren().add(slotsBox);
        analysisRow.getChildren().add(showChannelsBox);
        analysisRow.getChildren().add(showRadiosBox);
        pane.add(analysisRow, 0, 3, 10,1);
        
        
        // last row for visualization configuration parameterst
        HBox rangeRow = new HBox(5);
               
        Label minRssiLabel = new Label("Ref inc. minRssi(dBm)");
        Label maxRssiLabel = new Label("maxRssi(dBm)");
        // Parsed with Double.parseDouble when Analyze is pressed, so both fields must hold decimal
        // numbers. Text that is not a number throws before any analyzer work starts.
        final TextField minRssiField = new TextField("-90");
        final TextField maxRssiField = new TextField("-20");
        
        
        String minMaxHelp = "[minRssi, maxRssi] defines the range of reference values that are included in comparison. Values outside range are ignored";
        minRssiLabel.setTooltip(new Tooltip(minMaxHelp));
        maxRssiLabel.setTooltip(new Tooltip(minMaxHelp));
        minRssiField.setTooltip(new Tooltip(minMaxHelp));
        maxRssiField.setTooltip(new Tooltip(minMaxHelp));
        
        
        rangeRow.getChildren().add(minRssiLabel);                   
        rangeRow.getChildren().add(minRssiField);
        rangeRow.getChildren().add(maxRssiLabel);
        rangeRow.getChildren().add(maxRssiField);
        
        Label binSizeLabel = new Label("binSize");
        // Parsed with Integer.parseInt inside the result callback for the histogram and map modes.
        // The histogram view divides every delta by this value.
        final TextField binSizeField = new TextField("3");
        String binsizeHelp = "Defines the histogram binsize used in histogram and in map views";
        binSizeLabel.setTooltip(new Tooltip(binsizeHelp));
        binSizeField.setTooltip(new Tooltip(binsizeHelp));
        rangeRow.getChildren().add(binSizeLabel);
        rangeRow.getChildren().add(binSizeField);
        
        Label yMaxhLabel = new Label("Histogram max y");
        // Parsed as an integer and used as the fixed upper bound of the histogram's percentage
        // axis.
        final TextField yMaxField = new TextField("30");
        String yMaxHelp = "Defines the maximum y-axis value for histogram";
        yMaxhLabel.setTooltip(new Tooltip(yMaxHelp));
        yMaxField.setTooltip(new Tooltip(yMaxHelp));
        rangeRow.getChildren().add(yMaxhLabel);
        rangeRow.getChildren().add(yMaxField);
        
        Label deltaRangehLabel = new Label("deltaRange(mapView)");
        // Parsed as a double for the map view. The canvas turns it into minDelta = -deltaRange and
        // maxDelta = +deltaRange for both its colour scale and its legend.
        final TextField deltaRangeField = new TextField("20");
        String deltaRangeHelp = "Defines delta range used for colors in map view";
        deltaRangehLabel.setTooltip(new Tooltip(deltaRangeHelp));
        deltaRangeField.setTooltip(new Tooltip(deltaRangeHelp));
        rangeRow.getChildren().add(deltaRangehLabel);
        rangeRow.getChildren().add(deltaRangeField);
        pane.add(rangeRow,0,4,10,1);      
        
        
        // This handler runs only when the reference box changes. Until then, the slots checkbox
        // stays enabled whatever the default target is.
        referenceTargetBox.setOnAction(e -> { slotsBox.setDisable(!referenceTargetBox.getValue().isMeasured()); });
        // do not allow slots selection if reference does not count for slot measurements
                
        binSizeField.setDisable(!viewModeBox.getSelectionModel().getSelectedItem().useBinSize());                 
        // With the initial HISTOGRAM mode, these lines leave bin size and y-max enabled and delta
        // range disabled. The normalization line overrides the disabled state that the normalize
        // checkbox gave the method box.
        deltaRangeField.setDisable(!viewModeBox.getSelectionModel().getSelectedItem().isMap());
        yMaxField.setDisable(!viewModeBox.getSelectionModel().getSelectedItem().isHistogram());  
	normalizationBox.setDisable(!viewModeBox.getSelectionModel().getSelectedItem().isXYScatter());
	 // disable/enable value fields depending on mode
                
        viewModeBox.setOnAction(e ->
        { 
        	// Recomputed on each mode change. Bin size stays enabled for both histogram and map.
        	// The method box follows the mode here, regardless of the normalize checkbox.
        	binSizeField.setDisable(!viewModeBox.getSelectionModel().getSelectedItem().useBinSize());                 
            deltaRangeField.setDisable(!viewModeBox.getSelectionModel().getSelectedItem().isMap());
            yMaxField.setDisable(!viewModeBox.getSelectionModel().getSelectedItem().isHistogram());  
        	normalizationBox.setDisable(!viewModeBox.getSelectionModel().getSelectedItem().isXYScatter());
        });  
        
        analyzeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent e) {           	    
            	// Old result tabs are removed before the new run starts, so tabs from different
            	// runs never mix.
            	chartTabs.getTabs().clear();
            	
            	// An empty device box counts as "all", the first entry of the shared device list.
            	String referenceDevice =  referenceDeviceBox.getValue() != null ? referenceDeviceBox.getValue() : "all";
                String testDevice = testDeviceBox.getValue() != null ? testDeviceBox.getValue() : "all";

                // Built from the two RSSI text fields. A second, fixed range from -200 to 0 is
                // passed to initialize alongside it.
                RangeImp validRange = new RangeImp(Double.parseDouble(minRssiField.getText()),Double.parseDouble(maxRssiField.getText()), true, true);
            	RangeImp includeAllRange = new RangeImp(-200.0,0.0,true,true);

                try {
					// An analyzer is requested from the factory on every press, then initialized
					// and processed within this handler.
					EsxSurveyDataCorrelationAnalyzer analyzer = EsxSurveyDataCorrelationAnalyzerFactory.getInstance().getAnalyzer();

					// The arguments are, in order: the selected map object, the optional output
					// pool, the two device names, the four checkbox flags (channels, radios,
					// slots, prediction normalization), the two ranges, and the per-result
					// callback.
					analyzer.initialize(domain, 
							binaryStore, 
							activeMapSelection.getSelectedObject(),
							getOutputPool(outputFolderBox,outputFolderField),
		             		referenceDevice, 
		             		testDevice,
		             		showChannelsBox.isSelected(),
		    				showRadiosBox.isSelected(), 
		    				slotsBox.isSelected(),
		    				normalizePredictionBox.isSelected(),
		    				validRange,includeAllRange,
		    				stats -> {
			                	System.err.println("showing stat result:" + stats.getIdent());
			                	
			                	// Each result becomes one tab titled with its ident. The view
			                	// mode, targets, metric and the bin size, y-max and delta range
			                	// fields are read when the callback runs, not when Analyze was
			                	// pressed.
			                	Tab tab = new Tab();
			                	tab.setText(stats.getIdent());
			                	Node content = null;
			                	// The three branches cover every CorrelationViewMode value. Each
			                	// builder returns a BorderPane with the chart in the centre and
			                	// the summary grid at the bottom.
			                	if ( viewModeBox.getSelectionModel().getSelectedItem().isHistogram() ) {
			                		content = createResultHistogramView(stats,
				                			referenceTargetBox.getValue(),
				                			testTargetBox.getValue(),
				                			referenceDevice,
				                			testDevice,
				                			metricBox.getValue(),
				                			Integer.parseInt(binSizeField.getText()),
				                			Integer.parseInt(yMaxField.getText()));				                	
				                	
		            			} else if ( viewModeBox.getSelectionModel().getSelectedItem().isXYScatter() ) {
		            				content = createResultXYChartView(stats,
		            					referenceTargetBox.getValue(),
		            					testTargetBox.getValue(),
		            					referenceDevice,
		            					testDevice,
		            					metricBox.getValue(),
		            					normalizationBox.getValue()			        
				        			);	            							                	               	
		                			
		                		} else if ( viewModeBox.getSelectionModel().getSelectedItem().isMap() ) {
		                			content = createResultMapView(stats,
		                				referenceTargetBox.getValue(),
		                				testTargetBox.getValue(),
		                				referenceDevice,
		                				testDevice,
		                				metricBox.getValue(),
		                				Integer.parseInt(binSizeField.getText()),
		                				Double.parseDouble(deltaRangeField.getText()));
		                				
		                		}
			                	
			                	tab.setContent(content);			                	
			                	chartTabs.getTabs().add(tab);
			                }
		    			);
					
					// Runs the analysis for the chosen targets and metric. Results reach the tab
					// pane only through the callback handed to initialize.
					analyzer.process(referenceTargetBox.getValue(), testTargetBox.getValue(), metricBox.getValue());
				
				} catch (FileNotFoundException e1) {	
					// TODO better error reporting
					e1.printStackTrace();
				} catch (IOException e1) {
					// For any of these failures the stack trace is printed. The tab pane keeps
					// whatever tabs the callback added before the failure.
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (InitializationException e1) {
					e1.printStackTrace();
				}
                               
            }

			// Returns an empty Optional when folder output is off. Otherwise it creates the folder
			// and any missing parents (an existing folder is left as is) and wraps it in a
			// PrintStreamPool that goes to the analyzer.
			private Optional<PrintStreamPool> getOutputPool(final CheckBox outputToFolderBox,final TextField outputFolder) {
				Optional<PrintStreamPool> poolOpt = Optional.empty();
            	if ( outputToFolderBox.isSelected()) {
            		String path = outputFolder.getText();            		
            		File folder = new File(path);
        			folder.mkdirs();
     
        			PrintStreamPool pool = new PrintStreamPool(folder);
            		poolOpt = Optional.of(pool);
            	}
            	
				return poolOpt;
			}
        });
		return pane;		
	}

	/**
	 * Builds a line chart with symbols in which each point pairs a reference value (x) with a test
	 * value (y). It adds series for signals seen by only one device, a diagonal with ±5 and ±10
	 * guide lines and an average-offset line, and puts the summary grid below.
	 */
	Node createResultXYChartView(EsxSurveyDataStatisticsWorkspace stats,
		DATA_ANALYSIS_TARGET referenceTarget,
		DATA_ANALYSIS_TARGET testTarget, 
		String referenceDevice,
		String testDevice,		
		DATA_ANALYSIS_METRIC metric,
		String normalizationMode) {
	
		MinMaxCalculator minMaxCalculator = new MinMaxCalculator();
		minMaxCalculator.update(metric.getLowerBound());
		minMaxCalculator.update(metric.getUpperBound());
		// initialize to include the default lower and upper bounds of metrics
		
		double averageDelta = stats.getAverageDelta();	
		
	final XYChart.Series<Number, Number> signalsMeasuredByBoth = new XYChart.Series<Number, Number>();
	List<Data<Number, Number>> signalsMeasuredByBothItems = new ArrayList<Data<Number,Number>>();    
	signalsMeasuredByBoth.setName("Slot data measured by both");
	   	
	// These comparisons match the strings put into normalizationBox. "None" and any other value
	// fall through to the last branch.
	if (normalizationMode.equals("Offset")) {
		// reference - (offset + test) == 0 defines linear points => reference = test + offset 
		// where offset can be calculated as average delta
		stats.forEachSignalValue( (position,reference,test) -> { 
        		Double x = reference;
        		// Example: test -65 with averageDelta 5 is plotted at y = -60. The min/max
        		// calculator still receives the unshifted test value.
        		Double y = test + averageDelta;        		
        		signalsMeasuredByBothItems.add(new XYChart.Data<Number, Number>(x,y));	        		
        		minMaxCalculator.update(reference);
				minMaxCalculator.update(test);        		
        	} );    		
	} else if( normalizationMode.equals("Regression")) {
		// Regression and Histogram modes plot x/y pairs produced by the workspace instead of raw
		// reference/test samples.
		stats.forEachRegressedSignalValue( (x,y) -> {
			signalsMeasuredByBothItems.add(new XYChart.Data<Number, Number>(x,y));
			minMaxCalculator.update(x);
				minMaxCalculator.update(y);            			
            });
        } else if( normalizationMode.equals("Histogram")) {
        	// complete data with virtual measurements in histogram
        	stats.completeHistogramNormalizationMeasurements();
	
		// The completion call changes the same workspace that the summary grid reads afterwards in
		// this method.
		stats.forEachHistogrammedSignalValue( (x,y) -> {
			signalsMeasuredByBothItems.add(new XYChart.Data<Number, Number>(x,y));
			minMaxCalculator.update(x);
				minMaxCalculator.update(y);            			
            });    		
	} else {
		// None or unknown normalization => just use test values as-is (no normalization) 
		stats.forEachSignalValue( (position,reference,test) -> { 
        		signalsMeasuredByBothItems.add(new XYChart.Data<Number, Number>(reference,test));
        		minMaxCalculator.update(reference);
				minMaxCalculator.update(test);        		
        	} );    		
	}
	
	if (!signalsMeasuredByBothItems.isEmpty()) {    		
		signalsMeasuredByBoth.getData().addAll(signalsMeasuredByBothItems);
	}
	    	
	
	// add interesting values to complete min/max calculator
		stats.forEachSignalNotMeasuredByTestDevice( value -> minMaxCalculator.update(value));						
		// Values seen by only one device also widen the range. As a result, notMeasuredValue below
		// is the lowest value across all the plotted data.
		stats.forEachSignalNotMeasuredByReferenceDevice( value -> minMaxCalculator.update(value));				    	
		
	// set not detected signals to min value so that they get drawn in line with normal data
	double notMeasuredValue = minMaxCalculator.getMinValue();
	    	    
	    	
	XYChart.Series<Number, Number> correlationData = new XYChart.Series<Number, Number>();
	if (metric.isShowCorrelationFunction()) {
		correlationData.setName("Correlation function");
		// Filled from the workspace's histogram percentiles only when the metric asks for it.
		// Otherwise it stays empty and is left out of the chart.
		stats.forEachHistogramPercentile( (x,y) -> {
			correlationData.getData().add(new XYChart.Data<Number, Number>(x,y));            		
		});
	}    			
	
	XYChart.Series<Number, Number> signalsNotMeasuredByTestDevice = new XYChart.Series<Number, Number>();
	signalsNotMeasuredByTestDevice.setName("Not detected by Test Device");
	List<Data<Number, Number>> signalsNotMeasuredByTestDeviceItems = new ArrayList<Data<Number,Number>>();
	stats.forEachSignalNotMeasuredByTestDevice( value -> {        		
		// Signals the test device missed sit along the bottom edge: x is the reference value and y
		// is the shared minimum. For example, a reference value of -70 with a minimum of -95 is
		// drawn at (-70, -95).
		signalsNotMeasuredByTestDeviceItems.add(new XYChart.Data<Number, Number>(value,notMeasuredValue));
	});        	    	
	
	if (!signalsNotMeasuredByTestDeviceItems.isEmpty()) {
		signalsNotMeasuredByTestDevice.getData().addAll(signalsNotMeasuredByTestDeviceItems);
	}
	
	
	XYChart.Series<Number, Number> signalsNotMeasuredByReferenceDevice = new XYChart.Series<Number, Number>();
	signalsNotMeasuredByReferenceDevice.setName("Not detected by Reference Device");
	List<Data<Number, Number>> signalsNotMeasuredByReferenceDeviceItems = new ArrayList<Data<Number,Number>>();
	stats.forEachSignalNotMeasuredByReferenceDevice( value -> { 
		// Signals the reference device missed sit along the left edge. For example, a test value
		// of -62 with a minimum of -95 is drawn at (-95, -62).
		signalsNotMeasuredByReferenceDeviceItems.add(new XYChart.Data<Number, Number>(notMeasuredValue,value));
	}); 
	if (!signalsNotMeasuredByReferenceDeviceItems.isEmpty()) {
		signalsNotMeasuredByReferenceDevice.getData().addAll(signalsNotMeasuredByReferenceDeviceItems);
	}
	
	
	final XYChart.Series<Number, Number> ideal = new XYChart.Series<Number, Number>();
	ideal.setName("Reference level");
		// The diagonal y = x, running from the overall minimum to the overall maximum, where test
		// equals reference.
		ideal.getData().add(new XYChart.Data<Number, Number>(minMaxCalculator.getMinValue(),minMaxCalculator.getMinValue()));
		ideal.getData().add(new XYChart.Data<Number, Number>(minMaxCalculator.getMaxValue(),minMaxCalculator.getMaxValue()));
		
	// Each copy lies on y = x + offset. For example, the diagonal (-95,-95)-(-20,-20) shifted by
	// -5 becomes (-90,-95)-(-15,-20).
	final XYChart.Series<Number, Number> minus5 = offsetSeriesBy(ideal,-5);
	final XYChart.Series<Number, Number> plus5 = offsetSeriesBy(ideal,5);
	final XYChart.Series<Number, Number> minus10 = offsetSeriesBy(ideal,-10);
	final XYChart.Series<Number, Number> plus10 = offsetSeriesBy(ideal,10);   
	
        // Uses the negated average delta, so averageDelta 5 gives the line y = x - 5. The name
        // that offsetSeriesBy builds is replaced.
        final XYChart.Series<Number, Number> average = offsetSeriesBy(ideal,-averageDelta);
        average.setName("Average offset");         

        
                
	// One grid line every 3 units on both axes.
	double gridTickUnit = 3;
	
	// Both axes share the same floored and ceiled range, so the diagonal runs from near the
	// lower-left corner to near the upper-right corner.
	double min = Math.floor(minMaxCalculator.getMinValue());
	double max = Math.ceil(minMaxCalculator.getMaxValue());
	final NumberAxis xAxis = new NumberAxis(min,max,gridTickUnit);
        final NumberAxis yAxis = new NumberAxis(min,max,gridTickUnit);
        final LineChart<Number, Number> chart = new LineChart<Number, Number>(xAxis, yAxis);
			
		// The device name appears in an axis label only for measured targets.
		String xLabel = referenceTarget.isMeasured() ? "Reference " + referenceTarget + "(" + referenceDevice + ")" : "Reference " + referenceTarget; 
		String yLabel = testTarget.isMeasured() ? "Test " + testTarget + "(" + testDevice + ")" :"Test " + testTarget;
		xAxis.setLabel(xLabel);
	yAxis.setLabel(yLabel);
	chart.setTitle("Slot based data correlation for " + metric); 
	chart.setAnimated(false);
	chart.setCreateSymbols(true);
	    	  
	
	// JavaFX gives each series a default colour class based on its index. Adding the correlation
	// series therefore shifts the default colours of the series after it; the guide lines get
	// explicit styles below.
	if (metric.isShowCorrelationFunction()) {
        	chart.getData().addAll(signalsMeasuredByBoth,signalsNotMeasuredByReferenceDevice,signalsNotMeasuredByTestDevice,ideal,correlationData,minus5,plus5,minus10,plus10,average);
	} else {
		chart.getData().addAll(signalsMeasuredByBoth,signalsNotMeasuredByReferenceDevice,signalsNotMeasuredByTestDevice,ideal,minus5,plus5,minus10,plus10,average);
	}
	    
		// A series node exists only after the series is added to a chart, so this styling must
		// come after addAll. The ±5 lines are dotted green, the ±10 lines dotted red with wider
		// gaps, both at 75% opacity.
		minus5.getNode().setStyle("-fx-stroke-dash-array: 0.1 5.0; -fx-stroke: " + "#00ff00" + "; -fx-background-color: #00ff00; -fx-background-radius: 5px;");
		minus5.getNode().setOpacity(0.75);
		plus5.getNode().setStyle("-fx-stroke-dash-array: 0.1 5.0; -fx-stroke: " + "#00ff00" + "; -fx-background-color: #00ff00; -fx-background-radius: 5px;");
		plus5.getNode().setOpacity(0.75);
		minus10.getNode().setStyle("-fx-stroke-dash-array: 0.2 10.0; -fx-stroke: " + "#ff0000" + "; -fx-background-color: #ff0000; -fx-background-radius: 5px;");
		minus10.getNode().setOpacity(0.75);
		plus10.getNode().setStyle("-fx-stroke-dash-array: 0.2 10.0; -fx-stroke: " + "#ff0000" + "; -fx-background-color: #ff0000; -fx-background-radius: 5px;");
		plus10.getNode().setOpacity(0.75);
		// The average-offset line is solid blue at full opacity.
		average.getNode().setStyle("-fx-stroke: " + "" + "#0000ff" + "; -fx-background-color: #0000ff; -fx-background-radius: 5px;");
		       	    	    	    
	// The summary grid goes at the bottom and the chart fills the centre.
	GridPane resultPane = createResultSummaryPane(stats);
	 
	BorderPane root = new BorderPane();
	root.setBottom(resultPane);
	root.setCenter(chart);
	return root;    	
	}
	
	/**
	 * The map view draws a 1000 by 1000 canvas of the active map, colouring each position by its
	 * average delta, with the summary grid below.
	 */
	Node createResultMapView(EsxSurveyDataStatisticsWorkspace stats,
		DATA_ANALYSIS_TARGET referenceTarget,
		DATA_ANALYSIS_TARGET testTarget, 
		String referenceDevice,
		String testDevice,
		DATA_ANALYSIS_METRIC metric,
		int binSize,
		double deltaRange) {			    	
		
	MapCanvasPane mapPane = new MapCanvasPane(stats,binSize,deltaRange,domain,activeMapSelection.getSelectedObject(), 1000, 1000);
		    	    
	GridPane resultPane = createResultSummaryPane(stats);
	 
	BorderPane root = new BorderPane();
	root.setBottom(resultPane);
	root.setCenter(mapPane);
	return root;    	
	}
	
	/**
	 * Lays out label/value pairs on a grid. Columns 0-1 hold r, RMS and absolute error; 2-3 hold
	 * the signal counts; 4-5 hold the missing counts; 6-7 hold the regression; 8-9 hold the best
	 * offset. The signed delta statistics start at column 5 on the third row.
	 */
	private GridPane createResultSummaryPane(	EsxSurveyDataStatisticsWorkspace stats) {
		final GridPane pane = new GridPane();

		pane.setAlignment(Pos.CENTER); 
		pane.setHgap(10);
	    pane.setVgap(10);
	    pane.setPadding(new Insets(25, 25, 25, 25));
	   
	    
	    DecimalFormat twoDecimals = TextUtil.getDecimalFormat(2);
	    // Both formats are created with the argument 2, so percentages, regression figures and the
	    // best offset use the same format as r and rms.
	    DecimalFormat noDecimals = TextUtil.getDecimalFormat(2);
	    
	    
	    int row = 0;
	    pane.add(new Label("r:"), 0, row);    
	    pane.add(new Label(twoDecimals.format(stats.getCorrelation())), 1, row);
	    
	    // rms
	    row++;
	    pane.add(new Label("rms:"), 0, row);
	    pane.add(new Label(twoDecimals.format(stats.getRMS())), 1, row);
	    // abs delta
	    row++;
	    pane.add(new Label("Abs Delta:"), 0, row);
	    pane.add(new Label(stats.getAbsoluteErrorStatistics().toString()), 1, row, 3,1);
	    	    
	    
	    // signal counts
	    int column1 = 2;
	    int column2 = column1+1;
	    int column3 = column2+1;
	    row = 0;
	   	    
	    pane.add(new Label("total detected:"), column1, row);
	    pane.add(new Label("" + stats.getTotalSignalCount()), column2, row);
	    
	    row = 1;
	    pane.add(new Label("both detected:"), column1, row);
	    // Percentages divide by the total signal count in double arithmetic: 150 of 200 gives 75.
	    // A total of zero yields NaN or infinity rather than an exception.
	    double pctCalculated =(100.0*stats.getNumberOfSignalsBoth())/stats.getTotalSignalCount();  
	    pane.add(new Label(stats.getNumberOfSignalsBoth() + "(" + noDecimals.format(pctCalculated) + "%)"), column2, row);
	   
	    row = 2;
	    pane.add(new Label("Delta:"), column3+1, row);
	    pane.add(new Label(stats.getErrorStatistics().toString()), column3+2, row, 3,1);
	    
	    column1 = 4;
	    column2 = column1+1;
	    row = 0;
	    
	    pane.add(new Label("Ref missing:"), column1, row);
	    // Same division by the total signal count as the both-detected percentage, applied to
	    // signals missing from the reference.
	    double pctNaRef =(100.0*stats.getNumberOfNAReference())/stats.getTotalSignalCount();  
	    pane.add(new Label(stats.getNumberOfNAReference() + "(" + noDecimals.format(pctNaRef) + "%)"), column2, row);
	    
	    row = 1;
	    pane.add(new Label("Test missing:"), column1, row);
	    
	    double pctNaDevice =(100.0*stats.getNumberOfNADevice())/stats.getTotalSignalCount();  
	    pane.add(new Label(stats.getNumberOfNADevice() + "(" + noDecimals.format(pctNaDevice) + "%)"), column2, row);
	    
	    column1 = 6;
	    column2 = column1+1;
	    
	    row = 0;
	    pane.add(new Label("Reg. intercept:"), column1, row);
	    pane.add(new Label("" + noDecimals.format(stats.getRegressionIntercept())), column2, row);

	    row = 1;
	    pane.add(new Label("Reg. slope:"), column1, row);
	    pane.add(new Label("" + noDecimals.format(stats.getRegressionSlope())), column2, row);
	    
	    column1 = 8;
	    column2 = column1+1;
	    
	    row = 0; 
	    double bestOffset = stats.getAverageDelta();
	    pane.add(new Label("Best offset:"), column1, row);
	    // A plus sign is added only for positive offsets. Negative offsets carry the format's
	    // minus sign, and zero gets no sign.
	    pane.add(new Label((bestOffset > 0 ? "+" : "") +   noDecimals.format(bestOffset)), column2, row);
	    
	    return pane;
	}
	
	/**
	 * Builds a bar chart of the share of signals per rounded test-minus-reference bin, preceded by
	 * an "NA" bar for signals counted as missing on the test device.
	 */
	Node createResultHistogramView(EsxSurveyDataStatisticsWorkspace stats,
		DATA_ANALYSIS_TARGET referenceTarget,
		DATA_ANALYSIS_TARGET testTarget, 
		String referenceDevice,
		String testDevice,
		DATA_ANALYSIS_METRIC metric,
		int binSizeValue,
		int yMax) {
		
		MinMaxCalculator minMaxCalculator = new MinMaxCalculator();
		minMaxCalculator.update(metric.getLowerBound());
		minMaxCalculator.update(metric.getUpperBound());					
		// initialize to include the default lower and upper bounds of metrics
		
         final CategoryAxis xAxis = new CategoryAxis();
         xAxis.setLabel("Rssi delta (dB)");
          
         final NumberAxis yAxis = new NumberAxis();
         yAxis.setLabel("Signals (%)");
         // Auto-ranging is off, so the y axis always spans 0 to yMax in steps of 1, whatever the
         // data.
         yAxis.setAutoRanging(false);         
         yAxis.setLowerBound(0);
         yAxis.setUpperBound(yMax);
         yAxis.setTickUnit(1.0);
                      
     
         final BarChart<String,Number> chart = new BarChart<String,Number>(xAxis,yAxis);
         chart.setAnimated(false);
	     chart.setLegendVisible(false);
	     
         chart.setTitle("Rssi delta " + testTarget.name() + " - " + referenceTarget.name());
          
         XYChart.Series<String,Number> series = new XYChart.Series<String,Number>();
         
         chart.getData().add(series);
        
         double binSize = binSizeValue;

         // calculate histogram
         IntegerHistogram histogram = new IntegerHistogram();
         stats.forEachSignalValue((position,reference,test) -> 
         {
        	 // Each test-minus-reference delta is divided by the bin size and rounded to a bin
        	 // index. For example, test -62 and reference -70 with binSize 3 give 8/3 ≈ 2.67,
        	 // which rounds to bin 3.
        	 histogram.add((int) Math.round((test - reference)/binSize),1);
        	 minMaxCalculator.update(reference);
			 minMaxCalculator.update(test);
         });
                 
         // Percentages are taken over signals seen by both devices plus those counted as missing
         // on the test device.
         double totalSignals = stats.getNumberOfSignalsBoth() + stats.getNumberOfNADevice();
         List<Data<String,Number>> items = new ArrayList<Data<String,Number>>();
         // The NA bar is added first, so it is the first category on the axis.
         items.add(new Data<String, Number>("NA",(100.0*stats.getNumberOfNADevice())/totalSignals));
         
         histogram.forEach( (slot, count) -> {
	        	double pct = (100.0*count)/totalSignals;
	        	// Each bar is labelled with its bin index times the bin size, with no decimals.
	        	// For example, bin 3 with binSize 3 is labelled "9".
	        	double value = (slot*binSize);
	        	String key = TextUtil.getDecimalFormat(0).format(value);
	        	Data<String, Number> data = new Data<String, Number>(key, pct);	        	
	        	items.add(data);        
         });   
         
         if (!items.isEmpty()) {
        	 series.getData().addAll(items);
         }
         
         GridPane resultPane = createResultSummaryPane(stats);
         
         BorderPane root = new BorderPane();
         root.setCenter(chart);
         root.setBottom(resultPane);
         
         return root;
	}
	

	
	/**
	 * Collects the MAC address text of every scanning unit from both passive and active surveys.
	 * The set drops units that share an address.
	 */
	private Set<String> findAllMACAddresses() {
		Set<String> macs = new HashSet<>();
		Iterator<ScanningUnit> units = domain.getSurveyRepository().findAllScanningUnitsFromBothPassiveAndActiveSurveys();
		while(units.hasNext()) {
			macs.add(units.next().getMacAddress().toString());
		}
		return macs;
	}
	
	/**
	 * If the original lies on y = x, both branches place the copy on y = x + value: a negative
	 * value shifts x by -value, any other value shifts y by value. The name gets " -5.0" or "
	 * +5.0" appended, and zero takes the else branch as " +0.0".
	 */
	private XYChart.Series<Number, Number> offsetSeriesBy(final XYChart.Series<Number, Number> original,final double value) {
		XYChart.Series<Number, Number> result = new XYChart.Series<Number, Number>();
		String prefix = (value<0.0) ? " " : " +"; 		
		result.setName(original.getName() + prefix + value);
		
		if (value < 0) {
			original.getData().forEach(data ->
			{
				result.getData().add(new XYChart.Data<Number, Number>(data.getXValue().doubleValue() - value,data.getYValue()));
			});
		} else {
			original.getData().forEach(data ->
			{
				result.getData().add(new XYChart.Data<Number, Number>(data.getXValue(),data.getYValue().doubleValue() + value));
			});			
		}
		
		return result;
	}

	/**
	 * Every call creates a new window and a new scene. chart.css is loaded from this class's
	 * package as the stylesheet, and the window is sized to match the scene.
	 */
	public void setVisible(final boolean visible) {
		 System.err.println("EsxSurveyDataCorrelationAnalyzerView.setVisible");
		
		dialog = parent.createWindow(Optional.of("Esx slot data correlation analyzer"), false, true);		
		
		Scene scene = createScene();
		dialog.setRootNode(scene.getRoot(),true,getClass().getResource("chart.css").toExternalForm());		
		dialog.setHeight(1000);
		dialog.setWidth(1600);
		dialog.show(Optional.empty());
	}

	/**
	 * The selected view mode. These helpers decide which input fields are enabled and which view
	 * builder the result callback calls.
	 */
	enum CorrelationViewMode {
		XY_SCATTER,
		HISTOGRAM,
		MAP;

		boolean isHistogram() {
			return HISTOGRAM.equals(this);
		}

		boolean isXYScatter() {
			return XY_SCATTER.equals(this);
		}

		boolean isMap() {
			return MAP.equals(this);
		}

		/**
		 * Histogram and map views both read the bin size field, so either mode keeps it enabled.
		 */
		boolean useBinSize() {
			return (isHistogram() || isMap()); 
		}
	}

	/**
	 * Owns one map canvas. Binding the canvas size to the pane size triggers the canvas's size
	 * listeners, so resizing the tab redraws the map.
	 */
	class MapCanvasPane extends Pane {
	    final ResizebleMapCanvas canvas;        

	    MapCanvasPane(final EsxSurveyDataStatisticsWorkspace statResult,final int binSize,
	    		final double deltaRange,final SiteSurveyDomain domain, 
	    		final Map activeMap, double width, double height) {
	        setWidth(width);
	        setHeight(height);
	        this.canvas = new ResizebleMapCanvas(statResult,binSize,deltaRange,domain,activeMap,width,height);
	        getChildren().add(canvas);
	        // keep the canvas the same size as this pane
	        canvas.widthProperty().bind(widthProperty());
	        canvas.heightProperty().bind(heightProperty());
	    }

	    /**
	     * Delegates to the canvas, which clears and redraws itself.
	     */
	    public void refresh() {
	    	canvas.refresh();
	    }

	}

	/**
	 * Draws the active map's capacity areas, access points, a per-position delta heatmap and a
	 * legend with a delta histogram, and redraws whenever its width or height changes.
	 */
	class ResizebleMapCanvas extends Canvas {
	    private final Map activeMap;	
	    private final SiteSurveyDomain domain;
	    private final EsxSurveyDataStatisticsWorkspace statResult;
	    private int binSize;
		/**
		 * Colour ramp from blue through green to red. Indexes into it are a weight multiplied by
		 * (length - 1), which is 2 for three colours.
		 */
		private Color[] deltaColors;
	    /**
	     * Overwritten in the constructor with -deltaRange and +deltaRange.
	     */
	    double minDelta = -10; 
	    double maxDelta = 10;

	    /**
	     * Returning true lets layout parents resize the canvas. The preferred sizes simply report
	     * its current size.
	     */
	    @Override public boolean isResizable() {
	        return true;
	    }

	    @Override public double prefWidth(double height) {
	        return getWidth();
	    }

	    @Override public double prefHeight(double width) {
	        return getHeight();
	    }

	    public ResizebleMapCanvas(final EsxSurveyDataStatisticsWorkspace statResult,
	    		final int binSize,final double deltaRange,
	    		final SiteSurveyDomain domain, 
	    		final Map activeMap, double width, double height) {
	        super(width, height);
	        this.statResult = statResult;
	        this.binSize = binSize;
	        this.domain = domain;
	        this.activeMap = activeMap;

	        // Any width or height change redraws the canvas, including changes made by
	        // MapCanvasPane's size binding.
	        widthProperty().addListener(e -> draw());
	        heightProperty().addListener(e -> draw());
	        java.awt.Color blue = java.awt.Color.BLUE;
	        java.awt.Color green = java.awt.Color.GREEN;
	        java.awt.Color red = java.awt.Color.RED;	        

	        this.deltaColors = new java.awt.Color[] { blue,green,red };
	        this.minDelta = -deltaRange;
	        this.maxDelta = deltaRange;
	    }


	    /**
	     * Clears the whole canvas and draws again; draw itself also clears first.
	     */
	    public void refresh() {
	        double width = getWidth();
	        double height = getHeight();
	        GraphicsContext gc = getGraphicsContext2D();
	        gc.clearRect(0, 0, width, height);
	        draw();
	    }


	    /**
	     * Drawing order sets the stacking: area outlines first, then AP dots, then heatmap dots,
	     * and finally the legend on top.
	     */
	    private void draw() {
	    	final double width = getWidth();
	        final double height = getHeight();
	        // Map coordinates are taken to run from 0,0 to the map's width and height.
	        final Rectangle2D bounds = new Rectangle2D(0,0,activeMap.getWidth(),activeMap.getHeight()); 	       
	        if (bounds == null) {
	            return;
	        }
	        final Function<Point2D, Point2D> transform = getTransform(bounds, width, height);
	        GraphicsContext gc = getGraphicsContext2D();
	        gc.clearRect(0, 0, width, height);

	        drawPlanningAreas(gc,transform);
	        drawAPPositions(gc,transform);
	        drawHeatmap(gc,transform);
	        drawLegend(gc,transform);
	    }

		private Function<Point2D, Point2D> getTransform(final Rectangle2D bounds, final double windowWidth, final double windowHeight) {			
			// Scales x and y independently, so the map is stretched to fill the canvas. For
			// example, on a map 50 wide and a canvas 1000 wide, x = 10 becomes 200.
			return point -> new Point2D(windowWidth * (point.getX() - bounds.getMinX()) / bounds.getWidth(), windowHeight * (point.getY() - bounds.getMinY()) / bounds.getHeight());
		}

		private void drawPlanningAreas(final GraphicsContext gc,
				final Function<Point2D, Point2D> imageTransform) {

			// Only areas whose map equals the active map are drawn. Each outline is stroked edge
			// by edge in black at 2 px.
			final List<CapacityRelatedArea> areas = domain.getCapacityRelatedAreaRepository()
					.listAll(a -> a.getMap().equals(activeMap));
			if (areas == null) {
				return;
			}
			areas.forEach((n) -> {
				final LinearRing2D transformedArea = LinearRing2DTransformer.transform(n.getArea().toRing(true),
						imageTransform);
				gc.setStroke(javafx.scene.paint.Color.BLACK);
				gc.setLineWidth(2.0);
				transformedArea.getEdges()
						.forEach(e -> gc.strokeLine(e.getBegin().getX(), e.getBegin().getY(), e.getEnd().getX(),
								e.getEnd().getY()));
			});

		}

		private void drawAPPositions(final GraphicsContext gc,
				final Function<Point2D, Point2D> imageTransform) {
			final List<AccessPoint> aps = domain.getAccessPointRepository()
					.listAll(ap -> ap.getPosition().getMap().equals(activeMap));
			if (aps == null) {
				return;
			}

			aps.forEach((ap) -> {
				// check if ap has at least one radio selected in slot data statistics
				if (ap.wifiRadios().filter( radio -> statResult.getChannelFilter().test(radio.getChannel().getPrimaryNumber()) && statResult.getRadioFilter().test(radio)).findAny().isPresent()) {					
					Point2D position = new Point2D(ap.getPosition().getPoint().getX(),ap.getPosition().getPoint().getY());
					Point2D point = imageTransform.apply(position);
					gc.setFill(javafx.scene.paint.Color.BLUE);
					gc.fillOval(point.getX() - 5, point.getY() - 5, 10, 10);
				}
			});
		}

		private void drawHeatmap(final GraphicsContext gc, final Function<Point2D, Point2D> imageTransform)
		{

			// Each position gets a dot coloured by the average of its delta statistics. The
			// smooth-step weight of that average between minDelta and maxDelta, multiplied by 2,
			// picks a colour between blue, green and red.
			statResult.forEachPositionDelta((position, delta) -> {				
					Point2D pos2D = new Point2D(position.getPoint().getX(),position.getPoint().getY());
					Point2D point = imageTransform.apply(pos2D);

					VarianceMinMax deltaCalc = delta;
					double average = deltaCalc.getAverage();
					double index = SmoothStepFunction.generalSmoothStep(minDelta,maxDelta,average,2)*(deltaColors.length-1);					
					double radius = 3;
					gc.setFill(ColorUtils.convertAwtColorToJavaFXColor(ColorUtils.getColor(deltaColors, index,255)));
					// The oval is 2*radius+1 = 7 px across, starting radius px left of and above
					// the point.
					gc.fillOval(point.getX() - radius, point.getY() - radius, 2*radius+1, 2*radius+1);

			});
		}

		private void drawLegend(final GraphicsContext gc, final Function<Point2D, Point2D> imageTransform) {

			double windowWidth = getWidth();
			double windowHeight = getHeight();
			gc.setStroke(javafx.scene.paint.Color.BLACK);

		    // The legend occupies a strip in the bottom-right of the canvas, 20% of its width and
		    // 5% of its height.
		    final Rectangle2D legend = new Rectangle2D(0.8*windowWidth, 0.95*windowHeight, 0.2*windowWidth, 0.05*windowHeight);

			gc.setLineWidth(2);

			double deltaStep = 0.1;
		    double legendWidth = legend.getWidth();
		    double legendHeight = legend.getHeight();				

			// The colour strip is a vertical line every 0.1 units in the upper half of the legend.
			for (double i = minDelta; i <= maxDelta; i += deltaStep) {		            
		        	// Maps delta i into the legend. With deltaRange 20 and legendWidth 200, -20
		        	// maps to 0, 0 to 100 and 20 to 200. This fits exactly because minDelta equals
		        	// -maxDelta.
		        	double x = legendWidth/(maxDelta - minDelta)*i + (legendWidth/2);

		            double index = SmoothStepFunction.generalSmoothStep(minDelta,maxDelta,i,2)*(deltaColors.length-1);
		            gc.setStroke(ColorUtils.convertAwtColorToJavaFXColor( ColorUtils.getColor(deltaColors, index,255)));
		            gc.strokeLine(legend.getMinX() + x, legend.getMinY(), legend.getMinX() + x, legend.getMinY() + legendHeight/2);			
			}

			double textDeltaStep = 5;
			// Labels every 5 units starting at minDelta, for example -20, -15 … 20 for deltaRange
			// 20, drawn 10 px above the legend's bottom edge.
			for (double i = minDelta; i <= maxDelta; i += textDeltaStep) {						
					double x = legendWidth/(maxDelta - minDelta)*i + (legendWidth/2);
					Point2D point = new Point2D(legend.getMinX() + x, legend.getMaxY() - 10);

							// draw number
					gc.setStroke(javafx.scene.paint.Color.BLACK);
					gc.setTextAlign(TextAlignment.CENTER);
					gc.setTextBaseline(VPos.CENTER);
					gc.setFill(javafx.scene.paint.Color.BLACK);
					String xValue = TextUtil.getDecimalFormat(0).format(i);
					gc.fillText(xValue,point.getX(),point.getY());											
			}

			IntegerHistogram histogram = new IntegerHistogram();
	        MinMaxCalculator minMaxCalculator = new MinMaxCalculator();	
	        statResult.forEachSignalValue((position,reference,test) -> 
	        {
	       	 // Unlike the histogram view, this rounds the raw test-minus-reference value to whole
	       	 // units and does not use binSize.
	       	 histogram.add((int) Math.round(test - reference),1);
	       	 minMaxCalculator.update(reference);
	       	 minMaxCalculator.update(test);
	        });		

	        double maxBinValue = histogram.getMaxBinHeight();
	        // Each unit of delta gets a bar as wide as one unit on the legend scale, so bars for
	        // neighbouring deltas touch.
	        double binWidth = legendWidth/(maxDelta - minDelta);

	        histogram.forEach( (diffValue,count) -> {
	        	double proportion = count/maxBinValue;	        	
	        	double x = legendWidth/(maxDelta - minDelta)*diffValue + (legendWidth/2);		            	            
	            double index = SmoothStepFunction.generalSmoothStep(minDelta,maxDelta,diffValue,2)*(deltaColors.length-1);	            
	            gc.setStroke(ColorUtils.convertAwtColorToJavaFXColor( ColorUtils.getColor(deltaColors, index,255)));
	            gc.setLineWidth(binWidth);

	            // The tallest bin reaches four legend heights above a 10 px gap over the legend.
	            // For example, a bin with half the maximum count rises two legend heights.
	            double yTop = legend.getMinY() - 4*proportion*legendHeight - 10;  

	            gc.strokeLine(legend.getMinX() + x, legend.getMinY() - 10, legend.getMinX() + x, yTop);
	        });	        
		}

	}
}
