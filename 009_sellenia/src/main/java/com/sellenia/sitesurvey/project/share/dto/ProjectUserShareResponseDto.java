/*
 * Share result from the server; every field, including notification flag and start time, is kept
 * as a string.
 */
package com.sellenia.sitesurvey.project.share.dto;

public class ProjectUserShareResponseDto {
    public String username;
    public String role;
    public String firstName;
    public String lastName;
    public String emailNotification;
    public String startTime;
    public String groupId;
}
