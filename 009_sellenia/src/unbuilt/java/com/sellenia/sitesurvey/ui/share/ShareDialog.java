/*
 * Builds and runs the JavaFX dialog for sharing a cloud project. It loads the project's users and,
 * for owners or full-access users, the caller's own sharing group. It then lays out a group-share
 * switch, a title, an add-people field and one row per user. The switch, the add field and each
 * row's role combo box and remove button call ShareApiService, then mostly reload userDtos and
 * rebuild the rows through setUserRows, which also resyncs the switch. All state sits in instance
 * fields set by createContent, so createAndShowShareDialog must run before any handler. A failed
 * load shows nothing.
 */
package com.sellenia.sitesurvey.ui.share;

import com.sellenia.client.CloudStorageException;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.share.ShareApiService;
import com.sellenia.sitesurvey.project.share.dto.GroupMemberDto;
import com.sellenia.sitesurvey.project.share.dto.ProjectUserDto;
import com.sellenia.sitesurvey.project.share.dto.ProjectUserRoleDto;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.project.ProjectUIService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.support.ProductConfig;
import com.sellenia.support.ReportingHooks;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.ToggleSwitch;

/**
 * One instance holds the state of the open dialog; after an ownership change it reopens itself
 * through createAndShowShareDialog, which overwrites every field.
 */
public class ShareDialog {

	public static final String SHARE_ACTION_SHARE_WITH_MY_GROUP = Messages.getString("ShareAction.ShareWithMyGroup");
	public static final String SHARE_ACTION_USERS = Messages.getString("ShareAction.UsersOfThisProject");
	public static final String SHARE_ACTION_ADD_PEOPLE = Messages.getString("ShareAction.AddPeople");
	public static final String SHARE_ACTION_ADD_PEOPLE_BUTTON = Messages.getString("ShareAction.AddPeopleButton");
	public static final String SHARE_ACTION_ADD_PEOPLE_CONFIRMATION = Messages.getString("ShareAction.AddPeopleConfirmation");
	public static final String SHARE_ACTION_REMOVE_MYSELF_CONFIRMATION = Messages.getString("ShareAction.RemoveMyselfConfirmation");
	public static final String SHARE_ACTION_REMOVE_MYSELF_AS_OWNER_CONFIRMATION = Messages.getString("ShareAction.RemoveMyselfAsOwnerConfirmation");
	public static final String SHARE_ACTION_ERROR = Messages.getString("ShareAction.Error");
	public static final String SHARE_ACTION_INVALID_USER_EMAIL = Messages.getString("ShareAction.InvalidUserEmail");
	public static final String SHARE_ACTION_API_ERROR = Messages.getString("ShareAction.ApiError");
	public static final String SHARE_ACTION_READ_ONLY = Messages.getString("ShareAction.ReadOnly");
	public static final String SHARE_ACTION_OWNER = Messages.getString("ShareAction.Owner");
	public static final String SHARE_ACTION_FULL_ACCESS = Messages.getString("ShareAction.FullAccess");
	public static final String SHARE_ACTION_EDIT_RIGHTS = Messages.getString("ShareAction.EditRights");
	public static final String SHARE_ACTION_CREATE_GROUP = Messages.getString("ShareAction.CreateGroup");
	public static final String SHARE_ACTION_INVALID_USERNAME = Messages.getString("ShareAction.InvalidUsername");
	private static final String SHARE_ACTION_NAME = Messages.getString("ShareAction.Name");
	private static final String SHARE_ANALYTICS_TOOL_NAME = AnalyticsToolUsage.SHARE.getTypeAsString();
	/**
	 * Maps each of the four API roles to its display text; used for read-only role labels and for
	 * the combo box selection.
	 */
	private static final Map<ProjectUserRoleDto, String> apiRoleToTranslationMap = Map.of(
			ProjectUserRoleDto.OWNER, SHARE_ACTION_OWNER,
			ProjectUserRoleDto.READ_USER, SHARE_ACTION_READ_ONLY,
			ProjectUserRoleDto.WRITE_USER, SHARE_ACTION_EDIT_RIGHTS,
			ProjectUserRoleDto.WRITE_SHARE_USER, SHARE_ACTION_FULL_ACCESS);
	/**
	 * Inverse of the map above, turning a chosen combo text back into an API role;
	 * Collectors.toMap throws on duplicate keys, so two roles sharing one translated text would
	 * fail class initialization.
	 */
	private static final Map<String, ProjectUserRoleDto> translationToApiRoleMap = apiRoleToTranslationMap.entrySet()
		.stream()
		.collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
	/**
	 * Minimum width of the whole container and maximum width of labels and the add field.
	 */
	private static final int WIDTH = 400;

	private final CloudService cloudService;
	private final ShareApiService shareApiService;
	private final ProjectUIService projectUiService;
	private final ReportingHooks analyticsService;

	/**
	 * Compared by equality against each ProjectUserDto.username to find the caller's own row and
	 * role.
	 */
	private String loggedInUsername;
	/**
	 * Set by initData when the caller is OWNER or WRITE_SHARE_USER; decides whether the switch,
	 * the add row, role combos and remove buttons for others appear.
	 */
	private boolean isOwnerOrHasFullAccessToProject;
	private String projectId;
	/**
	 * Kept so the dialog can be rebuilt after an ownership change.
	 */
	private ProjectInformation projectInformation;
	/**
	 * Current project users; each update replaces the whole list instead of changing it in place.
	 */
	private List<ProjectUserDto> userDtos;
	/**
	 * Only loaded for privileged users; while it is null, updateShareWithMyGroup leaves the switch
	 * alone.
	 */
	private List<ProjectUserDto> mySharingGroupUsers;

	private final WindowContext mainWindow;
	/**
	 * Null until the first show; setUserRows checks it because createContent builds the rows
	 * before the dialog exists.
	 */
	private ContextDialog<ContextDialogController> contextDialog;

	private VBox container;

	private ToggleSwitch myGroupShareSwitch;
	private ChangeListener<Boolean> myGroupShareSwitchListener;

	private TextField addPeopleTextField;
	/**
	 * Tracks which container children are user rows, so they can be swapped out without touching
	 * the header rows.
	 */
	private List<HBox> userRows;


	/**
	 * Creates its own ShareApiService on top of the given cloud service.
	 */
	public ShareDialog(WindowContext mainWindow, CloudService cloudService, ProjectUIService projectUiService, ReportingHooks analyticsService) {
		this.mainWindow = mainWindow;
		this.cloudService = cloudService;
		this.projectUiService = projectUiService;
		this.shareApiService = new ShareApiService(cloudService);
		this.analyticsService = analyticsService;
	}

	/**
	 * Analytics events are sent and the dialog is built only when createContent succeeded; a load
	 * failure shows no dialog and no error.
	 */
	public void createAndShowShareDialog(ProjectInformation projectInformation) {
		Optional<Node> content = createContent(projectInformation);
		if (content.isPresent()) {
			analyticsService.onWarning(SHARE_ANALYTICS_TOOL_NAME);
			analyticsService.onPair(SHARE_ANALYTICS_TOOL_NAME, ActionType.OPEN.getTypeAsString());
			analyticsService.onInfo(SHARE_ANALYTICS_TOOL_NAME);

			contextDialog = new ContextDialogBuilder(mainWindow)
				.setDialogTitle(SHARE_ACTION_NAME)
				.setNoFooter()
				.build();
			contextDialog.getParentController().setContent(content.get());
			contextDialog.show();
		}
	}

	/**
	 * projectId must be set before initData, which uses it to list users; the rows are stacked as
	 * switch, title, add row, then the user rows at the end.
	 */
	private Optional<Node> createContent(ProjectInformation projectInformation) {
		this.projectInformation = projectInformation;
		this.projectId = projectInformation.getId().toParseableString();

		if (!initData()) {
			return Optional.empty();
		}

		container = new VBox(10.0);
		container.setPadding(new Insets(15, 20, 40, 20));
		container.setMinWidth(WIDTH);

		if (isOwnerOrHasFullAccessToProject) {
			container.getChildren().add(createShareWithMyGroupRow());
		}
		container.getChildren().add(createUsersOfThisProjectTitleRow());
		if (isOwnerOrHasFullAccessToProject) {
			container.getChildren().add(createAddPeopleRow());
		}

		setUserRows();

		return Optional.of(container);
	}

	private HBox createShareWithMyGroupRow() {
		HBox shareWithMyGroupRow = new HBox();

		// Starts off; the real state is set by updateShareWithMyGroup when setUserRows runs at the
		// end of createContent.
		myGroupShareSwitch = new SwitchButton(false);
		myGroupShareSwitch.setCursor(Cursor.HAND);
		myGroupShareSwitch.setSelected(false);
		// Kept in a field so code that sets the switch can detach it and avoid triggering API
		// calls.
		myGroupShareSwitchListener = createShareMyGroupSwitchListener();
		myGroupShareSwitch.selectedProperty().addListener(myGroupShareSwitchListener);

		shareWithMyGroupRow.getChildren().addAll(createLeftLabel(SHARE_ACTION_SHARE_WITH_MY_GROUP), myGroupShareSwitch);
		shareWithMyGroupRow.setAlignment(Pos.CENTER_LEFT);

		return shareWithMyGroupRow;
	}

	private HBox createUsersOfThisProjectTitleRow() {
		HBox usersOfThisProjectTitleRow = new HBox();
		Label usersOfThisProjectTitle = createLeftLabel(SHARE_ACTION_USERS);
		JavaFXStyle.styleLabel(usersOfThisProjectTitle, "dialog-secondary-header");
		usersOfThisProjectTitleRow.getChildren().add(usersOfThisProjectTitle);

		// With the add row below, the title gets top space; otherwise it gets the bottom spacing
		// the add row would have given.
		if (isOwnerOrHasFullAccessToProject) {
			usersOfThisProjectTitleRow.setPadding(new Insets(10, 0, 0, 0));
		} else {
			usersOfThisProjectTitleRow.setPadding(new Insets(0, 0, 10, 0));
		}

		usersOfThisProjectTitleRow.setAlignment(Pos.CENTER_LEFT);

		return usersOfThisProjectTitleRow;
	}

	private HBox createAddPeopleRow() {
		HBox addPeopleRow = new HBox();

		// Shared by the Enter handler and the button; holds the last text taken from the field,
		// starting at null.
		AtomicReference<String> addPeopleReference = new AtomicReference<>(null);
		addPeopleTextField = createAddPeopleTextField(addPeopleReference);
		HBox.setHgrow(addPeopleTextField, Priority.ALWAYS);
		addPeopleTextField.setMaxWidth(WIDTH);
		// A tab-wide label serves as a spacer between field and button.
		Label spaceBetweenButtonAndTextField = new Label("\t");
		Button addPeopleButton = createAddPeopleButton(addPeopleReference, addPeopleTextField);

		addPeopleRow.getChildren().addAll(
			addPeopleTextField,
			spaceBetweenButtonAndTextField, addPeopleButton);

		addPeopleRow.setPadding(new Insets(0, 0, 10, 0));
		addPeopleRow.setAlignment(Pos.CENTER_LEFT);

		return addPeopleRow;
	}

	/**
	 * Rebuilds the user rows from userDtos: old rows are removed by identity, the list is
	 * re-sorted by ProjectUserDto's natural order, new rows are appended, and the switch is
	 * resynced.
	 */
	private void setUserRows() {
		// clear previous user rows from the container and remove the rows from the list
		if (userRows != null) {
			userRows.forEach(r -> container.getChildren().remove(r));
			userRows = null;
		}
		// re-add the updated set of user rows to the end of the container
		if(userDtos != null) {
			// Replaces userDtos with the sorted copy, so the later role lookups and removals work
			// on this list.
			userDtos = userDtos.stream().sorted().toList();
			userRows = userDtos.stream()
				.map(this::createUserRow)
				.toList();

			userRows.forEach(r -> container.getChildren().add(r));
			userRows.forEach(r -> r.setAlignment(Pos.CENTER_LEFT));

		}
		updateShareWithMyGroup();

		// refresh the context dialog
		if(contextDialog != null) {
			// recalc and center after iteration of setUserRows is completed
			contextDialog.centerDialog();
		}
	}

	/**
	 * Turns the switch on exactly when every group member's username is already in the project.
	 * For example, group {a,b} with project {a,b,c} gives on, and project {a,c} gives off.
	 * allMatch on an empty group yields true.
	 */
	private void updateShareWithMyGroup() {
		if (mySharingGroupUsers != null && userDtos != null) {
			List<String> usernames = userDtos.stream().map(u -> u.username).toList();
			boolean allUsersAreInProjectAlready = mySharingGroupUsers.stream().allMatch(myUser -> usernames.contains(myUser.username));

			// update selection state of switch button
			myGroupShareSwitch.selectedProperty().removeListener(myGroupShareSwitchListener);
			// Set while the listener is detached, so the resync does not send a toggle to the API.
			myGroupShareSwitch.setSelected(allUsersAreInProjectAlready);
			myGroupShareSwitch.selectedProperty().addListener(myGroupShareSwitchListener);
		}
	}

	/**
	 * Owner rows, and every row for a caller without full access, replace the combo box with a
	 * plain role label.
	 */
	private HBox createUserRow(ProjectUserDto projectUserDto) {
		Label usernameLabel = createLeftLabel(projectUserDto.username);
		usernameLabel.setMaxWidth(300);

		Region roleDropDown = createUserRoleDropdown(projectUserDto);
		// Don't allow user to change another user's role ownership
		if (projectUserDto.role == ProjectUserRoleDto.OWNER || !isOwnerOrHasFullAccessToProject) {
			// The label text comes from the role found by username in userDtos.
			ProjectUserRoleDto role = findUserRole(this.userDtos, projectUserDto.username);
			roleDropDown = new Label(apiRoleToTranslationMap.get(role));
		}

		Button removeButton = createRemoveUserButton(projectUserDto);

		return new HBox(usernameLabel,
			roleDropDown,
			new Label("\t"),
			removeButton);
	}

	private Label createLeftLabel(String text) {
		Label label = new Label(text);
		HBox.setHgrow(label, Priority.ALWAYS);
		label.setMaxWidth(WIDTH);
		return label;
	}

	/**
	 * A null member list becomes an empty list, so privileged callers always end up with a
	 * non-null group; each member's email becomes the username.
	 */
	private List<ProjectUserDto> transformGroupMembers(List<GroupMemberDto> projectUserDtos) {
		if (projectUserDtos == null) {
			return Collections.emptyList();
		}

		return projectUserDtos.stream().map(groupMember -> {
			return new ProjectUserDto(groupMember.email, groupMember.role);
		}).toList();
	}

	/**
	 * Reacts to the user flipping the group switch. Turning it on with members first asks for
	 * confirmation; turning it on with no members only shows the create-group notice and reverts;
	 * turning it off needs no confirmation.
	 */
	private ChangeListener<Boolean> createShareMyGroupSwitchListener() {
		return (observable, oldValue, newValue) -> {
			if (oldValue != newValue) {
				boolean userConfirmed = true;

				// if listener updates because of switch button being toggled on
				if (newValue) {
					// The confirmation lists the member names, each tab-indented and sorted, one
					// per line.
					if (mySharingGroupUsers != null && !mySharingGroupUsers.isEmpty()) {
						// show confirmation dialog
						final String usernameList = mySharingGroupUsers.stream()
							.map(usr -> "\t" + usr.username)
							.sorted()
							.collect(Collectors.joining("\n"));
						// The message's single placeholder gets the name list framed by blank
						// lines.
						String dialogText = String.format(SHARE_ACTION_ADD_PEOPLE_CONFIRMATION, ("\n\n" + usernameList + "\n\n"));

						ContextAlert alert = AlertUtil.createAlert(AlertType.CONFIRMATION,
							Optional.empty(),
							dialogText,
							ButtonType.CANCEL,
							ButtonType.YES);
						Optional<ButtonType> response = mainWindow.showAlert(alert);
						// Only an explicit Cancel declines; closing the alert without a choice
						// counts as confirmed.
						if (response.isPresent() && ButtonType.CANCEL.equals(response.get())) {
							userConfirmed = false;
						}
					} else {
						// no group members, no point in asking for confirmation.  Just inform user about the group feature
						String cloudUrl = ProductConfig.CLOUD_URL;
						String createGroupMessage = String.format(SHARE_ACTION_CREATE_GROUP, cloudUrl);
						ContextAlert alert = AlertUtil.createAlert(AlertType.CONFIRMATION,
							Optional.empty(),
							createGroupMessage,
							ButtonType.OK);
						mainWindow.showAlert(alert);
						userConfirmed = false;
					}
				}

				// When declined, the else branch puts the switch back to oldValue with the
				// listener detached, so the revert does not re-enter this handler.
				if (userConfirmed) {
					try {
						// successful call if no exception is thrown
						shareApiService.putUserGroupToggle(projectId, newValue);

						// Reloads users after the toggle, since turning it on can add group
						// members to the project.
						userDtos = shareApiService.listProjectUsers(projectId);
						// When turned off, each group member still found in the project (by
						// ProjectUserDto equality) is deleted one by one; single delete failures
						// are ignored and the list is reloaded afterwards.
						if (!newValue && mySharingGroupUsers != null) {
							// try cleaning up removed my-group users after toggle is disabled
							mySharingGroupUsers.stream()
								.filter(mySharedGroupMember -> userDtos.contains(mySharedGroupMember))
								.forEach(userToRemove -> {
									try {
										shareApiService.deleteShareProjectUser(projectId, userToRemove.username);
									} catch (CloudStorageException | IOException ignore) {
										// if a failure happens to occur on delete attempt, do nothing
									}
								});
							userDtos = shareApiService.listProjectUsers(projectId);
						}
						setUserRows();
					} catch (CloudStorageException | IOException e) {
						// Any failure of the toggle or the reload shows the generic API error
						// alert.
						showApiAlert();
					}
				} else {
					// remove listener
					myGroupShareSwitch.selectedProperty().removeListener(myGroupShareSwitchListener);
					// revert display of switch
					myGroupShareSwitch.setSelected(oldValue);
					// apply listener
					myGroupShareSwitch.selectedProperty().addListener(myGroupShareSwitchListener);
				}
			}
		};
	}

	/**
	 * Splits the input into addresses and posts each in turn. Null input does nothing and returns
	 * true. Any exception, including an API failure, shows the invalid-email alert for the whole
	 * input and returns false. Addresses posted before the failure stay added.
	 */
	private boolean addShareUsers(ShareApiService shareApiService, String projectId, String addPeopleReference) {
		if (addPeopleReference != null) {
			try {
				String trimmedAndSanitizedAddPeople = addPeopleReference.trim().replaceAll("[,]+"," ").replaceAll("\\s+", ",");
				for (String address : trimmedAndSanitizedAddPeople.split(",")) {
					if (isValidEmail(address)) {
						shareApiService.postProjectShareUser(projectId, address);
					} else {
						// Stops at the first invalid address; the catch below turns this into the
						// alert.
						throw new RuntimeException(String.format(SHARE_ACTION_INVALID_USERNAME, address));
					}
				}
				// On success the field is cleared, the list reloaded and the rows rebuilt; callers
				// clear the field again when this returns true.
				resetAddPeopleTextField();
				userDtos = shareApiService.listProjectUsers(projectId);
				setUserRows();
			} catch (Exception e) {
				showAlert(mainWindow, String.format(SHARE_ACTION_INVALID_USER_EMAIL, addPeopleReference));
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads the caller's name, the project users and, only for OWNER or WRITE_SHARE_USER, the
	 * caller's group. Any load failure returns false, so createContent returns empty and no dialog
	 * appears.
	 */
	private boolean initData() {
		loggedInUsername = cloudService.getLoggedInUser();
		try {
			userDtos = shareApiService.listProjectUsers(this.projectId);
		} catch (CloudStorageException | IOException e) {
			return false;
		}
		isOwnerOrHasFullAccessToProject = hasRole(userDtos, loggedInUsername, ProjectUserRoleDto.OWNER, ProjectUserRoleDto.WRITE_SHARE_USER);
		if (isOwnerOrHasFullAccessToProject) {
			try {
				mySharingGroupUsers = transformGroupMembers(shareApiService.fetchMyGroupUsers().members);
			} catch (CloudStorageException | IOException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Options are all translated role names, but the OWNER text is offered only when the caller is
	 * already owner. The initial selection is set before the listener is added, so it sends
	 * nothing to the API.
	 */
	private ComboBox<String> createUserRoleDropdown(ProjectUserDto projectUserDto) {
		ComboBox<String> comboBox = new ComboBox<>();
		comboBox.getStyleClass().addAll("button-default");
		comboBox.setPadding(new Insets(0, 0,0, 0));
		comboBox.setMinWidth(50);
		comboBox.setPrefWidth(125);
		comboBox.setStyle("-fx-font-size: smaller;"); // this sets all words in the combobox to be smaller
		boolean ownerOfProject = hasRole(this.userDtos, loggedInUsername, ProjectUserRoleDto.OWNER);
		ObservableList<String> items = FXCollections.observableArrayList();
		translationToApiRoleMap.keySet().stream().filter(shareRoleSelectOption ->
			// Only allow user role dto of OWNER if user is already an owner
				ownerOfProject ||
					!Objects.equals(apiRoleToTranslationMap.get(ProjectUserRoleDto.OWNER), shareRoleSelectOption))
			.forEach(items::add);
		comboBox.setItems(items);
		comboBox.getSelectionModel().select(apiRoleToTranslationMap.get(projectUserDto.role));
		comboBox.getSelectionModel().selectedItemProperty().addListener((ChangeListener<String>) (observableValue, oldValue, newValue) -> {
			String selectedRole = newValue;
			String previousRole = oldValue;
			if (selectedRole != null && !Objects.equals(oldValue, selectedRole)) {
				boolean currentUserOwnerOfProject = hasRole(this.userDtos, loggedInUsername, ProjectUserRoleDto.OWNER);
				boolean selectedRoleIsOwner = Objects.equals(ProjectUserRoleDto.OWNER, translationToApiRoleMap.get(selectedRole));
				// The enum's toString form is what the API receives as the role.
				String shareProjectUserRole = translationToApiRoleMap.get(selectedRole).toString();
				try {
					// An owner handing OWNER to this user must confirm first; Cancel reselects the
					// previous role.
					if (currentUserOwnerOfProject && selectedRoleIsOwner) {
						if (askIfOkToRemoveMyselfAsOwner()) {
							shareApiService.postProjectShareUser(projectId, projectUserDto.username, shareProjectUserRole);
						} else {
							comboBox.getSelectionModel().select(previousRole);
						}
					} else {
						shareApiService.postProjectShareUser(projectId, projectUserDto.username, shareProjectUserRole);
					}
				} catch (CloudStorageException | IOException e) {
					// On an API failure the previous role is reselected and the error alert is
					// shown.
					comboBox.getSelectionModel().select(previousRole);
					showApiAlert();
				}

				// After an OWNER selection the dialog is closed and rebuilt from fresh data; other
				// role changes only recenter, without reloading userDtos.
				if (selectedRoleIsOwner) {
					// dispose dialog if user gave up owner status
					contextDialog.dispose();
					// restart dialog to see new status
					createAndShowShareDialog(this.projectInformation);
				} else {
					// recalc and center after iteration of createUserRoleDropdown is completed
					contextDialog.centerDialog();
				}
			}
		});
		return comboBox;
	}

	/**
	 * Owner rows never show the button. Other rows show it only to privileged callers, except that
	 * every non-owner can remove themselves.
	 */
	private Button createRemoveUserButton(ProjectUserDto projectUserDto) {
		Button removeUserButton = new Button();
		removeUserButton.setGraphic(ThemeIcon.DELETE.getImageView(16));
		removeUserButton.getStyleClass().addAll("button-toolbar");

		boolean isSelf = Objects.equals(loggedInUsername, projectUserDto.username);
		if (projectUserDto.role == ProjectUserRoleDto.OWNER) {
			removeUserButton.setVisible(false);
		} else if (!isOwnerOrHasFullAccessToProject && !isSelf) {
			removeUserButton.setVisible(false);
		} else {
			removeUserButton.setOnAction(actionEvent -> {
				try {
					boolean removalConfirmed = true;
					// Removing oneself asks for confirmation, then drops the project from the
					// recent list, opens a new empty project and closes the dialog before the
					// delete call.
					if (isSelf && projectUiService != null) {
						removalConfirmed = showRemoveMyselfFromProjectShareAlert();

						if (removalConfirmed) {
							removeProjectFromFileMenu();
							projectUiService.newProject(Optional.empty());
							contextDialog.dispose();
						}
					}

					if (removalConfirmed) {
						shareApiService.deleteShareProjectUser(projectId, projectUserDto.username);
						// Removes the user from userDtos locally instead of reloading it from the
						// API.
						userDtos = userDtos.stream().filter(userDto -> !Objects.equals(userDto.username, projectUserDto.username)).toList();
						setUserRows();
					}

				} catch (CloudStorageException | IOException e) {
					showApiAlert();
				}

			});
		}

		return removeUserButton;
	}

	/**
	 * Removes the first recent-projects entry whose text contains the project's file name, so any
	 * substring match counts.
	 */
	private void removeProjectFromFileMenu() {
		RecentlyUsedElementsList entries = projectUiService.getRecentlyUsedProjects();
		if (entries != null) {
			entries.listRecentlyUsedElements().stream()
				.filter(project -> project.toString().contains(projectInformation.getFileName()))
				.findFirst()
				.ifPresent(entries::remove);
		}
	}

	/**
	 * Only an explicit OK returns true; Cancel or closing the alert returns false.
	 */
	private boolean showRemoveMyselfFromProjectShareAlert() {
		ContextAlert alert = AlertUtil.createAlert(AlertType.INFORMATION, Optional.empty(), SHARE_ACTION_REMOVE_MYSELF_CONFIRMATION,
			ButtonType.CANCEL,
			ButtonType.OK);
		Optional<ButtonType> result = mainWindow.showAlert(alert);
		return result.isPresent() && result.get().equals(ButtonType.OK);
	}

	/**
	 * Same rule as above: only OK confirms giving ownership away.
	 */
	private boolean askIfOkToRemoveMyselfAsOwner() {
		ContextAlert alert = AlertUtil.createAlert(AlertType.INFORMATION, Optional.empty(), SHARE_ACTION_REMOVE_MYSELF_AS_OWNER_CONFIRMATION,
			ButtonType.CANCEL,
			ButtonType.OK);
		Optional<ButtonType> result = mainWindow.showAlert(alert);
		return result.isPresent() && result.get().equals(ButtonType.OK);
	}

	/**
	 * Enter copies the field text into the shared reference, submits it, clears the field on
	 * success and consumes the key event.
	 */
	private TextField createAddPeopleTextField(AtomicReference<String> addPeopleReference) {
		TextField addPeopleTextField = JavaFXStyle.createStyledTextField("", true, true);
		addPeopleTextField.setPromptText(SHARE_ACTION_ADD_PEOPLE);
		addPeopleTextField.setMinWidth(250);
		// handle enter key commit
		addPeopleTextField.setOnKeyPressed(e -> {
			if (KeyCode.ENTER.equals(e.getCode())) {
				applyIfChanged(addPeopleReference, addPeopleTextField);
				if (addShareUsers(shareApiService, projectId, addPeopleReference.get())) {
					resetAddPeopleTextField();
				}
				e.consume();
			}
		});

		return addPeopleTextField;
	}

	private void resetAddPeopleTextField() {
		if (addPeopleTextField != null) {
			addPeopleTextField.setText("");
			addPeopleTextField.setPromptText(SHARE_ACTION_ADD_PEOPLE);
		}
	}

	/**
	 * Copies the field text into the shared reference, then submits unless the reference equals
	 * the prompt text.
	 */
	private Button createAddPeopleButton(AtomicReference<String> addPeopleReference, TextField addPeopleTextField) {
		Button addPeopleButton = new Button(SHARE_ACTION_ADD_PEOPLE_BUTTON);
		JavaFXStyle.styleButton(addPeopleButton, "button-primary", "button-wide");
		addPeopleButton.setOnAction(evt -> {
			applyIfChanged(addPeopleReference, addPeopleTextField);
			// the prompt text is not a list of people to add
			if (!Objects.equals(SHARE_ACTION_ADD_PEOPLE, addPeopleReference.get())) {
				if (addShareUsers(shareApiService, projectId, addPeopleReference.get())) {
					resetAddPeopleTextField();
				}
			}
		});
		return addPeopleButton;
	}

	/**
	 * A null list, or a username not in the list, gives a null role, which is not among the
	 * requested roles, so the result is false.
	 */
	private boolean hasRole(List<ProjectUserDto> tokens, String username, ProjectUserRoleDto... roles) {
		if (tokens == null) return false;

		ProjectUserRoleDto role = findUserRole(tokens, username);
		return Arrays.asList(roles).contains(role);
	}

	/**
	 * With duplicate usernames, the role of any one matching entry may be returned; no match gives
	 * null.
	 */
	private ProjectUserRoleDto findUserRole(List<ProjectUserDto> tokens, String username) {
		return tokens.stream().filter(pu -> Objects.equals(pu.username, username))
			.map(s -> s.role)
			.findAny()
			.orElse(null);
	}

	private boolean isValidEmail(String email) {
		if (StringUtils.isEmpty(email)) {
			return false;
		}
		Pattern pattern = Pattern.compile("^[A-Za-z0-9+_.-]+@(.+)$");
		var matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Empty text leaves the reference unchanged, so it keeps the last non-empty value.
	 */
	private void applyIfChanged(AtomicReference<String> referenceToStringMutator, TextField targetTextField) {
		if (!targetTextField.getText().isEmpty() && !Objects.equals(referenceToStringMutator.get(), targetTextField.getText())) {
			referenceToStringMutator.set(targetTextField.getText());
		}
	}

	/**
	 * Shows the generic API error text.
	 */
	private void showApiAlert() {
		showAlert(mainWindow, SHARE_ACTION_API_ERROR);
	}

	/**
	 * Shows an error alert with a fixed header and the given text.
	 */
	private void showAlert(WindowContext mainWindow, String content) {
		ContextAlert alert = AlertUtil.createAlert(AlertType.ERROR,
			Optional.of(SHARE_ACTION_ERROR),
			content);
		mainWindow.showAlert(alert);
	}
}
