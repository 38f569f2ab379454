/*
 * Contract for any component that can report a list of problems.
 */
package com.sellenia.accesspoint;

import java.util.List;

public interface ProblemSource {

    List<Problem> listProblems();

}
