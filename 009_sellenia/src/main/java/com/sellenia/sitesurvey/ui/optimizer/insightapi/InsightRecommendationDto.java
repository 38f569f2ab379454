/*
 * Data holder for one insight recommendation: five public text fields, of which only category has
 * a getter.
 */
package com.sellenia.sitesurvey.ui.optimizer.insightapi;

public class InsightRecommendationDto {

    public String category;
    public String severity;
    public String cardType;
    public String recommendationType;
    public String recommendationText;

    public String getCategory() {
        return category;
    }
}
