/*
 * Combines several problem sources into one; its listing concatenates each source's problems in
 * the order the sources were given.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

public class CompositeProblemSource implements ProblemSource {

    private final List<ProblemSource> problemSources;
    
    public CompositeProblemSource(List<ProblemSource> problemSources) {
        // The list is built from the argument's iterator at construction.
        this.problemSources = CollectionUtils.listFrom(problemSources.iterator());
    }

    @Override
    public List<Problem> listProblems() {
        final List<Problem> problems = new LinkedList<>();
        for (final ProblemSource problemSource : problemSources) {
            problems.addAll(problemSource.listProblems());
        }
        return problems;
    }

}
