/*
 * Shows RSSI normalization functions in a Swing window. The window has a sorted list of function
 * names from the conversion service, a JFreeChart line plot of the chosen function, and two
 * measurement tables below the plot. Picking a name replots that function over measured values
 * -100 to 9. Clicking the plot selects the input table row nearest the clicked point. Selecting a
 * row in that table moves a crosshair, made of a domain marker and a range marker, onto that row's
 * measured and reference values. The listeners share the plot, the markers and the table
 * controllers through fields, and main builds the service, constructs the viewer and shows it.
 */
package com.sellenia.sitesurvey.ui.normalization;

import com.sellenia.locale.Messages;
import com.sellenia.rssinormalization.RssiNormalization;
import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.ui.util.WindowUtilities;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;

public class ConversionViewer {

    private JFrame frame;
    XYPlot plot;
    private final ConversionService conversionService;
    ValueMarker domainMarker;
    ValueMarker rangeMarker;
    RssiNormalizationTableController inputDeviceMeasurementTableController;
    private RssiNormalizationTableController referenceDeviceMeasurementTableController;

    public ConversionViewer(ConversionService conversionService) {
        this.conversionService = conversionService;
        frame = new JFrame(Messages.getString("ConversionViewer.frameTitle"));
        // Closing this window ends the whole JVM, not only the viewer.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        plot = createPlot();
        final JFreeChart chart = new JFreeChart(plot);

        final ChartPanel panel = new ChartPanel(chart);
        // Dragging with the mouse zooms in on both axes.
        panel.setMouseZoomable(true);
        panel.setRangeZoomable(true);
        panel.setDomainZoomable(true);
        panel.addChartMouseListener(new ChartMouseListener() {

            @Override
            public void chartMouseClicked(ChartMouseEvent event) {

                // These are pixel coordinates on the panel, which translateScreenToJava2D then
                // converts into the chart's drawing coordinates so that panel scaling is taken
                // into account.
                final int x = event.getTrigger().getX();
                final int y = event.getTrigger().getY();

                final Point2D javaPoint = panel.translateScreenToJava2D(new Point(x,y));
                // The axes convert drawing coordinates to data values relative to the data area
                // from the last render and the side each axis sits on, so both are passed along.
                final Rectangle2D dataArea = panel.getChartRenderingInfo().getPlotInfo().getDataArea();
                final double domainValue = plot.getDomainAxis().java2DToValue(javaPoint.getX(), dataArea, plot.getDomainAxisEdge());
                final double rangeValue = plot.getRangeAxis().java2DToValue(javaPoint.getY(), dataArea, plot.getRangeAxisEdge());

                // Example: the domain axis spans -120 to 10, so a click at the horizontal midpoint
                // of the data area gives a domain value of -55.
                selectDataAt(domainValue, rangeValue);
            }

            @Override
            public void chartMouseMoved(ChartMouseEvent event) {
            }
        });
        final JPanel chartContainer = new JPanel(new BorderLayout());
        chartContainer.add(panel);
        // The function list sits in a scroll pane on the east side of the plot.
        chartContainer.add(new JScrollPane(createList()),BorderLayout.EAST);

        inputDeviceMeasurementTableController = new RssiNormalizationTableController();
        referenceDeviceMeasurementTableController = new RssiNormalizationTableController();

        // Both markers start at value 0 on their axis and stay there until a row in the input
        // table is selected.
        domainMarker = new ValueMarker(0.0);
        plot.addDomainMarker(domainMarker);
        rangeMarker = new ValueMarker(0.0);
        plot.addRangeMarker(rangeMarker);


        // Only the input table moves the crosshair. The measured value of its first selected row
        // sets the domain marker, and its reference value sets the range marker. The hasSelection
        // check skips events that leave no row selected, because the row lookups need an index of
        // 0 or more.
        inputDeviceMeasurementTableController.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if(inputDeviceMeasurementTableController.hasSelection()) {
                    domainMarker.setValue(inputDeviceMeasurementTableController.getDomainValueOfSelectedRow());
                    rangeMarker.setValue(inputDeviceMeasurementTableController.getRangeValueOfSelectedRow());
                }
            }
        });

        // The input device table goes on the left and the reference device table on the right,
        // with the chart container above both in the vertical split.
        final JSplitPane tablesPane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT,
                true,
                new JScrollPane(inputDeviceMeasurementTableController.getTable()),
                new JScrollPane((referenceDeviceMeasurementTableController.getTable())));
        final JSplitPane mainPane = new JSplitPane(
                JSplitPane.VERTICAL_SPLIT,
                true,
                chartContainer,
                tablesPane);
        frame.getContentPane().add(mainPane);
    }

    private JList createList() {
        // The names are copied into a new list so they can be sorted in their natural order
        // without changing the service's collection.
        final List list = new ArrayList(conversionService.getRssiNormalizationData().getRSSINormalizationFunctionNames());
        Collections.sort(list);
        final JList listView = new JList(list.toArray());
        listView.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                final Object value = listView.getSelectedValue();
                // A cleared selection gives a null value, and that must not trigger a lookup by
                // name.
                if (value != null) {
                    select(value.toString());
                }
            }
        });
        return listView;
    }

    private XYPlot createPlot() {
        final ValueAxis domainAxis = new NumberAxis(Messages.getString("ConversionViewer.measuredAxisTitle"));
        // Both axes span -120 to 10 so that measured and reference values are drawn on the same
        // scale.
        domainAxis.setAutoRange(false);
        domainAxis.setRange(-120.0, 10.0);
        ValueAxis rangeAxis = new NumberAxis(Messages.getString("ConversionViewer.referenceAxisTitle"));
        rangeAxis.setRange(-120.0, 10.0);
        // createDataSet(null) returns null, so the plot starts empty until select is called. The
        // renderer draws lines without point shapes.
        return new XYPlot(createDataSet(null), domainAxis, rangeAxis, new XYLineAndShapeRenderer(true, false));
    }

    public void select(String name) {
        // Looks up the normalization by name and passes it to the overload below.
        select(conversionService.getRssiNormalizationData().getRSSINormalization(name));
    }

    public void select(RssiNormalization normalization) {
        plot.setDataset(createDataSet(normalization));
        final List list = Collections.emptyList();
        inputDeviceMeasurementTableController.setNormalization(list);
        referenceDeviceMeasurementTableController.setNormalization(list);
    }

    private XYDataset createDataSet(RssiNormalization normalization) {
        final DefaultXYDataset dataset = new DefaultXYDataset();
        // A null normalization gives no dataset at all rather than an empty one.
        if (normalization == null) {
            return null;
        }
        final int minValue = -100;
        // count = 10 - (-100) = 110 samples, so index 0 holds measured value -100 and index 109
        // holds 9. The value 10 itself is not sampled.
        final int count = 10-minValue;
        final double ds[][] = new double[2][count];
        for (int index=0;index<count;index++) {
            final int value = index+minValue;
            ds[0][index] = value;
            final Double referenceValue = normalization.getReferenceValue(value);
            // A measured value with no reference value becomes NaN instead of being left out. This
            // keeps both rows of the array the same length, with exactly one entry per integer.
            ds[1][index] = referenceValue == null ? Double.NaN : referenceValue;
        }
        dataset.addSeries(Messages.getString("ConversionViewer.measurementsDatasetTitle"), ds);
        return dataset;
    }

    /**
     * Only main calls this. It sizes the frame to its contents and positions it before making it
     * visible.
     */
    private void show() {
        frame.pack();
        WindowUtilities.positionWindow(frame);
        frame.setVisible(true);
    }

    void selectDataAt(double domainValue, double rangeValue) {
        // The click is matched only against the input table, whose columns hold the same measured
        // and reference quantities as the plot's domain and range axes. If the table has no rows,
        // nothing is selected.
        inputDeviceMeasurementTableController.selectRowWithNearestValue(domainValue, rangeValue);
    }

    public static void main(String[] args) throws RssiNormalizationException {
        final ConversionService service = ConversionService.create();
        new ConversionViewer(service).show();
    }
}
