/*
 * Shows an always-on-top warning dialog about legacy adapters, built from a warning image,
 * localized text and two links that open product pages. The constructor queues the building of the
 * dialog on the JavaFX thread and listens to a loaded property. When that property changes, the
 * dialog is shown if the system flag still allows the warning and it has not yet been shown this
 * session. Closing the dialog with the checkbox ticked clears the flag. The dialog, pane and
 * checkbox fields are filled only inside the queued task, so they stay null until it has run.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.EssApplication;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.application.HostServices;
import javafx.beans.property.BooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class LegacyAdapterWarningController implements LegacyAdapterWarning {
  private static final double DIALOG_WIDTH = 850.0;
  private static final double DIALOG_PADDING = 20.0;
  /**
   * 850 minus 20 on each side gives 810, the width the image and the text flow are fitted to.
   */
  private static final double CONTENT_WIDTH = DIALOG_WIDTH - 2 * DIALOG_PADDING;

  private static final String IMAGE_FILE_NAME = "measurement-accuracy-is-compromised-2x.png";
  /**
   * Loaded from the classpath root when the class initializes; if the resource is missing,
   * getResource returns null and class initialization fails.
   */
  private static final Image warningImage = new Image(
          LegacyAdapterWarningController.class.getClassLoader().getResource(IMAGE_FILE_NAME).toString());

  /**
   * The message strings hold literal backslash-n pairs, which are turned into real line breaks
   * here.
   */
  private static final String POPUP_TITLE = Messages.getString("LegacyAdapterNotificationPage.Title").replace("\\n", "\n");
  private static final String POPUP_TEXT_PART1 = Messages.getString("LegacyAdapterNotificationPage.Part1").replace("\\n", "\n");
  private static final String POPUP_TEXT_PART2 = Messages.getString("LegacyAdapterNotificationPage.Part2").replace("\\n", "\n");
  private static final String POPUP_TEXT_PART3 = Messages.getString("LegacyAdapterNotificationPage.Part3").replace("\\n", "\n");

  private static final String SIDEKICK_NAME = Messages.getString("LegacyAdapterNotificationPage.SidekickProductName");
  private static final String SIDEKICK_WITH_SURVEY = Messages.getString("LegacyAdapterNotificationPage.SidekickWithSurvey");

  public static final Font HEADER_FONT = ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 20);
  public static final Font TEXT_FONT = ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 15);
  public static final String SIDEKICK_URL = "https://www.vendor.example/products/connect/sidekick-2/";
  public static final String SURVEY_URL = "https://www.vendor.example/products/connect/survey/";

  private final WindowContext parent;
  private final SystemFlags systemFlags;
  /**
   * Set by showPopup, so further changes to loaded in the same session do not show the dialog
   * again.
   */
  private boolean shownForThisSession = false;

  private CheckBox dontShowAgainCheckbox;
  private ContextDialog<ContextDialogController> contextDialog;
  private Pane popupMainPane;

  public LegacyAdapterWarningController(SystemFlags systemFlags, WindowContext parent, BooleanProperty loaded) {
    this.parent = parent;
    this.systemFlags = systemFlags;

    JavaFXUtil.runLaterInJfxThread( () -> {
      popupMainPane = new Pane();
      popupMainPane.getChildren().add(createPopupContent());
      // Must be created before createDialog, which may add this checkbox to the dialog footer.
      dontShowAgainCheckbox = createDontShowAgainCheckBox();
      this.contextDialog = createDialog();
    } );
    // The listener fires on any change of loaded, whatever the new value is; only the flag and the
    // session guard decide whether the dialog is shown.
    loaded.addListener( (o, old, current) -> {
      if ( systemFlags.isShowLegacyAdapterWarning() && ! shownForThisSession ) {
        showPopup();
      }
    } );
  }

  private Node createPopupContent() {
    final VBox contentPane = new VBox(DIALOG_PADDING);
    contentPane.setPadding(new Insets(DIALOG_PADDING));
    contentPane.setPrefWidth(DIALOG_WIDTH);
    contentPane.getStyleClass().add("color-default");

    final ImageView imageView = new ImageView( warningImage );
    imageView.setPreserveRatio(true);
    imageView.setFitWidth(CONTENT_WIDTH);

    // Uses the height the image takes when fitted to 810 wide with its ratio kept, so the clip
    // covers the whole image and rounds its corners.
    Rectangle clip = new Rectangle(CONTENT_WIDTH, imageView.prefHeight(CONTENT_WIDTH));
    clip.setArcWidth(30);
    clip.setArcHeight(30);

    imageView.setClip(clip);
    contentPane.getChildren().add(imageView);

    // Captured by the two link handlers below, which open their pages through it.
    HostServices applicationHostServices = EssApplication.getApplicationHostServices();

    // Children flow inline in this order: title, part 1, Sidekick link, part 2, survey link, part
    // 3.
    TextFlow textFlow = new TextFlow();
    textFlow.setPrefWidth(CONTENT_WIDTH);
    contentPane.getChildren().add(textFlow);

    textFlow.getChildren().add(createStyledText(POPUP_TITLE, true));

    textFlow.getChildren().add(createStyledText(POPUP_TEXT_PART1, false));

    final Hyperlink sidekickLink = UIUtil.plainHyperlink(SIDEKICK_NAME);
    sidekickLink.setOnAction(actionEvent -> applicationHostServices.showDocument(SIDEKICK_URL));
    sidekickLink.setFont(TEXT_FONT);
    textFlow.getChildren().add(sidekickLink);

    textFlow.getChildren().add(createStyledText(POPUP_TEXT_PART2, false));

    final Hyperlink withSurveyLink = UIUtil.plainHyperlink(SIDEKICK_WITH_SURVEY);
    withSurveyLink.setOnAction(actionEvent -> applicationHostServices.showDocument(SURVEY_URL));
    withSurveyLink.setFont(TEXT_FONT);
    textFlow.getChildren().add(withSurveyLink);

    textFlow.getChildren().add(createStyledText(POPUP_TEXT_PART3, false));

    return contentPane;
  }

  private Text createStyledText(String text, boolean isTitle) {
    Text result = new Text(text);
    result.setFont(isTitle ? HEADER_FONT : TEXT_FONT);
    // The fill comes from the theme current at creation time and is stored as a fixed value.
    result.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
    return result;
  }

  private ContextDialog<ContextDialogController> createDialog() {
    // Both the window close action and the right footer button run closeDialogAction, so either
    // one applies the checkbox choice.
    ContextDialog<ContextDialogController> dialog = (ContextDialog<ContextDialogController>)
            new ContextDialog.ContextDialogBuilder(parent).setContentNode(popupMainPane)
                    .setCloseDialogAction(this::closeDialogAction)
                    .setRightButtonAction(this::closeDialogAction)
                    .setDialogTitle(Messages.getString("MiniLiveSignalsView.Warning"))
                    .build();

    // The checkbox is added only if the flag is on when the dialog is built.
    if (systemFlags.isShowLegacyAdapterWarning()) {
      dialog.getParentController().getFooterButtonsPane().getChildren().add(dontShowAgainCheckbox);
      AnchorPane.setLeftAnchor(dontShowAgainCheckbox, 20.0);
      AnchorPane.setTopAnchor(dontShowAgainCheckbox, 10.0);
    }
    return dialog;
  }

  private void closeDialogAction() {
    // A ticked checkbox turns the system flag off, so the loaded listener will no longer show the
    // dialog.
    if (dontShowAgainCheckbox.isSelected()) {
      dontShowAgainCheckbox.setVisible(false);
      systemFlags.setShowLegacyAdapterWarning(false);
    }
    contextDialog.dispose();
  }

  private CheckBox createDontShowAgainCheckBox() {
    return new CheckBox(Messages.getString("SiteSurveyUI.DllWarningDontShowAgain"));
  }

  @Override
  public void showPopup() {
    // Marked before the display is queued, so a second trigger that arrives before the dialog
    // appears is ignored.
    shownForThisSession = true;
    JavaFXUtil.runLaterInJfxThread( () -> {
      contextDialog.getDialog().setAlwaysOnTop(true);
      contextDialog.show();
    });
  }


}
