/*
 * Tracks one candidate interferer by matching a stored spectral signature against measurements and
 * keeping a smoothed detection confidence. The constructor takes a template and derives the band,
 * power thresholds scaled to the resolution bandwidth, the peak frequency and a normal
 * distribution used to score power. Each measurement goes through updateCurrentConfidence, which
 * scores power (storing the power and recomputing the impact interval), then scores correlation,
 * averages the two, updates detection timestamps and folds the result into the running confidence.
 * Equality and hashing use the identifier plus band name, while ordering uses confidence alone.
 */
package com.sellenia.sitesurvey.interference;

import com.sellenia.commons.log.Log;
import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent.InterferenceDetectionEventType;
import com.sellenia.sitesurvey.model.interferer.InterfererDeviceType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.util.Date;
import java.util.Optional;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;

public class SpectrumSignatureBasedInterferer implements Comparable<SpectrumSignatureBasedInterferer> {
    
    private int id;
    private FrequencyBand band;
    private boolean visible;
    private boolean best;
    private double confidencePower;
    private double confidenceCor;
    private double confidenceNow;
    private double confidence;
    /**
     * Empty until a measurement's own confidence exceeds 0.5 while the smoothed confidence is
     * still below 0.5; cleared again when both are low.
     */
    private Optional<Date> detectedFirstTime = Optional.empty();
    private Date detectedLastTime;
    private InterferenceDetectionEventType eventType = InterferenceDetectionEventType.DOWN;
    private Power lastPower;
    private double[] signature;
    private Frequency peakFrequency;
    private FrequencyInterval freqInterval;
    /**
     * Empty when the last power was under the interference threshold, or when the signature's
     * qualifying bins start and end at the same index.
     */
    private Optional<FrequencyInterval> impactInterval;

    /**
     * Mean is the detection threshold and standard deviation 10 dB, so its CDF turns a dBm reading
     * into a confidence in [0, 1].
     */
    private NormalDistribution powerDistribution;
    private double detectionPowerThreshold;
    private double interferencePowerThreshold;

    private InterfererDeviceType devicetype;
    private String identifier;
    private double resolutionBandwidth;
    private String description;
    private static final Power MINIMUM_POWER = Power.dBm(-128);
    private static Log LOG = Log.get(SpectrumSignatureBasedInterferer.class);

    public SpectrumSignatureBasedInterferer(int id, FrequencyInterval freqInterval, InterfererTemplate template) {

        this.id = id;
        // Only the value 24 selects the 2.4 GHz band; any other value yields FIVE, and copy maps
        // back to 24 or 5.
        this.band = template.band == 24 ? FrequencyBand.TWO : FrequencyBand.FIVE;
        this.confidenceNow = 0;
        this.confidence = 0;
        this.lastPower = Power.dBm(-128);
        this.confidenceCor = 0;
        this.confidencePower = 0;
        this.freqInterval = freqInterval;
        // Both thresholds are converted to the template's resolution bandwidth so they compare
        // against per-bin powers.
        this.detectionPowerThreshold = SpectrumSignatureBasedInterfererController
                .getResolutionSpecificPower(-75.0,
                        template.resolutionBandwidth);
        this.interferencePowerThreshold = SpectrumSignatureBasedInterfererController
                .getResolutionSpecificPower(SpectrumSignatureBasedInterfererController.DEFAULT_INTERFERENCE_POWER_THRESHOLD,
                        template.resolutionBandwidth);
        this.signature = template.signature;
        this.description = template.description;
        this.devicetype = InterfererDeviceType.fromString(template.devicetype);
        this.identifier = template.identifier;
        this.resolutionBandwidth = template.resolutionBandwidth;
        // The search uses a strict greater-than from 0, so ties keep the first bin and a signature
        // with no positive entry leaves peakFrequency null.
        double peak=0;
        for (int j = 0; j < signature.length; j++) {
            if (signature[j] > peak) {
                peak = signature[j];
                peakFrequency = Frequency.hertz(
                        InterfererTemplateHandler.getIndexFrequency(j, template.freqFrom, template.resolutionBandwidth));
            }
        }
        this.impactInterval = Optional.empty();
        setPowerDistributionParameters(detectionPowerThreshold, 10.0);
        // HIDDEN device types start invisible; all others start visible.
        this.setVisible(devicetype.equals(InterfererDeviceType.HIDDEN) ? false : true);
        this.setBest(false);
    }
    
    /**
     * Builds a fresh instance from a new template, so confidence, power, timestamps and impact
     * interval start from zero; the id is reused and the signature array is cloned.
     */
    public SpectrumSignatureBasedInterferer copy() {
        int copyId = getId();
        FrequencyInterval interval = new FrequencyInterval(getBandFrequencyInterval().low(),
                getBandFrequencyInterval().high());
        InterfererTemplate template = new InterfererTemplate();
        template.signature = getSignature().clone();
        template.devicetype = getType().name();
        template.description = getDescription();
        template.identifier = getIdentifier();
        template.resolutionBandwidth = getResolutionBandwidth();
        template.band = getBand().equals(FrequencyBand.TWO) ? 24 : 5;
        SpectrumSignatureBasedInterferer copy = new SpectrumSignatureBasedInterferer(copyId, interval, template);
        // The rebuilt template carries no freqFrom, so the peak frequency found by the constructor
        // is replaced with this instance's value.
        copy.peakFrequency = this.peakFrequency;
        return copy;
    }

    /**
     * Scales each signature share by the last power in milliwatts, giving the expected per-bin
     * power; for example a share of 0.5 at -60 dBm (1e-6 mW) gives 5e-7 mW.
     */
    private RealVector getReconstructedSignature() {

        double power = getLastPower().toMilliWatts();
        return new ArrayRealVector(this.signature).mapMultiply(power);
    }

    public double getInterferencePowerThreshold() {
        return this.interferencePowerThreshold;
    }

    public Frequency getPeakFrequency() {
        return this.peakFrequency;
    }

    public Optional<FrequencyInterval> getFrequencyInterval() {
        return this.impactInterval;
    }

    public FrequencyInterval getBandFrequencyInterval() {
        return this.freqInterval;
    }

    /**
     * The threshold is a fraction of total power: the interval spans the first through last bin
     * whose share reaches it. With signature [0.1, 0.5, 0.3, 0.1] and threshold 0.2, bins 1 to 2
     * qualify.
     */
    private void updateImpactInterval(double threshold) {

        int startImpact = -1;
        int endImpact = 0;

        for (int j = 0; j < this.signature.length; j++) {
            if (this.signature[j] >= threshold) {
                if (startImpact == -1) {
                    startImpact = j;
                }
                endImpact = j;
            }
        }
        // No qualifying bin leaves start at 0 and end at 0, which the equality check below turns
        // into an empty interval, as it does for a single qualifying bin.
        if (startImpact == -1) {
            startImpact = 0;
        }
        if (startImpact == endImpact) {

            this.impactInterval = Optional.empty();
            return;
        }

        double startFrequency = InterfererTemplateHandler.getIndexFrequency(startImpact, freqInterval.low().getValue(),
                this.getResolutionBandwidth());
        double endFrequency = InterfererTemplateHandler.getIndexFrequency(endImpact, freqInterval.low().getValue(),
                this.getResolutionBandwidth());

        this.impactInterval = Optional
                .ofNullable(new FrequencyInterval(Frequency.hertz(startFrequency), Frequency.hertz(endFrequency)));
    }

    public Power getImpactPowerFromDetectedPower() {

        if (getFrequencyInterval().isPresent()) {
            return getImpactPowerFromDetectedPower(getBand(), getFrequencyInterval().get(), getResolutionBandwidth(),
                    getSignature(), getLastPower());
        } else
            return MINIMUM_POWER;
    }

    /**
     * Sums signature shares over the index range with the upper index excluded, then scales by the
     * last power; shares 0.5 and 0.3 at -60 dBm give 8e-7 mW, about -61 dBm. Missing interval or
     * indices yield the -128 dBm floor.
     */
    public static Power getImpactPowerFromDetectedPower(FrequencyBand band, FrequencyInterval freqInterval,
            double resolutionBandwidth, double[] signature, Power lastPower) {
        if (freqInterval == null) {
            return MINIMUM_POWER;

        }

        int[] freqIndex = InterfererTemplateHandler.getFrequencyIndices(band, freqInterval, resolutionBandwidth);

        if (freqIndex == null) {
            return MINIMUM_POWER;
        }

        double overlapFractionOfImpact = 0;

        for (int i = freqIndex[0]; i < freqIndex[1]; i++) {
            overlapFractionOfImpact += signature[i];
        }

        return Power.milliWatts(overlapFractionOfImpact * lastPower.toMilliWatts());

    }

    public double getResolutionBandwidth() {
        return resolutionBandwidth;
    }
    
    /**
     * Recomputes both thresholds and the power distribution so they stay consistent with the new
     * bandwidth; the peak frequency and impact interval are left as they are.
     */
    public void setResolutionBandwidth(double resolutionBandwidth) {
        this.resolutionBandwidth = resolutionBandwidth;
        this.detectionPowerThreshold = SpectrumSignatureBasedInterfererController
                .getResolutionSpecificPower(-75.0,
                        resolutionBandwidth);
        this.interferencePowerThreshold = SpectrumSignatureBasedInterfererController
                .getResolutionSpecificPower(SpectrumSignatureBasedInterfererController.DEFAULT_INTERFERENCE_POWER_THRESHOLD,
                        resolutionBandwidth);
        setPowerDistributionParameters(detectionPowerThreshold, 10.0);
    }

    public void setVisible(boolean b) {
        this.visible = b;

    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Power is scored first because it stores lastPower, which the reconstructed signature in the
     * correlation step then uses.
     */
    public void updateCurrentConfidence(double power, double[] normalisedRealSignature, double normalisationTotal) {

        updatePowerConfidence(power);
        updateCorrelationConfidence(normalisedRealSignature, normalisationTotal);
        this.confidenceNow = combinedConfidence(new double[] { confidencePower, confidenceCor });

        // getConfidence still returns the value from before this measurement here, since
        // updateConfidence runs last.
        if (confidenceNow > 0.5) {
            this.detectedLastTime = new Date();
            if (getConfidence() < 0.5 && !detectedFirstTime.isPresent()) {
                this.detectedFirstTime = Optional.of(new Date());
            }
        } else {
            if (getConfidence() < 0.5) {
                this.detectedFirstTime = Optional.empty();
            }
        }
        updateConfidence();

    }

    /**
     * Equal-weight mean: confidences 0.8 and 0.4 give 0.6.
     */
    private double combinedConfidence(double... conf) {

        double accum = 0;
        double weight = 1 / (double) conf.length;
        for (double c : conf) {
            accum += c * weight;
        }

        return accum;
    }

    private void setPowerDistributionParameters(double expectation, double sd) {

        powerDistribution = new NormalDistribution(expectation, sd);
    }

    private void updatePowerConfidence(double power) {

        // NaN or infinite readings are treated as the -128 dBm floor so the CDF and conversions
        // get a finite value.
        power = Double.isFinite(power) ? power : MINIMUM_POWER.dBmValue();

        if (power < interferencePowerThreshold) {
            this.impactInterval = Optional.empty();
        } else {
            double pmW = InterferenceUtilities.dbm2mw(power);
            double thresholdmW = InterferenceUtilities.dbm2mw(interferencePowerThreshold);
            // Dividing threshold by measured power in milliwatts gives the share a bin needs to
            // reach the threshold: -80 dBm against -60 dBm gives 0.01, so bins holding at least 1%
            // qualify.
            updateImpactInterval(thresholdmW / pmW);// set interval w.r.t. power, assuming the power comes from the
                                                    // interferer
        }
        // A reading equal to the detection threshold scores 0.5; 10 dB above scores about 0.84.
        this.confidencePower = boundedValue(powerDistribution.cumulativeProbability(power));
        this.lastPower = Power.dBm(power);
    }

    private void updateCorrelationConfidence(double[] normalisedRealSignature, double normalisationTotal) {

        // A non-positive total means there is nothing to normalise against, so correlation
        // confidence is zero rather than a division result.
        if (normalisationTotal <= 0) {
            this.confidenceCor = 0;
            return;
        }
        double r = InterferenceUtilities.cor(this.getReconstructedSignature().toArray(), normalisedRealSignature);
        // Squaring discards the sign of the correlation before dividing by the total and clamping
        // to [0, 1].
        r = r * r / normalisationTotal;
        this.confidenceCor = boundedValue(r);
    }

    public double getConfidence() {
        return this.confidence;
    }

    /**
     * Exponential smoothing: starting at 0 with repeated current confidence 1, the value goes 0.3,
     * 0.51, 0.657, so two consecutive full-confidence measurements are needed to pass 0.5.
     */
    private void updateConfidence() {

        this.confidence = boundedValue(
                0.7 * this.confidence + 0.3 * confidenceNow);
    }

    public int getId() {

        return this.id;
    }

    public InterferenceDetectionEventType getEventType() {

        return this.eventType;
    }

    public void setEventType(InterferenceDetectionEventType etype) {

        this.eventType = etype;
    }

    public Power getLastPower() {

        return this.lastPower;
    }

    public double[] getSignature() {
        return this.signature;
    }

    public void setSignature(double[] signature) {
        this.signature = signature;

    }

    public FrequencyBand getBand() {
        return band;
    }

    public Optional<Date> getDetectedFirstTime() {
        return detectedFirstTime;
    }

    public Date getDetectedLastTime() {
        return detectedLastTime;

    }

    public void setBest(boolean setbest) {
        this.best = setbest;

    }

    public boolean isBest() {
        return this.best;
    }

    /**
     * Restores the constructor's detection state; visibility, thresholds, signature and peak
     * frequency are kept.
     */
    public void reset() {
        this.confidenceNow = 0;
        this.confidence = 0;
        this.lastPower = Power.dBm(-128);
        this.confidenceCor = 0;
        this.confidencePower = 0;
        this.impactInterval = Optional.empty();
        this.detectedLastTime = null;
        this.detectedFirstTime = Optional.empty();
        this.eventType = InterferenceDetectionEventType.DOWN;
        this.setBest(false);

    }

    public double boundedValue(double c) {

        return boundedValue(c, 0, 1);
    }

    /**
     * Non-finite input, including positive infinity, maps to low; finite values are clamped into
     * [low, high].
     */
    public double boundedValue(double c, double low, double high) {

        return Double.isFinite(c) ? Math.min(Math.max(c, low), high) : low;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpectrumSignatureBasedInterferer)) {
            return false;
        }
        SpectrumSignatureBasedInterferer sig = (SpectrumSignatureBasedInterferer) obj;
        // The key is identifier concatenated with band name, so the same identifier on different
        // bands counts as different, and a null identifier becomes the text "null".
        String signatureCode = identifier + band.getName();

        String objCode = sig.identifier + sig.band.getName();

        return signatureCode.equals(objCode);
    }

    @Override
    public int hashCode() {
        String signatureCode = identifier + band.getName();
        return signatureCode.hashCode();
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public InterfererDeviceType getType() {
        return this.devicetype;
    }

    public void setType(InterfererDeviceType devicetype) {
        this.devicetype = devicetype;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    // Orders by descending confidence.
    @Override
    public int compareTo(SpectrumSignatureBasedInterferer other) {
        // Arguments are swapped relative to the usual order so sorting places the most confident
        // first; two equal instances can still compare as non-zero.
        return Double.compare(other.getConfidence(), this.getConfidence());
    }

    @Override
    public String toString() {
        // Comma-separated identifier, type, band, last power and last detection time, the time
        // printing as "null" before any detection.
        return String.format("%s,%s,%s,%s,%s", getIdentifier(), getType(), getBand(), getLastPower(),getDetectedLastTime());
    }

}
