/*
 * Gson type token for decoding a single Project response.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.ess.model.Project;
import com.google.gson.reflect.TypeToken;

class ProjectTypeToken extends TypeToken<Project> {
    ProjectTypeToken(DefaultCloudService cloudService) {

    }
}
