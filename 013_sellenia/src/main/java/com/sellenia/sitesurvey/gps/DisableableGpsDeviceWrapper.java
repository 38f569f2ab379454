/*
 * Wraps a GPS device so it can be switched off and on without losing the caller's started state.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.client.gps.GpsDevice;
import com.sellenia.client.gps.GpsReceiver;
import com.sellenia.client.gps.GpsStatus;

import java.util.ArrayList;
import java.util.List;

public class DisableableGpsDeviceWrapper implements GpsDevice {

	private final GpsDevice wrapped;
	/**
	 * Start and stop calls record whether the caller wants the device running, along with the last
	 * credentials. setDisabled uses these to stop the wrapped device, or to restart it with the
	 * same credentials.
	 */
	private boolean disabled = false;
	private List<GpsReceiver> receivers = new ArrayList<GpsReceiver>();
	private boolean started = false;
	private String email;
	private String licenseKey;

	public DisableableGpsDeviceWrapper(GpsDevice wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * Example: start then setDisabled(true) stops the wrapped device. A later setDisabled(false)
	 * starts it again with the stored email and license key. When the wrapper is not started, only
	 * the flag changes.
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		if (disabled && started) {
			this.wrapped.stop();
		} else if (disabled==false && started) {
			this.wrapped.start(email, licenseKey);
		}
	}

	// Implementation for the GpsDevice interface.
	public GpsStatus start(String email, String licenseKey) {
		started = true;
		this.email = email;
		this.licenseKey = licenseKey;
		if (!disabled) {
			wrapped.start(email, licenseKey);
		}
		return null;
	}

	@Override
	public void stop() {
		started = false;
		if (!disabled) {
			wrapped.stop();
		}
	}

	/**
	 * Receiver registration and shutdown pass straight through, whatever the disabled state.
	 */
	@Override
	public void addReceiver(GpsReceiver receiver) {
		this.wrapped.addReceiver(receiver);
	}

	@Override
	public void shutdown() {
		this.wrapped.shutdown();
	}
}
