/*
 * Tracks a set of marked candidate indices, sized by the map count of the MapStateAnalyzer,
 * together with the latest time passed to mark. Four score lookups that default to 0.0 and a
 * top-scores structure share that size and are cleared alongside the marks by reset. After reset
 * the set counts as empty until mark is called.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.DoubleLookup;
import com.sellenia.math.util.Marker;
import com.sellenia.util.collections.TopScores;

import java.util.ArrayList;
import java.util.List;

public class CandidateSet implements ParticleMarker {

    DoubleLookup scoresA, scoresB, scoresC, scoresD;
    private Marker marks;
    TopScores topScores;
    List entries;
    private boolean empty;
    private long maxTime;


    public CandidateSet(MapStateAnalyzer map) {
        int count = map.getMapCount();
        scoresA = new DoubleLookup(count);
        scoresB = new DoubleLookup(count);
        scoresC = new DoubleLookup(count);
        scoresD = new DoubleLookup(count);
        scoresA.setDefaultValue(0.0);
        scoresB.setDefaultValue(0.0);
        scoresC.setDefaultValue(0.0);
        scoresD.setDefaultValue(0.0);
        marks = new Marker(count);
        topScores = new TopScores(count);
        entries = new ArrayList();
        empty = true;
        // A maxTime of -1 means nothing has been marked yet; mark keeps the larger of this and
        // each time it is given.
        maxTime = -1;
    }

    public void reset() {
        scoresA.clear();
        scoresB.clear();
        scoresC.clear();
        scoresD.clear();

        marks.clear();
        entries.clear();
        topScores.reset();
        empty = true;
        maxTime = -1;
    }


    public boolean isEmpty() {
        // The empty flag goes false on the first mark, but the set is still reported empty if the
        // marker itself holds no marked entries.
        return empty || (marks != null && marks.getMarkedCount() == 0);
    }


    /**
     * Stores index i in the marker, clears the empty flag and raises maxTime to t when t is
     * larger.
     */
    public void mark(int i, long t) {
        marks.setMark(i);
        empty = false;
        maxTime = Math.max(maxTime, t);
    }

    public long getMaxTime() {
        return maxTime;
    }

    public int getMarkedCount() {
        return marks.getMarkedCount();
    }

    public int getMarked(int i) {
        return marks.getMarked(i);
    }

}
