/*
 * Contract the table reads: its rows, plus an optional area name for the header title.
 */
package com.sellenia.sitesurvey.ui.survey.inspection.networkissues;

import java.util.Optional;

import javafx.collections.ObservableList;

public interface NetworkIssuesModel {
	ObservableList<NetworkIssueListViewRow> getItems();
	Optional<String> getLargestAreaName();
}
