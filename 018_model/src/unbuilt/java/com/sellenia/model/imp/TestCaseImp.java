/*
 * Holds one measurement run: a route of timed locations, a list of signal observations, and the
 * measurement info. Observations can be inserted in timestamp order, appended from another run
 * with a time shift, retimed to a target speed or thinned to a scan interval. Per-channel signal
 * strengths can be written out as text. Copying builds new location and observation objects but
 * shares the measurement info.
 */
package com.sellenia.model.imp;

import com.sellenia.data.ChannelID;
import com.sellenia.data.MeasurementInfo;
import com.sellenia.data.Observation;
import com.sellenia.data.SignalData;
import com.sellenia.location.Location;
import com.sellenia.location.Route;
import com.sellenia.location.TimedLocation;
import com.sellenia.model.TestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * An implementation of {@link TestCase} interface.
 * 
 */
public class TestCaseImp implements TestCase {
    protected String name;
    protected MeasurementInfo info;
    protected Route route;
    protected LinkedList observations;

    public TestCaseImp() {
        this((MeasurementInfo) null);
    }
    
    public TestCaseImp(MeasurementInfo info) {
        this.info = info;
        route = new Route();
        observations = new LinkedList();
    }
    
    public TestCaseImp(TestCaseImp testCase) {
        // Shares the source's MeasurementInfo but builds a new TimedLocation and Observation from
        // each entry, so later edits to this copy's route or observation list leave the source's
        // lists untouched.
        this(testCase.info);
        name = testCase.getName();
        for (Iterator iter = testCase.route.iterator(); iter.hasNext(); ) {
            route.addLocation(new TimedLocation((TimedLocation) iter.next()));
        }
        for (Iterator iter = testCase.observations.iterator(); iter.hasNext(); ) {
            observations.add(new Observation((Observation) iter.next()));
        }
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public Set getObservedChannels() {
        // A TreeSet both removes channels repeated across observations and sorts them, so
        // ChannelID must be comparable; the order fixed here decides file numbering and column
        // order in the print methods.
        Set channels = new TreeSet();
        for (Iterator iter = observations.iterator(); iter.hasNext();) {
            Observation obs = (Observation) iter.next();
            for (int i = 0; i < obs.getChannelCount(); i++) {
                channels.add(obs.getSignal(i).getChannel());
            }
        }
        return channels;
    }
    
    public void printSignalStrengths(Set channels, File dir, String pre) {
        try {
            if (channels == null) {
                channels = getObservedChannels();
            }
            // Files are numbered from 1 in the channel set's iteration order, each named pre
            // followed by that number and .txt inside dir.
            int ch = 0;
            for (Iterator chIter = channels.iterator(); chIter.hasNext(); ) {
                ChannelID chid = (ChannelID) chIter.next();
                ch++;
                PrintStream out = new PrintStream(new FileOutputStream(new File(dir,pre+ch+".txt")));
                Location prevLoc = null;
                double distSum = 0;
                long t0 = 0;
                for (Iterator iter = observations.iterator(); iter.hasNext(); ) {
                    Observation obs = (Observation) iter.next();
                    SignalData sigData = obs.getData(chid);
                    long t = obs.getTimestamp();
                    // The first observation's timestamp becomes the zero point, and the printed
                    // time is the offset divided by 1000; e.g. timestamps 5000 and 6500 print as
                    // 0.0 and 1.5.
                    if (t0 == 0) t0 = t;
                    Location loc = route.getLocation(t);
                    if (prevLoc != null) {
                        double dist = loc.distance(prevLoc);
                        distSum += dist;
                    }
                    if (sigData != null) {
                        out.println((t-t0)/1000.0+"\t"+sigData.getStrength());
                    }
                    prevLoc = loc;
                }
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void printSignalStrengths(Set channels, PrintStream out) {
        out.print("TIME");
        if (channels == null) {
            channels = getObservedChannels();
        }
        
        // Copying the set into an array fixes the column order, so every row prints channels in
        // the same order as the header, each labelled bsID/channel/netID.
        ChannelID[] chids = new ChannelID[channels.size()];
        Iterator chIter = channels.iterator();
        int ch = 0;
        while (chIter.hasNext()) {
            chids[ch] = (ChannelID) chIter.next();
            out.print("\t"+chids[ch].getBsID()+"/" +chids[ch].getChannel()+"/"+chids[ch].getNetID());
            ch++;
        }
        out.println();
        for (Iterator iter = observations.iterator(); iter.hasNext(); ) {
            Observation obs = (Observation) iter.next();
            long t = obs.getTimestamp();
            // Rows use the raw timestamp, unlike the file variant, and a missing channel still
            // prints a tab so later columns stay aligned.
            out.print(t);

            for (int i = 0; i < chids.length; i++) {
                ChannelID chid = chids[i];
                SignalData sigData = obs.getData(chid);
                if (sigData != null) {
                    out.print("\t"+sigData.getStrength());
                } else {
                    out.print("\t");
                }
            }
            out.println();
        }
    }
    
    public void setMeasurementInfo(MeasurementInfo info) {
        this.info = info;
    }
    
    public void addLocation(TimedLocation loc) {
        route.addLocation(loc);
    }
    
    public void removeLocation(TimedLocation loc) {
        route.removeLocation(loc);
    }

    public void addObservation(Observation obs) {
        // Walks back from the end to the last observation not later than the new one and inserts
        // right after it; e.g. 10, 20, 30 plus 25 gives 10, 20, 25, 30, and an observation earlier
        // than all goes to the front.
        ListIterator iter = observations.listIterator(observations.size());
        /* see if we already have an observation with the same
           or smaller timestamp.  If we do, then the consecutive
           observation MUST have a greater timestamp */
        while (iter.hasPrevious()) {
            Observation obs2 = (Observation) iter.previous();
            if (obs2.getTimestamp() <= obs.getTimestamp()) {
                /* next() restores the iterator to the state
                   before we called the previous */
                iter.next();
                break;
            }
        }
        iter.add(obs);
    }

    public void add(TestCase testCase, long timeGap) {
        long timeShift = 0;
        long lastLocTime = 0;
        // With no observations here or a negative gap, the shift stays 0 and every added location
        // is kept.
        if (!observations.isEmpty() && timeGap >= 0) {
            long myLastTime = getLastObservationTime();
            long addedFirstTime = testCase.getFirstObservationTime();
            TimedLocation lastLoc = route.getLastLocation();
            lastLocTime = lastLoc != null? lastLoc.getTime() : 0;
            // The shift places the added run's first observation timeGap after this run's last;
            // e.g. last 1000, gap 500 and added first 200 give shift 1300, so 200 becomes 1500.
            timeShift = myLastTime+timeGap-addedFirstTime;
        }

        for (Iterator iter = testCase.getRoute().iterator(); iter.hasNext(); ) {
            TimedLocation loc = new TimedLocation((TimedLocation) iter.next());
            loc.setTime(loc.getTime()+timeShift);
            // Shifted locations at or before this route's last location time are skipped; a last
            // location time of 0 disables the check.
            if (lastLocTime == 0 || loc.getTime() > lastLocTime) {
                route.addLocation(loc);
            }
        }

        for (Iterator iter = testCase.getObservations().iterator(); iter.hasNext(); ) {
            Observation obs = new Observation((Observation) iter.next());
            obs.setTimestamp(obs.getTimestamp()+timeShift);
            // Appended directly rather than through addObservation, so ordering relies on the
            // shift placing them after the existing ones.
            observations.add(obs);
        }
    }
    
    public long getFirstObservationTime() {
        if (observations.isEmpty()) {
            return 0;
        }
        return ((Observation) observations.getFirst()).getTimestamp();
    }
    
    public long getLastObservationTime() {
        if (observations.isEmpty()) {
            return 0;
        }
        return ((Observation) observations.getLast()).getTimestamp();
    }

    public MeasurementInfo getMeasurementInfo() {
        return info;
    }
    
    public Route getRoute() {
        return route;
    }
    
    public List getObservations() {
        return observations;
    }
    
    public String toString() {
        return name;
    }

    public void setSpeed(double desiredSpeed) {
        double length = route.getLength();
        long totalTime = route.getTime();
        // A zero length or zero duration gives no speed to scale from, so nothing changes.
        if (length == 0 || totalTime == 0) {
            return;
        }

        // The real speed is 1000 times length over total time, and factor stretches each offset
        // from the first location time; e.g. real 2 and desired 1 give factor 2, doubling offsets
        // and halving the speed.
        double realSpeed = 1000.0*length/totalTime;
        double factor = realSpeed/desiredSpeed; // conversion factor

        long t0 = route.getFirstLocation().getTime();
        for (Iterator iter = route.iterator(); iter.hasNext(); ) {
            TimedLocation loc = (TimedLocation) iter.next();
            loc.setTime((long) (t0+(loc.getTime()-t0)*factor));
        }
        
        for (Iterator iter = observations.iterator(); iter.hasNext() ; ) {
            Observation obs = (Observation) iter.next();
            obs.setTimestamp((long) (t0+(obs.getTimestamp()-t0)*factor));
        }

    }

    public void setScanRate(long interval) {
        // Keeps only observations later than the next slot, which starts at the first route
        // location time and advances by interval per kept observation; e.g. start 0, interval 100
        // and timestamps 50, 120, 130, 260 keep 50, 120 and 260.
        long nextTime = route.getFirstLocation().getTime();
        LinkedList selected = new LinkedList();
        for (Iterator iter = observations.iterator(); iter.hasNext();) {
            Observation obs = (Observation) iter.next();
            if (obs.getTimestamp() > nextTime) {
                selected.add(obs);
                nextTime += interval;
            }
        }
        
        // Replaces the list rather than editing it, so a list obtained earlier from
        // getObservations no longer reflects this test case.
        observations = selected;
    }

    public TestCase createCopy() {
        return new TestCaseImp(this);
    }
    
}
