/*
 * Wraps one HID spectrum analyzer, owning its connection and the counters used when talking to it.
 * The connection starts as a NullHidConnection placeholder. ensureConnected swaps in a real one
 * from an HidManager, disconnect restores the placeholder, and dispose marks the analyzer so later
 * connect attempts throw DISPOSED. It also hands out a command sequence that cycles through 0 to 3
 * and a configuration tag that counts down, and records when the last scan started.
 */
package com.sellenia.spectrum.analyzer.metageek;

import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerCapabilities;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.spectrum.analyzer.AbstractSpectrumAnalyzer;
import com.sellenia.spectrum.hid.HidConnection;
import com.sellenia.spectrum.hid.HidDevice;
import com.sellenia.spectrum.hid.HidError;
import com.sellenia.spectrum.hid.HidException;
import com.sellenia.spectrum.hid.HidManager;
import com.sellenia.spectrum.hid.NullHidConnection;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class MetageekSpectrumAnalyzer extends AbstractSpectrumAnalyzer {

	private final HidDevice device;
	private HidConnection connection;
	private final MetageekHardwareType hwType;
	/**
	 * Next command sequence to hand out; getNextCommandSeq keeps it in 0..3.
	 */
	private final AtomicInteger commandSeq = new AtomicInteger(0);
	private final AtomicInteger configTagSeq = new AtomicInteger(0xFF);
	/**
	 * Stays -1 until setLastScanStart is first called.
	 */
	private long lastScanStart = -1;
	/** Set to true if this analyzer has been disposed */
	private boolean disposed = false;

	public MetageekSpectrumAnalyzer(HidDevice device, MetageekHardwareType hwType,
			SpectrumAnalyzerCapabilities capabilities, SpectrumAnalyzerInformation information) {
		super(capabilities, information, Optional.empty());
		this.device = device;
		this.hwType = hwType;
		// Placeholder so that close and getConnection work before any connect.
		this.connection = new NullHidConnection(device);
	}

	/**
	 * Ensure that we have a connection
	 * 
	 * @throws HidException
	 *             If this analyzer has been disposed.
	 */
	public void ensureConnected(HidManager manager) throws HidException {
		if (this.disposed) {
			throw new HidException(HidError.DISPOSED);
		}
		// Exact class check: only the placeholder triggers a connect, so an existing connection is
		// reused.
		if (this.connection.getClass().equals(NullHidConnection.class)) {
			this.connection = manager.connect(this.device);
		}
	}

	/**
	 * Reconnect to analyzer.
	 * 
	 * @throws HidException
	 *             If this analyzer has been disposed
	 */
	public void reconnect(HidManager manager) throws HidException {
		// Closed before the disposed check, so a disposed analyzer still releases its connection
		// before throwing.
		this.connection.close();
		if (this.disposed) {
			throw new HidException(HidError.DISPOSED);
		}
		this.connection = manager.connect(this.device);
	}

	/**
	 * Disconnect from analyzer (if connected).
	 */
	public void disconnect() {
		this.connection.close();
		this.connection = new NullHidConnection(this.device);
	}

	public int getNextCommandSeq() {
		final int iSeq = this.commandSeq.get();
		// Wraps after 3: successive calls return 0, 1, 2, 3, 0, and so on.
		this.commandSeq.set((iSeq + 1) % 4);
		return iSeq;
	}

	/** Get next configuration tag (it's a value between 255 and 1). */
	public int nextConfigTag() {
		int tag = this.configTagSeq.get();
		// Pre-decrement, so the first call returns 254; once 1 has been returned, the next step
		// reaches 0 and wraps to 255.
		tag--;
		if (tag <= 0) {
			tag = 0xFF;
		}
		this.configTagSeq.set(tag);
		return tag;
	}

	/** Get current configuration tag */
	public int currConfigTag() {
		return this.configTagSeq.get();
	}

	public HidConnection getConnection() {
		return this.connection;
	}

	/**
	 * Dispose access to device.
	 */
	public void dispose() {
		// Flag set before disconnecting, so any later ensureConnected or reconnect throws.
		this.disposed = true;
		disconnect();
	}

	public long getLastScanStart() {
		return this.lastScanStart;
	}

	public void setLastScanStart(long lastScanStart) {
		this.lastScanStart = lastScanStart;
	}

	public MetageekHardwareType getHwType() {
		return this.hwType;
	}

	@Override
	public String toString() {
		return "MetageekSpectrumAnalyzer [device=" + this.device + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long ptr = this.device.hashCode();
		// The device's int hash is widened to long and folded back into the result.
		result = prime * result + (int) (ptr ^ (ptr >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		MetageekSpectrumAnalyzer other = (MetageekSpectrumAnalyzer) obj;
		if (!this.device.equals(other.device))
			return false;
		return true;
	}

}
