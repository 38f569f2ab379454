/*
 * One member of a GroupDto: user id, email, first and last name, and project role.
 */
package com.sellenia.sitesurvey.project.share.dto;

public class GroupMemberDto {

    public String               userId;
    public String               email;
    public String               firstName;
    public String               lastName;
    public ProjectUserRoleDto   role;

}
