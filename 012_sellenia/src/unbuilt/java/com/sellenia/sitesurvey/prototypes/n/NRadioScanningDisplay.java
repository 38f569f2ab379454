/*
 * Swing panel listing, in a sortable table, the measured access points that report N radio
 * information, refreshed on each scanning pushed to it. Each pushed scanning goes through a
 * ComplementedMeasurementListFactory that lives as long as the display. The resulting measurements
 * replace the table contents. A reset button clears both the table and that factory, so nothing it
 * holds carries into later pushes.
 */
package com.sellenia.sitesurvey.prototypes.n;

import com.sellenia.sitesurvey.measurement.MeasurementDisplayModelRow;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.ui.MacCellRenderer;
import com.sellenia.sitesurvey.ui.measurement.CombinedChannel;
import com.sellenia.sitesurvey.ui.measurement.CombinedChannelColumn;
import com.sellenia.sitesurvey.ui.measurement.DbmPowerTableCellRenderer;
import com.sellenia.sitesurvey.ui.measurement.JTableHeaderWithToolTips;
import com.sellenia.sitesurvey.ui.measurement.MacColumn;
import com.sellenia.sitesurvey.ui.measurement.MacColumnWidthUtil;
import com.sellenia.sitesurvey.ui.measurement.MeasurementRowTableModel;
import com.sellenia.sitesurvey.ui.measurement.NetworkColumn;
import com.sellenia.sitesurvey.ui.measurement.NoiseColumn;
import com.sellenia.sitesurvey.ui.measurement.RightAlignedTableCellRenderer;
import com.sellenia.sitesurvey.ui.measurement.SignalStrengthValueColumn;
import com.sellenia.sitesurvey.ui.repository.PropertyColumn;
import com.sellenia.sitesurvey.ui.scanning.ComplementedMeasurementListFactory;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.MACAddress;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

public class NRadioScanningDisplay implements ScanningSink {

    private final MeasurementRowTableModel tableModel;
    private final JComponent component;
    /**
     * Shared by push and the reset action, so whatever it keeps between create calls carries from
     * one push to the next until reset.
     */
    private final ComplementedMeasurementListFactory measurementListFactory = new ComplementedMeasurementListFactory();
    
    public NRadioScanningDisplay() {
        // Set before any push so the setting applies from the first scanning on.
        measurementListFactory.setMemorizeNewAccessPointMeasurements(true);
        // The order of this list is the table's column order, from MAC address through spatial
        // streams.
        List<PropertyColumn<MeasurementDisplayModelRow>> columns = new ArrayList<PropertyColumn<MeasurementDisplayModelRow>>();
        columns.add(new MacColumn());
        columns.add(new NetworkColumn());
        columns.add(new CombinedChannelColumn());
        columns.add(new SignalStrengthValueColumn());
        columns.add(new NoiseColumn());
        columns.add(new ShortGuardIntervalColumn());
        columns.add(new GreenFieldColumn());
        columns.add(new MaxDataRateColumn());
        columns.add(new SpatialStreamsColumn());
        tableModel = new MeasurementRowTableModel(columns);
        
        JTable table = new JTable(tableModel);
        // Sorting happens in the view, so view row indices may differ from model row indices.
        table.setRowSorter(new TableRowSorter<MeasurementRowTableModel>(tableModel));
        // Renderers are picked by column class, so these apply to every column declaring MAC
        // address, power or combined channel.
        table.setDefaultRenderer(MACAddress.class, new MacCellRenderer());
        table.setDefaultRenderer(Power.class, new DbmPowerTableCellRenderer());
        table.setDefaultRenderer(CombinedChannel.class, new RightAlignedTableCellRenderer());
        table.setTableHeader(new JTableHeaderWithToolTips(table.getColumnModel(), tableModel));
        
        // Runs once the table exists with its model.
        MacColumnWidthUtil.setFor(table, tableModel);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(new JScrollPane(table));
        
        JPanel buttonBar = ButtonBarFactory.buildRightAlignedBar(new JButton(createResetAction()));
        buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(buttonBar, BorderLayout.SOUTH);
        
        component = panel;
    }
    
    public JComponent getComponent() {
        return component;
    }

    private AbstractAction createResetAction() {
        return new AbstractAction(Messages.getString("NRadioScanningDisplay.ResetButtonTitle")) {
            
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Both are cleared together; clearing only the table would leave the factory's
                // state to feed the next push.
                tableModel.clear();
                measurementListFactory.reset();
            }
        };
    }

    @Override
    public void push(Scanning scanning) {
        // The factory turns the scanning into a measurement list. The table is then cleared and
        // refilled, so each push replaces rows rather than appending.
        List<Measurement> measurements = measurementListFactory.create(scanning);
        tableModel.clear();
        for (Measurement m : measurements) {
            // Only measurements carrying N radio information become rows. Of five measurements
            // where two carry it, the table shows two rows.
            if (m.getAccessPointMeasurement().containsNRadioInformation()) {
                tableModel.addRow(new MeasurementDisplayModelRow(m));
            }
        }
    }
}
