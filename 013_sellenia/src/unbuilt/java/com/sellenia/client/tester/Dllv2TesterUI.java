/*
 * A Swing tool that opens one window per wireless adapter handle reported by the native card API,
 * where a user can read and write each card's scanner configuration and run single or repeating
 * scans. main fetches the handles, builds a window for each one in the static windows map, and
 * registers a hardware listener that adds or drops windows as the handle list changes. Each window
 * reads card information and capabilities when it is built, and those capabilities decide which
 * controls are enabled and which settings go into a configuration delta. Get copies the card's
 * configuration into the controls and into currentConf, and Set sends deltas for every window in
 * one call. Scans run on a per-window single-thread executor, and their results reach the table
 * through the Swing thread.
 */
package com.sellenia.client.tester;

import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.callback.listener.HardwareChangeListener;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.client.jni.JniEkaWlanCardApiDllV2;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.client.jni.stucture.JniCardHandles;
import com.sellenia.client.jni.stucture.JniCardInformationV2;
import com.sellenia.client.jni.stucture.JniScanResult;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.BasicConfigurator;

public class Dllv2TesterUI {
	
	/**
	 * Shared native API instance; each window passes its own handle to every call.
	 */
	private static final JniEkaWlanCardApiDllV2 api = JniEkaWlanCardApiDllV2.INSTANCE;
	
	/**
	 * Channel numbers shown as toggle buttons in the first grid; its 14 entries fit the 3x5 grid,
	 * and getConfiguration only mirrors channels found in this array or FIVEGIG.
	 */
	private static int[] TWOGIG = {1,2,3,4,5,6,7,8,9,10,11,12,13,14};
	/**
	 * 27 channel numbers laid out in the 7x4 grid, which leaves one of its 28 cells empty.
	 */
	private static int[] FIVEGIG = {
		36,38,40,42,44,46,48,52,56,60,64,100,104,108,112,116,120,124,128,132,136,140,149,153,157,161,165
	};
	
	/**
	 * Maps each handle to its window; the Set button walks all entries, and the hardware listener
	 * adds and removes entries on the Swing thread.
	 */
	private static final Map<Long, Dllv2TesterUI> windows = new HashMap<>();
	
	private final JniScanResult[] scanResults;
	
	private final ScheduledExecutorService scannerExecutor;
	/**
	 * One Runnable instance is reused for every scheduled scan of this window.
	 */
	private final ScanTask scanTask = new ScanTask();
	private final long handle;
	
	private JFrame frame;
	/**
	 * Selected channel numbers, shared by reference with every ChButton together with
	 * channelsChangedEvent; getConfiguration rewrites it and getConfigurationFromUi reads it.
	 */
	private final Set<Integer> channels = new HashSet<>();
	private final UpdateSupport channelsChangedEvent = new UpdateSupport();
	private final JComboBox<RegulatoryDomain> regDomCb;
	private final JTextField scanTimeTf;
	private final JComboBox<WlanScannerProbeMode> scanModeCb;
	private final JComboBox<WlanScannerMode> surveyModeCb;
	/**
	 * Written by the toggle handler and the hardware listener, read by the scan thread to decide
	 * whether to schedule the next scan.
	 */
	private final AtomicBoolean continuousScan = new AtomicBoolean(false);
	
	private final AtomicBoolean scanning = new AtomicBoolean(false);
	private final ScanResultTableModel scanResultTableModel = new ScanResultTableModel();

	private JniCardCapabilitiesV2 caps;
	private JniCardInformationV2  info;

	/**
	 * Baseline for building deltas; it starts empty and is replaced on every getConfiguration
	 * call, including the one in the constructor.
	 */
	private ScannerConfiguration currentConf = new ScannerConfiguration();
	
	/**
	 * Future of the most recently scheduled scan; cancel(false) only stops a scan that has not
	 * started yet.
	 */
	private ScheduledFuture<?> scanFuture = null;
	
	private JButton scanOnceButton;

	
	/**
	 * Runs one scan on the executor thread. A nonzero native result logs and returns early, but
	 * the finally block still runs, so continuous mode schedules the next scan immediately. A
	 * thrown error instead waits 5000 ms in continuous mode before finally reschedules, which
	 * spaces out repeated failures.
	 */
	private class ScanTask implements Runnable {
		public void run() {
			try {
				AtomicInteger pNumberOfResults = new AtomicInteger(0);
				// The native call fills the preallocated scanResults array and stores the number
				// of filled entries in pNumberOfResults.
				short result = api.JniEkaApiStartScan(handle, scanResults, pNumberOfResults);
				if (result != 0) {
					System.out.println(System.currentTimeMillis() + " - Error when scanning " + handle + ": " + result);
					return;
				}
				final LinkedList<JniScanResult> results = new LinkedList<>();
				System.out.println(System.currentTimeMillis() + " - Received results from " + handle + ": " + pNumberOfResults.get());

				// Only the first count entries are taken; with a count of 3, scanResults[0..2]
				// become the table rows.
				for (int i=0;i<pNumberOfResults.get();i++) {
					results.add(scanResults[i]);
				}
				
				try {
					// The scan thread blocks until the table has been cleared and refilled, so the
					// reschedule in finally only happens after the update.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							scanResultTableModel.clear();
							scanResultTableModel.addRows(results);
						}
					});
				} catch (InvocationTargetException | InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Throwable t) {
				t.printStackTrace();
				if (continuousScan.get()) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
			} finally {
				// Runs on every path, the early return included. When continuous mode is off, the
				// single scan ends here and the Scan Once button is re-enabled on the Swing
				// thread.
				if (continuousScan.get()) {
					scheduleScanNow();
				} else {
					scanning.set(false);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							scanOnceButton.setEnabled(true);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Called by both scan buttons and by ScanTask's finally block. The executor has a single
	 * thread, so scans of one card never overlap; a zero delay runs the task as soon as that
	 * thread is free.
	 */
	private void scheduleScanNow() {
		if (scanFuture != null) {
			scanFuture.cancel(false);
		}
		scanning.set(true);
		scanOnceButton.setEnabled(false);
		scanFuture = scannerExecutor.schedule(scanTask, 0, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Turns a channel array into a set so it can be compared regardless of order; duplicates
	 * collapse into one entry.
	 */
	private Set<Integer> chArrToSet(int[] chArr) {
		Set<Integer> chSet = new HashSet<>();
		for (int i=0;i<chArr.length;i++) {
			chSet.add(chArr[i]);
		}
		return chSet;
	}

	/**
	 * Reads this card's configuration by giving the native call a map holding one empty
	 * configuration under this handle. Only fields the card reports as set update the controls.
	 * For example, if the card reports channels {1, 6, 36}, those three buttons end up selected
	 * and every other listed channel is removed. An unset wait time clears the text field, while
	 * an unset mode leaves its combo box unchanged.
	 */
	private void getConfiguration() {
		HashMap<Long, ScannerConfiguration> conf = new HashMap<>();
		ScannerConfiguration cConf = new ScannerConfiguration();
		conf.put(handle, cConf);
		api.JniEkaApiGetConfigurations(conf);
		System.out.println("Current configuration for " + handle + ": " + cConf);

		if (cConf.isChannelsSet()) {
			Set<Integer> newCh = chArrToSet(cConf.getChannels());
			for (int c=0;c<TWOGIG.length;c++) {
				if (newCh.contains(TWOGIG[c])) {
					channels.add(TWOGIG[c]);
				} else {
					channels.remove(TWOGIG[c]);
				}
			}
			for (int c=0;c<FIVEGIG.length;c++) {
				if (newCh.contains(FIVEGIG[c])) {
					channels.add(FIVEGIG[c]);
				} else {
					channels.remove(FIVEGIG[c]);
				}				
			}
			// Fired once, after both loops, so listeners see the whole new selection.
			channelsChangedEvent.stateUpdated();
		}
		if (cConf.isRegulatoryDomainSet()) {
			regDomCb.setSelectedItem(cConf.getRegulatoryDomain());
		}
		if (cConf.isChannelWaitTimeSet()) {
			scanTimeTf.setText(Integer.toString(cConf.getChannelWaitTime()));
		} else {
			scanTimeTf.setText("");
		}
		if (cConf.isScanModeSet()) {
			scanModeCb.setSelectedItem(cConf.getScanMode());
		}
		if (cConf.isSurveyModeSet()) {
			surveyModeCb.setSelectedItem(cConf.getSurveyMode());
		}
		
		// The card's configuration becomes the baseline that getConfigurationFromUi compares
		// against.
		currentConf = cConf;
	}
	
	/**
	 * Builds a delta holding only settings the current caps allow and that differ from
	 * currentConf. A changed regulatory domain forces every other allowed setting to be sent
	 * again. Example: baseline channels {1, 6, 11} and the UI also shows {1, 6, 11}. If the domain
	 * is unchanged, channels are left out. If it changed, they are sent as [1, 6, 11].
	 */
	private ScannerConfiguration getConfigurationFromUi() {
		ScannerConfiguration newConf = new ScannerConfiguration();

		boolean regulatoryDomainSet = false;
		if (caps.canChangeRegulatoryDomain()) {
			RegulatoryDomain regulatoryDomain = (RegulatoryDomain) regDomCb.getSelectedItem();
			if (!currentConf.isRegulatoryDomainSet() || !(currentConf.getRegulatoryDomain().equals(regulatoryDomain))) {
				newConf.setRegulatoryDomain(regulatoryDomain);
				regulatoryDomainSet = true;
			}
		}
		
		if (caps.canSelectChannels()) {
			// The comparison uses sets, so order does not matter; the channels that are sent are
			// sorted ascending.
			if (regulatoryDomainSet || !currentConf.isChannelsSet() || !(chArrToSet(currentConf.getChannels()).equals(channels))) {

				List<Integer> chSorted = new ArrayList<>(channels);
				Collections.sort(chSorted);

				int asArr[] = new int[chSorted.size()];
				for (int i=0;i<chSorted.size();i++) {
					asArr[i] = chSorted.get(i);
				}
				newConf.setChannels(asArr);
			}
		}
		
		if (caps.canChangeScanTime() && !scanTimeTf.getText().isEmpty()) {
			// The field must hold an integer or be empty. Empty text, which getConfiguration writes
			// when no wait time is set, leaves the wait time out of the delta.
			int channelWaitTime = Integer.parseInt(scanTimeTf.getText());
			if (regulatoryDomainSet || !currentConf.isChannelWaitTimeSet() || !(currentConf.getChannelWaitTime() == channelWaitTime)) {
				newConf.setChannelWaitTime(channelWaitTime);
			}
		}
		
		if (caps.canChangeScanType()) {
			WlanScannerProbeMode scanMode = (WlanScannerProbeMode) scanModeCb.getSelectedItem();
			if (regulatoryDomainSet || !currentConf.isScanModeSet() || !(currentConf.getScanMode().equals(scanMode))) {
				newConf.setScanMode(scanMode);
			}
		}
		if (caps.canChangeSurveyMode()) {
			WlanScannerMode surveyMode = (WlanScannerMode) surveyModeCb.getSelectedItem();
			if (regulatoryDomainSet || !currentConf.isSurveyModeSet() || !(currentConf.getSurveyMode().equals(surveyMode))) {
				newConf.setSurveyMode(surveyMode);
			}
		}
		
		return newConf;
	}
	
	/**
	 * Card information and capabilities are read first because the controls below take their
	 * enabled state and their items from them. getConfiguration has to run after all the controls
	 * are assigned, since it writes into them.
	 */
	private Dllv2TesterUI(final long handle) {
		this.handle = handle;
		this.info = new JniCardInformationV2();
		api.JniEkaApiGetCardInformation(handle, info);
		this.caps = new JniCardCapabilitiesV2();
		api.JniEkaApiGetCardCapabilities(handle, this.caps);

		frame = new JFrame();
		// Closing any window ends the whole process, not only that window.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());

		JPanel twoGigPanel = new JPanel();
		twoGigPanel.setLayout(new GridLayout(3, 5));
		for (int c = 0; c < TWOGIG.length; c++) {
			// Each button receives the channel-selection capability once, when it is built, so a
			// later Get Caps does not change it.
			twoGigPanel.add(new ChButton(channels, TWOGIG[c], caps.AbilityToSelectChannels, channelsChangedEvent));
		}
		panel.add(twoGigPanel);

		JPanel fiveGigPanel = new JPanel();
		fiveGigPanel.setLayout(new GridLayout(7, 4));
		for (int c = 0; c < FIVEGIG.length; c++) {
			fiveGigPanel.add(new ChButton(channels, FIVEGIG[c], caps.AbilityToSelectChannels, channelsChangedEvent));
		}
		panel.add(fiveGigPanel);

		{
			JPanel othersPanel = new JPanel();
			othersPanel.setLayout(new BoxLayout(othersPanel, BoxLayout.Y_AXIS));
			{
				JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel tmpLabel = new JLabel("Regulatory domain: ");
				tmpLabel.setPreferredSize(new Dimension(130, 20));
				tmpPanel.add(tmpLabel);
				regDomCb = new JComboBox<RegulatoryDomain>();
				regDomCb.setEnabled(caps.canChangeRegulatoryDomain());
				
				for (RegulatoryDomain rd: RegulatoryDomain.list()) {
					regDomCb.addItem(rd);
				}
				tmpPanel.add(regDomCb);
				othersPanel.add(tmpPanel);
			}
			{
				JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel tmpLabel = new JLabel("Scan time: ");
				tmpLabel.setPreferredSize(new Dimension(130, 20));
				tmpPanel.add(tmpLabel);
				scanTimeTf = new JTextField(3);
				scanTimeTf.setEnabled(caps.canChangeScanTime());
				tmpPanel.add(scanTimeTf);
				othersPanel.add(tmpPanel);
			}
			{
				JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel tmpLabel = new JLabel("Scan mode: ");
				tmpLabel.setPreferredSize(new Dimension(130, 20));
				tmpPanel.add(tmpLabel);

				scanModeCb = new JComboBox<WlanScannerProbeMode>();
				scanModeCb.setEnabled(caps.canChangeScanType());
				// Only probe modes the card reports as supported are offered, with ACTIVE listed
				// before PASSIVE.
				if (this.caps.getSupportedScanTypes().contains(WlanScannerProbeMode.ACTIVE)) {
					scanModeCb.addItem(WlanScannerProbeMode.ACTIVE);
				}
				if (this.caps.getSupportedScanTypes().contains(WlanScannerProbeMode.PASSIVE)) {
					scanModeCb.addItem(WlanScannerProbeMode.PASSIVE);
				}
				tmpPanel.add(scanModeCb);
				othersPanel.add(tmpPanel);
			}
			{
				JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JLabel tmpLabel = new JLabel("Survey mode: ");
				tmpLabel.setPreferredSize(new Dimension(130, 20));
				tmpPanel.add(tmpLabel);
				surveyModeCb = new JComboBox<WlanScannerMode>();
				surveyModeCb.setEnabled(caps.canChangeSurveyMode());
				surveyModeCb.addItem(WlanScannerMode.NORMAL_WLAN_MODE);
				surveyModeCb.addItem(WlanScannerMode.SURVEY_MODE);
				tmpPanel.add(surveyModeCb);
				othersPanel.add(tmpPanel);
			}
			
			panel.add(othersPanel);
		};
		
		JPanel getSetPanel = new JPanel(new FlowLayout());
		{
			JButton getButton = new JButton("Get");
			getButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					getConfiguration();
				}
			});
			getSetPanel.add(getButton);
		}
		{
			JButton setButton = new JButton("Set");
			setButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Deltas from every open window go to the card in a single native call. Each
					// window then re-reads its configuration, so every baseline matches what the
					// card holds.
					Map<Long, ScannerConfiguration> allSettings = new HashMap<>();
					for (Dllv2TesterUI is : windows.values()) {
						ScannerConfiguration conf = is.getConfigurationFromUi();
						System.out.println("Seting configuration for " + is.handle + ": " + conf);
						allSettings.put(is.handle, conf);
					}
					api.JniEkaApiSetConfigurations(allSettings);
					
					for (Dllv2TesterUI is : windows.values()) {
						is.getConfiguration();
					}
				}
			});
			getSetPanel.add(setButton);
		}
		
		JPanel buttonPanel = new JPanel(new FlowLayout());
		{
			JButton getInfoButton = new JButton("Get Info");
			getInfoButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Replaces the information object; the window title and the executor's
					// thread-name factory read info, so later names use the new device name.
					info = new JniCardInformationV2();
					api.JniEkaApiGetCardInformation(handle, info);
				}
			});
			buttonPanel.add(getInfoButton);
		}
		{
			JButton getCapsButton = new JButton("Get Caps");
			getCapsButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Later deltas use the new capabilities, but the enabled state of the
					// controls, set at construction, stays as it was.
					caps = new JniCardCapabilitiesV2();
					api.JniEkaApiGetCardCapabilities(handle, caps);
				}
			});
			buttonPanel.add(getCapsButton);
		}

		JPanel masterButtonPanel = new JPanel();
		masterButtonPanel.setLayout(new BoxLayout(masterButtonPanel, BoxLayout.Y_AXIS));

		masterButtonPanel.add(buttonPanel);
		masterButtonPanel.add(getSetPanel);
		panel.add(masterButtonPanel);
		frame.getContentPane().add(panel, BorderLayout.NORTH);
		
		JTable tbl = new JTable(scanResultTableModel);
		// The sorter wraps the same model, so clearing and refilling the model also resorts the
		// view.
		tbl.setRowSorter(new TableRowSorter<>(scanResultTableModel));
		JScrollPane tblSp = new JScrollPane(tbl);
		frame.getContentPane().add(tblSp, BorderLayout.CENTER);
		
		JPanel scanPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		{
			scanOnceButton = new JButton("Scan Once");
			scanOnceButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					scheduleScanNow();
				}
			});
			
			final JToggleButton continuousScanButton = new JToggleButton("Continuous Scan");
			continuousScanButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Turning the toggle off cancels a scan that has not started yet. A scan that
					// is already running finishes, sees the flag is false in finally, and
					// re-enables Scan Once.
					continuousScan.set(continuousScanButton.isSelected());
					if (continuousScanButton.isSelected() == false) {
						if (scanFuture != null) {
							scanFuture.cancel(false);
						}
					} else {
						scheduleScanNow();
					}
				}
			});
			scanPanel.add(continuousScanButton);
			scanPanel.add(scanOnceButton);
		}
		
		frame.getContentPane().add(scanPanel, BorderLayout.SOUTH);
		frame.setTitle("Card [" + handle + "]: " + info.getDeviceName());
		
		// preallocated result buffer, reused by every scan
		scanResults = new JniScanResult[1024*4];
		// All 4096 entries are created up front so the native call can fill existing objects.
		for (int i=0;i<scanResults.length;i++) {
			scanResults[i] = new JniScanResult();
		}
		
		// A single named thread per window, so one card's scans run one after another.
		scannerExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "ScanExecutor-" + info.getDeviceName());
			}
		});
		
		getConfiguration();
		
		frame.setSize(860, 600);
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		
		// Basic log4j setup that sends logging to the console.
		BasicConfigurator.configure();

		JniCardHandles handles = new JniCardHandles();
		api.JniEkaApiGetCardHandles(handles);

		System.out.println("Detected " + handles.NumberOfHandles + " adapters");
		// Builds one window per reported handle and registers it under that handle.
		for (int i=0;i<handles.NumberOfHandles;i++) {
			System.out.println("Adapter: " + handles.Handles[i]);
			Dllv2TesterUI win = new Dllv2TesterUI(handles.Handles[i]);
			windows.put(handles.Handles[i], win);
		}
		
		// The callback may arrive on any thread; the work is posted to the Swing thread, where
		// windows and the map are updated.
		api.setHwChangeListener(new HardwareChangeListener() {
			@Override
			public void hardwareChanged(int reason) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							// reasons 3 and 4: adapter arrival / removal
							if (reason == 3 || reason == 4) {
								System.out.println("--- Hardware change ---");
								// The same handles object is refilled, and its new list is
								// compared with the keys of windows in both directions.
								api.JniEkaApiGetCardHandles(handles);
								Set<Long> handleSet = new HashSet<>();
								for (int i=0;i<handles.NumberOfHandles;i++) {
									Long lHandle = handles.Handles[i];
									
									handleSet.add(lHandle);
									if (windows.containsKey(lHandle) == false) {
										System.out.println("New adapter: " + lHandle.toString());
										windows.put(lHandle, new Dllv2TesterUI(lHandle));
									}
								}
								// Removal goes through the iterator so the key set can shrink
								// while it is being walked.
								Iterator<Long> existingIt = windows.keySet().iterator();
								while (existingIt.hasNext()) {
									Long existing = existingIt.next();
									if (handleSet.contains(existing) == false) {
										System.out.println("Adapter disconnected: " + existing.toString());
										Dllv2TesterUI win = windows.get(existing);
										// The window is hidden and disposed, and its scanner
										// executor is shut down.
										win.continuousScan.set(false);
										// The flag is cleared before shutdown, so a scan that ends
										// afterwards takes the branch that does not reschedule.
										// shutdownNow also interrupts a scan that is still
										// running.
										win.scannerExecutor.shutdownNow();
										win.frame.setVisible(false);
										win.frame.dispose();
										existingIt.remove();
									}
								}
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});
			}
		});
	}
}
