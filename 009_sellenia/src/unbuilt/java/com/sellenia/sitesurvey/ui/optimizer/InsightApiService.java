/*
 * Fetches optimization recommendations for a project from the insight cloud service and makes
 * their titles readable. listRecommendations wraps the access point measurements in a request.
 * getListRecommendations posts that request as JSON with the current access token through the
 * cloud service's auto-login wrapper and parses the JSON array reply. mapRfCardTypeTexts then
 * replaces known result codes with display titles in place.
 */
package com.sellenia.sitesurvey.ui.optimizer;

import com.sellenia.client.CloudStorageException;
import com.sellenia.ess.model.AccessPointMeasurement;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.ui.optimizer.insightapi.InsightApiRecommendationsRequestDto;
import com.sellenia.sitesurvey.ui.optimizer.insightapi.InsightRecommendationDto;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsightApiService {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(InsightApiService.class);

    private static final String PATH_PROJECTS = "projects/";
    private static final String PATH_PARAM_PROJECT_ID = "{projectId}";
    /**
     * Template for the insights endpoint; setPathParam fills in the project id.
     */
    private static final String PATH_PROJECTS_INSIGHTS = "projects/{projectId}/insights";

    /**
     * Known recommendation codes and their titles: HIGH_MEDIUM codes ask for an improvement, LOW
     * codes report an excellent result. Codes missing here are shown unchanged.
     */
    private static final Map<String, String> textMappings =  Map.of(
            "SIGNAL_STRENGTH_HIGH_MEDIUM_SEV_CODE", "Improve your Primary Coverage",
            "SIGNAL_STRENGTH_LOW_SEV_CODE", "Excellent Primary Coverage",
            "SECONDARY_SIGNAL_STRENGTH_HIGH_MEDIUM_SEV_CODE", "Improve your Secondary Coverage",
            "SECONDARY_SIGNAL_STRENGTH_LOW_SEV_CODE", "Excellent Secondary Coverage",
            "CHANNEL_OVERLAP_HIGH_MEDIUM_SEV_CODE", "Reduce Channel Interference",
            "CHANNEL_OVERLAP_LOW_SEV_CODE", "Excellent channel plan",
            "SIGNAL_TO_NOISE_RATIO_HIGH_MEDIUM_SEV_CODE", "Improve your Signal to Noise Ratio",
            "SIGNAL_TO_NOISE_RATIO_LOW_SEV_CODE", "Excellent Signal to Noise Ratio",
            "INTERFERING_DEVICES_MEDIUM_SEV_CODE", "Remove Interfering Devices");

    private final CloudService cloudService;

    public InsightApiService(final CloudService cloudService) {
        this.cloudService = cloudService;
    }

    public List<InsightRecommendationDto> listRecommendations(final String projectId, final List<AccessPointMeasurement> measurements)
            throws CloudStorageException, IOException {
        final List<InsightRecommendationDto> listRecommendations = getListRecommendations(projectId, new InsightApiRecommendationsRequestDto(measurements));
        mapRfCardTypeTexts(listRecommendations);
        return listRecommendations;
    }

    /**
     * Mutates each DTO in place; a reply code of CHANNEL_OVERLAP_LOW_SEV_CODE becomes the text
     * Excellent channel plan.
     */
    private void mapRfCardTypeTexts(final List<InsightRecommendationDto> listRecommendations) {
        listRecommendations.forEach(recommendation -> {
            if (textMappings.containsKey(recommendation.recommendationText)) {
                recommendation.recommendationText = textMappings.get(recommendation.recommendationText);
            }
        });
    }

    private List<InsightRecommendationDto> getListRecommendations(String projectId, InsightApiRecommendationsRequestDto request) throws CloudStorageException, IOException {

        // Results are collected into this list because the lambda cannot assign a local variable;
        // an empty reply leaves it empty.
        final List<InsightRecommendationDto> reco = new ArrayList<>();

        this.cloudService.invokeCallWithAutoLogin(() -> {
            Response response = null;
            try {
                response = CloudServiceHelper
                        .postTextAndGetResponse(
                                CloudServiceHelper.EKAINSIGHT_BASE_URL + setPathParam(PATH_PROJECTS_INSIGHTS, PATH_PARAM_PROJECT_ID, projectId),
                                JsonHelper.toJson(request),
                                CloudServiceHelper.JSON, cloudService.getAccessToken());

                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // InsightRecommendationDto objects and not untyped maps.
                final Type listType = new TypeToken<List<InsightRecommendationDto>>() {
                }.getType();

                final List<InsightRecommendationDto> fromJson = JsonHelper.fromJson(response.body().charStream(),
                        listType);
                reco.addAll(fromJson);

            } finally {
                if (response != null) {
                    response.body().close();
                }
            }
        });
        return reco;
    }

    /**
     * String.replace swaps every literal occurrence, so projects/{projectId}/insights with p42
     * gives projects/p42/insights.
     */
    private String setPathParam(final String url, String param, String value) {
        return url.replace(param, value);
    }
}
