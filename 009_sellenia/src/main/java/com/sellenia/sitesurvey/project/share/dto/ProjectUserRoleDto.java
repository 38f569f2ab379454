/*
 * Project user roles; their names serve as the role strings in share requests.
 */
package com.sellenia.sitesurvey.project.share.dto;

public enum ProjectUserRoleDto {
    OWNER,
    WRITE_USER,
    WRITE_SHARE_USER,
    READ_USER
}
