/*
 * Calls the project-sharing REST endpoints: each method builds a URL from a base-URL constant and
 * a path template, sends it with the access token from the CloudService, and maps JSON replies
 * onto the DTOs. setPathParam fills the {projectId} placeholder, and encodeValue encodes query
 * values and user names. Only listProjectUsers runs inside invokeCallWithAutoLogin. Streamed reply
 * bodies are closed in finally blocks even when parsing fails.
 */
package com.sellenia.sitesurvey.project.share;

import com.sellenia.client.CloudStorageException;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.share.dto.GroupDto;
import com.sellenia.sitesurvey.project.share.dto.ProjectUserDto;
import com.sellenia.sitesurvey.project.share.dto.ProjectUserRoleDto;
import com.sellenia.sitesurvey.project.share.dto.ProjectUserShareRequestDto;
import com.sellenia.sitesurvey.project.share.dto.ProjectUserShareResponseDto;
import com.sellenia.sitesurvey.project.share.dto.UserGroupToggleDto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.reflect.TypeToken;

import static com.sellenia.sitesurvey.project.CloudServiceHelper.EKAUSER_BASE_URL;
import static com.sellenia.sitesurvey.project.CloudServiceHelper.EKA_SHARE_BASE_URL;
import static com.sellenia.sitesurvey.project.CloudServiceHelper.deleteJson;
import static com.sellenia.sitesurvey.project.CloudServiceHelper.getJson;
import static com.sellenia.sitesurvey.project.CloudServiceHelper.postJson;
import static com.sellenia.sitesurvey.project.CloudServiceHelper.putJson;
import static com.sellenia.sitesurvey.project.json.JsonHelper.fromJson;
import static com.sellenia.sitesurvey.project.json.JsonHelper.toJson;

@SuppressWarnings({ "WeakerAccess" })
public class ShareApiService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShareApiService.class);

    private static final String PATH_PARAM_PROJECT_ID = "{projectId}";

    private static final String PATH_PROJECTS_USERS = "projects/{projectId}/users";

    private static final String PATH_PROJECTS = "projects/";

    private static final String PATH_PROJECTS_USER_GROUP = "projects/{projectId}/userGroup";

    private final CloudService cloudService;

    public ShareApiService(CloudService cloudService) {
        this.cloudService = cloudService;
    }

    // The result list is created outside the lambda because a lambda can fill a captured local but
    // cannot reassign it.
    public List<ProjectUserDto> listProjectUsers(String projectId) throws CloudStorageException, IOException {
        List<ProjectUserDto> projectUserList = new ArrayList<>();
        cloudService.invokeCallWithAutoLogin(() -> {
            Response response = null;
            try {
                response = getJson(EKA_SHARE_BASE_URL + setPathParam(PATH_PROJECTS_USERS, PATH_PARAM_PROJECT_ID, projectId), cloudService.getAccessToken());

                // The anonymous TypeToken subclass keeps the generic List<ProjectUserDto> type at
                // runtime, which a plain class literal cannot express.
                Type collectionType = new TypeToken<List<ProjectUserDto>>() {
                }.getType();
                projectUserList.addAll(fromJson(response.body().charStream(), collectionType));
            } finally {
                // response is still null if getJson throws, so this guard stops a
                // NullPointerException from hiding the original exception.
                if (response != null) {
                    response.body().close();
                }
            }
        });

        return projectUserList;
    }

    // The reply is parsed as a list of groups and filtered for an exact name match; null is
    // returned when no group matches.
    public GroupDto fetchMyGroupUsers() throws IOException, CloudStorageException {
        Response response = null;
        try {
            // Form encoding gives the query groupName=My+Sharing+Group.
            response = getJson(EKAUSER_BASE_URL + "userGroups?groupName=" + encodeValue("My Sharing Group"), cloudService.getAccessToken());

            Type collectionType = new TypeToken<List<GroupDto>>() {
            }.getType();
            List<GroupDto> groupStream = fromJson(response.body().charStream(), collectionType);
            return groupStream.stream().filter(g -> Objects.equals(g.groupName, "My Sharing Group")).findFirst().orElse(null);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    // Turns group sharing on or off for one project; the group always gets the WRITE_USER role and
    // only the flag varies.
    public void putUserGroupToggle(String projectId, boolean enable) throws CloudStorageException, IOException {
        String url = EKA_SHARE_BASE_URL + setPathParam(PATH_PROJECTS_USER_GROUP, PATH_PARAM_PROJECT_ID, projectId);
        UserGroupToggleDto userGroupToggleDto = new UserGroupToggleDto("My Sharing Group", ProjectUserRoleDto.WRITE_USER.toString(), enable);

        putJson(url, toJson(userGroupToggleDto), cloudService.getAccessToken());
    }

    // The single-argument request constructor picks the WRITE_USER role; the reply text is parsed
    // into the share response.
    public ProjectUserShareResponseDto postProjectShareUser(String projectId, String userName) throws CloudStorageException, IOException {
        String response = postJson(EKA_SHARE_BASE_URL + setPathParam(PATH_PROJECTS_USERS, PATH_PARAM_PROJECT_ID, projectId), toJson(new ProjectUserShareRequestDto(userName)),
                cloudService.getAccessToken());
        return fromJson(response, ProjectUserShareResponseDto.class);
    }

    // The role string is sent as given; nothing here checks it against ProjectUserRoleDto.
    public ProjectUserShareResponseDto postProjectShareUser(String projectId, String userName, String role) throws CloudStorageException, IOException {
        String response = postJson(EKA_SHARE_BASE_URL + setPathParam(PATH_PROJECTS_USERS, PATH_PARAM_PROJECT_ID, projectId), toJson(new ProjectUserShareRequestDto(role, userName)),
                cloudService.getAccessToken());
        return fromJson(response, ProjectUserShareResponseDto.class);
    }

    // The user name is form-encoded, so an address such as a@b becomes a%40b in the path.
    public void deleteShareProjectUser(String projectId, String userName) throws CloudStorageException, IOException {
        deleteJson(EKA_SHARE_BASE_URL + setPathParam(PATH_PROJECTS_USERS, PATH_PARAM_PROJECT_ID, projectId) + "/" + encodeValue(userName), cloudService.getAccessToken());
    }

    // String.replace substitutes every occurrence literally: projects/{projectId}/users with p1
    // gives projects/p1/users.
    private String setPathParam(String urlPath, String pathParamToReplace, String value) {
        return urlPath.replace(pathParamToReplace, value);
    }

    // URLEncoder turns spaces into + rather than %20. Every Java platform supports UTF-8, so the
    // checked exception is only rethrown unchecked to satisfy the signature.
    private String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

}
