/*
 * Body that switches sharing with a named user group on or off for a project, along with the role
 * the group receives.
 */
package com.sellenia.sitesurvey.project.share.dto;

public class UserGroupToggleDto {

    public String userGroupName;
    public String role;
    public boolean toggleGroupShare;

    public UserGroupToggleDto(String userGroupName, String role, boolean toggleGroupShare) {
        this.userGroupName = userGroupName;
        this.role = role;
        this.toggleGroupShare = toggleGroupShare;
    }
}
