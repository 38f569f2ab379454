/*
 * A user's access to a project as listed by the share service. Equality and hashing use only
 * username, while ordering also uses the role, so owners sort ahead of other users.
 */
package com.sellenia.sitesurvey.project.share.dto;

import java.util.Objects;

public class ProjectUserDto implements Comparable<ProjectUserDto>{
    public String                   username;
    public String                   firstName;
    public String                   lastName;
    public ProjectUserRoleDto       role;
    public Boolean                  emailNotification;
    public String                   groupId;

    public ProjectUserDto(String username, ProjectUserRoleDto role) {
        this.username = username;
        this.role = role;
    }

    /**
     * Sort key is the role's first letter plus username: OWNER gives o, mapped to a; the WRITE and
     * READ roles map to z; a null role counts as a. Owner bob gives abob, writer alice gives
     * zalice.
     */
    private String toCompareString(ProjectUserDto dto) {
        if (dto == null ) {
            return "a";
        }

        String roleStr = dto.role != null ? dto.role.toString().substring(0, 1).toLowerCase() : "a";

        return roleStr.replace("o", "a").replace("w", "z").replace("r", "z") + dto.username;
    }

    @Override
    public int compareTo(ProjectUserDto o) {
        // A null argument compares as equal instead of throwing.
        if (o == null) {
            return 0;
        }

        String iCompareStr = toCompareString(this);
        String oCompareStr = toCompareString(o);

        return iCompareStr.compareTo(oCompareStr);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProjectUserDto that = (ProjectUserDto) o;
        return Objects.equals(username, that.username);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username);
    }
}
