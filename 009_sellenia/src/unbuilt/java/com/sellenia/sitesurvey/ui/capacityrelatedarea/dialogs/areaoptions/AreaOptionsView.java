/*
 * Builds the options panel for the current user-defined area as a tab pane with an options tab
 * loaded from FXML and a notes tab. The panel is shown either in the shared settings panel (show)
 * or in its own dialog (showInDialog), and both routes end in close. close disposes any dialog,
 * tells the close listener whether the captured settings text changed, and detaches the note-count
 * listener. All parts read the model's current area through Optional.get(), so the model must hold
 * an area.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.sitesurvey.ui.note.EditMapNotesView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.note.NoteInputController;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.ui.TabbedView;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;

import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane.TabClosingPolicy;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class AreaOptionsView {

  public static final String AREA_OPTIONS_VIEW_FXML = "AreaOptionsView.fxml";
  public static final String HEADER_PREFIX    = Messages.getString("AreaOptionsView.HeaderText");
  public static final String SQUARE_M_ABBREV  = Messages.getString("AreaUnit.SquareMetersAbbrev");
  public static final String SQUARE_FT_ABBREV = Messages.getString("AreaUnit.SquareFeetAbbrev");
  public static final String OPTIONS_TEXT     = Messages.getString("AreaOptionsView.Options");
  public static final String NOTES_HEADER_TEXT = Messages.getString("AreaOptionsView.Notes");

  private final WindowContext parent;
  private final AreaOptionsModel model;
  private final Consumer<Boolean> closeListener;
  private final LengthUnitSetting lengthUnitSelection;
  private final NoteImageHandler imageHandler;
  private final ProjectService projectService;
  private final CommandHistory commandExecutor;
  private final BorderPane containerPane;
  private final TabbedView tabPane;
  private final Tab notesTab;
  private final UpdateListener noteSizeListener;
  private String headerPostFix;
  private InspectorHeader settingsHeader;
  private AreaOptionsController settingsController;
  private NoteInputController notesController;
  private ContextDialog<Object> contextDialog;


  public AreaOptionsView(WindowContext parent,
      AreaOptionsModel areaOptionsModel,
      Consumer<Boolean> closeListener,
      LengthUnitSetting lengthUnitSelection,
      NoteImageHandler imageHandler,
      ProjectService projectService,
      CommandHistory commandExecutor) {
    this.parent = parent;
    this.model = areaOptionsModel;
    this.closeListener = closeListener;
    this.lengthUnitSelection = lengthUnitSelection;
    this.imageHandler = imageHandler;
    this.projectService = projectService;
    this.commandExecutor = commandExecutor;

    // Order matters here. createMainContentPane sets headerPostFix and settingsHeader, which
    // getTitleText and the options tab's refresh callback use. createMainTabPane binds to
    // containerPane, so containerPane must already exist.
    containerPane = createMainContentPane();
    tabPane = createMainTabPane();
    containerPane.setCenter(tabPane);
    BorderPane.setAlignment(tabPane, Pos.TOP_LEFT);

    Tab settingsTab = createSettingsTab();
    tabPane.addTab(settingsTab);

    // createNotesTab also sets notesController, which the can-close supplier and the selection
    // handler rely on.
    notesTab = createNotesTab();
    tabPane.addTab(notesTab);

    // Keeps the notes tab title in step with the note count. It is registered on the area's note
    // object here and removed again in close.
    this.noteSizeListener = () -> {
      String newNotesHeader = String
          .format(NOTES_HEADER_TEXT, model.getCurrentCapacityArea().get().getUserDefinedAreaNote().getNumberOfNotes());
      notesTab.setText(newNotesHeader);
    };
    model.getCurrentCapacityArea().get().getUserDefinedAreaNote().addUpdateListener(noteSizeListener);
  }


  private BorderPane createMainContentPane() {
    // The suffix is computed once, so later title refreshes pick up name changes but keep this
    // area figure. An area of 120 in metres gives " (120" followed directly by the square-metre
    // abbreviation and ")". Any unit other than METERS gets the square-feet abbreviation.
    headerPostFix = " (" + model.getCapacityRelatedAreaService().getCapacityRelatedAreaRepository()
        .getAreaSizeMinusExclusionAreas(Collections.singletonList(model.getCurrentCapacityArea().getValue()),
            lengthUnitSelection.getLengthUnit())
        + ((lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS)) ? SQUARE_M_ABBREV : SQUARE_FT_ABBREV) + ")";

    settingsHeader = SettingsPanelController
        .createCloseableSettingsHeader(getTitleText(), createCanCloseSettingsSupplier());
    BorderPane settingsPane = SettingsPanelController.createCloseableSettingsPaneWithHeader(settingsHeader);
    return settingsPane;
  }


  /**
   * Prefix, a space, the area's current name, then the fixed suffix. The options controller
   * triggers it again through its callback, so a rename updates the header.
   */
  private String getTitleText() {
    return HEADER_PREFIX + " " + model.getCurrentCapacityArea().getValue().getName() + headerPostFix;
  }


  private BooleanSupplier createCanCloseSettingsSupplier() {
    // Closing can be refused only while the notes tab is selected. In that case the notes
    // controller decides, which gives it the chance to ask about notes that have not been saved.
    BooleanSupplier canCloseSupplier = () -> {
      if (notesTab.isSelected()) {
        return notesController.userApprovesClosing();
      } else {
        return true;
      }
    };
    return canCloseSupplier;
  }


  private TabbedView createMainTabPane() {
    TabbedView tabPane = new TabbedView();
    tabPane.getStyleClass().add("color-default");
    tabPane.setHeaderAlignment(Pos.CENTER);
    tabPane.getTabPane().setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
    LayoutUtil.bindPaneSize(tabPane, containerPane.widthProperty(), containerPane.heightProperty().subtract(43));
    return tabPane;
  }


  private Tab createSettingsTab() {
    FXViewAndController fxViewAndController = UIUtil.loadView(getClass().getResource(AREA_OPTIONS_VIEW_FXML));
    settingsController = (AreaOptionsController) fxViewAndController.getController();
    // The callback refreshes the header from getTitleText. It works because settingsHeader was
    // created earlier in the constructor.
    settingsController.initComponentData(model, parent, commandExecutor, () -> settingsHeader.setHeaderText(getTitleText()));
    GridPane gridPane = (GridPane) fxViewAndController.getNode();
    settingsController.setWidthListening(tabPane.widthProperty().subtract(12));

    ScrollPane scrollPane = new ScrollPane();
    LayoutUtil.useCalculatedSize(gridPane);
    // The grid's preferred size follows the scroll pane, so the grid fills the visible area, and
    // LayoutUtil.useCalculatedSize governs how it sizes beyond that.
    gridPane.prefWidthProperty().bind(scrollPane.widthProperty());
    gridPane.prefHeightProperty().bind(scrollPane.heightProperty());
    scrollPane.setContent(gridPane);

    LayoutUtil.bindPaneSize(scrollPane, tabPane.widthProperty(), tabPane.heightProperty().subtract(43));

    Tab settingsTab = new Tab(OPTIONS_TEXT);
    settingsTab.setContent(scrollPane);
    return settingsTab;
  }


  private Tab createNotesTab() {
    FXViewAndController fxViewAndController =
        UIUtil.loadView(EditMapNotesView.class.getResource("EditNotesView.fxml"));
    notesController = (NoteInputController) fxViewAndController.getController();
    notesController.initNoteFlowController(model.getCurrentCapacityArea().get().getUserDefinedAreaNote(),
        imageHandler, projectService.getCurrentUserName());
    notesController.setSizeListening(tabPane.widthProperty(),
        tabPane.heightProperty().subtract(43));

    Tab notesTab = new Tab(String
        .format(NOTES_HEADER_TEXT, model.getCurrentCapacityArea().get().getUserDefinedAreaNote().getNumberOfNotes()));
    notesTab.setContent(fxViewAndController.getNode());
    // Selecting the notes tab puts the cursor in the note text area straight away. Deselecting it
    // does nothing.
    notesTab.setOnSelectionChanged(e -> {
      if (notesTab.isSelected()) {
        notesController.focusTextArea();
      }
    });

    return notesTab;
  }


  public void show() {
    // The settings panel calls close when it shuts the node. contextDialog stays null on this
    // route.
    SettingsPanelController.INSTANCE.showSettingsNode(containerPane, this::close);
  }


  public void showInDialog() {
    VBox contentPane = new VBox();
    contentPane.setPadding(new Insets(0, 8, 0, 20));
    contentPane.setPrefSize(520, 650);
    LayoutUtil.usePrefSize(tabPane);
    // The tab pane is bound again, this time to the dialog's content box, 28 narrower than the
    // box.
    LayoutUtil.bindPaneSize(tabPane, contentPane.widthProperty().subtract(28), contentPane.heightProperty());
    contentPane.getChildren().add(tabPane);

    contextDialog =
        new ContextDialogBuilder<>(parent).setContentNode(contentPane).setDialogTitle(getTitleText())
            .setRightButtonText(Messages.getString("CloseButton.Name"))
            .setRightButtonAction(this::close)
            .setCloseDialogAction(this::close)
            .setHelpTooltip(Messages.getString("LiveRequirementsConfigurationView.HelpTooltipText"))
            .build();

    // The dialog title is set once, so changes to the header label, such as renames through the
    // options callback, are copied into the dialog's header label.
    settingsHeader.getHeaderLabel().textProperty().addListener((o, oldLabelText, text) -> {
      contextDialog.getParentController().setHeaderLabelText(text);
    });

    contextDialog.show();
  }


  private void close() {
    if (contextDialog != null) {
      contextDialog.dispose();
    }

    // valuesChanged is true when the text captured at close differs from the stored earlier text,
    // ignoring case. For example, "a;b" against "A;B" counts as unchanged.
    boolean valuesChanged =
        !settingsController.getPrevText().equalsIgnoreCase(settingsController.captureValues());
    if (closeListener != null) {
      closeListener.accept(valuesChanged);
    }

    model.getCurrentCapacityArea().get().getUserDefinedAreaNote().removeUpdateListener(noteSizeListener);
  }


  public void selectNotes() {
    tabPane.getSelectionModel().select(notesTab);
  }

}
