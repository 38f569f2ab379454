/*
 * Dialog for the device list: a single-selection, sortable table with activate and connect
 * buttons, next to a CardLayout panel that shows the configuration of the selected device's
 * scanner type. The view makes no decisions. Each user gesture (a button click, a table selection
 * change, the window closing) only fires its own UpdateSupport, and a controller registers on it
 * through the add and remove methods. The controller then drives the view through setDeviceRows,
 * select, showDevice and the enable and hide setters. Row indexes cross this interface as model
 * indexes; the table's view indexes are converted because sorting can reorder the rows.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ElpScanner;
import com.sellenia.sitesurvey.scanner.EpeRssiScanner;
import com.sellenia.sitesurvey.scanner.NullScanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.sitesurvey.scanner.T301Scanner;
import com.sellenia.sitesurvey.ui.card.CardView;
import com.sellenia.sitesurvey.ui.scanner.ElpScannerView;
import com.sellenia.ui.util.WindowUtilities;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

public class DefaultDeviceConfigurationView implements DeviceConfigurationView {

    /**
     * Names of the three panels in configPanel; cardLayout.show must be given the same strings.
     */
    private static final String CARD_VIEW = "CardView";
    private static final String EPE_VIEW = "EpeView";
    private static final String ELP_VIEW = "ElpView";
    
    /**
     * There is one UpdateSupport per kind of gesture, so a listener hears only the event it
     * registered for; none of them pass any data.
     */
    private final UpdateSupport closeUpdateSupport;
    private final UpdateSupport tableSelectionUpdateSupport;
    private final UpdateSupport channelConfigurationUpdateSupport;
    private final UpdateSupport activateUpdateSupport;
	private final UpdateSupport serialPortUpdateSupport;
	private final UpdateSupport t301UpdateSupport;
    
    private final DeviceTableModel deviceTableModel;
    /**
     * The selection model works in view rows, so its indexes differ from model rows once the table
     * is sorted.
     */
    private final ListSelectionModel selectionModel;
    
    private final JDialog dialog;
    private final CardView cardView;
    private final JButton channelConfigurationButton;
    private final JButton activateButton;
	/**
	 * Despite its name, this button notifies the serial port listeners.
	 */
	private final JButton t201Button;
	private final JButton t301Button;
    private final JTable deviceTable;
    private final CardLayout cardLayout;
    private final JPanel configPanel;
    private final EpeRssiScannerView epeRssiScannerView;
    private final ElpScannerView elpView;
    
    public DefaultDeviceConfigurationView(Component parent) {
       
        dialog = WindowUtilities.createDialog(parent, 
                Messages.getString("DefaultDeviceConfigurationView.DialogTitle"), false); //$NON-NLS-1$
        closeUpdateSupport = new UpdateSupport();
        tableSelectionUpdateSupport = new UpdateSupport();
        channelConfigurationUpdateSupport = new UpdateSupport();
        activateUpdateSupport = new UpdateSupport();
		serialPortUpdateSupport = new UpdateSupport();
		t301UpdateSupport = new UpdateSupport();
        
        deviceTableModel = new DeviceTableModel();
        deviceTable = new JTable(deviceTableModel);
        // The sorter lets users sort by clicking a header, which is why select and
        // getSelectionIndex convert between view and model rows.
        deviceTable.setRowSorter(new TableRowSorter<DeviceTableModel>(deviceTableModel));
        deviceTable.getTableHeader().setReorderingAllowed(false);
        // With single selection, getMaxSelectionIndex is the one selected row.
        deviceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selectionModel = deviceTable.getSelectionModel();
        
        JScrollPane deviceScrollPane = new JScrollPane(deviceTable);
        
        JPanel devicePanel = new JPanel();
        devicePanel.setLayout(new BoxLayout(devicePanel, BoxLayout.Y_AXIS));
        JLabel tableTitle = new JLabel(
        		Messages.getString("DefaultDeviceConfigurationView.TableTitle")); //$NON-NLS-1$
        tableTitle.setAlignmentX(0.5f);
        devicePanel.add(tableTitle);
        devicePanel.add(deviceScrollPane);
        
        // The grid has three rows and one column with 4-pixel gaps, which gives the three buttons
        // equal size, one above another.
        JPanel deviceButtonPanel = new JPanel(new GridLayout(3, 1, 4, 4));
		this.activateButton = new JButton(
        		Messages.getString("DefaultDeviceConfigurationView.ActivateDeviceButtonTitle")); //$NON-NLS-1$
        activateButton.addActionListener(createActivateActionListener());
        deviceButtonPanel.add(activateButton);

        this.t201Button = new JButton(
        		Messages.getString("DefaultDeviceConfigurationView.ConnectT201ButtonTitle")); //$NON-NLS-1$
        t201Button.addActionListener(createSerialPortActionListener());
        t201Button.setAlignmentX(0.5f);
        deviceButtonPanel.add(t201Button);
        
        this.t301Button = new JButton(
        		Messages.getString("DefaultDeviceConfigurationView.ConnectT301ButtonTitle")); //$NON-NLS-1$
        t301Button.addActionListener(createT301ActionListener());
        deviceButtonPanel.add(t301Button);

        
        // The FlowLayout wrapper keeps the button grid at its preferred size so the BoxLayout does
        // not stretch it.
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
        buttons.add(deviceButtonPanel);
		devicePanel.add(buttons);
        
        cardView = new CardView();
        JPanel cardPanel = new JPanel();
        cardPanel.setLayout(new BoxLayout(cardPanel, BoxLayout.Y_AXIS));
        cardPanel.add(cardView.getComponent());
        // Adds a fixed 10-pixel vertical gap between the card view and the channel button.
        cardPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        channelConfigurationButton = new JButton(createChannelConfigurationAction());
        cardPanel.add(ButtonBarFactory.buildCenteredBar(channelConfigurationButton));
        
        configPanel = new JPanel();
        cardLayout = new CardLayout();
        configPanel.setLayout(cardLayout);
        // CardLayout shows the first card added, so the card view is visible until showDevice
        // picks another.
        configPanel.add(cardPanel, CARD_VIEW);
        
        epeRssiScannerView = new EpeRssiScannerView();
        JPanel epePanel = new JPanel(new BorderLayout());
        epePanel.add(epeRssiScannerView.getComponent());
        configPanel.add(epePanel, EPE_VIEW);

        elpView = new ElpScannerView();
        JPanel elpPanel = new JPanel(new BorderLayout());
        elpPanel.add(elpView.getComponent());
        configPanel.add(elpPanel, ELP_VIEW);
        
        JPanel mainPanel = new JPanel();
        BoxLayout mainPanelLayout = new BoxLayout(mainPanel, BoxLayout.X_AXIS);
        mainPanel.setLayout(mainPanelLayout);
        mainPanel.add(devicePanel);
        mainPanel.add(configPanel);
        
        dialog.getContentPane().add(mainPanel);
        // The dialog gets a fixed 800x400 size here, not a size from pack.
        dialog.setSize(800, 400);
        
        // The selection and window listeners are attached last, once every component they refer to
        // exists.
        selectionModel.addListSelectionListener(createTableSelectionListener());
        dialog.addWindowListener(createWindowClosingAdapter());
    }

    /**
     * Listeners get no arguments, so they read what they need from the view, such as
     * getSelectionIndex.
     */
    private ActionListener createT301ActionListener() {
    	return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				t301UpdateSupport.stateUpdated();
			}
		};
	}

	private ActionListener createSerialPortActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				serialPortUpdateSupport.stateUpdated();
			}
		};
	}

	private ActionListener createActivateActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				activateUpdateSupport.stateUpdated();
			}
		};
	}

	private AbstractAction createChannelConfigurationAction() {
        return new AbstractAction(Messages.getString("DefaultDeviceConfigurationView.ConfigureChannelsButtonTitle")) { //$NON-NLS-1$
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                channelConfigurationUpdateSupport.stateUpdated();
            }};
    }

    /**
     * Every ListSelectionEvent is forwarded, including those with getValueIsAdjusting set, so one
     * user change can notify listeners more than once.
     */
    private ListSelectionListener createTableSelectionListener() {
        return new ListSelectionListener(){
            @Override
            public void valueChanged(ListSelectionEvent e) {
                tableSelectionUpdateSupport.stateUpdated();
            }
        };
    }
    
    /**
     * The adapter only notifies close listeners; it does not hide or dispose the dialog itself.
     */
    private WindowAdapter createWindowClosingAdapter() {
    	return new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent e) {
                closeUpdateSupport.stateUpdated();
            }};
    }

    @Override
    public void show() {
        
        // The dialog is positioned again each time before it is shown.
        WindowUtilities.positionWindow(dialog);
        dialog.setVisible(true);
    }
    
    @Override
    public void addCloseListener(UpdateListener listener) {
        closeUpdateSupport.addUpdateListener(listener);
    }
    
    @Override
    public void hide() {
        // Disposing releases the window's native resources; showing a disposed dialog again
        // recreates them.
        dialog.setVisible(false);
        dialog.dispose();
    }

    @Override
    public void setDeviceRows(List<DeviceRow> devices) {
        deviceTableModel.setRows(devices);
        // A full data-changed event reloads the table and its sorter and clears the table
        // selection, so a selection that should remain must be set again with select.
        deviceTableModel.fireTableDataChanged();
    }

    @Override
    public void select(int index) {
        // The index is a model row and is converted to a view row because the table may be sorted.
        // -1 (no active device) is passed on as is and selects nothing.
        int viewIndex = index < 0 ? index : deviceTable.convertRowIndexToView(index);
        // For example, if model row 2 sorts to the top, select(2) converts it to view row 0 and
        // highlights that row.
        selectionModel.setSelectionInterval(viewIndex, viewIndex);
    }

    @Override
    public void showDevice(int index) {
        // The index is a model index, as returned by getSelectionIndex, and is passed to the model
        // unconverted.
        DeviceRow row = deviceTableModel.getEntity(index);
        // The visitor dispatches on the scanner's concrete type and chooses which card to show and
        // fill.
        row.getScanner().accept(new ScannerVisitor(){
            @Override
			public void visit(NullScanner scanner) {
                // no action needed
            }
            @Override
			public void visit(EpeRssiScanner scanner) {
                epeRssiScannerView.setEpeRssiScanner(scanner);
                cardLayout.show(configPanel, EPE_VIEW);
            }
            @Override
			public void visit(CardScanner scanner) {
                showScanningInterface(scanner);
            }
			// T301Scanner is passed to a method that takes a CardScanner, so it uses the same card
			// view as plain card scanners.
			@Override
			public void visit(T301Scanner scanner) {
                showScanningInterface(scanner);
            }
            private void showScanningInterface(CardScanner scanner) {
				cardLayout.show(configPanel, CARD_VIEW);
                cardView.showScanningInterface(scanner.getScanningInterface());
            }
            @Override
            public void visit(ElpScanner scanner) {
                elpView.setScanner(scanner);
                cardLayout.show(configPanel, ELP_VIEW);
            }
        });
    }

    @Override
    public int getSelectionIndex() {
        // With single selection this is the selected view row, or -1 when nothing is selected.
        int maxSelectionIndex = selectionModel.getMaxSelectionIndex();
        // -1 is returned directly, without conversion, and means no selection.
        if (maxSelectionIndex == -1) {
            return -1;
        }
        // For example, view row 0 that shows model row 2 returns 2.
        return deviceTable.convertRowIndexToModel(maxSelectionIndex);
    }

    @Override
    public void setChannelConfigurationEnabled(boolean enable) {
        channelConfigurationButton.setEnabled(enable);
    }

	@Override
	public void setActivateButtonEnabled(boolean enable) {
		activateButton.setEnabled(enable);
	}
	
	/**
	 * The button is both disabled and hidden, so it neither shows nor reacts to clicks.
	 */
	public void disableAndHideT201Button() {
		t201Button.setEnabled(false);
		t201Button.setVisible(false);
	}
	
    public void disableAndHideT301Button() {
        t301Button.setEnabled(false);
        t301Button.setVisible(false);
    }
	
    @Override
    public void addChannelConfigurationListener(UpdateListener listener) {
        channelConfigurationUpdateSupport.addUpdateListener(listener);
    }

	@Override
	public void addActivateListener(UpdateListener listener) {
		activateUpdateSupport.addUpdateListener(listener);
	}

	@Override
	public void addTableSelectionListener(UpdateListener listener) {
		tableSelectionUpdateSupport.addUpdateListener(listener);
	}

	@Override
	public void removeChannelConfigurationListener(UpdateListener listener) {
		channelConfigurationUpdateSupport.removeUpdateListener(listener);
	}

	@Override
	public void removeCloseListener(UpdateListener listener) {
		closeUpdateSupport.removeUpdateListener(listener);
	}

	@Override
	public void removeSelectionListener(UpdateListener listener) {
		tableSelectionUpdateSupport.removeUpdateListener(listener);
	}

	@Override
	public void removeActivateListener(UpdateListener listener) {
		activateUpdateSupport.removeUpdateListener(listener);
	}


	@Override
	public void addSerialPortConfigureListener(UpdateListener listener) {
		serialPortUpdateSupport.addUpdateListener(listener);
	}

	@Override
	public void removeSerialPortConfigureListener(UpdateListener listener) {
		serialPortUpdateSupport.removeUpdateListener(listener);
	}

	@Override
	public void addT301ConfigurationListener(UpdateListener listener) {
		t301UpdateSupport.addUpdateListener(listener);
	}

	@Override
	public void removeT301ConfigurationListener(UpdateListener listener) {
		t301UpdateSupport.removeUpdateListener(listener);
	}
	
	/**
	 * This toggles the T301 connect button; no separate calibration control exists in this view.
	 */
	@Override
	public void setT301CalibrationEnabled(boolean enabled) {
		t301Button.setEnabled(enabled);
	}
    
	@Override
	public boolean isVisible() {
		// Reports the dialog's own visibility, which show and hide set.
		return dialog.isVisible();
	}
}
