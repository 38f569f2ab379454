/*
 * Builds comparators that order survey tree items by end date, title, creator or recording
 * duration, each ascending or descending. getComparator maps a SortOrder to one of the static
 * two-argument methods. Each descending variant calls its ascending partner with the arguments
 * swapped. Date, creator and duration keys come from the Survey behind a tree item, and getSurvey
 * substitutes the NullSurvey instance for items that are not surveys. When a key can't be read it
 * falls back to 0 or an empty string, so items without data still compare instead of failing the
 * sort.
 */
package com.sellenia.sitesurvey.ui.survey.list;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.ui.lists.ListItemSorting;
import com.sellenia.sitesurvey.ui.lists.ListTreeItem;

import java.util.Comparator;
import java.util.Date;

import javafx.scene.control.TreeItem;

public class SurveyItemSorting {

    /**
     * The leading space separates the direction word from the field label when SortOrder
     * concatenates the two.
     */
    static final String ASC_TEXT = " " + Messages.getString("Sorting.Asc");
    static final String DESC_TEXT = " " + Messages.getString("Sorting.Desc");
    static final String DATE_TEXT = Messages.getString("CardView.Date");
    static final String TITLE_TEXT = Messages.getString("ReportAction.Title.Label");
    static final String CREATOR_TEXT = Messages.getString("NoteTreeBox.Creator");
    static final String DURATION_TEXT = Messages.getString("SurveysStatisticsItemView.duration");

    /**
     * Each constant's description is the field label plus the direction text, and toString returns
     * it, so a ComboBox holding these values shows the localized text directly.
     */
    public enum SortOrder {
        DATE_ASC(DATE_TEXT + ASC_TEXT),
        DATE_DESC(DATE_TEXT + DESC_TEXT),
        TITLE_ASC(TITLE_TEXT + ASC_TEXT),
        TITLE_DESC(TITLE_TEXT + DESC_TEXT),
        CREATOR_ASC(CREATOR_TEXT + ASC_TEXT),
        CREATOR_DESC(CREATOR_TEXT + DESC_TEXT),
        DURATION_ASC(DURATION_TEXT + ASC_TEXT),
        DURATION_DESC(DURATION_TEXT + DESC_TEXT);

        private final String description;

        SortOrder(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return getDescription();
        }
    }

    static Comparator<TreeItem<SurveyTreeItem>> getComparator(SortOrder sortOrder) {
        // The switch covers all eight constants, so every SortOrder yields a comparator. The casts
        // give each method reference the target type that the var needs.
        var comparator = switch (sortOrder) {
            case DATE_ASC: yield (Comparator<TreeItem<SurveyTreeItem>>) SurveyItemSorting::dateOrder;
            case DATE_DESC: yield (Comparator<TreeItem<SurveyTreeItem>>) SurveyItemSorting::dateOrderDesc;
            case TITLE_ASC: yield (Comparator<TreeItem<SurveyTreeItem>>) SurveyItemSorting::naturalOrder;
            case TITLE_DESC: yield (Comparator<TreeItem<SurveyTreeItem>>) SurveyItemSorting::naturalOrderDesc;
            case CREATOR_ASC: yield (Comparator<TreeItem<SurveyTreeItem>>) SurveyItemSorting::creatorOrder;
            case CREATOR_DESC: yield (Comparator<TreeItem<SurveyTreeItem>>) SurveyItemSorting::creatorOrderDesc;
            case DURATION_ASC: yield (Comparator<TreeItem<SurveyTreeItem>>) SurveyItemSorting::durationOrder;
            case DURATION_DESC: yield (Comparator<TreeItem<SurveyTreeItem>>) SurveyItemSorting::durationOrderDesc;
        };
        return comparator;
    }

    static int naturalOrder(TreeItem<SurveyTreeItem> item1, TreeItem<SurveyTreeItem> item2) {
        // Title order is delegated to ListItemSorting on the wrapped values, which must be
        // castable to ListTreeItem.
        return ListItemSorting.naturalOrder((ListTreeItem) item1.getValue(), (ListTreeItem) item2.getValue());
    }

    static int naturalOrderDesc(TreeItem<SurveyTreeItem> item1, TreeItem<SurveyTreeItem> item2) {
        return naturalOrder(item2, item1);
    }

    static int dateOrder(TreeItem<SurveyTreeItem> item1, TreeItem<SurveyTreeItem> item2) {
        return Long.compare(getEndDateMillis(getSurvey(item1)), getEndDateMillis(getSurvey(item2)));
    }

    static int dateOrderDesc(TreeItem<SurveyTreeItem> item1, TreeItem<SurveyTreeItem> item2) {
        // Swapping the arguments reverses the order, so a survey ending at 5000 ms sorts before
        // one ending at 2000 ms.
        return dateOrder(item2, item1);
    }

    private static long getEndDateMillis(Survey survey) {
        Route route = survey.getRecording().getRoute();
        try {
            // Any exception while reading the interval end yields 0. In ascending order such
            // surveys sort ahead of those with positive end times.
            return route.getTimeInterval().end().asJavaUtilDate().getTime();
        }
        catch (Exception e) {
            return 0;
        }
    }

    static int creatorOrder(TreeItem<SurveyTreeItem> item1, TreeItem<SurveyTreeItem> item2) {
        return getAuthor(getSurvey(item1)).compareTo(getAuthor(getSurvey(item2)));
    }

    static int creatorOrderDesc(TreeItem<SurveyTreeItem> item1, TreeItem<SurveyTreeItem> item2) {
        return creatorOrder(item2, item1);
    }

    private static String getAuthor(Survey survey) {
        // A null history or an absent creator gives the empty string, which compareTo places
        // before every non-empty name.
        if (survey.getHistory() != null) {
            if (survey.getHistory().getCreatedBy().isPresent()) {
                return survey.getHistory().getCreatedBy().get();
            }
        }
        return "";
    }

    private static int durationOrder(TreeItem<SurveyTreeItem> item1, TreeItem<SurveyTreeItem> item2) {
        return Long.compare(getDuration(getSurvey(item1)), getDuration(getSurvey(item2)));
    }

    private static int durationOrderDesc(TreeItem<SurveyTreeItem> item1, TreeItem<SurveyTreeItem> item2) {
        return durationOrder(item2, item1);
    }

    private static long getDuration(Survey survey) {
        Route route = survey.getRecording().getRoute();
        try {
            Date startDate = route.getTimeInterval().start().asJavaUtilDate();
            // Duration is end minus start in milliseconds, so a route from 1000 ms to 4000 ms
            // gives 3000. Any exception gives 0.
            return route.getTimeInterval().end().asJavaUtilDate().getTime() - startDate.getTime();
        }
        catch (Exception e) {
            return 0;
        }
    }

    private static Survey getSurvey(TreeItem<SurveyTreeItem> item) {
        SurveyTreeItem surveyTreeItem = item.getValue();
        // Items that are not surveys are compared through the NullSurvey instance rather than as
        // null.
        if (surveyTreeItem.isSurvey()) {
            return surveyTreeItem.getSurvey();
        }
        return NullSurvey.getInstance();
    }

}
