/*
 * Keeps one shared view of the scan device's connection and turns the started, connected,
 * workspace and recording inputs into a single State. Each input change swaps fields and computes
 * the new state while locked on this, then notifies listeners with a copied list after the lock is
 * released. start must run once before any forwarding call, because it creates the gateway and
 * endpoint manager. While connected, the endpoint manager is sent the frequency intervals for the
 * active regulatory domain whenever a device connects or the domain changes. Storage, firmware and
 * log operations are passed through to the endpoint manager or gateway.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageListRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageSaveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageTransmitRespObject;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.scandevice.SidekickUtil;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.scanning.DelegatingScanningSource;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecordingState;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.support.SidekickProtocolException;
import com.sellenia.support.WorkSpace;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sidekick {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Sidekick.class);

	/**
	 * Text and header for the warning shown when the connected device is a first-generation
	 * Sidekick.
	 */
	public static final String SK_ONE_SUPPORT_END_NOTIFICATION_TEXT = Messages
			.getString("Sidekick.SkOneSupportEndNotificationText"); //$NON-NLS-1$
	public static final String SK_ONE_SUPPORT_END_NOTIFICATION_HEADER = Messages
			.getString("Sidekick.SkOneSupportEndNotificationHeader"); //$NON-NLS-1$

    /**
     * True once the support-end warning has been shown for the current connection; a disconnect
     * clears it.
     */
    private AtomicBoolean skNotificationsShown = new AtomicBoolean();
	/**
	 * The survey resolution is exactly twice the live resolution.
	 */
	public static final long SPECTRUM_RESOLUTION_LIVE = 78_125;
	public static final long SPECTRUM_RESOLUTION_SURVEY = 156_250;

    /**
     * Delegates to the endpoint manager's static lookup, so it works before start.
     */
    public static OptionalInt latestSupportedEspProtocolMajorVersion() {
        return EspEndpointManager.latestSupportedEspProtocolMajorVersion();
    }

	/**
	 * Null until start creates it.
	 */
	public EspClientGateway gateway;
	/**
	 * Taken from the gateway in start and null before then, so every forwarding call needs start
	 * first.
	 */
	private EspEndpointManager endpointManager;
  /**
   * Replaced in setConnected; the config manager's isActive compares analyzers against this field
   * by identity.
   */
  EspSpectrumAnalyzer spectrumAnalyzer = null;
  /**
   * Guarded by the lock on this; notification iterates over a copy.
   */
  private List<StateListener> listeners = new ArrayList<>();
	private final List<SpectrumListener> spectrumListeners = new ArrayList<>();
	private List<SpectrumAnalyzerListener> spectrumAnalyzerListeners = new ArrayList<>();

	private WorkSpace workSpace = null;
    private SurveyRecordingState recordingState;
    private boolean connected = false;
	private SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager;
	private ReadOnlyObjectProperty<RegulatoryDomain> regulatoryDomainProperty;
    /**
     * Copy-on-write, so updateAutomaticConfiguration can iterate it without the lock while
     * listeners are added or removed.
     */
    final List<SpectrumAnalyzerConfigurationListener> confChangeListeners = new CopyOnWriteArrayList<>();
    private boolean isSK2;
	private SidekickDevice device;

    /**
     * Builds the frequency spans to scan from the allowed channels; the set merges duplicate
     * spans. For 2.4 GHz, channels 1, 6 and 11 each give a 25 MHz span centred on their primary
     * frequency F, from F-12.5 to F+12.5 MHz.
     */
    private static Set<FrequencyInterval> getByChannelFrequencies(ChannelSet channels) {
        Set<FrequencyInterval> frequencies = new HashSet<FrequencyInterval>();
        if (channels.contains(Channel.fromNumber(FrequencyBand.TWO, 1))) {
            frequencies.add(new FrequencyInterval(
                Channel.fromNumber(FrequencyBand.TWO, 1).getPrimaryFrequency().minus(Frequency.megaHertz(12.5)),
                Channel.fromNumber(FrequencyBand.TWO, 1).getPrimaryFrequency().plus(Frequency.megaHertz(12.5))));
        }
        if (channels.contains(Channel.fromNumber(FrequencyBand.TWO, 6))) {
            frequencies.add(new FrequencyInterval(
                Channel.fromNumber(FrequencyBand.TWO, 6).getPrimaryFrequency().minus(Frequency.megaHertz(12.5)),
                Channel.fromNumber(FrequencyBand.TWO, 6).getPrimaryFrequency().plus(Frequency.megaHertz(12.5))));
        }
        if (channels.contains(Channel.fromNumber(FrequencyBand.TWO, 11))) {
            frequencies.add(new FrequencyInterval(
                Channel.fromNumber(FrequencyBand.TWO, 11).getPrimaryFrequency().minus(Frequency.megaHertz(12.5)),
                Channel.fromNumber(FrequencyBand.TWO, 11).getPrimaryFrequency().plus(Frequency.megaHertz(12.5))));
        }

        // If any of channel 12, 13 or 14 is enabled, add one interval above channel 11
        if (channels.contains(Channel.fromNumber(FrequencyBand.TWO, 12)) ||
            channels.contains(Channel.fromNumber(FrequencyBand.TWO, 13)) ||
            channels.contains(Channel.fromNumber(FrequencyBand.TWO, 14))) {
            // With F as channel 11's primary frequency, this span runs from F+12.5 to F+32.5 MHz,
            // so it starts where channel 11's span ends.
            frequencies.add(new FrequencyInterval(
                Channel.fromNumber(FrequencyBand.TWO, 11).getPrimaryFrequency().plus(Frequency.megaHertz(12.5)),
                Channel.fromNumber(FrequencyBand.TWO, 11).getPrimaryFrequency().plus(Frequency.megaHertz(32.5))));
        }
        // Each allowed 5 GHz channel gives a 20 MHz span of F-10 to F+10 MHz.
        for (Channel channel : Channel.known5GHzChannels()) {
            if (channels.contains(channel)) {
                // Channel 149 is skewed downward instead, running from F-15 to F+10 MHz, 25 MHz
                // wide.
                if (Channel.fromNumber(FrequencyBand.FIVE, 149).equals(channel)) {
                    frequencies.add(new FrequencyInterval(
                        channel.getPrimaryFrequency().minus(Frequency.megaHertz(15.0)),
                        channel.getPrimaryFrequency().plus(Frequency.megaHertz(10.0))));
                } else {
                    frequencies.add(new FrequencyInterval(
                        channel.getPrimaryFrequency().minus(Frequency.megaHertz(10.0)),
                        channel.getPrimaryFrequency().plus(Frequency.megaHertz(10.0))));
                }
            }
        }
		return frequencies;

    }

	/**
	 * Gets a error message from the exception and its causes. Prefers the
	 * exception messages from the top level exceptions.
	 * 
	 * @param eException exception from lower level
	 * @return the message, or null if no protocol exception is in the cause chain
	 */
	public static String getEspMessage(Throwable eException) {
		String result = null;
		// Walks the cause chain and stops at the first protocol exception. For example, an
		// IOException caused by a SidekickProtocolException returns the inner exception's message;
		// if the chain ends with no protocol exception, the result stays null.
		if (eException instanceof SidekickProtocolException) {
			SidekickProtocolException espException = (SidekickProtocolException) eException;
			result = espException.getMessage();
		} else {
			Throwable cause = eException.getCause();
			if (cause != null) {
				result = getEspMessage(cause);
			}
		}
		return result;
	}

	/**
	 * The single instance used throughout the client; its state begins as NOT_STARTED.
	 */
	public static final Sidekick SIDEKICK = new Sidekick();

	/**
	 * Add a listener for EssGUI specific notification for the connection status
	 * change.
	 */
	public void addConnectionNotifications() {
		// Any move into a connected state shows the warning, but only when the flag was still
		// false. This means a change such as IDLE to LIVE within one connection does not repeat
		// it.
		this.addStateChangeListener((oldState, newState) -> {
			if(oldState != newState) {
				if(newState.connected()) {
					if(!skNotificationsShown.getAndSet(true)) {
						showSupportEndNotificationIfSidekickOne();
					}
				} 
				else {
					// Leaving the connected states re-arms the warning for the next connection.
					skNotificationsShown.set(false);
				}
			}
		});
		// A device that is already connected gets no state change to react to, so the warning is
		// shown now and the flag is set to stop the listener repeating it.
		if (isConnected()) {
			skNotificationsShown.set(true);
			showSupportEndNotificationIfSidekickOne();
		}
	}
	
	private void showSupportEndNotificationIfSidekickOne() {
		// Relies on the device given to setConnected.
		if (this.getDevice().getInformation().isSidekickOneDevice()) {
			NotificationsUtil.createWarningNotification(SK_ONE_SUPPORT_END_NOTIFICATION_HEADER,
					SK_ONE_SUPPORT_END_NOTIFICATION_TEXT);
		}
	}

	public boolean isSk2Connected() {
		// Equivalent to state.connected() combined with the SK2 flag from the last setConnected.
		return state != State.NOT_STARTED && state != State.NOT_CONNECTED && isSK2;
	}
	
	public boolean isConnected() {
		return state.connected();
	}

	public ClientGateway getGateway() {
		return gateway;
	}

    public void setWorkSpace(WorkSpace workSpace) {
        State oldState;
        State newState;
        // Only the state fields change under the lock; listener callbacks run afterwards, because
        // notifyStateListeners must not be called while locked.
        synchronized (this) {
            oldState = state;
            this.workSpace = workSpace;
            newState = nextState();
            setState(newState);
        }
        // The endpoint manager exists only after start, so this checks the state from before the
        // change; nextState never leaves NOT_STARTED by itself.
        if (oldState != State.NOT_STARTED) {
            endpointManager.setWorkSpace(workSpace);
        }
        notifyStateListeners(oldState, newState);
    }

	private State nextState() {
		State nextState;
		// Order matters: NOT_STARTED stays until start runs, and a missing connection wins over
		// any workspace.
		if (state == State.NOT_STARTED) {
			nextState = state;
		} else if (!connected) {
			nextState = State.NOT_CONNECTED;
		} else if (workSpace == WorkSpace.DESIGN || workSpace == WorkSpace.INSPECT || workSpace == null) {
			nextState = State.IDLE;
		} else if (workSpace == WorkSpace.SURVEY && recordingState == SurveyRecordingState.RECORDING_ACTIVE) {
			nextState = State.RECORDING;
		} else {
			nextState = State.LIVE;
		}
		return nextState;
	}

    public void workSpaceSet() {
        if (getState() != State.NOT_STARTED) {
            endpointManager.workspaceSet();
        }
    }

    public void recordingStateChanged(SurveyRecordingState recordingState) {
        State oldState;
        State newState;
        synchronized (this) {
            oldState = state;
            this.recordingState = recordingState;
            newState = nextState();
            setState(newState);
        }
        if (oldState != State.NOT_STARTED) {
            endpointManager.recordingStateChanged(recordingState);
        }
        notifyStateListeners(oldState, newState);
    }

	public synchronized void addStateChangeListener(StateListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeStateChangeListener(StateListener listener) {
		listeners.remove(listener);
	}

    public void setConnected(boolean connected, EspSpectrumAnalyzer spectrumAnalyzer, boolean isSK2,
			SidekickDevice device) {
        this.device = device;
        EspSpectrumAnalyzer oldSpectrumAnalyzer;
        State oldState;
        State newState;
        // The previous analyzer is kept so that disconnect listeners receive the one that went
        // away rather than the new value.
        synchronized (this) {
			oldSpectrumAnalyzer = this.spectrumAnalyzer;
			this.spectrumAnalyzer = spectrumAnalyzer;
			this.connected = connected;
			this.isSK2 = isSK2;
			oldState = state;
			newState = nextState();
			setState(newState);
		}
        // Both steps run only on connect, after the new analyzer is in place, because the
        // configuration push reads it.
        if (connected) {
            // Reset so that dropped measurements are reported again after reconnecting
			measurementsDropped.set(false);
			updateAutomaticConfiguration();
        }
        notifyStateListeners(oldState, newState);
        // Connect events carry the new analyzer. A disconnect is reported only when an analyzer
        // was set before, so a repeated disconnect with nothing attached produces no event.
        for (SpectrumAnalyzerListener listener : spectrumAnalyzerListeners) {
            if (connected) {
				listener.spectrumAnalyzerConnected(spectrumAnalyzer);
            } else if (oldSpectrumAnalyzer != null) {
				listener.spectrumAnalyzerDisconnected(oldSpectrumAnalyzer);
			}
        }
    }
    
    public void suspendScanning() throws IOException, SidekickProtocolException {
    	endpointManager.suspendScanning();
    }
    
    public void restoreScanning() {
    	endpointManager.restoreScanning();
    }

    public CtrlStorageListRespObject sendStorageList(String folder) throws IOException, SidekickProtocolException {
    	return endpointManager.sendStorageList(folder);
    }

    public CtrlStorageInfoRespObject sendStorageInfo() throws IOException, SidekickProtocolException {
    	CtrlStorageInfoRespObject result = null;
    	// Returns null instead of calling the endpoint manager when no device is connected.
    	if (state.connected()) {
    		result = endpointManager.sendStorageInfo();
    	}
    	return result;
    }

    public CtrlStorageSaveRespObject sendStorageSave(String fileName) throws IOException, SidekickProtocolException {
    	return endpointManager.sendStorageSave(fileName);
    }
    
    public CtrlStorageTransmitRespObject sendStorageTransmit(int fileId, InputStream data) throws IOException, SidekickProtocolException {
    	return endpointManager.sendStorageTransmit(fileId, data);
    }

    public CtrlStorageOpenRespObject sendStorageOpen(String fileName) throws IOException, SidekickProtocolException {
    	return endpointManager.sendStorageOpen(fileName);
    }
    
    public CtrlStorageReceiveRespObject sendStorageReceive(int sessionId) throws IOException, SidekickProtocolException {
    	return endpointManager.sendStorageReceive(sessionId);
    }
    
    public CtrlStorageDeleteRespObject sendStorageDelete(String fileName) throws IOException, SidekickProtocolException {
    	return endpointManager.sendStorageDelete(fileName);
    }
    
    public CtrlStorageMoveRespObject sendStorageMove(String sourcePath, String targetPath) throws IOException, SidekickProtocolException {
    	return endpointManager.sendStorageMove(sourcePath, targetPath);
    }

    private void setState(State state) {
        // Logs only real transitions. Every caller holds the lock on this, so read and write are
        // not interleaved.
        if (this.state != state) {
            LOGGER.info("SIDEKICK: " + this.state + "->" + state);
            this.state = state;
		}
	}

	/**
	 * Must not be called when synchronized on this!! For example state set through
	 * {@link #setState(State)}.
	 */
	private void notifyStateListeners(State oldState, State newState) {
        // A call where the old and new states match reports nothing.
        if (oldState != newState) {
            List<StateListener> listenersClone;

            // The copy is taken under the lock so listeners run unlocked and may add or remove
            // listeners without affecting this loop.
            synchronized (this) {
                listenersClone = new ArrayList<>(listeners);
            }
            for (StateListener stateListener : listenersClone) {
				stateListener.sidekickStateChanged(oldState, newState);
			}
        }
	}

	public synchronized State getState() {
		return state;
	}

	/**
	 * Guarded by the lock on this for writes and getState.
	 */
	private State state = State.NOT_STARTED;

	/**
	 * Flag that gets set the first time measurements are dropped.
	 */
	private final AtomicBoolean measurementsDropped = new AtomicBoolean(false);

	/**
	 * NOT_STARTED lasts until start; NOT_CONNECTED has no device; IDLE, RECORDING and LIVE are the
	 * connected states.
	 */
	public enum State {

		NOT_STARTED,
		NOT_CONNECTED,
		IDLE,
		RECORDING,
		LIVE;

		/**
		 * @return true if a sidekick is connected in some state, false if not started or
		 *         not connected
		 */
		public boolean connected() {
			return this != NOT_STARTED && this != NOT_CONNECTED;
		}
	}

	public interface StateListener {
		/**
		 * @param oldState previous state
		 * @param newState new state
		 */
		void sidekickStateChanged(Sidekick.State oldState, Sidekick.State newState);
	}

    public void start(TimeSource timeSource, ReadOnlyObjectProperty<RegulatoryDomain> regulatoryDomainProperty,
			DelegatingScanningSource scanningSource) {
		State oldState;
		synchronized (this) {
			// A second call fails, so the gateway and listeners are created only once.
			if (state != State.NOT_STARTED) {
				throw new IllegalStateException();
			}
			this.gateway = new EspClientGateway(timeSource, scanningSource);
			this.regulatoryDomainProperty = regulatoryDomainProperty;
			// isActive is true only for the analyzer object currently held in the spectrumAnalyzer
			// field.
			this.spectrumAnalyzerConfigurationManager = new SpectrumAnalyzerConfigurationManager() {
				@Override
				public boolean isActive(SpectrumAnalyzer spectrumAnalyzer) {
					return spectrumAnalyzer == getSpectrumAnalyzer();
				}

				@Override
				public void addConfigurationChangeListener(
						SpectrumAnalyzerConfigurationListener listener) {
					confChangeListeners.add(listener);
				}

				@Override
				public void removeConfigurationChangeListener(
						SpectrumAnalyzerConfigurationListener listener) {
					confChangeListeners.remove(listener);
				}
				
				private EspSpectrumAnalyzer getSpectrumAnalyzer() {
					return Sidekick.this.spectrumAnalyzer;
				}
			};
			// A regulatory domain change recomputes and pushes the frequency intervals.
			regulatoryDomainProperty.addListener(new ChangeListener<RegulatoryDomain>() {
				public void changed(ObservableValue<? extends RegulatoryDomain> observable,
						RegulatoryDomain oldValue, RegulatoryDomain newValue) {
					updateAutomaticConfiguration();
				};
			});
			// From here on the endpoint manager is available, and the state leaves NOT_STARTED for
			// good.
			endpointManager = gateway.getEspEndpointManager();
			oldState = state;
			setState(State.NOT_CONNECTED);
		}
		// Always NOT_STARTED to NOT_CONNECTED, even if setConnected was called earlier.
		notifyStateListeners(oldState, State.NOT_CONNECTED);
	}

	public synchronized void addSpectrumListener(SpectrumListener listener) {
		spectrumListeners.add(listener);
	}

	public synchronized void removeSpectrumListener(SpectrumListener listener) {
		spectrumListeners.remove(listener);
	}

	public synchronized SpectrumAnalyzerConfigurationManager getSpectrumAnalyzerConfigurationManager() {
		return spectrumAnalyzerConfigurationManager;
	}

	public synchronized EspSpectrumAnalyzer getSpectrumAnalyzer() {
		return spectrumAnalyzer;
	}

	public synchronized boolean isScanning() {
		return state == State.LIVE || state == State.RECORDING;
	}

	public IRemoteProjectStorage getRemoteProjectStorage() {
		return gateway.getRemoteProjectStorage();
	}

	public SidekickDevice getDevice() {
		return device;
	}

	public void spectrumResult(Spectrum spectrum) {
		List<SpectrumListener> listeners;
		synchronized (this) {
			// Copied under the lock so that listeners run unlocked.
			listeners = new ArrayList<SpectrumListener>(spectrumListeners);
		}

		for (SpectrumListener spectrumListener : listeners) {
			// Calls the two-argument form; its default forwards to the one-argument method.
			spectrumListener.newSpectrum(spectrumAnalyzer, spectrum);
		}
	}
	
    public void addSpectrumAnalyzerListener(SpectrumAnalyzerListener listener) {
        EspSpectrumAnalyzer spectrumAnalyzer;

        // Reading the analyzer and registering happen under one lock.
        synchronized (this) {
			spectrumAnalyzer = this.spectrumAnalyzer;
            spectrumAnalyzerListeners.add(listener);
        }
        // The initial value is null when no analyzer is attached.
        listener.initialSpectrumAnalyzer(spectrumAnalyzer);
    }
    
    /**
     * @return fixed frequency bands for a Sidekick 2 device, otherwise intervals
     *         derived from the allowed 20 MHz channels of the regulatory domain
     */
    private Set<FrequencyInterval> getSpectrumAnalyzerFrequencyIntervals() {
        // Needs start to have set the property, and needs a non-null analyzer;
        // updateAutomaticConfiguration checks the latter.
        RegulatoryDomain regulatoryDomain = this.regulatoryDomainProperty.get();
        ChannelSet allowed20MHzChannels = regulatoryDomain.getAllowed20MHzChannels();
        Optional<SidekickDeviceInformation> device = spectrumAnalyzer.getInformation().getScanDeviceInformation();
        // A Sidekick 2 ignores the domain and scans three fixed bands: 2402-2500, 5170-5875 and
        // 5945-7125 MHz.
        if (device.isPresent() && SidekickUtil.isSidekickTwoDevice(device.get().getVendor(), device.get().getModel())) {
            Set<FrequencyInterval> sk2Intervals = new HashSet<>();
            sk2Intervals.add(new FrequencyInterval(Frequency.megaHertz(2402.0), Frequency.megaHertz(2500.0)));
            sk2Intervals.add(new FrequencyInterval(Frequency.megaHertz(5170.0), Frequency.megaHertz(5875.0)));
            sk2Intervals.add(new FrequencyInterval(Frequency.megaHertz(5945.0), Frequency.megaHertz(7125.0)));
            return sk2Intervals;
        }
        else {
            // Other devices get spans only for channels the domain allows.
            Set<FrequencyInterval> intervals = getByChannelFrequencies(allowed20MHzChannels);
            return intervals;
        }
    }

    /**
     * Applies the automatically chosen frequency intervals to the spectrum
     * analyzer and notifies the configuration listeners.
     */
    void updateAutomaticConfiguration() {
		EspSpectrumAnalyzer spectrumAnalyzer = getSpectrumAnalyzer();
        // With no analyzer attached, no intervals are sent and no listeners are told, but the done
        // signal is still sent.
        if (spectrumAnalyzer != null) {
            Set<FrequencyInterval> frequencyIntervals = getSpectrumAnalyzerFrequencyIntervals();
            endpointManager.setSpectrumFrequencyIntervals(frequencyIntervals);
            for (SpectrumAnalyzerConfigurationListener listener : confChangeListeners) {
                listener.configurationChanged(spectrumAnalyzer);
            }
        }
        endpointManager.spectrumAnalyzerConfigurationDone();
    }

	/**
	 * Tells the endpoint manager that the spectrum analyzer configuration is done.
	 */
	public void updateScannerConfigurations() {
		// Sends the done signal without recomputing or pushing intervals.
		endpointManager.spectrumAnalyzerConfigurationDone();
	}


	public boolean exportLog(Path outputPath) {
		// Short-circuits to false without touching the gateway when not connected.
		return state.connected() && gateway.exportLog(device, outputPath);
	}

	public void measurementsDropped() {
		// Warns once per connection; setConnected(true) clears the flag.
		if (!measurementsDropped.getAndSet(true)) {
			LOGGER.warn("Sidekick dropped measurements due to congestion.");
		}
	}
  
  /**
   * Returns false without sending when not connected; otherwise returns the gateway's result.
   */
  public boolean sendFirmwareUpdate(InputStream inputStream, int fileSize) {
  	return state.connected() && gateway.sendFirmwareUpdate(device, inputStream, fileSize);
  }

}
