/*
 * Builds the map's tool selector controls for each workspace and sends keyboard shortcuts and
 * disabled-state changes to them. The constructor wraps a ToolContext around a composite event
 * filter and forwards every active-tool change to the PluginManager. It makes the edit tool
 * active, then builds one ToolSelect list per workspace plus a flat list of all of them.
 * setupToolsDisabling must run before showDisabledNoticeIfApplicable, because both read the four
 * properties it stores; after that, each property change re-evaluates which tools are disabled.
 * Accelerator actions do nothing until registerMainWindow has set a window.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.cabletool.CablePlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPlugin;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropPlugin;
import com.sellenia.sitesurvey.ui.mapnote.MapNotePlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.referencepoint.FloorAlignmentTool;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.tool.CompositeEventFilter;
import com.sellenia.ui.tool.EventFilter;
import com.sellenia.ui.tool.NullTool;
import com.sellenia.ui.tool.SelectToolController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolKeyboardShortcut;
import com.sellenia.ui.tool.ToolSelect;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolSystem
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ToolSystem.class);

    /**
     * Each of these keys is bound in getAccelerators to toolKeybindAction, which passes the digit
     * to the active tool as a sub-option number.
     */
    private static final List<KeyCode> DIGIT_KEY_CODES = List.of(
            KeyCode.DIGIT1, KeyCode.DIGIT2, KeyCode.DIGIT3, KeyCode.DIGIT4,
            KeyCode.DIGIT5, KeyCode.DIGIT6, KeyCode.DIGIT7, KeyCode.DIGIT8,
            KeyCode.DIGIT9, KeyCode.DIGIT0
    );

    /**
     * Read once when the class loads; refreshAllToolsLockedState disables both buttons whenever
     * any restriction (lock, no map, no scale, no alignment) holds.
     */
    private static final List<Button> PLANNER_ACTION_BUTTONS = List.of(
        CapacityRelatedAreaPlugin.AUTO_PLANNER_ACTION.getButton(),
        CapacityRelatedAreaPlugin.CHANNEL_PLANNER_ACTION.getButton());
    
    private final PluginManager pluginManager;
    private final ToolContext toolContext;
    private final List<ToolSelect> allToolSelects;
    private final List<ToolSelect> planningToolSelects;
    private final List<ToolSelect> inspectToolSelects;
    private final List<ToolSelect> surveyToolSelects;
    private final List<ToolSelect> liveToolSelects;
    /**
     * Keyed by the four workspaces; looking up any other workspace makes getWorkSpaceToolSelects
     * throw IllegalStateException.
     */
    private final Map<WorkSpace,List<ToolSelect>> toolsOfWorkspace;
    private final CompositeEventFilter compositeEventFilter;
    private final WorkspaceModel workSpaceModel;
    /**
     * Letter bindings from recordToolLetterKeybindings; keyCodeByToolId below is its inverse, used
     * to label controllers with their letter.
     */
    private final Map<KeyCode,Object> toolIdByKeyCode = new HashMap<>();
    private final Map<Object,KeyCode> keyCodeByToolId = new HashMap<>();
    /**
     * Null until registerMainWindow; createKeyBindRunnable drops every shortcut while it is null.
     */
    private WindowContext mainWindow;
    /**
     * These four stay null until setupToolsDisabling, and refreshAllToolsLockedState and
     * showDisabledNoticeIfApplicable read them without a null check.
     */
    private ReadOnlyBooleanProperty applicationLockedProperty;
    private ReadOnlyBooleanProperty noMapProperty;
    private ReadOnlyBooleanProperty noScaleProperty;
    private ReadOnlyBooleanProperty noAlignmentProperty;
    /**
     * Time in epoch milliseconds when each warning type was last shown, read by isShowingWarning
     * to hold back repeats.
     */
    private final Map<DisableWarningType, Long> warningLastShownTimeByType = new HashMap<>();

    public ToolSystem(MapCoordinateModel mapCoordinateModel,
                      PluginManager pluginManager,
                      JfxPopupMenuBuilder popupMenuBuilder,
                      Executor bgTaskExecutor,
                      WorkspaceModel workSpaceModel)
    {
        this.pluginManager = pluginManager;
        this.workSpaceModel = workSpaceModel;
        // The map position filter is handed to the composite filter's constructor; addEventFilter
        // later adds more filters to the same composite.
        MapPositionEventFilter mapPositionEventFilter = new MapPositionEventFilter(mapCoordinateModel.getMapPresentationModel());
        compositeEventFilter = new CompositeEventFilter(mapPositionEventFilter);
        toolContext = new ToolContext(compositeEventFilter, popupMenuBuilder, bgTaskExecutor);
        // Added before the first setTool call below, so any notification from that call already
        // reaches the plugin manager.
        deliverToolSelectionFromToolContextToPluginManager();
        toolContext.setTool(pluginManager.getTool(EditPlugin.ID));
        // Must run before the create*ToolSelects calls, because createToolSelect reads each tool's
        // letter from keyCodeByToolId; run later, every controller would get an empty letter.
        recordToolLetterKeybindings();

        planningToolSelects = createPlanningToolSelects();
        inspectToolSelects = createInspectToolSelects();
        surveyToolSelects = createSurveyToolSelects();
        liveToolSelects = createLiveToolSelects();

        toolsOfWorkspace = Map.of(WorkSpace.DESIGN, planningToolSelects,
                WorkSpace.INSPECT, inspectToolSelects,
                WorkSpace.SURVEY, surveyToolSelects,
                WorkSpace.LIVE, liveToolSelects);

        // distinct only drops entries that equals treats as the same; the collected list is then
        // extended by the next statement.
        allToolSelects = Stream
                .concat(Stream.concat(planningToolSelects.stream(), inspectToolSelects.stream()),
                        Stream.concat(surveyToolSelects.stream(), liveToolSelects.stream()))
                .distinct()
                .collect(Collectors.toList());
        // The crop controller goes only into allToolSelects, not into any workspace list, so it is
        // disabled and found by selectToolByName but never reached by the workspace-based shortcut
        // lookups. It gets an empty letter.
        allToolSelects.add(pluginManager.createSelectToolController(CropPlugin.ID, toolContext, ToolKeyboardShortcut.SHORTCUT_1, ""));
    }
    public void registerMainWindow(WindowContext mainWindow)
    {
        this.mainWindow = mainWindow;
    }

    private void recordToolLetterKeybindings()
    {
        toolIdByKeyCode.put(KeyCode.E, EditPlugin.ID);

        // select the first created select-tool with same id
        toolIdByKeyCode.put(KeyCode.S, ScalePlugin.ID);
        toolIdByKeyCode.put(KeyCode.N, MapNotePlugin.ID);
        toolIdByKeyCode.put(KeyCode.C, CablePlugin.ID);
        toolIdByKeyCode.put(KeyCode.W, WallPlugin.ID);
        toolIdByKeyCode.put(KeyCode.T, WallPlugin.RECTANGULAR_WALL_TOOL_ID);
        toolIdByKeyCode.put(KeyCode.P, WallPlugin.PREDEFINED_LENGTH_WALL_TOOL_ID);
        toolIdByKeyCode.put(KeyCode.R, "RectangleAttenuationAreaTool");
        toolIdByKeyCode.put(KeyCode.F, "FreeFormAttenuationAreaTool");
        toolIdByKeyCode.put(KeyCode.H, HoleInFloorPlugin.ID);
        toolIdByKeyCode.put(KeyCode.A, AccessPointPlugin.ID);
        toolIdByKeyCode.put(KeyCode.B, AccessPointPlugin.BLUETOOTH_TOOL_ID);
        toolIdByKeyCode.put(KeyCode.Q, "FreeFormCapacityAreaTool");
        toolIdByKeyCode.put(KeyCode.X, "ExclusionAreaTool");
        toolIdByKeyCode.put(KeyCode.L, AlignmentAxisPlugin.ID);

        // Builds the inverse map; if two keys shared a tool id, whichever key the HashMap
        // iteration reaches last would win.
        for (KeyCode keyCode : toolIdByKeyCode.keySet())
        {
            keyCodeByToolId.put(toolIdByKeyCode.get(keyCode), keyCode);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void setupToolsDisabling(DisableableActionHelper disableableActionHelper)
    {
        // The properties are stored before any listener is added, so the refresh they trigger can
        // read all four.
        applicationLockedProperty = disableableActionHelper.applicationLockedProperty();
        noMapProperty = disableableActionHelper.noMapSelectedProperty();
        noScaleProperty = disableableActionHelper.noScaleProperty();
        noAlignmentProperty = disableableActionHelper.buildingNotAlignedProperty();
        // On a lock change, disabled states are refreshed first, then the active tool becomes
        // NullTool while locked or the edit tool once unlocked.
        applicationLockedProperty.addListener((obs, wasLocked, isLocked) -> {
            refreshAllToolsLockedState();
            toolContext.setTool(isLocked ? NullTool.getInstance() : pluginManager.getTool(EditPlugin.ID));
        });
        noMapProperty.addListener((obs, hadMap, noMap) -> refreshAllToolsLockedState());
        noScaleProperty.addListener((obs, hadScale, noScale) -> refreshAllToolsLockedState());
        noAlignmentProperty.addListener((obs, wasAligned, noAlignment) -> refreshAllToolsLockedState());
        // Listeners only fire on change, so the current state is applied once here.
        refreshAllToolsLockedState();
    }

    /**
     * A tool is disabled only when some restriction holds and the tool is not in the allowed list.
     * Example: map loaded and scaled but not aligned gives locked false, no-map false, scaling
     * allowed, aligning not allowed, so numericalTools is true and allowed holds edit, scale and
     * alignment; all other tools and the planner buttons are disabled. With no restriction
     * numericalTools is false and every tool is enabled.
     */
    private void refreshAllToolsLockedState()
    {
        boolean isLocked = applicationLockedProperty.get();
        boolean numericalToolsExceptScalingDisabled = isLocked || noMapProperty.get();
        boolean isScalingAllowed = !noScaleProperty.get();
        boolean isAligningAllowed = !noAlignmentProperty.get();
        boolean numericalTools = numericalToolsExceptScalingDisabled || !isAligningAllowed || !isScalingAllowed;

        List<Tool> allowedTools = new ArrayList<>();
        if (!isLocked)
        {
            allowedTools.add(pluginManager.getTool(EditPlugin.ID));
        }
        // Scale and alignment tools are only offered when the app is unlocked and a map exists;
        // the scale tool stays usable while alignment is still missing.
        if (!numericalToolsExceptScalingDisabled)
        {
            if (!isScalingAllowed || !isAligningAllowed)
            {
                allowedTools.add(pluginManager.getTool(ScalePlugin.ID));
            }
            if (!isAligningAllowed)
            {
                allowedTools.add(pluginManager.getTool(AlignmentAxisPlugin.ID));
            }
        }

        allToolSelects.stream()
                .map(ToolSelect::getTool)
                .forEach(tool -> tool.setDisabled(!allowedTools.contains(tool) && numericalTools));
        PLANNER_ACTION_BUTTONS.forEach(b -> b.setDisable(numericalTools));
    }

    public void showDisabledNoticeIfApplicable(Node node)
    {
        // disable excludes everything that is allowed to use
        if (isEditToolNode(node))
        {
            return;
        }
        
        // Only one warning is chosen, by priority: lock, then no map, then no scale, then not
        // aligned. A scale tool node never gets the scale or alignment warning; an alignment tool
        // node can still get the no-scale warning.
        DisableWarningType disableType = null;
        if (applicationLockedProperty.get())
        {
            disableType = DisableWarningType.APP_LOCKED;
        }
        else if (noMapProperty.get())
        {
            disableType = DisableWarningType.NO_MAP;
        }
        else if (!isScaleToolNode(node))
        {
            if (noScaleProperty.get())
            {
                disableType = DisableWarningType.NO_SCALE;
            }
            else if (!isAlignmentToolNode(node) && noAlignmentProperty.get())
            {
                disableType = DisableWarningType.BUILDING_NOT_ALIGNED;
            }
        }

        // The time is stored before the notification is created, so a second call within five
        // seconds is held back even for a different node.
        if (disableType != null && !isShowingWarning(disableType))
        {
            warningLastShownTimeByType.put(disableType, System.currentTimeMillis());
            NotificationsUtil.createWarningNotification(disableType.headerText, disableType.warningText);
        }
    }

    private boolean isEditToolNode(Node node)
    {
        return node instanceof SelectToolController && ((SelectToolController) node).getTool() instanceof EditTool;
    }

    private boolean isScaleToolNode(Node node)
    {
        return node instanceof SelectToolController && ((SelectToolController) node).getTool() instanceof MapScaleTool;
    }

    private boolean isAlignmentToolNode(Node node)
    {
        return node instanceof SelectToolController && ((SelectToolController) node).getTool() instanceof FloorAlignmentTool;
    }

    /**
     * True only if this type was shown under 5000 ms ago; shown at 10000 ms, a check at 14999 ms
     * is true and one at 15000 ms is false.
     */
    private boolean isShowingWarning(DisableWarningType type)
    {
        // just a hack to not show two warnings in a row
        return warningLastShownTimeByType.containsKey(type) &&
                System.currentTimeMillis() - warningLastShownTimeByType.get(type) < 5_000L;
    }

    /**
     * Controllers grouped in one compound controller share a single numeric shortcut, as passed to
     * each delegate here.
     */
    private List<ToolSelect> createPlanningToolSelects()
    {
        return List.of(
                createToolSelect(EditPlugin.ID, ToolKeyboardShortcut.SHORTCUT_1),
                createToolSelect(ScalePlugin.ID, ToolKeyboardShortcut.SHORTCUT_2),
                createToolSelect(AlignmentAxisPlugin.ID, ToolKeyboardShortcut.SHORTCUT_3),
                createCompoundToolSelect(
                        createToolSelect(WallPlugin.ID, ToolKeyboardShortcut.SHORTCUT_4),
                        createToolSelect(WallPlugin.RECTANGULAR_WALL_TOOL_ID, ToolKeyboardShortcut.SHORTCUT_4),
                        createToolSelect(WallPlugin.PREDEFINED_LENGTH_WALL_TOOL_ID, ToolKeyboardShortcut.SHORTCUT_4)),
                createCompoundToolSelect(
                        createToolSelect("RectangleAttenuationAreaTool", ToolKeyboardShortcut.SHORTCUT_5),
                        createToolSelect("FreeFormAttenuationAreaTool", ToolKeyboardShortcut.SHORTCUT_5),
                        createToolSelect(HoleInFloorPlugin.ID, ToolKeyboardShortcut.SHORTCUT_5)),
                createCompoundToolSelect(
                        createToolSelect("FreeFormCapacityAreaTool", ToolKeyboardShortcut.SHORTCUT_6),
                        createToolSelect("ExclusionAreaTool", ToolKeyboardShortcut.SHORTCUT_6)),
                createCompoundToolSelect(
                        createToolSelect(AccessPointPlugin.ID, ToolKeyboardShortcut.SHORTCUT_7),
                        createToolSelect(AccessPointPlugin.BLUETOOTH_TOOL_ID, ToolKeyboardShortcut.SHORTCUT_7)),
                createCompoundToolSelect(
                        createToolSelect(MapNotePlugin.ID, ToolKeyboardShortcut.SHORTCUT_8),
                        createToolSelect(CablePlugin.ID, ToolKeyboardShortcut.SHORTCUT_8))
        );
    }

    /**
     * The returned map is rebuilt on each call; each action reads the current workspace and tool
     * when the key is pressed, not when the map is built. Later put calls replace earlier entries
     * with an equal KeyCombination.
     */
    public Map<KeyCombination,Runnable> getAccelerators()
    {
        Map<KeyCombination,Runnable> combinationsAndActions = new HashMap<>();
        // tool keyboard shortcuts
        for (ToolKeyboardShortcut shortcut : ToolKeyboardShortcut.values())
        {
            // Selects the first ToolSelect in the active workspace whose shortcut is this one;
            // selectTool stops at that first match.
            combinationsAndActions.put(shortcut.getKeyCombination(),
                    createKeyBindRunnable(() -> selectTool(workSpaceModel.getWorkspace(), toolSelect -> toolSelect.getKeyboardShortcut() == shortcut)));
        }

        // tool letter-keybindings like e, n, ...
        for (final KeyCode keyCode : toolIdByKeyCode.keySet())
        {
            // keyCode is the loop variable, so each lambda captures its own key.
            combinationsAndActions.put(new KeyCodeCombination(keyCode),
                    createKeyBindRunnable(() -> selectToolByLetterKeybinding(keyCode)));
        }

        // tab key
        combinationsAndActions.put(new KeyCodeCombination(KeyCode.TAB),
                createKeyBindRunnable(this::selectNextToolIfCompoundToolController));

        // digit keys
        for (KeyCode keyCode : DIGIT_KEY_CODES)
        {
            // Digit and space presses go to the active tool as options rather than choosing a
            // tool.
            combinationsAndActions.put(new KeyCodeCombination(keyCode),
                    createKeyBindRunnable(() -> toolKeybindAction(keyCode)));
        }

        // space
        combinationsAndActions.put(new KeyCodeCombination(KeyCode.SPACE),
                createKeyBindRunnable(() -> toolKeybindAction(KeyCode.SPACE)));

        return combinationsAndActions;
    }

    /**
     * Wraps an action so it runs only when a main window is registered and its
     * focusOnKeyboardShortcutEnablingNode call returns true; otherwise the key press is ignored.
     */
    private Runnable createKeyBindRunnable(Runnable runnable)
    {
        return () -> {
            // the assumption is that shortcuts that need to work can only do it if the necessary views are
            // currently showing/visible/in-focus
            if (mainWindow != null && mainWindow.focusOnKeyboardShortcutEnablingNode())
            {
                runnable.run();
            }
        };
    }

    /**
     * The inspect workspace has a single tool, so only SHORTCUT_1 and letters bound to its tool
     * can select anything there.
     */
    private List<ToolSelect> createInspectToolSelects()
    {
        return List.of(
                createToolSelect(InspectorPlugin.ID, ToolKeyboardShortcut.SHORTCUT_1)
        );
    }

    /**
     * The survey route tools and the inspector have no letter binding, so they get an empty
     * letter.
     */
    private List<ToolSelect> createSurveyToolSelects()
    {
        return List.of(
                createToolSelect(EditPlugin.ID, ToolKeyboardShortcut.SHORTCUT_1),
                createToolSelect(SurveyRoutePlugin.TOOL_AUTO_ID, ToolKeyboardShortcut.SHORTCUT_2),
                createToolSelect(SurveyRoutePlugin.TOOL_SAMPLING_ID, ToolKeyboardShortcut.SHORTCUT_3),
                createToolSelect(MapNotePlugin.ID, ToolKeyboardShortcut.SHORTCUT_4)
        );
    }

    private List<ToolSelect> createLiveToolSelects()
    {
        return List.of(
                createToolSelect(EditPlugin.ID, ToolKeyboardShortcut.SHORTCUT_1)
        );
    }

    /**
     * Runs on every active-tool update, including the switches to NullTool and the edit tool made
     * on lock changes.
     */
    private void deliverToolSelectionFromToolContextToPluginManager()
    {
        toolContext.addActiveToolUpdateListener(() -> {
            Tool tool = toolContext.getTool();
            pluginManager.toolSelected(tool);
        });
    }

    public ToolContext getToolContext()
    {
        return toolContext;
    }

    /**
     * Read-only view over the live list, so any later additions to allToolSelects stay visible
     * through it.
     */
    public List<ToolSelect> getAllToolSelects()
    {
        return Collections.unmodifiableList(allToolSelects);
    }

    /**
     * Tools without a letter binding get an empty string from getKeybindLetterByToolId.
     */
    private SelectToolController createToolSelect(Object toolId, ToolKeyboardShortcut keyboardShortcut)
    {
        return pluginManager.createSelectToolController(toolId, toolContext, keyboardShortcut, getKeybindLetterByToolId(toolId));
    }

    private CompoundSelectToolController createCompoundToolSelect(SelectToolController... delegates)
    {
        return new CompoundSelectToolController(toolContext, delegates);
    }

    /**
     * Does not stop at the first match: every top-level controller and every compound delegate
     * whose tool name equals the argument has select called, in list order. A null name throws
     * NullPointerException in matches.
     */
    public void selectToolByName(String nameOfTool)
    {
        List<ToolSelect> allTools = getAllToolSelects();
        for (ToolSelect toolSelect : allTools)
        {
            if (matches(nameOfTool,toolSelect))
            {
                toolSelect.select();
            }

            if (toolSelect instanceof CompoundSelectToolController)
            {
                CompoundSelectToolController compoundTool = (CompoundSelectToolController)toolSelect;
                Collection<ToolSelect> delegateToolSelects = compoundTool.getDelegates();
                for (ToolSelect delegateToolSelect : delegateToolSelects)
                {
                    if (matches(nameOfTool,delegateToolSelect))
                    {
                        delegateToolSelect.select();
                    }
                }
            }
        }
    }

    /**
     * Lists come from the immutable Map.of, so a null here means a workspace outside the four
     * keys.
     */
    private List<ToolSelect> getWorkSpaceToolSelects(WorkSpace activeSpace)
    {
        List<ToolSelect> tools = toolsOfWorkspace.get(activeSpace);
        if (tools == null)
        {
            throw new IllegalStateException("No tools for workspace found: " + activeSpace);
        }

        return tools;
    }

    /**
     * Selects only the first matching ToolSelect; if none matches, nothing changes.
     */
    private void selectTool(WorkSpace activeSpace, Specification<ToolSelect> toolSelectSpecification)
    {
        List<ToolSelect> tools = getWorkSpaceToolSelects(activeSpace);
        for (ToolSelect toolSelect : tools)
        {
            if (toolSelectSpecification.matches(toolSelect))
            {
                toolSelect.select();
                return;
            }
        }
    }

    private boolean matches(String nameOfTool, ToolSelect toolSelect)
    {
        return nameOfTool.equals(toolSelect.getTool().getName());
    }

    /**
     * The current cursor is applied once, then every later cursor change is applied as well; both
     * go through runLaterInJfxThread.
     */
    public void bind(JfxLayeredView view, Node boundNode)
    {
        toolContext.subscribeEventsFrom(view, boundNode);

        // when the tool context default cursor changes, ensure the view is updated as well...
        JavaFXUtil.runLaterInJfxThread(() -> view.setDefaultCursor(toolContext.getCursor()));
        toolContext.getCursorObservable().addListener((o, old, cursor) -> JavaFXUtil.runLaterInJfxThread(() -> view.setDefaultCursor(cursor)));
    }

    /**
     * These four getters return the List.of lists themselves, which reject modification.
     */
    public List<ToolSelect> getPlanningToolSelects()
    {
        return planningToolSelects;
    }

    public List<ToolSelect> getInspectToolSelects()
    {
        return inspectToolSelects;
    }

    public List<ToolSelect> getSurveyToolSelects()
    {
        return surveyToolSelects;
    }

    public List<ToolSelect> getLiveToolSelects()
    {
        return liveToolSelects;
    }

    /**
     * Added to the same composite that the ToolContext was built with in the constructor.
     */
    public void addEventFilter(EventFilter eventFilter)
    {
        compositeEventFilter.addEventFilter(eventFilter);
    }

    /**
     * The letter is turned into a Tool, then each ToolSelect of the current workspace is asked in
     * order to selectTool it; the first one returning true ends the search, and if none does
     * nothing happens.
     */
    private void selectToolByLetterKeybinding(KeyCode keyCode)
    {
        if (toolIdByKeyCode.containsKey(keyCode))
        {
            Object toolId = toolIdByKeyCode.get(keyCode);
            Tool tool = pluginManager.getTool(toolId);

            List<ToolSelect> toolSelects = getWorkSpaceToolSelects(workSpaceModel.getWorkspace());
            for (ToolSelect toolSelect : toolSelects)
            {
                if (toolSelect.selectTool(tool))
                {
                    return;
                }
            }
        }
    }

    /**
     * Does nothing when the active tool is not the current tool of any compound controller in the
     * current workspace.
     */
    private void selectNextToolIfCompoundToolController()
    {
        CompoundSelectToolController compoundSelectToolController = findActiveCompoundSelectToolController();
        if (compoundSelectToolController != null)
        {
            compoundSelectToolController.select();
        }
    }

    private CompoundSelectToolController findActiveCompoundSelectToolController()
    {
        List<ToolSelect> toolSelects = getWorkSpaceToolSelects(workSpaceModel.getWorkspace());
        for (ToolSelect toolSelect : toolSelects)
        {
            // Compares the context's active tool with the compound's current tool; the first
            // compound that matches is returned.
            if (toolSelect instanceof CompoundSelectToolController && toolContext.getTool().equals(toolSelect.getTool()))
            {
                CompoundSelectToolController compoundSelectToolController = (CompoundSelectToolController)toolSelect;
                return compoundSelectToolController;
            }
        }

        return null;
    }

    private void toolKeybindAction(KeyCode keyCode)
    {
        // Example: DIGIT5 has char "5", so toolDigitSubOption(5) is called; DIGIT0 gives 0. SPACE
        // is not a digit key and goes to toolOptionKeyPressed.
        if (keyCode.isDigitKey())
        {
            String keyCodeChar = keyCode.getChar();
            int optionKeyNumber = parseOptionNumber(keyCodeChar);
            if (optionKeyNumber >= 0)
            {
                toolContext.getTool().toolDigitSubOption(optionKeyNumber);
            }
        }
        else
        {
            toolContext.getTool().toolOptionKeyPressed(keyCode);
        }

    }
    
    /**
     * Returns -1 when the text is not a whole number, for example "" gives -1 and "7" gives 7;
     * callers skip negative results.
     */
    private int parseOptionNumber(String key)
    {
        int optionKeyNumber = -1;
        try
        {
            optionKeyNumber = Integer.parseInt(key);
        }
        catch (NumberFormatException e)
        {
            // nothing to do here, return default.
        }
        return optionKeyNumber;
    }

    /**
     * Returns the KeyCode name, for example "E" for the edit tool, or an empty string for tools
     * with no letter binding.
     */
    public String getKeybindLetterByToolId(Object toolId)
    {
        KeyCode keyCode = keyCodeByToolId.get(toolId);
        return keyCode != null ? keyCode.getName() : "";
    }

    /**
     * Header and description text are resolved through Messages when the enum class is first used,
     * not each time a warning is shown.
     */
    enum DisableWarningType
    {
        APP_LOCKED(Messages.getString("DisabledTools.AppLockedHeader"), Messages.getString("DisabledTools.AppLockedDescription")),
        NO_MAP(Messages.getString("DisabledTools.NoMapHeader"), Messages.getString("DisabledTools.NoMapDescription")),
        NO_SCALE(Messages.getString("DisabledTools.NoScaleHeader"), Messages.getString("DisabledTools.NoScaleDescription")),
        BUILDING_NOT_ALIGNED(Messages.getString("DisabledTools.NoAlignmentHeader"), Messages.getString("DisabledTools.NoAlignmentDescription")),
        ;

        final String headerText;
        final String warningText;

        DisableWarningType(String headerText, String warningText)
        {
            this.headerText = headerText;
            this.warningText = warningText;
        }
    }
}
