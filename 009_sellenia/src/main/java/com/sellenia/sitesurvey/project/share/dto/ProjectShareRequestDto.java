/*
 * Request body with a single urlType field, set through the constructor.
 */
package com.sellenia.sitesurvey.project.share.dto;

public class ProjectShareRequestDto {

    public String urlType;

    public ProjectShareRequestDto(String urlType) {
        this.urlType = urlType;
    }

}
