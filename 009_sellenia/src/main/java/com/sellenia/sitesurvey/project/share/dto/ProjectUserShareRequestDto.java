/*
 * Body for sharing a project with one user; the one-argument constructor defaults the role to
 * WRITE_USER.
 */
package com.sellenia.sitesurvey.project.share.dto;

public class ProjectUserShareRequestDto {
    public String role;
    public String username;

    public ProjectUserShareRequestDto(String role, String username) {
        this.role = role;
        this.username = username;
    }

    public ProjectUserShareRequestDto(String username) {
        this(ProjectUserRoleDto.WRITE_USER.toString(), username);
    }
}
