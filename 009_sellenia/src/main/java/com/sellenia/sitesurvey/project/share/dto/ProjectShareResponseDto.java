/*
 * Response body holding a single url string, with no constructor or logic.
 */
package com.sellenia.sitesurvey.project.share.dto;

public class ProjectShareResponseDto {

    public String url;

}
