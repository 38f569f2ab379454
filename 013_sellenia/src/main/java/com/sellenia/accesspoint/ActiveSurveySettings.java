/*
 * Holds the active-survey configuration in memory and mirrors most changes into the SystemSettings
 * it is built from. The constructor reads each value once and falls back to a fixed default where
 * an enum value cannot be read. Each setter does nothing when the value is unchanged; otherwise it
 * stores the value, writes it through to SystemSettings and, unless silent is passed, notifies the
 * observers registered on getUpdates(). Ping host, survey name and associations live only in this
 * object and are never written to SystemSettings.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.wifi.MACAddress;

import java.util.Map;

import org.apache.log4j.Logger;

public class ActiveSurveySettings {
	
	private static final Logger logger = Logger.getLogger(ActiveSurveySettings.class);

	/** Adapter MAC address can be null */
	private MACAddress adapterMac;
	private ActiveSurveyMode surveyMode;
	private AutoStartMode pingAutoStart;
	private AutoStartMode throughputAutoStart;
	private String pingHost;
	private String surveyName;
	
	private String throughputHost;
	private ActiveSurveyProtocol protocol;
	private int tcpBufferLength;
	private int tcpParallelStreams;
	private int tcpCycle;
	private ActiveSurveyDirection tcpDirection;
	private long tcpDataRate;

	private int udpBufferLength;
	private int udpParallelStreams;
	private int udpCycle;
	private ActiveSurveyDirection udpDirection;
	private long udpDataRate;

	/**
	 * Backing store: the constructor reads from it and the setters write to it, and several
	 * setters notify only when its setter returns true.
	 */
	private final SystemSettings settings;
	/**
	 * Every notification, from the setters or fireStateUpdated(), goes out through this one
	 * object.
	 */
	private final UpdateSupport updateSupport = new UpdateSupport();

	/**
	 * Replaced by setAssociations, which notifies even when the same map is passed again.
	 */
	private Map<MACAddress, Association> associations;

	public ActiveSurveySettings(SystemSettings settings) {
		// Ping host is not loaded from SystemSettings, so it starts empty on every construction.
		this.pingHost = "";
		this.settings = settings;
		// Any exception while reading the adapter MAC leaves it null, the same value setAdapterMac
		// uses to clear the stored setting.
		try {
			this.adapterMac = settings.getAdapterMacAddress();
		} catch(Exception e) {
			this.adapterMac = null;
		}
		// Each enum-valued setting falls back to a fixed default only on IllegalArgumentException;
		// any other exception propagates out of the constructor.
		try {
			this.surveyMode = settings.getActiveSurveyMode();
		} catch(IllegalArgumentException e) {
			this.surveyMode = ActiveSurveyMode.NONE;
		}
		try {
			this.pingAutoStart = settings.getPingAutoStart();
		} catch(IllegalArgumentException e) {
			this.pingAutoStart = AutoStartMode.ALWAYS;
		}
		try {
			this.throughputAutoStart = settings.getThroughputAutoStart();
		} catch(IllegalArgumentException e) {
			this.throughputAutoStart = AutoStartMode.ON_SURVEY;
		}
		// Host and numeric values have no fallback; whatever SystemSettings returns is used as is.
		this.throughputHost = settings.getThroughputHost();
		try {
			this.protocol = settings.getActiveSurveyProtocol();
		} catch(IllegalArgumentException e) {
			this.protocol = ActiveSurveyProtocol.TCP;
		}
		this.tcpBufferLength = settings.getTcpBufferLength();
		this.tcpParallelStreams = settings.getTcpParralelStreams();
		this.tcpCycle = settings.getTcpCycle();
		try {
			this.tcpDirection = settings.getTcpDirection();
		} catch(IllegalArgumentException e) {
			this.tcpDirection = ActiveSurveyDirection.OUTBOUND;
		}
		this.tcpDataRate = settings.getTcpDataRate();

		this.udpBufferLength = settings.getUdpBufferLength();
		this.udpParallelStreams = settings.getUdpParralelStreams();
		this.udpCycle = settings.getUdpCycle();
		try {
			this.udpDirection = settings.getUdpDirection();
		} catch(IllegalArgumentException e) {
			this.udpDirection = ActiveSurveyDirection.OUTBOUND;
		}
		this.udpDataRate = settings.getUdpDataRate();
	}

	public MACAddress getAdapterMac() {
		return this.adapterMac;
	}

	/** Adapter MAC address can be null */
	public void setAdapterMac(MACAddress adapterMac, boolean silent) {
		// Null-safe change test: null to null and equal MACs are skipped, while a change to or
		// from null counts as a change.
		if (adapterMac == null ? this.adapterMac != null : !adapterMac.equals(this.adapterMac)) {
			this.adapterMac = adapterMac;
			// Null clears the persisted MAC through resetsetAdapterMac instead of storing a null.
			if (adapterMac == null) {
				this.settings.resetsetAdapterMac();
			} else {
				this.settings.setAdapterMac(adapterMac);
			}

			// Notifies on any change unless silent, whatever the SystemSettings call does.
			if (!silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public ActiveSurveyMode getSurveyMode() {
		return this.surveyMode;
	}

	public void setSurveyMode(ActiveSurveyMode surveyMode, boolean silent) {
		// Enum constants are single instances, so comparing by identity is enough to detect a
		// change.
		if (this.surveyMode != surveyMode) {
			this.surveyMode = surveyMode;
			// The field is updated either way, but observers hear of it only when SystemSettings
			// returns true and the call is not silent.
			if (this.settings.setActiveSurveyMode(surveyMode) && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public AutoStartMode getPingAutoStart() {
		return this.pingAutoStart;
	}

	public void setPingAutoStart(AutoStartMode autoStart, boolean silent) {
		if (this.pingAutoStart != autoStart) {
			this.pingAutoStart = autoStart;
			if (this.settings.setPingAutoStart(autoStart) && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public AutoStartMode getThroughputAutoStart() {
		return this.throughputAutoStart;
	}

	public void setThroughputAutoStart(AutoStartMode autoStart, boolean silent) {
		if (this.throughputAutoStart != autoStart) {
			this.throughputAutoStart = autoStart;
			// The SystemSettings result is ignored here, so any real change notifies unless
			// silent.
			this.settings.setThroughputAutoStart(autoStart);
			if (!silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public String getPingHost() {
		return this.pingHost;
	}

	public void setPingHost(String pingHost, boolean silent) {
		// Only this object changes; nothing is written to SystemSettings.
		if (pingHost == null ? this.pingHost != null : !pingHost.equals(this.pingHost)) {
			this.pingHost = pingHost;
			if  (!silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public String getThroughputHost() {
		return this.throughputHost;
	}

	public void setThroughputHost(String host, boolean silent) {
		// Same null-safe test as setAdapterMac, so a null host can replace a non-null one and the
		// other way round.
		if (host == null ? this.throughputHost != null : !host.equals(this.throughputHost)) {
			this.throughputHost = host;
			if (this.settings.setThroughputHost(host) && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public ActiveSurveyProtocol getProtocol() {
		return this.protocol;
	}

	public void setProtocol(ActiveSurveyProtocol protocol, boolean silent) {
		if (this.protocol != protocol) {
			this.protocol = protocol;
			if (this.settings.setActiveSurveyProtocol(protocol)  && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public int getTcpBufferLength() {
		return this.tcpBufferLength;
	}

	public void setTcpBufferLength(int bufferLength, boolean silent) {
		// Primitive values compare with !=, so setting the same number again neither writes nor
		// notifies.
		if (bufferLength != this.tcpBufferLength) {
			this.tcpBufferLength = bufferLength;
			if (this.settings.setTcpBufferLength(bufferLength) && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public int getTcpParallelStreams() {
		return this.tcpParallelStreams;
	}

	public void setTcpParallelStreams(int parallelStreams, boolean silent) {
		if (parallelStreams != this.tcpParallelStreams) {
			this.tcpParallelStreams = parallelStreams;
			if (this.settings.setTcpParralelStreams(parallelStreams)  && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public int getTcpCycle() {
		return this.tcpCycle;
	}

	public void setTcpCycle(int cycle, boolean silent) {
		if (cycle != this.tcpCycle) {
			this.tcpCycle = cycle;
			if (this.settings.setTcpCycle(cycle)  && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public ActiveSurveyDirection getTcpDirection() {
		return this.tcpDirection;
	}

	public void setTcpDirection(ActiveSurveyDirection direction, boolean silent) {
		if (this.tcpDirection != direction) {
			this.tcpDirection = direction;
			if (this.settings.setTcpDirection(direction)  && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public long getTcpDataRate() {
		return this.tcpDataRate;
	}

	public void setTcpDataRate(long dataRate, boolean silent) {
		if (dataRate != this.tcpDataRate) {
			this.tcpDataRate = dataRate;
			if (this.settings.setTcpDataRate(dataRate)  && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public int getUdpBufferLength() {
		return this.udpBufferLength;
	}

	public void setUdpBufferLength(int bufferLength, boolean silent) {
		if (bufferLength != this.udpBufferLength) {
			this.udpBufferLength = bufferLength;
			// As in setUdpCycle, the SystemSettings result is ignored and notification depends
			// only on silent.
			this.settings.setUdpBufferLength(bufferLength);
			if (!silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public int getUdpParallelStreams() {
		return this.udpParallelStreams;
	}

	public void setUdpParallelStreams(int parallelStreams, boolean silent) {
		if (parallelStreams != this.udpParallelStreams) {
			this.udpParallelStreams = parallelStreams;
			if (this.settings.setUdpParralelStreams(parallelStreams)  && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public int getUdpCycle() {
		return this.udpCycle;
	}

	public void setUdpCycle(int cycle, boolean silent) {
		if (cycle != this.udpCycle) {
			this.udpCycle = cycle;
			this.settings.setUdpCycle(cycle);
			if (!silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public ActiveSurveyDirection getUdpDirection() {
		return this.udpDirection;
	}

	public void setUdpDirection(ActiveSurveyDirection direction, boolean silent) {
		if (this.udpDirection != direction) {
			this.udpDirection = direction;
			if (this.settings.setUdpDirection(direction)  && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	public long getUdpDataRate() {
		return this.udpDataRate;
	}

	public void setUdpDataRate(long dataRate, boolean silent) {
		if (dataRate != this.udpDataRate) {
			this.udpDataRate = dataRate;
			if (this.settings.setUdpDataRate(dataRate)  && !silent) {
				updateSupport.stateUpdated();
			}
		}
	}

	/**
	 * Notifies unconditionally, independent of any change, unlike the setters with their silent
	 * flag.
	 */
	public void fireStateUpdated() {
		this.updateSupport.stateUpdated();
	}
	
	/**
	 * Observers register directly on the UpdateSupport, exposed only through its Observable type.
	 */
	public Observable getUpdates() {
		return this.updateSupport;
	}

	/**
	 * No change check and no persistence: each call notifies, even with the same name.
	 */
	public void setSurveyName(final String surveyName) {
		this.surveyName = surveyName;
		fireStateUpdated();
	}
	
	public String getSurveyName() {
		return this.surveyName;
	}

	/**
	 * Keeps the given map reference as is and notifies on every call.
	 */
	public void setAssociations(final Map<MACAddress, Association> associations) {
		this.associations = associations;
		fireStateUpdated();
	}
}
