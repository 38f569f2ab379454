/*
 * Holds the optional measurements that can accompany an interference detection event. Each one is
 * kept as an Optional that starts empty and becomes present once its setter is called. Readers
 * such as DefaultInterferenceDetectionEvent.getPower query the Optional and supply their own
 * fallback, so an absent measurement never shows up as null. Apart from the frequency interval, no
 * setter can return a field to empty.
 */
package com.sellenia.sitesurvey.model.interferer;

import com.domainlanguage.time.TimePoint;
import com.sellenia.fraction.Percentage;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.util.Optional;

/**
 * Holds all optional event attributes
 */
public class InterferenceDetectionEventAttributes {

	/**
	 * Says how the value in frequencyDeviation was measured, as a peak or as a root mean square.
	 * It lives in its own field, so setting the deviation alone leaves this empty, and the reverse
	 * is also true.
	 */
	public enum FrequencyDeviationType {
		FREQUENCY_DEVIATION_PEAK,
		FREQUENCY_DEVIATION_RMS
	}
	
	/** Frequency range of pulse */
	private Optional<FrequencyInterval> frequencyInterval = Optional.empty();
	/** Received pulse duration */
	private Optional<Long> pulseDuration = Optional.empty();
	/** Clock error */
	private Optional<Double> clockError = Optional.empty();
	/** Power associated with this event */
	private Optional<Power> power = Optional.empty();
	/**
	 * Duty cycle (%)
	 * ratio of pulse duration vs. pulse period
	 */
	private Optional<Percentage> duty = Optional.empty();
	/** Number of pulses/second */
	private Optional<Integer> pulsesPerSecond = Optional.empty();
	/** Network address or equivalent */
	private Optional<String> networkAddress = Optional.empty();
	
	/** Frequency deviation */
	private Optional<Frequency> frequencyDeviation = Optional.empty();
	/** Frequency deviation type (peak or RMS) */
	private Optional<FrequencyDeviationType> frequencyDeviationType = Optional.empty();
		
	/** Symbol rate */
	private Optional<Integer> symbolRate = Optional.empty();
	/** Bits Per Symbol */
	private Optional<Integer> bitsPerSymbol = Optional.empty();
	/** Peak to Average Power Ratio */
	private Optional<Decibel> peakToAveragePowerRatio = Optional.empty();
	/**
	 * Modulation scheme classified for the signal; it stays empty until setModulationType is
	 * called.
	 */
	private Optional<InterfererModulationType> modulationType = Optional.empty();
	
	/** Period of intervals of pulse */
	private Optional<Long> pulsePeriod = Optional.empty();
	/** Pulse phase offset of this pulse */
	private Optional<Long> phaseOffset = Optional.empty();
	
	/** Unique device address or equivalent */
	private Optional<String> deviceAddress = Optional.empty();
	/** Transmit Group ID */
	private Optional<Integer> transmitGroupId = Optional.empty();
	
	/** Device Signature Identifier */
	private Optional<String> signatureIdentifier = Optional.empty();
	/** Time device signature was first identified */
	private Optional<TimePoint> signatureFirstIdentified = Optional.empty();
	
	/**
	 * Each getter returns the stored Optional itself. Optional is immutable, so callers cannot
	 * change a field through it and must go through the setters.
	 */
	public Optional<FrequencyInterval> getFrequencyInterval() {
		return frequencyInterval;
	}

	/**
	 * Unlike the other setters, this one uses ofNullable, so passing null empties the field again
	 * instead of throwing.
	 */
	public void setFrequencyInterval(FrequencyInterval frequencyInterval) {
		this.frequencyInterval = Optional.ofNullable(frequencyInterval);
	}

	public Optional<Long> getPulseDuration() {
		return pulseDuration;
	}
	
	/**
	 * The primitive parameter is boxed, so this setter and the other numeric setters always store
	 * a present value. The unit is whatever the caller supplies, and no range is checked.
	 */
	public void setPulseDuration(long duration) {
		this.pulseDuration = Optional.of(duration);
	}

	public Optional<Double> getClockError() {
		return clockError;
	}
	
	public void setClockError(double clockError) {
		this.clockError = Optional.of(clockError);
	}
	
	/**
	 * DefaultInterferenceDetectionEvent falls back to -128 dBm when this is empty. Its equals and
	 * hashCode compare this Optional, so two events whose power was never set both hold an empty
	 * Optional and match on this part.
	 */
	public Optional<Power> getPower() {
		return power;
	}
	
	/**
	 * Optional.of throws NullPointerException on null, so a power can be set but not cleared. The
	 * same holds for every object-typed setter below.
	 */
	public void setPower(Power power) {
		this.power = Optional.of(power);
	}

	public Optional<Percentage> getDuty() {
		return duty;
	}
	
	public void setDuty(Percentage duty) {
		this.duty = Optional.of(duty);
	}

	public Optional<Integer> getPulsesPerSecond() {
		return pulsesPerSecond;
	}

	public void setPulsesPerSecond(int pulsesPerSecond) {
		this.pulsesPerSecond = Optional.of(pulsesPerSecond);
	}
	
	public Optional<String> getNetworkAddress() {
		return networkAddress;
	}
	
	public void setNetworkAddress(String networkAddress) {
		this.networkAddress = Optional.of(networkAddress);
	}
	
	public Optional<Frequency> getFrequencyDeviation() {
		return frequencyDeviation;
	}
	
	public void setFrequencyDeviation(Frequency frequencyDeviation) {
		this.frequencyDeviation = Optional.of(frequencyDeviation);
	}
	
	public Optional<FrequencyDeviationType> getFrequencyDeviationType() {
		return frequencyDeviationType;
	}
	
	public void setFrequencyDeviationType(FrequencyDeviationType frequencyDeviationType) {
		this.frequencyDeviationType = Optional.of(frequencyDeviationType);
	}
	
	public Optional<Integer> getSymbolRate() {
		return symbolRate;
	}
	
	public void setSymbolRate(int symbolRate) {
		this.symbolRate = Optional.of(symbolRate);
	}
	
	public Optional<Integer> getBitsPerSymbol() {
		return bitsPerSymbol;
	}
	
	public void setBitsPerSymbol(int bitsPerSymbol) {
		this.bitsPerSymbol = Optional.of(bitsPerSymbol);
	}
	
	public Optional<Decibel> getPeakToAveragePowerRatio() {
		return peakToAveragePowerRatio;
	}
	
	public void setPeakToAveragePowerRatio(Decibel peakToAveragePowerRatio) {
		this.peakToAveragePowerRatio = Optional.of(peakToAveragePowerRatio);
	}
	
	public Optional<InterfererModulationType> getModulationType() {
		return modulationType;
	}
	
	public void setModulationType(InterfererModulationType modulationType) {
		this.modulationType = Optional.of(modulationType);
	}
	
	public Optional<Long> getPulsePeriod() {
		return pulsePeriod;
	}
	
	/**
	 * No check ties pulse period, duration and phase offset together, so a duration longer than
	 * the period is stored exactly as given.
	 */
	public void setPulsePeriod(long pulsePeriod) {
		this.pulsePeriod = Optional.of(pulsePeriod);
	}
	
	public Optional<Long> getPhaseOffset() {
		return phaseOffset;
	}
	
	public void setPhaseOffset(long phaseOffset) {
		this.phaseOffset = Optional.of(phaseOffset);
	}
	
	public Optional<String> getDeviceAddress() {
		return deviceAddress;
	}
	
	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = Optional.of(deviceAddress);
	}
	
	public Optional<Integer> getTransmitGroupId() {
		return transmitGroupId;
	}
	
	public void setTransmitGroupId(int transmitGroupId) {
		this.transmitGroupId = Optional.of(transmitGroupId);
	}
	
	public Optional<String> getSignatureIdentifier() {
		return signatureIdentifier;
	}
	
	public void setSignatureIdentifier(String signatureIdentifier) {
		this.signatureIdentifier = Optional.of(signatureIdentifier);
	}
	
	public Optional<TimePoint> getSignatureFirstIdentified() {
		return signatureFirstIdentified;
	}
	
	/**
	 * Set independently of signatureIdentifier, so either one can be present without the other.
	 */
	public void setSignatureFirstIdentified(TimePoint signatureFirstIdentified) {
		this.signatureFirstIdentified = Optional.of(signatureFirstIdentified);
	}
}
