/*
 * Group parsed from the user-groups reply, with name, id and members.
 */
package com.sellenia.sitesurvey.project.share.dto;

import java.util.List;

public class GroupDto {
    public String                groupName;
    public String                groupId;
    public List<GroupMemberDto>  members;
}
