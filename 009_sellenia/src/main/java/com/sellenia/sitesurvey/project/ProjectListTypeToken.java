/*
 * Gson type token that captures List<Project> for decoding project list responses.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.ess.model.Project;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ProjectListTypeToken extends TypeToken<List<Project>> {
    ProjectListTypeToken(DefaultCloudService cloudService) {

    }
}
