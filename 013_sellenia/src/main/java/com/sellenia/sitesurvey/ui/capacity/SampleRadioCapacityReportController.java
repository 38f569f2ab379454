/*
 * Builds a capacity report for one Wi-Fi radio and shows it as JavaFX charts inside a Swing
 * dialog. The controller finds the rendered detailed value at the radio's own map position. When
 * that value holds airtime utilization, it takes the transmit-time statistics for this radio and
 * passes them to the view. The view builds its scene on demand: a tab pane with one tab per
 * statistics category, each holding a pie chart and a table of airtime percentages plus Free and
 * Total rows. The provider must be set before the scene is created, because the pane reads it only
 * at build time.
 */
package com.sellenia.sitesurvey.ui.capacity;

import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.heatmap.statistics.VisualizationStatisticsView;
import com.sellenia.survey.model.map.Position;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.capacity.ApplicationProfile;
import com.sellenia.visualization.capacity.CapacityRequirementItemType;
import com.sellenia.visualization.capacity.DeviceClassType;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeUtilizationDetailedVisualizationValue;
import com.sellenia.visualization.detailed.capacity.AirtimeValue;
import com.sellenia.visualization.detailed.capacity.CapacityStatisticsProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Presents the capacity report for one sample radio
 */
public class SampleRadioCapacityReportController {
    
    /**
     * Used both as the dialog's preferred size and as the preferred size of the root border pane.
     */
    public static final Dimension VIEW_PREFERRED_SIZE = new Dimension(700, 500);

    private SampleRadioCapacityReportView view;
    
    public SampleRadioCapacityReportController(DetailedVisualizationResultInfoModel renderedResult, WifiRadio wifiRadio) {
        
        // The view is created before the lookup, so it exists even when no statistics are found.
        view = new SampleRadioCapacityReportView(wifiRadio);
        
        // resolve the detailed value for this sample point
        UUID radioId = wifiRadio.getId().toUuid();
        Position position = wifiRadio.getPosition();
        
        // The lookup uses the map's UUID and the x and y of the radio's position, so the value is
        // the one rendered at the radio's own location.
        DetailedVisualizationValue detailedValue = renderedResult.getDetailedValueFor(
                position.getMap().getId().toUuid(), 
                position.getPoint().getX(), 
                position.getPoint().getY());

        // feed the capacity statistics to the view
        if (detailedValue instanceof AirtimeUtilizationDetailedVisualizationValue) {
             
            // When the value is of any other type, or null (instanceof is false for null), no
            // provider is set and the view later shows an empty tab pane.
            AirtimeUtilizationDetailedVisualizationValue airtimeDetailedValue = (AirtimeUtilizationDetailedVisualizationValue) detailedValue;
            // Narrows the per-position statistics to the transmit time of this radio's id.
            CapacityStatisticsProvider stats = airtimeDetailedValue.getAPRadioTxTimeStatisticsProviderFor(radioId);
            view.setStatisticsProvider(stats);
        }
    }
    
    /**
     * @return the view with the capacity report
     */
    public SampleRadioCapacityReportView getView() {
        return view;
    }

    /**
     * Presents the capacity report for one sample point and Wifi radio
     */
    public static class SampleRadioCapacityReportView {
        
        /**
         * Stays null until setStatisticsProvider is called; createPaneWithoutControls reads it
         * only when it runs.
         */
        private CapacityStatisticsProvider statsProvider;
        /**
         * Replaced by a new TabPane each time createPaneWithoutControls runs.
         */
        private TabPane tabPane;
        private WifiRadio radio;
        
        public SampleRadioCapacityReportView(WifiRadio radio) {
            this.radio = radio;
        }
        
        public void displayInDialogWithParent(JFrame parent) {
            // JavaFX needs this to set up its hooks
            JFXPanel fxPanel = new JFXPanel();
            // The title joins the owning access point's note name with the radio's channel. The
            // default modality type makes the dialog modal.
            JDialog dialog = 
                    new JDialog(null,
                            "Radio Capacity Report for " 
                            + radio.getOwner().getAccessPointNote().getName() 
                            + " at "
                            + radio.getChannel(),
                            JDialog.DEFAULT_MODALITY_TYPE);
            
            // put the scene into the JFX panel
            fxPanel.setScene(createScene());
            dialog.setContentPane(fxPanel);
            dialog.setPreferredSize(VIEW_PREFERRED_SIZE);
            dialog.pack();
            // Because the dialog is modal, setVisible(true) returns only after the dialog is
            // closed.
            dialog.setVisible(true);
            fxPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        }
        
        public void setStatisticsProvider(CapacityStatisticsProvider statsProvider) {
            this.statsProvider = statsProvider;
        }
        
        protected Scene createScene() {
            Scene scene = new Scene(createPaneWithoutControls());
            // Looks up the stylesheet at the classpath root through VisualizationStatisticsView's
            // class. If it is missing, getResource returns null and the next line throws
            // NullPointerException.
            URL css = VisualizationStatisticsView.class.getResource("/RadioCapacityReportView.css");
            scene.getStylesheets().add(css.toExternalForm());
            return scene;
        }
        
        /**
         * Without a provider this returns a border pane whose tab pane has no tabs. With one, it
         * adds nine tabs in a fixed order: MCS, FrameType, SubType, Requirement, DeviceClass,
         * Application, Technology, BW and Nss.
         */
        public Parent createPaneWithoutControls() {
            BorderPane borderPane = new BorderPane();
            tabPane = new TabPane();
            borderPane.setCenter(tabPane);
            borderPane.setPrefSize(VIEW_PREFERRED_SIZE.getWidth(), VIEW_PREFERRED_SIZE.getHeight());
            
            if (statsProvider != null) {
                // The same flag goes to every statistics query and every total, so all tabs share
                // one basis and each Free row uses the matching total.
                boolean nonVirtualMacType = true;
                // Tabs whose keys need a special label pass a converter; the others use the
                // overload that labels keys with toString.
                tabPane.getTabs().add( 
                        createStatisticsTab("MCS",  
                                statsProvider.getMcsStatistics(nonVirtualMacType),
                                statsProvider.getTotal(nonVirtualMacType),
                                mcsType -> mcsType.toShortString()));
                
                tabPane.getTabs().add( 
                        createStatisticsTab("FrameType",  
                                statsProvider.getMacFrameTypeStatistics(nonVirtualMacType),
                                statsProvider.getTotal(nonVirtualMacType)));
                
                tabPane.getTabs().add( 
                        createStatisticsTab("SubType",  
                                statsProvider.getMacFrameTypeAndSubTypeStatistics(nonVirtualMacType),
                                statsProvider.getTotal(nonVirtualMacType)));
                
                // An empty Optional key is labelled "AP"; a present one shows the requirement
                // type's short string.
                tabPane.getTabs().add( 
                        createStatisticsTab("Requirement",  
                                statsProvider.getCapacityRequirementItemTypeStatistics(nonVirtualMacType),
                                statsProvider.getTotal(nonVirtualMacType),
                                (Optional<CapacityRequirementItemType> opt) -> opt.isPresent() ? opt.get().toShortString() : "AP"));
                
                // As with requirements, an empty device class is shown as "AP".
                tabPane.getTabs().add( 
                        createStatisticsTab("DeviceClass",  
                                statsProvider.getDeviceClassStatistics(nonVirtualMacType),
                                statsProvider.getTotal(nonVirtualMacType),
                                (Optional<DeviceClassType> opt) -> opt.isPresent() ? opt.get().getName() : "AP"));
                
                tabPane.getTabs().add( 
                        createStatisticsTab("Application",  
                                statsProvider.getApplicationStatistics(nonVirtualMacType),
                                statsProvider.getTotal(nonVirtualMacType),
                                (ApplicationProfile opt) -> opt.getName()));
                
                tabPane.getTabs().add( 
                        createStatisticsTab("Technology",  
                                statsProvider.getTechnologyStatistics(nonVirtualMacType),
                                statsProvider.getTotal(nonVirtualMacType)));
                
                tabPane.getTabs().add( 
                        createStatisticsTab("BW",  
                                statsProvider.getChannelBandwidthStatistics(nonVirtualMacType),
                                statsProvider.getTotal(nonVirtualMacType)));
                
                tabPane.getTabs().add( 
                        createStatisticsTab("Nss",  
                                statsProvider.getStreamCountStatistics(nonVirtualMacType),
                                statsProvider.getTotal(nonVirtualMacType)));
            }
            
            return borderPane;
        }
        
        /**
         * Labels each key with toString, so a null key in the map would throw
         * NullPointerException.
         */
        private <TYPE> Tab createStatisticsTab(String type, Map<TYPE, AirtimeValue> statistics, AirtimeValue total) {
            return createStatisticsTab(type, statistics, total, (TYPE value) -> value.toString());
        }

        /**
         * The type string is used both as the tab title and, through createStatisticView, as the
         * pie chart title.
         */
        private <TYPE> Tab createStatisticsTab(String type, Map<TYPE, AirtimeValue> statistics, AirtimeValue total, Function<TYPE, String> typeToString) {
            Tab tab = new Tab();
            tab.setText(type);
            tab.setContent(createStatisticView(type, statistics, total, typeToString));
            return tab;
        }

        /**
         * Builds a pie chart and a table from the same map. Each entry becomes one slice and one
         * row. A Free row from the total follows, then a Total row that combines the row
         * percentages accumulated in the two counters.
         */
        private <TYPE> Node createStatisticView(
                String labelForLine, Map<TYPE, AirtimeValue> statistics,
                AirtimeValue totalUtilization, Function<TYPE, String> typeToString) {
            
            BorderPane pane = new BorderPane();
            PieChart chartForView = new PieChart();
            TableView<RowType> tableForView = new TableView<RowType>();

            tableForView.setEditable(true);

            TableColumn<RowType, String> column1 = 
                    new TableColumn<>("Type");
            column1.setCellValueFactory(cellData -> cellData.getValue().typeProperty());
             
            TableColumn<RowType, String> column2 = 
                    new TableColumn<RowType, String>("Airtime (no retries)");
            column2.setCellValueFactory(rowValue -> rowValue.getValue().getAirtimeNoRetires());
             
            TableColumn<RowType, String> column3 = 
                    new TableColumn<RowType, String>("Airtime (retries)");
            column3.setCellValueFactory(rowValue -> rowValue.getValue().getAirtimeRetries());
            
            TableColumn<RowType, String> column4 = 
                    new TableColumn<RowType, String>("packets/s");
            column4.setCellValueFactory(rowValue -> rowValue.getValue().getPacketsPerSecond());

            // The on-screen column order follows this addAll order, so "Airtime (retries)" appears
            // before "Airtime (no retries)" even though they were built the other way round.
            tableForView.getColumns().addAll(column1, column3, column2, column4);

            ObservableList<RowType> tableContent = tableForView.getItems();

            // PIE chart code
            chartForView.setAnimated(false);
            chartForView.setLegendVisible(true);
            chartForView.setTitle(labelForLine);
            chartForView.setLegendSide(Side.BOTTOM);

            ObservableList<PieChart.Data> pieChartData = chartForView.getData();

            // One counter per percentage kind gathers every entry row and the Free row, and their
            // values fill the Total row.
            final DoubleCounter totalPercentageNoRetries = new DoubleCounter();
            final DoubleCounter totalPercentageWithRetries = new DoubleCounter();

            // Add all sub types
            statistics.forEach(
                (arrTypeKey, utilization) -> {
                    String txSubTypeName = typeToString.apply(arrTypeKey);
                    double percentageOfAirtimeNoRetries = getAirtimePercentage(utilization, false);
                    double percentageOfAirtimeWithRetries = getAirtimePercentage(utilization, true);
                    double packetsPerSecond = utilization.getTotalPacketsPerSecond();    
                    totalPercentageNoRetries.update(percentageOfAirtimeNoRetries);
                    totalPercentageWithRetries.update(percentageOfAirtimeWithRetries);
        
                    // Pie slices use only the with-retries percentage; the table shows both.
                    pieChartData.add(new PieChart.Data(txSubTypeName, percentageOfAirtimeWithRetries ));
                    tableContent.add(new RowType(txSubTypeName, percentageOfAirtimeNoRetries, percentageOfAirtimeWithRetries, packetsPerSecond));
                });

            // Add free time
            double freePercentageNoRetries = 100D - getAirtimePercentage(totalUtilization, false);
            double freePercentageWithRetries = 100D - getAirtimePercentage(totalUtilization, true);

            totalPercentageNoRetries.update(freePercentageNoRetries);
            totalPercentageWithRetries.update(freePercentageWithRetries);

            pieChartData.add(new PieChart.Data("Free", freePercentageWithRetries));
            // Free has no packet rate, so its packets/s cell shows the formatted 0.
            tableContent.add(new RowType("Free", freePercentageNoRetries, freePercentageWithRetries, 0));

            // Totals
            tableContent.add(new RowType(
                    "Total", 
                    totalPercentageNoRetries.getValue(), 
                    totalPercentageWithRetries.getValue(), 0));

            pane.setCenter(chartForView);
            // The chart takes the centre and the table sits to its right.
            pane.setRight(tableForView);

            return pane;
        }

        /**
         * Turns an airtime value into a percentage by multiplying by 100, so 0.125 becomes 12.5.
         * The flag chooses the figure with or without retries.
         */
        private double getAirtimePercentage(AirtimeValue utilization, boolean addRetries) {
            if (addRetries) {
                return 100D * utilization.getTotalAirtimeWithRetries();
            }

            return 100D * utilization.getTotalAirtimeWithoutRetries();
        }

        /**
         * One table row whose values are formatted into strings at construction. The table columns
         * bind to these properties through their cell value factories.
         */
        static class RowType {
            
            private final StringProperty type;
            private final StringProperty airtimeNoRetires;
            private final StringProperty airtimeRetries;
            private final StringProperty packetsPerSecond;
            
            RowType(String type, double airtimeNoRetires, double airtimeRetries, double packetsPerSecond) {
                this.type = new SimpleStringProperty(type);
                // Both airtime percentages are shown with two decimals; packets per second is
                // shown with none.
                this.airtimeNoRetires = new SimpleStringProperty(TextUtil.getDecimalFormat(2).format( airtimeNoRetires ));
                this.airtimeRetries = new SimpleStringProperty(TextUtil.getDecimalFormat(2).format( airtimeRetries ));
                // NaN or infinite rates produce an empty cell instead of formatted text.
                this.packetsPerSecond = new SimpleStringProperty( Double.isFinite(packetsPerSecond)
                        ? TextUtil.getDecimalFormat(0).format( packetsPerSecond )
                        : "");
            }

            public StringProperty typeProperty() {
                return type;
            }

            /**
             * The column cell value factories call these getters by these exact names.
             */
            public StringProperty getAirtimeNoRetires() {
                return airtimeNoRetires;
            }

            public StringProperty getAirtimeRetries() {
                return airtimeRetries;
            }
            
            public StringProperty getPacketsPerSecond() {
                return packetsPerSecond;
            }
        }
    }
}
