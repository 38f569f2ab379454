/*
 * Describes one throughput test run: target host and port, a mode, a protocol and a direction from
 * three nested enums, stream count, buffer length, data rate, cycle and the per-stream Throughput
 * results. The three enums share one pattern. Each constant holds a text code equal to its name,
 * getValue returns that code, and fromValue looks for a case-sensitive match and returns null when
 * none is found. All fields, including the results list, start null.
 */
package com.sellenia.ess.model;

import java.util.List;

/**
 * Project file model (JSON component of an .esx project): ThroughputSession.
 */
public class ThroughputSession {
    private String host;
    /**
     * The port is an Integer with no range check, so null or values outside 0 to 65535 are kept as
     * given.
     */
    private Integer port;
    private ModeEnum mode;
    private TestProtocolEnum testProtocol;
    private DirectionEnum direction;
    /**
     * parallelStreams is not compared with the size of throughputs. The list may hold any number
     * of entries, including several with the same streamId.
     */
    private Integer parallelStreams;
    private Integer bufferLength;
    private Double dataRate;
    /**
     * dataRate, bufferLength and cycle are stored as given, with no unit or bound in this class.
     */
    private Long cycle;
    private List<Throughput> throughputs;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public ModeEnum getMode() {
        return mode;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public TestProtocolEnum getTestProtocol() {
        return testProtocol;
    }

    public void setTestProtocol(TestProtocolEnum testProtocol) {
        this.testProtocol = testProtocol;
    }

    public DirectionEnum getDirection() {
        return direction;
    }

    public void setDirection(DirectionEnum direction) {
        this.direction = direction;
    }

    public Integer getParallelStreams() {
        return parallelStreams;
    }

    public void setParallelStreams(Integer parallelStreams) {
        this.parallelStreams = parallelStreams;
    }

    public Integer getBufferLength() {
        return bufferLength;
    }

    public void setBufferLength(Integer bufferLength) {
        this.bufferLength = bufferLength;
    }

    public Double getDataRate() {
        return dataRate;
    }

    public void setDataRate(Double dataRate) {
        this.dataRate = dataRate;
    }

    public Long getCycle() {
        return cycle;
    }

    public void setCycle(Long cycle) {
        this.cycle = cycle;
    }

    public List<Throughput> getThroughputs() {
        return throughputs;
    }

    public void setThroughputs(List<Throughput> throughputs) {
        this.throughputs = throughputs;
    }

    /**
     * A stored code such as "iperf3" or "IPERF" maps to null through fromValue instead of to a
     * constant.
     */
    public static enum ModeEnum {
        IPERF2("IPERF2"),
        IPERF3("IPERF3");

        private final String value;

        ModeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static ModeEnum fromValue(String value) {
            // This is a linear scan over the constants. A null argument yields null because each
            // code is non-null and its equals(null) is false.
            for (ModeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }

    public static enum TestProtocolEnum {
        TCP("TCP"),
        UDP("UDP");

        private final String value;

        TestProtocolEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static TestProtocolEnum fromValue(String value) {
            for (TestProtocolEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }

    /**
     * A code outside INBOUND and OUTBOUND raises no exception and comes back as null, so callers
     * of fromValue must check the result.
     */
    public static enum DirectionEnum {
        INBOUND("INBOUND"),
        OUTBOUND("OUTBOUND");

        private final String value;

        DirectionEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static DirectionEnum fromValue(String value) {
            for (DirectionEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
