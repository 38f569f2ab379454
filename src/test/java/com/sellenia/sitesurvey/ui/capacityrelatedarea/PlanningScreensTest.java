/*
 * UI tests of the planning screens, run against a full program that each test starts and stops.
 * setUp adds a 1000 by 1000 floor map and selects it on the AWT thread. Tools get synthetic mouse
 * events on the AWT thread, while JavaFX dialogs are opened and clicked through onFx. Because
 * changes cross between the two threads, results are awaited with waitFor or with loops of 100
 * sleeps of 50 ms, about 5 seconds. Windows a step opens are told apart by comparing
 * Window.getWindows() with a copy taken before the step.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import static com.sellenia.sitesurvey.ui.RunningProgram.mouse;
import static com.sellenia.sitesurvey.ui.RunningProgram.onAwt;
import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static com.sellenia.sitesurvey.ui.RunningProgram.waitFor;
import static com.sellenia.sitesurvey.ui.map.MapMenuTest.actionHelper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.ui.capacity.network.EditNetworkCapacityConfigurationAction;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsView;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileView;
import com.sellenia.sitesurvey.ui.map.MapMenuTest;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.tool.Tool;
import com.sun.javafx.stage.WindowHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;


import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The planning side of the running program behind the licence check: capacity and exclusion areas drawn with their
 * map tools, the heatmap type and options chosen on the heatmap bar, wall attenuation set in the wall tool's options,
 * automatic planning (its engine is a stand-in), device profiles and coverage requirements in their dialogs, the
 * network configuration's bands.
 */
public class PlanningScreensTest {

    /**
     * JUnit makes a new folder for each test, and the program's files live in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RunningProgram program;
    private SiteSurveyApplication application;
    private DefaultMap floor;

    @BeforeClass
    public static void startToolkit() {
        // Starts the JavaFX toolkit once for the class, before any program is started.
        RunningProgram.startToolkit();
    }

    @Before
    public void setUp() throws Exception {
        program = RunningProgram.start(folder.getRoot());
        application = program.application;
        // Width and height are set before the map is added.
        floor = new DefaultMap("Floor 1");
        floor.setWidth(1000);
        floor.setHeight(1000);
        // The model is changed on the AWT thread. onAwt needs a return value, hence the null.
        onAwt(() -> {
            application.getDomain().getMapRepository().add(floor);
            application.getMapService().selectMap(floor);
            return null;
        });
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test can start its own program.
        program.stop();
    }

    @Test
    public void capacityAndExclusionAreasDrawnWithTheirToolsLandInTheProjectAndAnAreaOfTwoPointsIsNot() throws Exception {
        // A triangle: a left press at (400,200), (600,200) and (600,400), then a right press.
        draw(application.getPluginManager().getTool(CapacityRelatedAreaPlugin.CAPACITY_AREA_FREEFORM_TOOL_ID),
                400, 200, 600, 200, 600, 400);
        draw(application.getPluginManager().getTool(CapacityRelatedAreaPlugin.EXCLUSION_AREA_FREEFORM_TOOL_ID),
                400, 250, 550, 250, 550, 400);

        List<CapacityRelatedArea> areas = onAwt(() -> application.getDomain().getCapacityRelatedAreaRepository().listAll());
        assertEquals(2, areas.size());
        // Each area belongs to the selected floor and has been completed.
        assertTrue(areas.stream().allMatch(area -> area.getMap() == floor && area.isCompleted()));

        // two points make no area: the attempt leaves nothing behind
        draw(application.getPluginManager().getTool(CapacityRelatedAreaPlugin.EXCLUSION_AREA_FREEFORM_TOOL_ID),
                400, 500, 600, 500);
        // The failed two-point drawing leaves the count at 2.
        assertEquals(2, onAwt(() -> application.getDomain().getCapacityRelatedAreaRepository().listAll()).size());
    }

    /** Devices added in an area's options get the project's laptop and background usage profiles (conf/capacity.xml). */
    @Test
    public void devicesAddedInTheAreaOptionsHaveTheDefaultProfiles() throws Exception {
        draw(application.getPluginManager().getTool(CapacityRelatedAreaPlugin.CAPACITY_AREA_FREEFORM_TOOL_ID),
                400, 200, 600, 200, 600, 400);
        waitForEditToolOptions();
        UserDefinedArea area = (UserDefinedArea) onAwt(() -> application.getDomain().getCapacityRelatedAreaRepository()
                .listAll()).get(0);
        // Taken before the options dialog opens, so dialogButton only searches windows opened
        // since.
        List<Window> before = onFx(() -> new ArrayList<>(Window.getWindows()));
        onFx(() -> {
            // as the capacity area tool bar's options link opens it
            new AreaOptionsView(program.mainWindow, new AreaOptionsModel(application.getCapacityRelatedAreaService(),
                    application.getRequirementsService(), area), Optional.empty(), application.getLengthUnitSelection(),
                    application.getHeatmapSystem().getVisualizationState(), application.getNoteImageHandler(),
                    application.getProjectService()).setVisible(true);
            return null;
        });
        Button addDevices = dialogButton(before, Messages.getString("AreaOptionsView.AddDevices"));
        // the colour that opening the options sets on the area starts another rebuild
        waitForEditToolOptions();
        // the item repository's listeners (the tool bar's count among them) are told of a device once it is in the area
        List<Integer> itemsWhenTold = new ArrayList<>();
        // Records how many items the area holds each time the listener hears of a new item. [1, 2]
        // shows the item was already in the area when the listeners were told.
        onAwt(() -> {
            application.getCapacityRelatedAreaService().getUserDefinedAreaItemRepository().addListener(
                    new BaseRepositoryListener<UserDefinedAreaItem>() {
                        @Override
                        public void elementAdded(UserDefinedAreaItem item) {
                            itemsWhenTold.add(area.listUserDefinedAreaItems().size());
                        }
                    });
            return null;
        });
        for (int press = 1; press <= 2; press++) {
            // A copy of the loop counter, because a lambda may only capture a variable that is
            // effectively final.
            int items = press;
            onFx(() -> {
                addDevices.fire();
                return null;
            });
            // null keeps waitFor polling until the area holds as many items as there have been
            // presses.
            waitFor(() -> onAwt(() -> area.listUserDefinedAreaItems().size() == items ? true : null));
        }
        assertEquals(Arrays.asList(1, 2), onAwt(() -> new ArrayList<>(itemsWhenTold)));
        assertTrue(onAwt(() -> area.listUserDefinedAreaItems().stream().allMatch(item -> "Laptop".equals(
                item.getDeviceProfile().getDisplayName()) && "Background usage".equals(item.getUsageProfile().getDisplayName()))));
        // The total label's text is the message with ${count} replaced by 100. Only the part
        // before ${value} is compared, since the value part varies. The message must contain
        // ${value}, or substring throws.
        String total = Messages.getString("AreaOptionsView.TotalLabel").replace("${count}", "100");
        waitFor(() -> Window.getWindows().stream().filter(window -> !before.contains(window))
                .flatMap(window -> window.getScene().getRoot().lookupAll(".label").stream())
                .filter(label -> ((Label) label).getText().startsWith(total.substring(0, total.indexOf("${value}"))))
                .findFirst().orElse(null));
    }

    @Test
    public void theHeatmapTypeAndOpacityChosenOnTheHeatmapBarAreTheProgramsHeatmapSettings() throws Exception {
        @SuppressWarnings("unchecked")
        ComboBox<HeatmapType> types = onFx(() -> program.stage.getScene().getRoot().lookupAll(".combo-box").stream()
                .map(node -> (ComboBox<?>) node)
                .filter(box -> !box.getItems().isEmpty() && box.getItems().get(0) instanceof HeatmapType)
                .map(box -> (ComboBox<HeatmapType>) box).findFirst().get());
        HeatmapType before = application.getHeatmapSystem().getTypeSelection().getSelectedObject();
        // Any type other than the current one, so the selection must actually change.
        HeatmapType other = onFx(() -> types.getItems().stream().filter(type -> type != before).findFirst().get());

        onFx(() -> {
            types.getSelectionModel().select(other);
            return null;
        });

        // The selection reaches the program on another thread, so the test polls for it for up to
        // about 5 seconds.
        for (int i = 0; i < 100 && application.getHeatmapSystem().getTypeSelection().getSelectedObject() != other; i++) {
            Thread.sleep(50);
        }
        assertEquals(other, application.getHeatmapSystem().getTypeSelection().getSelectedObject());

        // its opacity, on the slider of the heatmap bar's options panel; below the slider's 30 % it stays at 30 %
        String optionsTitle = Messages.getString("HeatmapOptionsController.optionsTitle");
        onFx(() -> {
            Button options = program.stage.getScene().getRoot().lookupAll(".button").stream().map(node -> (Button) node)
                    .filter(button -> optionsTitle.equals(button.getText())).findFirst().get();
            // A primary mouse press is sent to the button, not fire(), which would send an
            // ActionEvent instead.
            Event.fireEvent(options, new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_PRESSED,
                    1, 1, 1, 1, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false,
                    false, null));
            return null;
        });
        Slider opacity = application.getHeatmapSystem().getVisualizationOptionsModel().getVisualizationOpacitySlider();
        // The slider is part of the options panel. The wait ends once that panel is showing in a
        // window.
        waitFor(() -> opacity.getScene() != null && opacity.getScene().getWindow().isShowing() ? true : null);
        onFx(() -> {
            // The program's setting holds the opacity as text: 55 is read back as "55".
            opacity.setValue(55);
            return null;
        });
        assertEquals("55", application.getCurrentDisplaySettings().getVisualizationOpacity());
        onFx(() -> {
            opacity.setValue(10);
            return null;
        });
        // 10 is below the lower limit of 30, so the setting reads "30".
        assertEquals("30", application.getCurrentDisplaySettings().getVisualizationOpacity());
    }

    @Test
    public void anAttenuationTypedInTheWallToolOptionsIsTheWallTypesAndAnInvalidOneIsRefused() throws Exception {
        Tool wallTool = application.getPluginManager().getTool(WallPlugin.ID);
        WallType type = application.getWallService().getWallParametersModel().getSelectedObject();
        // The value before the change. The assertion further down uses it to make sure typing 17.5
        // really changed something.
        double attenuationBefore = type.getAttenuation();
        // the wall tool's options show in the main window while the tool is active
        onFx(() -> {
            application.getToolSystem().getToolContext().setTool(wallTool);
            return null;
        });
        Node options = wallTool.getOptionsNode().get();
        // The options node has no scene until the main window shows it. Until then waitFor gets
        // null and keeps polling.
        waitFor(() -> options.getScene());
        // the type configuration button (the one without text) opens the wall type's settings
        onFx(() -> {
            // applyCss creates the skins, and with them the buttons that lookupAll has to find.
            options.applyCss();
            options.lookupAll(".button").stream().map(node -> (Button) node)
                    .filter(button -> button.getText() == null || button.getText().isEmpty()).findFirst().get().fire();
            return null;
        });
        // The first text field in the configuration panel of whichever window shows one.
        TextField attenuation = waitFor(() -> Window.getWindows().stream()
                .map(window -> window.getScene().getRoot().lookup(".toolbar-configuration-panel"))
                .filter(panel -> panel != null).map(panel -> (TextField) panel.lookup(".text-field"))
                .findFirst().orElse(null));
        type(attenuation, "17.5");
        // The exact double compare is sound here, because the field text parses to the same double
        // as the literal 17.5.
        for (int i = 0; i < 100 && onAwt(type::getAttenuation) != 17.5; i++) {
            Thread.sleep(50);
        }
        assertEquals(17.5, type.getAttenuation(), 1e-9);
        assertNotEquals(17.5, attenuationBefore, 1e-9);

        type(attenuation, ".");
        // An empty AWT task: once it has run, the updates posted before it, including any from the
        // typing, have run too.
        onAwt(() -> null);
        assertEquals(17.5, type.getAttenuation(), 1e-9);
        // "." is not a number, so the field goes back to showing 17.5.
        assertEquals(17.5, Double.parseDouble(onFx(attenuation::getText)), 1e-9);
    }

    @Test
    public void automaticPlanningEndsInThePlannersMessageShownToTheUser() throws Exception {
        // The floor map is given a scale of 10 before the area is drawn.
        floor.setScale(new Scale(10));
        draw(application.getPluginManager().getTool(CapacityRelatedAreaPlugin.CAPACITY_AREA_FREEFORM_TOOL_ID),
                400, 200, 600, 200, 600, 400);
        String areaName = "Orchard Library Reading Room";
        onAwt(() -> {
            application.getDomain().getCapacityRelatedAreaRepository().listAll().get(0).setName(areaName);
            return null;
        });
        // Taken before the planner opens, so the Create Plan button is only looked for in windows
        // opened since.
        List<Window> before = onFx(() -> new ArrayList<>(Window.getWindows()));

        // the capacity area tool's planning button
        onFx(() -> {
            application.getPlanningController().showView(program.mainWindow);
            return null;
        });
        String createPlan = Messages.getString("AutoPlannerView.CreatePlanButtonTitle");
        Button create = waitFor(() -> Window.getWindows().stream().filter(window -> !before.contains(window))
                .flatMap(window -> window.getScene().getRoot().lookupAll(".button").stream())
                .map(node -> (Button) node).filter(button -> createPlan.equals(button.getText()))
                .findFirst().orElse(null));
        // the area listed by its whole name; its own settings (no defaults) with both channel groups shown: the
        // settings scroll, Create Plan stays in the window, the 5 GHz channels read whole, their columns apart
        Parent planner = onFx(create.getScene()::getRoot);
        // The area's label must show its name whole, not shortened.
        waitFor(() -> planner.lookup("#areasScrollPane").lookupAll(".label").stream()
                .filter(label -> areaName.equals(((Label) label).getText()) && shownWhole((Label) label))
                .findFirst().orElse(null));
        // the access point type box shows the type the planner plans with
        String type = onAwt(() -> application.getPlanningController().getAccessPointTypeSelection()
                .getSelectedObject().toString());
        waitFor(() -> planner.lookup("#accessPointTypePane").lookupAll(".label").stream()
                .filter(label -> type.equals(((Label) label).getText())).findFirst().orElse(null));
        onFx(() -> {
            ((CheckBox) planner.lookup("#useDefaultsCheckBox")).fire();
            ((Hyperlink) planner.lookup("#twoPointFourGHzChannelsGroupLink")).fire();
            ((Hyperlink) planner.lookup("#fiveGHzChannelsGroupLink")).fire();
            return null;
        });
        onFx(() -> {
            planner.applyCss();
            // CSS and layout are applied first so that the bounds read below are current.
            planner.layout();
            // The bottom edge of Create Plan lies within the scene's height, so the button can be
            // seen.
            assertTrue(create.localToScene(create.getBoundsInLocal()).getMaxY() <= create.getScene().getHeight());
            Label channels = (Label) planner.lookup("#fiveGHzChannelsSelectionLabel");
            assertTrue(channels.getText(), channels.getText().startsWith("UNII-1") && shownWhole(channels));
            // "UNII-[12]" matches the texts "UNII-1" and "UNII-2" exactly.
            List<Node> blocks = planner.lookupAll(".check-box").stream()
                    .filter(box -> ((CheckBox) box).getText().matches("UNII-[12]")).collect(Collectors.toList());
            // The first box's right edge lies left of the second box's left edge, so the two do
            // not overlap.
            assertTrue(blocks.get(0).localToScene(blocks.get(0).getBoundsInLocal()).getMaxX()
                    < blocks.get(1).localToScene(blocks.get(1).getBoundsInLocal()).getMinX());
            create.fire();
            return null;
        });

        // The message dialog is the first dialog pane in any window that has non-empty content
        // text.
        DialogPane message = waitFor(() -> Window.getWindows().stream()
                .map(window -> (DialogPane) window.getScene().getRoot().lookup(".dialog-pane"))
                .filter(pane -> pane != null && pane.getContentText() != null && !pane.getContentText().isEmpty())
                .findFirst().orElse(null));
        assertEquals("The automatic planning engine is not available in this build.", onFx(message::getContentText));
        onFx(() -> {
            ((Button) message.lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    @Test
    public void aDeviceProfileAddedInItsDialogIsTheProjectsAndADeletionCancelledKeepsTheProfile() throws Exception {
        CapacityRelatedAreaService capacity = application.getCapacityRelatedAreaService();
        // The profiles the project holds before the dialog adds any.
        List<DeviceProfile> imported = onAwt(() -> capacity.getDeviceProfileRepository().listAll());
        List<Window> before = onFx(() -> new ArrayList<>(Window.getWindows()));

        // the Project menu's item stays disabled behind the licence check: its dialog is opened as the item would
        assertTrue(onFx(projectMenuItem(Messages.getString("DeviceProfileDialogAction.ActionName"))::isDisable));
        onFx(() -> {
            new DeviceProfileView(program.mainWindow, new DeviceProfileModel(capacity,
                    FXCollections.observableArrayList(capacity.getDeviceProfileRepository().listAll()),
                    Optional.empty(), imported.get(0)), Optional.empty()).setVisible(true);
            return null;
        });
        Button add = dialogButton(before, Messages.getString("DeviceProfileView.AddButtonLabel"));
        onFx(() -> {
            add.fire();
            return null;
        });
        // The new profile reaches the repository on another thread, so the test polls until the
        // count changes.
        for (int i = 0; i < 100 && onAwt(() -> capacity.getDeviceProfileRepository().listAll()).size() == imported.size(); i++) {
            Thread.sleep(50);
        }
        List<DeviceProfile> now = onAwt(() -> capacity.getDeviceProfileRepository().listAll());
        assertEquals(imported.size() + 1, now.size());
        // Every profile that was not imported can be edited.
        assertTrue(now.stream().filter(profile -> !imported.contains(profile)).allMatch(DeviceProfile::isEditable));

        // deleting the imported profile, chosen in the dialog, asks first; cancelled, the profile stays
        @SuppressWarnings("unchecked")
        ComboBox<Object> profiles = onFx(() -> (ComboBox<Object>) add.getScene().getRoot().lookupAll(".combo-box")
                .stream().filter(box -> ((ComboBox<?>) box).getItems().contains(imported.get(0))).findFirst().get());
        onFx(() -> {
            profiles.setValue(imported.get(0));
            return null;
        });
        // An empty AWT task, run so that the work set off by choosing the profile has run before
        // Delete is pressed.
        onAwt(() -> null);
        Button delete = dialogButton(before, Messages.getString("DeviceProfileView.DeleteButtonLabel"));
        onFx(() -> {
            delete.fire();
            return null;
        });
        DialogPane message = waitFor(() -> Window.getWindows().stream()
                .map(window -> (DialogPane) window.getScene().getRoot().lookup(".dialog-pane"))
                .filter(pane -> pane != null && pane.getContentText() != null && !pane.getContentText().isEmpty())
                .findFirst().orElse(null));
        // The confirmation must show exactly the localized delete message.
        assertEquals(Messages.getString("AbstractAreaDialogController.PermanentlyDeleteProfileConfirmation"),
                onFx(message::getContentText));
        onFx(() -> {
            ((Button) message.lookupButton(ButtonType.CANCEL)).fire();
            return null;
        });
        onAwt(() -> null);
        // containsAll: cancelling has removed none of the imported profiles.
        assertTrue(onAwt(() -> capacity.getDeviceProfileRepository().listAll()).containsAll(imported));
    }

    @Test
    public void aCoverageRequirementAddedInItsDialogBecomesTheProjectsDefault() throws Exception {
        RequirementsService requirements = application.getRequirementsService();
        // The count before adding. The new requirement is then expected at that index, the end of
        // the list.
        int before = onAwt(() -> requirements.listRequirements().size());
        List<Window> windows = onFx(() -> new ArrayList<>(Window.getWindows()));

        // as the Project menu's Coverage Requirements item opens it (the item stays disabled behind the licence check)
        onFx(() -> {
            new CoverageRequirementView(program.mainWindow, new CoverageRequirementModel(
                    application.getCapacityRelatedAreaService(), requirements, Optional.empty(),
                    requirements.getActiveRequirement(), FXCollections.observableArrayList(requirements.listRequirements())),
                    Optional.empty(), Optional.empty(), Optional.empty()).setVisible(true);
            return null;
        });
        Button add = dialogButton(windows, Messages.getString("CoverageRequirementView.AddButtonLabel"));
        // its criterion rows are named, e.g. the round trip time's
        String roundTripTime = Messages.getString("RoundTripTimeFunction.DisplayName");
        // A row label reads the round trip time criterion's localized name.
        assertTrue(onFx(() -> add.getScene().getRoot().lookupAll(".label").stream()
                .anyMatch(label -> roundTripTime.equals(((Label) label).getText()))));
        // and its value columns by their band
        Node view = add.getScene().getRoot();
        // Each input's column heading, in row 0 of the grid, names its band.
        assertTrue(onFx(() -> gridTexts(view.lookup("#sigStrWifiTwoInput"), true).contains("2.4 GHz")
                && gridTexts(view.lookup("#sigStrWifiFiveInput"), true).contains("5 GHz")));
        onFx(() -> {
            add.fire();
            return null;
        });
        // The requirement is added on another thread, so the test polls until the count changes.
        for (int i = 0; i < 100 && onAwt(() -> requirements.listRequirements().size()) == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, (int) onAwt(() -> requirements.listRequirements().size()));
        // The new requirement is read from index before, the end of the list.
        Requirement added = onAwt(() -> requirements.listRequirements().get(before));

        Button makeDefault = dialogButton(windows, Messages.getString("CoverageRequirementView.MakeDefaultButtonLabel"));
        // enabled once the new requirement is the dialog's current one and not the default
        waitFor(() -> makeDefault.isDisable() ? null : true);
        onFx(() -> {
            makeDefault.fire();
            return null;
        });
        // Polls until the active requirement is the added one itself, compared by identity.
        for (int i = 0; i < 100 && onAwt(requirements::getActiveRequirement) != added; i++) {
            Thread.sleep(50);
        }
        assertEquals(added, onAwt(requirements::getActiveRequirement));
    }

    /** Whether the label shows its text as it is, not shortened by the skin (false while it has no skin). */
    private static boolean shownWhole(Labeled labeled) {
        // ".text" finds the Text node that the label's skin draws. When the skin shortens the
        // label, that node's string differs from getText().
        Node text = labeled.lookup(".text");
        return text != null && labeled.getText().equals(((Text) text).getText());
    }

    @Test
    public void theNetworkConfigurationNamesTheBandOfEachMinimumDataRate() throws Exception {
        List<Window> windows = onFx(() -> new ArrayList<>(Window.getWindows()));
        // as the Project menu's Network Configuration item opens it
        onFx(() -> {
            // The action's handler is run with a plain ActionEvent, without going through the
            // menu.
            new EditNetworkCapacityConfigurationAction(application.getNetworkCapacitySettingService(),
                    program.mainWindow, application.getHeatmapSystem().getVisualizationState(),
                    application.getAnalyticsService(), actionHelper(application)).eventHandler()
                    .accept(new ActionEvent());
            return null;
        });
        Button close = dialogButton(windows, Messages.getString("NetworkConfiguration.CloseButtonText"));
        Node view = close.getScene().getRoot();
        // Each rate combo box's grid row holds a label naming its band, such as "on 2.4 GHz".
        assertTrue(onFx(() -> gridTexts(view.lookup("#twoPointFourGHzRateComboBox"), false).contains("on 2.4 GHz")
                && gridTexts(view.lookup("#fiveGHzRateComboBox"), false).contains("on 5 GHz")));
        onFx(() -> {
            // Closes the dialog before tearDown stops the program.
            close.fire();
            return null;
        });
    }

    /** The texts of the labels in a grid field's row, or in its column's heading (the grid's first row). */
    private static List<String> gridTexts(Node field, boolean heading) {
        // Every label in the grid must have a row index set, since a null index would throw when
        // unboxed or compared. The column index is compared with Objects.equals because either
        // side may be null.
        return field.getParent().getChildrenUnmodifiable().stream().filter(node -> node instanceof Label && (heading
                ? GridPane.getRowIndex(node) == 0
                        && Objects.equals(GridPane.getColumnIndex(node), GridPane.getColumnIndex(field))
                : GridPane.getRowIndex(node).equals(GridPane.getRowIndex(field))))
                .map(node -> ((Label) node).getText()).collect(Collectors.toList());
    }

    private MenuItem projectMenuItem(String text) throws Exception {
        // Searches the items of every menu in the bar, not only Project, but not the items inside
        // submenus. get() throws if no item has the text.
        return onFx(() -> ((MenuBar) program.stage.getScene().getRoot().lookup(".menu-bar")).getMenus().stream()
                .flatMap(menu -> menu.getItems().stream()).filter(item -> text.equals(item.getText()))
                .findFirst().get());
    }

    /**
     * Waits, as a user does before the next click, until the edit tool's options have reached the selected area's
     * tool bar: each change of the selection rebuilds them on a background thread 100 ms on (key "EditToolOptions").
     * Reached after a device is added and before it is in the area, they read a count of 0 and take it away again.
     */
    private static void waitForEditToolOptions() throws Exception {
        // Quiet means no "EditToolOptions" rebuild is scheduled and no thread named "Background
        // executor" exists.
        BooleanSupplier quiet = () -> !DefaultUiScheduler.getAwtInstance().isScheduled("EditToolOptions")
                && Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> "Background executor".equals(thread.getName()));
        // MapMenuTest.settle() can start another rebuild, so after each settle the test checks
        // again and waits until it is still quiet.
        do {
            MapMenuTest.waitFor(quiet);
            MapMenuTest.settle();
        } while (!quiet.getAsBoolean());
    }

    private static Button dialogButton(List<Window> before, String text) throws Exception {
        // Only windows missing from the before list are searched. The first button there with the
        // text is returned once it appears.
        return waitFor(() -> Window.getWindows().stream().filter(window -> !before.contains(window))
                .flatMap(window -> window.getScene().getRoot().lookupAll(".button").stream())
                .map(node -> (Button) node).filter(button -> text.equals(button.getText()))
                .findFirst().orElse(null));
    }

    /** As the user types into the field and leaves it. */
    private static void type(TextField field, String text) throws Exception {
        onFx(() -> {
            // what the window manager does on a click into the window (Xvfb runs none)
            WindowHelper.setFocused(field.getScene().getWindow(), true);
            // The field gets the focus before its text is set, as it would when a user clicks into
            // it and types.
            field.requestFocus();
            field.setText(text);
            return null;
        });
        // The focus arrives asynchronously, so the test waits for it before moving on.
        waitFor(() -> field.isFocused() ? true : null);
        onFx(() -> {
            // Moving the focus to the parent takes it off the field, which is the leaving part of
            // what a user does.
            field.getParent().requestFocus();
            return null;
        });
    }

    /** On the floor map in the map view: a left press at each point with the moves between them, a right press. */
    private void draw(Tool tool, double... xy) throws Exception {
        onFx(() -> {
            // The tool is made active on the JavaFX thread before any mouse event is sent.
            application.getToolSystem().getToolContext().setTool(tool);
            return null;
        });
        onAwt(() -> {
            // xy holds x, y pairs, at least one pair. An odd number of values makes xy[i + 1]
            // throw.
            for (int i = 0; i < xy.length; i += 2) {
                if (i > 0) {
                    // Each point after the first is reached with a move. The first is pressed
                    // without one.
                    tool.mouseMoved(mouse(MouseButton.NONE, xy[i], xy[i + 1]));
                }
                tool.mousePressed(mouse(MouseButton.PRIMARY, xy[i], xy[i + 1]));
            }
            // The closing right press is at the last point given.
            tool.mousePressed(mouse(MouseButton.SECONDARY, xy[xy.length - 2], xy[xy.length - 1]));
            return null;
        });
    }
}
