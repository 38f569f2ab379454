/*
 * Holds the editable form state for throughput active-survey settings as JavaFX properties. It
 * copies the controller's ActiveSurveySettings into them, turning byte counts into short text with
 * a k or M suffix. It checks the text against numeric ranges and writes back only the options that
 * have no recorded error. readConfiguration fills the properties and doValidateConfigurations
 * records problems in a map keyed by option id. writeConfiguration asks hasErrorFor about those
 * same ids before each setter, so the ids used in validation and in writing must match.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.accesspoint.AutoStartMode;
import com.sellenia.accesspoint.ActiveSurveySettings;
import com.sellenia.accesspoint.ActiveSurveyController;

import java.util.Locale;
import java.util.Map;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ThroughputConfigurationModel extends AbstractConfigurationModel {
    /**
     * Upper bound for the TCP buffer length, equal to 1024 * 1024. Both bounds are compared after
     * any k or M suffix is expanded, so "1M" is accepted for TCP.
     */
    private static final long MAX_BUFFER_LEN_TCP = 1048576;
    /**
     * Upper bound for the UDP buffer length. A plain "65507" is accepted, while "64k" (65536)
     * gives an out-of-range error.
     */
    private static final long MAX_BUFFER_LEN_UDP = 65507;



    private final Property<ActiveSurveyMode> mode = new SimpleObjectProperty<>();

    private final StringProperty host = new SimpleStringProperty("");



    private final Property<ActiveSurveyProtocol> protocol = new SimpleObjectProperty<>();



    private final StringProperty tcpBufferLength = new SimpleStringProperty("");

    private final Property<ActiveSurveyDirection> tcpDirection = new SimpleObjectProperty<>();

    private final StringProperty tcpCycle = new SimpleStringProperty("");

    private final StringProperty tcpParallelStreams = new SimpleStringProperty("");

    private final StringProperty tcpDataRate = new SimpleStringProperty("");




    private final StringProperty udpBufferLength = new SimpleStringProperty("");

    private final Property<ActiveSurveyDirection> udpDirection =  new SimpleObjectProperty<>();

    private final StringProperty udpCycle = new SimpleStringProperty("");

    private final StringProperty udpParallelStreams = new SimpleStringProperty("");

    private final StringProperty udpDataRate = new SimpleStringProperty("");

    /**
     * Each of the thirteen properties is passed to registerToChangeListener, so a property added
     * to this class needs the same call here to be handled alike.
     */
    public ThroughputConfigurationModel(ActiveSurveyController manager) {
        super(manager);

        registerToChangeListener(mode);
        registerToChangeListener(host);
        registerToChangeListener(protocol);
        registerToChangeListener(tcpBufferLength);
        registerToChangeListener(tcpDirection);
        registerToChangeListener(tcpCycle);
        registerToChangeListener(tcpParallelStreams);
        registerToChangeListener(tcpDataRate);
        registerToChangeListener(udpBufferLength);
        registerToChangeListener(udpDirection);
        registerToChangeListener(udpCycle);
        registerToChangeListener(udpParallelStreams);
        registerToChangeListener(udpDataRate);
    }

    @Override
    public void readConfiguration() {
        ActiveSurveySettings settings = getManager().getConfiguration();

        mode.setValue(settings.getSurveyMode());

        // A null host is stored as "" because doValidateConfigurations calls indexOf on the host
        // text directly.
        host.setValue(settings.getThroughputHost() == null ? "" : settings.getThroughputHost());

        protocol.setValue(settings.getProtocol());

        tcpBufferLength.setValue(toStringWithMultiplier(settings.getTcpBufferLength()));
        tcpDirection.setValue(settings.getTcpDirection());
        tcpCycle.setValue(Integer.toString(settings.getTcpCycle()));
        tcpParallelStreams.setValue(Integer.toString(settings.getTcpParallelStreams()));
        // A stored TCP data rate of 0 is shown as an empty field, and writeConfiguration turns an
        // empty field back into 0, so the value survives a round trip.
        if (settings.getTcpDataRate() == 0) {
            tcpDataRate.setValue("");
        } else {
            tcpDataRate.setValue(toStringWithMultiplier(settings.getTcpDataRate()));
        }

        udpBufferLength.setValue(toStringWithMultiplier(settings.getUdpBufferLength()));
        udpDirection.setValue(settings.getUdpDirection());
        udpCycle.setValue(Integer.toString(settings.getUdpCycle()));
        udpParallelStreams.setValue(Integer.toString(settings.getUdpParallelStreams()));
        udpDataRate.setValue(toStringWithMultiplier(settings.getUdpDataRate()));
    }

    @Override
    public void writeConfiguration() {
        ActiveSurveySettings settings = getManager().getConfiguration();
        // Auto-start is set before anything else and does not depend on any validation result.
        settings.setThroughputAutoStart(AutoStartMode.ON_SURVEY, true);

        if (!hasErrorFor("active-survey-mode")) {
            settings.setSurveyMode(mode.getValue(), true);
        }

        if (!hasErrorFor("active-survey-host")) {
            settings.setThroughputHost(host.getValue(), true);
        }

        if (!hasErrorFor("active-survey-protocol")) {
            settings.setProtocol(protocol.getValue(), true);
        }

        // Only the block for the selected protocol is written, so the settings for the other
        // protocol keep their stored values.
        if (!hasErrorFor("active-survey-protocol") &&
            protocol.getValue() == ActiveSurveyProtocol.TCP) {

            if (!hasErrorFor("active-survey-tcp-buffer-length")) {
                // Values that passed validation are at most 1048576, which fits in an int before
                // the cast.
                settings.setTcpBufferLength((int) fromStringWithMultiplier(tcpBufferLength.getValue()), true);
            }

            if (!hasErrorFor("active-survey-tcp-direction")) {
                settings.setTcpDirection(tcpDirection.getValue(), true);
            }

            if (!hasErrorFor("active-survey-tcp-cycle")) {
                // The cycle was validated with Long.parseLong in the range 1 to 60, so
                // Integer.parseInt receives only such text when no error is recorded.
                settings.setTcpCycle(Integer.parseInt(tcpCycle.getValue()), true);
            }

            // The stored stream count is 1 here, whatever the parallel-streams field holds.
            settings.setTcpParallelStreams(1, true);

            if (!hasErrorFor("active-survey-tcp-data-rate")) {
                settings.setTcpDataRate(fromStringWithMultiplier((tcpDataRate.getValue().isEmpty()) ? "0" : tcpDataRate.getValue()), true);
            }
        }
        if (!hasErrorFor("active-survey-protocol") &&
            protocol.getValue() == ActiveSurveyProtocol.UDP) {

            if (!hasErrorFor("active-survey-udp-buffer-length")) {
                settings.setUdpBufferLength((int) fromStringWithMultiplier(udpBufferLength.getValue()), true);
            }
            if (!hasErrorFor("active-survey-udp-direction")) {
                settings.setUdpDirection(udpDirection.getValue(), true);
            }
            if (!hasErrorFor("active-survey-udp-cycle")) {
                settings.setUdpCycle(Integer.parseInt(udpCycle.getValue()), true);
            }

            settings.setUdpParallelStreams(1, true);

            if (!hasErrorFor("active-survey-udp-data-rate")) {
                settings.setUdpDataRate(fromStringWithMultiplier(udpDataRate.getValue()), true);
            }
        }

        // Called once, after every setter in this method has run.
        settings.fireStateUpdated();
    }

    @Override
    protected void doValidateConfigurations(Map<String, ActiveSurveyConfigurationError> errors) {
        // The host text is split at its first ':' into hostname and port. For "server:5201" the
        // hostname is "server" and the port is 5201. A hostname without a colon is accepted as it
        // is, and an empty string gives only a warning.
        String hostString = host.get();
        int portPosition = hostString.indexOf(':');
        if (portPosition != -1) {
            String hostname = hostString.substring(0, portPosition);
            if (hostname.isEmpty()) {
                errors.put("active-survey-host", new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.InvalidHostname", ActiveSurveyConfigurationError.ASCErrorType.ERROR));
            }

            // Because map put keeps the last entry, an invalid port replaces an earlier
            // empty-hostname error under the same key. For example ":abc" ends with NotANumber.
            String port = hostString.substring(portPosition + 1);
            try {
                int portValue = Integer.parseInt(port);
                if (portValue <= 0 || portValue >= 65536) {
                    errors.put("active-survey-host", new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.OutOfRange", ActiveSurveyConfigurationError.ASCErrorType.ERROR));
                }
            } catch (NumberFormatException exception) {
                errors.put("active-survey-host", new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.NotANumber", ActiveSurveyConfigurationError.ASCErrorType.ERROR));
            }
        } else if (hostString.isEmpty()) {
            errors.put("active-survey-host", new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.InvalidHostname", ActiveSurveyConfigurationError.ASCErrorType.WARNING));
        }

        // Any protocol value other than TCP, null included, is validated with the UDP rules.
        // writeConfiguration, however, writes UDP fields only when the protocol is exactly UDP.
        if (protocol.getValue() == ActiveSurveyProtocol.TCP) {
            long bufferLen = validateNumeric(tcpBufferLength.get(), 1, MAX_BUFFER_LEN_TCP, "active-survey-tcp-buffer-length", true, false, errors);
            validateNumeric(tcpCycle.get(), 1, 60, "active-survey-tcp-cycle", false, false, errors);
            validateNumeric(tcpParallelStreams.get(), 1, 32, "active-survey-tcp-parallel-streams", false, false, errors);
            // The data rate is the only field that may be left empty, which counts as 0. Its range
            // therefore starts at 0, unlike the UDP rate.
            long dataRate = validateNumeric(tcpDataRate.get(), 0, Long.MAX_VALUE, "active-survey-tcp-data-rate", true, true, errors);
            // validateNumeric returns -1 on unparsable text, so the positive checks skip the
            // warning when either field failed to parse. For example, a buffer of "128k" (131072)
            // sets the limit to 1048576. A rate of "512k" (524288) then gives a warning and "1M"
            // does not.
            if (bufferLen > 0 && dataRate > 0 && dataRate < 8 * bufferLen) {
                errors.put("active-survey-tcp-data-rate",
                        new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.RateSmallerThanBuffer",
                                ActiveSurveyConfigurationError.ASCErrorType.WARNING));
            }
        } else {
            long bufferLen = validateNumeric(udpBufferLength.get(), 1, MAX_BUFFER_LEN_UDP, "active-survey-udp-buffer-length", true, false, errors);
            validateNumeric(udpCycle.get(), 1, 60, "active-survey-udp-cycle", false, false, errors);
            validateNumeric(udpParallelStreams.get(), 1, 32, "active-survey-udp-parallel-streams", false, false, errors);
            long dataRate = validateNumeric(udpDataRate.get(), 1, Long.MAX_VALUE, "active-survey-udp-data-rate", true, false, errors);
            if (bufferLen > 0 && dataRate > 0 && dataRate * 8 < bufferLen * 8) {
                errors.put("active-survey-udp-data-rate",
                        new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.RateSmallerThanBuffer",
                                ActiveSurveyConfigurationError.ASCErrorType.WARNING));
            }
        }
    }

    /**
     * Parses the text and records an error under option when it is out of [min, max] or not a
     * number. It returns the parsed value even when it is out of range, and -1 only when parsing
     * failed.
     */
    private long validateNumeric(String number, long min, long max, String option, boolean withMultiplier, boolean emptyIsZero, Map<String, ActiveSurveyConfigurationError> errors) {
        if (emptyIsZero && number.isEmpty()) {
            number = "0";
        }
        try {
            long value = withMultiplier ? fromStringWithMultiplier(number) : Long.parseLong(number);
            if (value < min || value > max) {
                errors.put(option, new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.OutOfRange", ActiveSurveyConfigurationError.ASCErrorType.ERROR));
            }
            return value;
        } catch (NumberFormatException exception) {
            errors.put(option, new ActiveSurveyConfigurationError("ActiveSurveyConfigurationModel.NotANumber", ActiveSurveyConfigurationError.ASCErrorType.ERROR));
        }
        return -1;
    }

    /**
     * Turns text such as "1.5k" into 1536 or "2M" into 2097152. Both suffix cases mean powers of
     * 1024, and the fraction is rounded to the nearest whole number. Text before a suffix is
     * trimmed, but plain numbers go to Long.parseLong, so " 12" throws. Empty input throws here so
     * that callers' NumberFormatException handlers treat it like any other unparsable text.
     */
    private long fromStringWithMultiplier(String number) throws NumberFormatException {
        if (number.isEmpty()) {
            throw new NumberFormatException("String is empty");
        }
        char lastChar = number.charAt(number.length() - 1);
        if (lastChar == 'K' || lastChar == 'k') {
            return Math.round(Double.parseDouble(number.substring(0, number.length() - 1).trim())*1024);
        } else if (lastChar == 'M' || lastChar == 'm') {
            return Math.round(Double.parseDouble(number.substring(0, number.length() - 1).trim())*1024.0*1024.0);
        } else {
            return Long.parseLong(number);
        }
    }

    /**
     * Values of at least 100M (104857600) are shown in M, and those of at least 100k (102400) in
     * k. Anything smaller is shown as a plain integer. For example 131072 becomes "128k", 1048576
     * becomes "1024k" and 65507 stays "65507". The text is readable again by
     * fromStringWithMultiplier.
     */
    private String toStringWithMultiplier(long number) throws NumberFormatException {
        if (number >= 100 * 1024 * 1024) {
            return getValueWithAppropriateDecimals(number / (1024.0 * 1024)) + "M";
        } else if (number >= 100 * 1024) {
            return getValueWithAppropriateDecimals(number / (1024.0)) + "k";
        } else {
            return String.format(Locale.US, "%d", number);
        }
    }

    /**
     * Formats with three decimals using Locale.US, so the separator is always '.'. It then scans
     * from the end to drop trailing zeros, and drops the dot too if nothing remains after it. For
     * example "1.500" becomes "1.5" and "128.000" becomes "128".
     */
    private String getValueWithAppropriateDecimals(double number) {
        String numString = String.format(Locale.US, "%1.3f", number);
        for (int index = numString.length() - 1; index >= 0; --index) {
            if (numString.charAt(index) == '.') {
                return numString.substring(0, index);
            } else if (numString.charAt(index) != '0') {
                return numString.substring(0, index + 1);
            }
        }
        return numString;
    }

    /**
     * The accessors return the live property objects themselves, the same ones registered in the
     * constructor, so a view bound to them edits this model's state directly.
     */
    public Property<ActiveSurveyMode> modeProperty() {
        return mode;
    }

    public StringProperty hostProperty() {
        return host;
    }



    public Property<ActiveSurveyProtocol> protocolProperty() {
        return protocol;
    }



    public StringProperty tcpBufferLengthProperty() {
        return tcpBufferLength;
    }

    public Property<ActiveSurveyDirection> tcpDirectionProperty() {
        return tcpDirection;
    }

    public StringProperty tcpCycleProperty() {
        return tcpCycle;
    }

    public StringProperty tcpParallelStreamsProperty() {
        return tcpParallelStreams;
    }

    public StringProperty tcpDataRateProperty() {
        return tcpDataRate;
    }



    public StringProperty udpBufferLengthProperty() {
        return udpBufferLength;
    }

    public Property<ActiveSurveyDirection> udpDirectionProperty() {
        return udpDirection;
    }

    public StringProperty udpCycleProperty() {
        return udpCycle;
    }

    public StringProperty udpParallelStreamsProperty() {
        return udpParallelStreams;
    }

    public StringProperty udpDataRateProperty() {
        return udpDataRate;
    }
}
