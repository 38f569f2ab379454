/*
 * A mutable throughput session. It is filled either step by step, through the no-argument
 * constructor and the setters, or all at once through the full constructor. Until then the fields
 * hold their defaults: mode NONE, an empty host, -1 for port, buffer length and parallel streams,
 * outbound TCP, zero cycle and data rate, and empty lists. Lists are kept by reference, not
 * copied. getThroughputsIterator hands out a read-only iterator over the results, and toString
 * summarizes the settings and the result count.
 */
package com.sellenia.sitesurvey.model.survey.recording.throughput;

import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultThroughputSession implements ThroughputSession {

    private ActiveSurveyMode mode = ActiveSurveyMode.NONE;
    private String host = "";
    /**
     * If neither the full constructor nor setPort replaces this value, toString prints the address
     * as host:-1.
     */
    private int port = -1;
    private int bufferLength = -1;
    private int parallelStreams = -1;
    private int cycle;
    private ActiveSurveyDirection direction = ActiveSurveyDirection.OUTBOUND;
    private ActiveSurveyProtocol protocol = ActiveSurveyProtocol.TCP;
    private double dataRate;
    private List<Throughput> throughputs = new ArrayList<>();
    /**
     * The full constructor leaves this list at its empty default; only setAssociationIntervals
     * replaces it.
     */
    private List<AssociationInterval> associationIntervals = new ArrayList<>();

    public DefaultThroughputSession() {
    }

    public DefaultThroughputSession(ActiveSurveyMode mode, String host, int port, int bufferLength, int parallelStreams, int cycle,
                                    ActiveSurveyDirection direction, ActiveSurveyProtocol protocol, double dataRate,
                                    List<Throughput> throughputs) {
        this.mode = mode;
        this.host = host;
        this.port = port;
        this.bufferLength = bufferLength;
        this.parallelStreams = parallelStreams;
        this.cycle = cycle;
        this.direction = direction;
        this.protocol = protocol;
        this.dataRate = dataRate;
        // Stored by reference, so later changes to the caller's list show through
        // getThroughputsIterator and the count in toString. A null list makes both of those fail
        // with NullPointerException.
        this.throughputs = throughputs;
    }

    @Override
    public ActiveSurveyMode getMode() {
        return mode;
    }

    public void setMode(ActiveSurveyMode mode) {
        this.mode = mode;
    }

    @Override
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int getBufferLength() {
        return bufferLength;
    }

    public void setBufferLength(int bufferLength) {
        this.bufferLength = bufferLength;
    }

    @Override
    public int getParallelStreams() {
        return parallelStreams;
    }

    public void setParallelStreams(int parallelStreams) {
        this.parallelStreams = parallelStreams;
    }

    @Override
    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    @Override
    public ActiveSurveyDirection getDirection() {
        return direction;
    }

    public void setDirection(ActiveSurveyDirection direction) {
        this.direction = direction;
    }

    @Override
    public ActiveSurveyProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(ActiveSurveyProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public double getDataRate() {
        return dataRate;
    }

    public void setDataRate(double dataRate) {
        this.dataRate = dataRate;
    }

    public void setThroughputs(List<Throughput> throughputs) {
        // Replaces the list by reference, so an iterator obtained before this call still walks the
        // old list.
        this.throughputs = throughputs;
    }

    /** The associations of the survey's active scanning while the session ran. */
    public void setAssociationIntervals(List<AssociationInterval> associationIntervals) {
        // Replaces the whole list by reference rather than adding to it.
        this.associationIntervals = associationIntervals;
    }

    @Override
    public Iterator<Throughput> getThroughputsIterator() {
        // The unmodifiable wrapper makes the iterator's remove throw
        // UnsupportedOperationException, so callers cannot change the results through it.
        return Collections.unmodifiableList(throughputs).iterator();
    }

    @Override
    public String toString() {
        // Example: an IPERF3 session using UDP, INBOUND, to host h on port 5000 with 3 results
        // prints "IPERF3 UDP INBOUND to h:5000, 3 results".
        return mode + " " + protocol + " " + direction + " to " + host + ":" + port + ", " + throughputs.size() + " results";
    }
}
