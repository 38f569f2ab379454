/*
 * Builds and keeps the JavaFX controls for viewing, adding, editing and removing the tags of one
 * access point. updateFromModel stores the access point and rebuilds two lists from it: one
 * editable field per tag key (TagEditView) and one label per key-value string, prefixed with '#'.
 * Tags are added through an add-tag field, edited when a field loses focus and removed with a
 * remove button. Each change looks the access point up again through the editor service, changes
 * its tags inside an AtomicOperationCommand run by the command history, rebuilds the lists and
 * notifies listeners registered with addTagUpdateListener. Tag text is split at its first colon
 * into a key and a value.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.TagContainer;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;

public class AccessPointTagView {

  static final String TAG_EDIT_DUPLICATE_ERROR = Messages.getString("AccessPointTagView.TagEditDuplicateError");

  private static final String TAG_ADD_INSTRUCTION = Messages.getString("AccessPointTagView.TagAddInstruction");

  /**
   * Settings key under which recently used tag keys are pushed, and the count passed along with
   * each push.
   */
  public static final String MOST_RECENT_AP_TAGS_SYSTEM_SETTINGS = "AP-Tags";
  public static final int MOST_RECENT_AP_TAGS_AMOUNT_TO_STORE = 5;

  // Text longer than this is cut off when approximating a component's width.
  private static final int MAX_CHAR_SHOW_LIMIT_ON_TEXT_COMPONENT = 44;

  final AccessPointEditor accessPointService;
  private final ReportingHooks analyticsService;
  final CommandHistory commandExecutor;
  final SystemSettings settings;
  /**
   * Add-tag field exposed through getTagAddTextField; the popup content holds a separate field of
   * its own.
   */
  protected final AccessPointAddTagField tagAddTextField;
  protected final PopOver addTagPopup;
  /**
   * Optional popup title from getTagAddTitleLabel, which returns null in this class.
   */
  protected final Label addTagPopupLabel;
  /**
   * Both lists are cleared and refilled by updateTagList, so they hold only what the last rebuild
   * produced.
   */
  private final List<TagEditView> tagEditViews;
  private final List<Label> tagLabels;

  /**
   * Node that gets focus when Enter is pressed in a tag field; this makes the field lose focus,
   * which commits its edit.
   */
  final Node requestFocusNodeAfterTagEdit;
  /**
   * When true, tag edit fields get the access-point-list style classes and a hand cursor.
   */
  final boolean useAPListStyling;
  final UpdateSupport tagUpdateSupport;
  /**
   * Set by updateFromModel and null until then, so updateTagList and runActionOnDomainAp need that
   * call first.
   */
  private AccessPoint accessPoint;

  public AccessPointTagView(final AccessPointEditor accessPointService,
                            final ReportingHooks analyticsService,
                            final CommandHistory commandExecutor,
                            final boolean useAPListStyling,
                            final Node requestFocusNodeAfterTagEdit,
                            final SystemSettings settings,
                            final WindowContext context) {
    this.useAPListStyling = useAPListStyling;
    this.accessPointService = accessPointService;
    this.analyticsService = analyticsService;
    this.commandExecutor = commandExecutor;
    this.settings = settings;
    tagUpdateSupport = new UpdateSupport();
    this.requestFocusNodeAfterTagEdit = requestFocusNodeAfterTagEdit;
    tagEditViews = new ArrayList<>();
    tagLabels = new ArrayList<>();
    // The title label is fetched before the popup is built, because the popup's content pane adds
    // it.
    addTagPopupLabel = getTagAddTitleLabel();
    addTagPopup = createAddTagPopup(context);
    tagAddTextField = createTagAddTextField();
  }

  private AccessPointAddTagField createTagAddTextField() {
    return new AccessPointAddTagField(accessPointService,
                                      settings,
                                      this::onTagSelected);
  }

  /**
   * Handles text chosen in the add-tag field; text whose key sanitizes to empty is ignored.
   * Otherwise the key is looked up or created in the tag key repository, recorded as most recent,
   * and set with the text's value on the access point fetched again by id. For example, assuming
   * sanitizing leaves them as they are, 'floor:3' sets key floor to value 3 and 'floor' sets it to
   * an empty value.
   */
  protected void onTagSelected(final String selectedTagText) {
    final Optional<String> tagKeyString = getTagKeyString(selectedTagText);
    if (tagKeyString.isPresent()) {
      // Reporting is optional; a null service skips all three calls.
      if (analyticsService != null) {
        final String analyticsToolType = AnalyticsToolUsage.AP_TAG.getTypeAsString();
        final TaskParams params = new TaskParams.Builder()
          .type(selectedTagText)
          .build();
        analyticsService.onWarning(analyticsToolType);
        analyticsService.onTask(analyticsToolType, ActionType.ADD.getTypeAsString(), params);
        analyticsService.onInfo(analyticsToolType);
      }
      runActionOnDomainAp(enititieAp -> {
        final TagKey key = accessPointService.getTagKeyRepository().getTagKeyOrAddIfNeeded(tagKeyString.get(), Optional.empty());
        settings.pushMostRecent(MOST_RECENT_AP_TAGS_SYSTEM_SETTINGS, key.getKey(), MOST_RECENT_AP_TAGS_AMOUNT_TO_STORE);
        // The tag is set inside an AtomicOperationCommand so it goes through the command history;
        // the value is parsed only when the command runs.
        commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {
          final String tagValueString = getTagValueString(selectedTagText);
          enititieAp.setTag(key, tagValueString);
        }));
        // The lists are rebuilt and listeners notified after the command, so listeners see the new
        // tag.
        this.updateTagList();
        this.tagUpdateSupport.stateUpdated();
      });
    }
  }

  /**
   * Hook for a title label above the popup content; returning null leaves the popup without one.
   * It is called from the constructor, before any subclass fields are set.
   */
  protected Label getTagAddTitleLabel() {
    return null;
  }

  /**
   * Rebuilds one edit field per key and one label per key-value string from the current access
   * point, each in sorted order. The old nodes are dropped, so callers must read getTagEditNodes
   * and getTagLabels again.
   */
  void updateTagList() {
    tagEditViews.clear();
    accessPoint.getTagKeys().stream()
      .sorted()
      .forEach(tagKeyString -> tagEditViews.add(new TagEditView(tagKeyString, accessPoint)));
    tagLabels.clear();
    accessPoint.getTagKeyValueStrings().stream()
      .sorted()
      .forEach(key -> tagLabels.add(createTagLabel(key)));
  }

  private Label createTagLabel(final String tagKey) {
    final Label tag = new Label("#" + tagKey);
    JavaFXStyle.styleLabel(tag);
    return tag;
  }

  /**
   * Looks the access point up again by id through the editor and runs the action only when that
   * lookup returns non-null; changes go to that instance rather than to the stored field.
   */
  void runActionOnDomainAp(final Consumer<AccessPoint> action) {
    Optional.ofNullable(accessPointService.getAccessPoint2(accessPoint.getId()))
            .ifPresent(action);
  }

  private PopOver createAddTagPopup(final WindowContext context) {
    final PopOver popup = UIUtil.createNonDraggablePopOver();
    popup.setAnimated(false);
    if(context != null) {
      // Keyboard shortcuts in the window are blocked exactly while the popup is showing.
      popup.showingProperty().addListener((observable, oldValue, newValue) -> context.setKeyboardShortcutsBlocked(newValue));
    }
    popup.setContentNode(createAddTagPopupContentPane());
    return popup;
  }

  private VBox createAddTagPopupContentPane() {
    final VBox contentBox = new VBox(5);
    contentBox.setPadding(new Insets(10));
    if(addTagPopupLabel != null) {
      // setAll puts the title first, ahead of the instruction and field added below.
      contentBox.getChildren().setAll(addTagPopupLabel);
    }
    final Label label = new Label(TAG_ADD_INSTRUCTION);
    JavaFXStyle.styleLabel(label, "font-color-default");
    // This creates a second AccessPointAddTagField; the constructor assigns tagAddTextField only
    // after the popup is built, so the two are separate instances.
    contentBox.getChildren().addAll(label, createTagAddTextField());
    return contentBox;
  }

  public AccessPointAddTagField getTagAddTextField() {
    return tagAddTextField;
  }

  public List<Node> getTagEditNodes() {
    // Returns a new list of the current edit fields on each call.
    return tagEditViews.stream().map(TagEditView::getTagEditTextField).collect(Collectors.toList());
  }

  public List<Label> getTagLabels() {
    // Returns the live list, which the next updateTagList clears and refills.
    return tagLabels;
  }

  public void updateFromModel(final AccessPoint accessPoint) {
    this.accessPoint = accessPoint;
    this.updateTagList();
  }

  public void addTagUpdateListener(final UpdateListener updateListener) {
    tagUpdateSupport.addUpdateListener(updateListener);
  }

  /**
   * The key is the text before the first colon, or the whole text if there is no colon, passed
   * through TagContainer.sanitize; for 'a:b:c' the key comes from 'a'. If sanitizing leaves the
   * key empty, the result is an empty Optional, which callers treat as no tag.
   */
  public static Optional<String> getTagKeyString(final String tagString) {
    final int index = tagString.indexOf(':');
    final String keyString;
    if (index >= 0) {
      keyString = TagContainer.sanitize(tagString.substring(0, index));
    } else {
      keyString = TagContainer.sanitize(tagString);
    }
    if(!keyString.isEmpty()) {
      return Optional.of(keyString);
    }
    return Optional.empty();
  }

  /**
   * The value is the sanitized text after the first colon, so 'a:b:c' gives the sanitized 'b:c';
   * text without a colon gives an empty value.
   */
  public static String getTagValueString(final String tagContentString) {
    final int index = tagContentString.indexOf(':');
    if (index >= 0) {
      return TagContainer.sanitize(tagContentString.substring(index + 1));
    }
    return "";
  }

  public static Button createTagRemoveButton() {
    final Button removeButton = new Button("\u00D7");
    JavaFXStyle.styleButton(removeButton, new String[]{"color-transparent"});
    removeButton.setPadding(new Insets(0, 4, 0, 4));
    removeButton.setCursor(Cursor.HAND);
    return removeButton;
  }

  public static Label createTagIndicationLabel() {
    final Label tagLabel = new Label("#");
    tagLabel.setPadding(new Insets(0));
    return tagLabel;
  }

  public static Label createTagSuggestionLabel(final String suggestion) {
    final Label label = new Label(suggestion);
    label.setCursor(Cursor.HAND);
    label.setGraphic(createTagIndicationLabel());
    label.getStyleClass().add("font-color-default");
    return label;
  }

  /**
   * Measures the text in the given font with a JavaFX Text node and adds the padding, 6.0 if none
   * is given. Only the first 44 characters are measured, so a 60-character tag is sized by its
   * first 44.
   */
  public static double approximateNeededComponentWidth(final String text, final Font font, final Optional<Double> padding) {
    final double actualPadding = padding.orElse(6.0);
    final Text textElement = new Text(text.substring(0, Math.min(text.length(), MAX_CHAR_SHOW_LIMIT_ON_TEXT_COMPONENT)));
    textElement.setFont(font);
    return textElement.getLayoutBounds().getWidth() + actualPadding;
  }

  /**
   * One editable field for a single tag key, with a '#' label on its left and a remove button on
   * its right.
   */
  public class TagEditView {

    public static final String TAG_EDIT_FIELD_STYLE = "tag-edit-field";
    private final TextField tagEditTextField;
    private final Button tagRemoveButton;
    private final Label tagIndicationLabel;
    /**
     * The access point this field was built from; the duplicate check reads its tag keys.
     */
    private final AccessPoint accessPoint;

    public TagEditView(final String tagKeyString,
                       final AccessPoint accessPoint) {
      this.accessPoint = accessPoint;
      // The button and label are created before the field, because createTagEditTextField places
      // them inside it.
      tagRemoveButton = createTagRemoveButton(tagKeyString);
      tagIndicationLabel = AccessPointTagView.createTagIndicationLabel();
      tagEditTextField = createTagEditTextField(tagKeyString);
    }

    private TextField createTagEditTextField(final String tagKeyString) {
      final CustomTextField tagEditField = new CustomTextField();
      tagEditField.setLeft(tagIndicationLabel);
      tagEditField.setRight(tagRemoveButton);
      tagEditField.setPadding(new Insets(4, 0, 4, 0));
      JavaFXStyle.styleTextField(tagEditField, TAG_EDIT_FIELD_STYLE, "font-weight-normal");
      tagEditField.setText(accessPoint.getTagKeyValueString(tagKeyString));
      // The width is fixed to the measured text plus 38.0 padding by setting the minimum and
      // maximum to the same value.
      final double neededWidth = AccessPointTagView.approximateNeededComponentWidth(tagEditField.getText(),
                                                                                    ESSFont.REGULAR.getJFXFont(),
                                                                                    Optional.of(38.0));
      tagEditField.setMinWidth(neededWidth);
      tagEditField.setMaxWidth(neededWidth);
      if(useAPListStyling) {
        tagEditField.getStyleClass().addAll("ap-box-text-field", "ap-box-text-field-narrow-padding");
        tagEditField.setCursor(Cursor.HAND);
      }
      // Holds the text as it was when focus was last gained; focus loss compares against it to
      // detect changes and duplicates.
      final SimpleStringProperty propertyBeforeFocusGained = new SimpleStringProperty(tagEditField.getText());
      tagEditField.focusedProperty().addListener((observable, oldValue, focusGained) -> {
        final String tagFieldText = tagEditField.getText();
        if(focusGained) {
          propertyBeforeFocusGained.setValue(tagFieldText);
        } else {
          final Optional<String> newTag = AccessPointTagView.getTagKeyString(tagFieldText);
          if(newTag.isPresent()) {
            // A key counts as a duplicate only if the access point already has it and it differs
            // from the field's key before editing. With tags room and floor, changing 'room:1' to
            // 'floor:2' is rejected and the old text is restored, while 'room:1' to 'room:2' is
            // allowed.
            final boolean duplicateTagExists = accessPoint.getTagKeys().contains(newTag.get())
                                               && !(newTag.equals(AccessPointTagView.getTagKeyString(propertyBeforeFocusGained.getValue())));
            if(duplicateTagExists) {
              final Alert tagEditDuplicateErrorAlert = AlertUtil.createAlert(Alert.AlertType.ERROR, Optional.empty(), TAG_EDIT_DUPLICATE_ERROR);
              tagEditDuplicateErrorAlert.show();
              tagEditField.setText(propertyBeforeFocusGained.getValue());
            } else {
              // Unchanged text does nothing; changed text replaces the old key with the new key
              // and value in one command.
              if (!tagFieldText.equals(propertyBeforeFocusGained.getValue())) {
                settings.pushMostRecent(MOST_RECENT_AP_TAGS_SYSTEM_SETTINGS,
                                        newTag.get(),
                                        MOST_RECENT_AP_TAGS_AMOUNT_TO_STORE);
                runActionOnDomainAp(domainAp -> {
                  commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {
                    domainAp.removeTag(tagKeyString);
                    domainAp.setTag(accessPointService.getTagKeyRepository().getTagKeyOrAddIfNeeded(newTag.get(), Optional.empty()),
                                    AccessPointTagView.getTagValueString(tagFieldText));
                    // The rebuild is deferred to a later FX run, after this focus event finishes,
                    // because it replaces every edit view, this one included.
                    Platform.runLater(() -> {
                      updateTagList();
                      tagUpdateSupport.stateUpdated();
                    });
                  }));
                });
              }
            }
          } else {
            // Clearing the text, or leaving only a key that sanitizes to empty, removes the tag.
            removeTag(tagKeyString);
          }
        }
      });
      // Enter moves focus away, which triggers the focus-loss handling above and commits the edit.
      tagEditField.setOnKeyPressed(keyEvent -> {
        if(keyEvent.getCode().equals(KeyCode.ENTER)) {
          requestFocusNodeAfterTagEdit.requestFocus();
        }
      });
      return tagEditField;
    }

    /**
     * Removes the key inside a command on the access point fetched again by id, then rebuilds the
     * lists and notifies listeners on a later FX run.
     */
    private void removeTag(final String tagKeyString) {
      runActionOnDomainAp(domainAp -> {
        commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {
          domainAp.removeTag(tagKeyString);
        }));
        Platform.runLater(() -> {
          updateTagList();
          tagUpdateSupport.stateUpdated();
        });
      });
    }

    private Button createTagRemoveButton(final String tagKeyString) {
      final Button button = AccessPointTagView.createTagRemoveButton();
      button.setOnMousePressed(mouseEvent -> removeTag(tagKeyString));
      return button;
    }

    public TextField getTagEditTextField() {
      return tagEditTextField;
    }

  }

}
