/*
 * Builds and keeps up to date one JavaFX card in an access point list. The card shows a colour
 * ribbon, a "my AP" toggle, an editable name, a searchable vendor/model combo box, tags, radios,
 * an edit menu with colour choices, and an expandable mini-map thumbnail. User actions never
 * change the held AccessPoint in place: runActionOnDomainAp fetches the current domain object by
 * id on the AWT thread and applies the change there, in some cases as a recorded command. Model
 * changes come back through updateViewValuesFromModelInternal, which schedules a refresh on the
 * JavaFX thread, swaps in the new AccessPoint and re-runs the update methods. Static helpers build
 * combo box option lists for one or several APs and map stored colour codes to JavaFX colours.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.collections.AlphanumComparator;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.image.DefaultThumbnailSize;
import com.sellenia.image.ThumbnailMapObjectPositioner;
import com.sellenia.image.ThumbnailService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadioType;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointTagView;
import com.sellenia.sitesurvey.ui.accesspoint.DeleteSelectedSimulatedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.EditAccessPointAction;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooserMenuItem;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.image.ThumbNailLabel;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointNode;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.transform.Scale;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;

/**
 * One list entry per AccessPoint. getNode returns the card pane and getValue returns the AP
 * snapshot currently held, which each model refresh replaces.
 */
public class AccessPointBox implements ComponentBox<AccessPoint> {

    /**
     * Inline text colours swapped between the selected state (white text on the selection colour)
     * and the unselected state (black text on white) by updateComponentsBasedOnSelectionStatus and
     * doModelComboboxUIAdjustments.
     */
    public static final String WHITE_FONT_STYLE = "-fx-text-fill:white;";
    public static final String BLACK_FONT_STYLE = "-fx-text-fill:black;";
    /**
     * Style classes for the name field. The plain and selected classes are exchanged with
     * UIUtil.replaceStyleClass when selection changes, and createNameTextField applies the narrow
     * padding class together with the plain class.
     */
    public static final String AP_BOX_TEXTFIELD_STYLECLASS = "ap-box-text-field";
    public static final String AP_BOX_TEXTFIELD_SELECTED_STYLECLASS = "ap-box-text-field-selected";
    public static final String AP_BOX_TEXTFIELD_NORMAL_PADDING_STYLECLASS = "ap-box-text-field-normal-padding";
    public static final String AP_BOX_TEXTFIELD_NARROW_PADDING_STYLECLASS = "ap-box-text-field-narrow-padding";
    /**
     * Design width of the top row. adjustTopRowComponentWidths works with this value minus 10,
     * i.e. 330 px, which it splits between the name field and the model combo box.
     */
    private static final int TOP_ROW_WIDTH = 340;
    public static final int AP_SELECTION_COMBOBOX_WIDTH = 190;
    public static final int AP_SELECTION_COMBOBOX_HEIGHT = 22;
    /**
     * Used as the left padding of the expanded row that holds the thumbnail and location label.
     */
    public static final int TEXT_FIELD_BORDER_TO_TEXT_BEGIN_GAP = 7;
    /**
     * Constant to limit the amount of characters that are visualized on the GUI
     * on AP name and AP model lists (text components).
     */
    private static final int MAX_CHAR_SHOW_LIMIT_ON_TEXT_COMPONENT = 44;
    /**
     * Width in px of the left border that carries the AP colour. An AP without a colour gets a
     * transparent border of the same width, so the layout does not shift when a colour is chosen.
     */
    private static final double COLOR_RIBBON_WIDTH = 5.0;

    /**
     * Icons are loaded once for the class. Every state change wraps them in a new ImageView,
     * because a JavaFX node can sit in only one parent at a time.
     */
    private static final Image MY_AP_ICON = IconManager.getIconAsJfxImage("my-icon-enabled.png");
    private static final Image MY_AP_DESELECTED = IconManager.getIconAsJfxImage("my-icon-disabled.png");
    private static final Image AP_EDIT_BUTTON_ICON = IconManager.getIconAsJfxImage("notes-more-options_64.png");
    private static final Image AP_EDIT_BUTTON_ICON_WHITE = IconManager.getIconAsJfxImage("notes-more-options-white_64.png");
    private static final Image AP_EXPAND_ICON = IconManager.getIconAsJfxImage("arrow-grey.png");
    private static final Image AP_EXPAND_ICON_WHITE = IconManager.getIconAsJfxImage("arrow-white.png");
    private static final Image AP_NOTE_ICON = IconManager.getIconAsJfxImage("comment-icon.png");
    private static final Image AP_NOTE_ICON_WHITE = IconManager.getIconAsJfxImage("comment-icon-white.png");
    /**
     * Shrinks button icons to a quarter of their image size. The expand arrow uses 0.20 instead
     * once selection styling has run, and the note icon uses AP_NOTE_ICON_SCALE_FACTOR.
     */
    private static final double ICON_SCALE_FACTOR = 0.25;
    private static final double AP_NOTE_ICON_SCALE_FACTOR = 0.5;
    /**
     * Mini-map thumbnail size in px. The same numbers go to ThumbnailMapObjectPositioner, so the
     * AP icon is placed in the thumbnail's own coordinate space.
     */
    private static final int MINIMAP_WIDTH = 140;
    private static final int MINIMAP_HEIGHT = 112;
    /**
     * Serves as both zoom factor and scale for the mini-map AP icon. Half of it is subtracted from
     * the computed position so the icon is centred on the AP's spot.
     */
    private static final double MINIMAP_AP_ICON_SIZE = 10.0;
    /**
     * Label of the placeholder option that stands for "no vendor". Choosing an option whose vendor
     * model describes as this text clears the AP's vendor model.
     */
    public static final String NO_VENDOR = Messages.getString("AccessPointBox.NoVendor");

    /**
     * Returned by getColor for APs without a colour code. getColorOpt maps it back to an empty
     * Optional.
     */
    public static final Color NO_SELECTED_COLOR = Color.TRANSPARENT;

    /**
     * Vendor names of all known AP types, shared by every box. initApVendorNamesSetIfEmpty loads
     * it only while the set is empty, so once filled it is not reloaded.
     */
    private static Set<String> ACCESS_POINT_TYPE_VENDOR_NAMES = new HashSet<>();

    /**
     * Clipboard format for dragging an unplaced AP from the list onto the map. On drag done, the
     * value stored under this format is read back as a point and turned into a map position.
     */
    public static DataFormat apDragAndDropDataFormat = new DataFormat("com.sellenia.geometry2d.Point2D");

    private final AccessPointService accessPointService;
    private final AntennaTypeRepository antennaTypeRepository;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regDomainSelection;
    private final CommandHistory commandExecutor;
    private final MapCoordinateModel mapCoordinateModel;
    private final SystemSettings systemSettings;
    private final VisualizationControl visualizationControl;

    /**
     * Snapshot of the domain AP, replaced on each refresh. Handlers use only its id to look up the
     * current instance before changing anything.
     */
    private AccessPoint accessPoint;
    /**
     * Vendor model the combo box was last built for. A refresh rebuilds the combo box only when
     * the AP's vendor model no longer equals this value.
     */
    private Optional<AccessPointVendorModel> modelComboBoxApVendorModel;
    private final ToggleButton myAccessPointSelectButton;
    private final TextField nameTextField;
    private final RadiosController radiosController;
    private final GroupItemSelectionController<AccessPoint> selectionController;
    /**
     * Handed to the GroupItemSelectionController. Any change restyles the whole card through the
     * listener added in createMainBox.
     */
    private final BooleanProperty apSelectedProperty = new SimpleBooleanProperty();
    private final Button apEditButton;
    private final ContextMenu apEditButtonContextMenu;
    private final Label apNoteIndicationLabel;
    private final HBox boxExpandNode;
    private final ToggleButton boxExpandButton;
    /**
     * Bound both ways to the expand toggle and also set by setExpand. When true and the AP has a
     * known position, the expanded area is added below the middle column.
     */
    private final BooleanProperty boxExpanded;
    private final Pane node;
    private final NoteImageHandler noteImageHandler;
    private final ProjectService projectService;
    private final AccessPointNode minimapApIcon;
    private final ThumbNailLabel positionThumbnail;
    private final Label apLocationLabel;
    private final BorderPane topRow;
    private final VBox leftPane;
    private final Pane thumbnailPane;
    private final VBox tagsContainer;
    private final AccessPointTagView apTagView;
    private final Label moreTagsIndicationLabel;
    private final WindowContext parent;
    /**
     * Stays null until the asynchronous build in createModelComboBox finishes on the JavaFX
     * thread, which is why the width and style code checks it for null first.
     */
    private SearchableComboBox<AccessPointType> modelComboBox;

    /**
     * Guards name commits. It is set while a model refresh runs and while a name command is
     * pending, and updateAccessPointNameFromTextField does nothing while it is set.
     */
    private final AtomicBoolean updatingValues = new AtomicBoolean();

    @SuppressWarnings("checkstyle:ParameterNumber")
    public AccessPointBox(AccessPointService accessPointService, ThumbnailService thumbnailService, CommandHistory commandExecutor,
            AccessPointGroup accessPointGroup, RadioGroup radioGroup, LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection,
            AccessPoint accessPoint, RegulatoryDomainSelection regDomainSelection, AntennaTypeRepository antennaTypeRepository,
            WindowContext parent, RecentlyUsedElementsList<FileEntry> recentlyUsedObjects, ProjectService projectService,
            MapCoordinateModel coordinateModel, SystemSettings systemSettings, VisualizationControl visualizationControl) {
        this.accessPointService = accessPointService;
        this.antennaTypeRepository = antennaTypeRepository;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.regDomainSelection = regDomainSelection;
        this.commandExecutor = commandExecutor;
        this.accessPoint = accessPoint;
        this.mapCoordinateModel = coordinateModel;
        this.systemSettings = systemSettings;
        this.visualizationControl = visualizationControl;

        noteImageHandler = new NoteImageHandler(recentlyUsedObjects, commandExecutor);
        this.projectService = projectService;
        apEditButtonContextMenu = new ContextMenu();
        // Consumes Enter presses before the context menu handles them, so Enter typed while the
        // menu is open does not fire a menu item.
        apEditButtonContextMenu.addEventFilter(KeyEvent.KEY_PRESSED, ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                ke.consume();
            }
        });
        this.parent = parent;
        // The button is created here, but its action that opens the context menu is attached later
        // in updateAPEditButtonContextMenuItems.
        this.apEditButton = createAPEditButton(parent);
        apNoteIndicationLabel = new Label();
        this.topRow = new BorderPane();
        // Needs accessPoint to be assigned already, because the label text reads the name of the
        // AP position's map.
        this.apLocationLabel = new Label(createApLocationLabelText());
        tagsContainer = new VBox();
        moreTagsIndicationLabel = new Label();
        // Starts the combo box build asynchronously. topRow must already exist, because
        // doModelComboboxUIAdjustments later places the finished combo box on its right side.
        createModelComboBox();
        // The name field and the "my AP" toggle must exist before createMainBox, which adds them
        // to the layout.
        nameTextField = createNameTextField();
        myAccessPointSelectButton = createMyAccessPointSelectButton();

        radiosController = new RadiosController(accessPointService, commandExecutor, radioGroup, lengthUnitSelection, txPowerUnitSelection,
                regDomainSelection);
        boxExpanded = new SimpleBooleanProperty(false);
        // boxExpanded must be created first, because the toggle binds its selected property to it.
        boxExpandButton = createExpandButton();
        selectionController = new GroupItemSelectionController<>(accessPointGroup, accessPoint, apSelectedProperty, commandExecutor);
        // Order matters here: the icon and the thumbnail must exist before
        // createPositionThumbnailPane stacks them, and that pane must exist before
        // updateExpandNode adds it to the expand node.
        minimapApIcon = createMiniMapApIcon();
        positionThumbnail = createPositionThumbnail(thumbnailService);
        this.thumbnailPane = createPositionThumbnailPane();
        boxExpandNode = createExpandNode();
        updateExpandNode();
        // Created before createMainBox, which fills leftPane and places it in the first grid
        // column.
        leftPane = new VBox(5.0);
        leftPane.setAlignment(Pos.TOP_CENTER);
        node = createMainBox();
        // The tag view needs the finished card node, so it is built after createMainBox. Its
        // update listener redraws the tag area and reapplies selection styling to the new tag
        // nodes.
        apTagView = new AccessPointTagView(accessPointService, accessPoint, commandExecutor, true, node, systemSettings, parent);
        apTagView.addTagUpdateListener(() -> {
            updateTagList();
            updateTagComponentsBasedOnSelectionStatus(apSelectedProperty.get());
        });
        // Brings every part of the card in line with the initial AP, in the same steps a model
        // refresh later uses.
        updateApDraggableState();
        updateBoxExpandButtonState();
        updateApNoteIndicationLabel();
        updateRadios();
        updateComponentsBasedOnSelectionStatus();
        apTagView.updateFromModel(accessPoint);
        updateAPEditButtonContextMenuItems();
        updateTagList();
        updateAPColor();
    }

    /**
     * Rebuilds the tag area. Up to two tag nodes are shown inline; with more, a single clickable
     * label reads the count and the localised tags word (for example "3 Tags") and opens a popover
     * with a second tag view.
     */
    private void updateTagList() {
        tagsContainer.getChildren().clear();

        // Add Tag Labels
        List<Node> tagLabelNodes = apTagView.getTagEditNodes();
        int numberOfTagLabelNodes = tagLabelNodes.size();
        if (numberOfTagLabelNodes <= 2) {
            // Show up to 2 tags directly
            tagsContainer.getChildren().setAll(tagLabelNodes);
        } else {
            // Show "# tags" with "popover" of tags
            moreTagsIndicationLabel.setPadding(new Insets(0, 0, 0, 2));
            moreTagsIndicationLabel.setCursor(Cursor.HAND);
            moreTagsIndicationLabel.setText(numberOfTagLabelNodes + " " + Messages.getString("AccessPointBox.Tags"));

            // The handler is replaced on every rebuild, so the label never holds more than one
            // press handler.
            moreTagsIndicationLabel.setOnMousePressed(mouseEvent -> {
                // Hides the inline view's add-tag popover first, so two tag popovers are not open
                // at the same time.
                apTagView.getAddTagPopup().hide();

                // The AP is fetched on the AWT thread, and all popover UI is then built on the
                // JavaFX thread through Platform.runLater.
                runActionOnDomainAp(apDomain -> {
                    Platform.runLater(() -> {
                        PopOver nonDraggablePopOver = UIUtil.createNonDraggablePopOver();
                        nonDraggablePopOver.setArrowLocation(ArrowLocation.TOP_LEFT);
                        // A separate tag view built from the freshly fetched AP, not from the held
                        // snapshot, so the popover edits current data.
                        AccessPointTagView apInnerTagView = new AccessPointTagView(accessPointService, apDomain, commandExecutor, false, node,
                                systemSettings, parent);
                        VBox editTagPopupBox = new VBox(5.0);
                        editTagPopupBox.setPadding(new Insets(10));
                        editTagPopupBox.getChildren().setAll(apInnerTagView.getTagEditNodes());
                        // After each tag change, the popover closes once two or fewer tags remain,
                        // because updateTagList then shows them inline. Otherwise the popover
                        // content is replaced with the new tag nodes.
                        apInnerTagView.addTagUpdateListener(() -> {
                            Platform.runLater(() -> {
                                editTagPopupBox.requestFocus();
                                List<Node> tagEditNodes = apInnerTagView.getTagEditNodes();
                                if (tagEditNodes.size() <= 2) {
                                    nonDraggablePopOver.hide();
                                } else {
                                    editTagPopupBox.getChildren().setAll(apInnerTagView.getTagEditNodes());
                                }
                            });
                        });
                        nonDraggablePopOver.setContentNode(editTagPopupBox);

                        // Blocks visualization updates while the popover shows and lifts the block
                        // when it hides.
                        nonDraggablePopOver.showingProperty().addListener((observable, oldValue, newValue) -> {
                            visualizationControl.setShouldBlockVisualizationUpdates(newValue);
                        });

                        // Hide the popup when Enter is released in an edit field of the inner view
                        apInnerTagView.getTagEditViews().forEach(apInnerTagEditView -> {
                            TextField apInnerTagEditTextField = apInnerTagEditView.getTagEditTextField();
                            apInnerTagEditTextField.setOnKeyReleased(e -> {
                                if (e.getCode().equals(KeyCode.ENTER)) {
                                    nonDraggablePopOver.hide();
                                }
                            });
                        });

                        nonDraggablePopOver.show(moreTagsIndicationLabel, -5);
                        editTagPopupBox.requestFocus();
                    });
                });
            });

            tagsContainer.getChildren().setAll(moreTagsIndicationLabel);
        }
    }

    /**
     * Lazily fills the shared vendor-name set from every AP type the service streams. Both list
     * builders call it before reading the set.
     */
    private static void initApVendorNamesSetIfEmpty(AccessPointService accessPointService) {
        if (ACCESS_POINT_TYPE_VENDOR_NAMES.isEmpty()) {
            ACCESS_POINT_TYPE_VENDOR_NAMES = accessPointService.streamAccessPointTypes().map(AccessPointType::getVendorName).collect(toSet());
        }
    }

    /**
     * True only when the AP has a vendor model with a non-empty vendor and an empty model, i.e. a
     * vendor-only choice. An AP without a vendor model gives false.
     */
    public static boolean apHasVendorWithoutModel(AccessPoint accessPoint) {
        Optional<AccessPointVendorModel> apVendorModel = accessPoint.getApVendorModel();
        return apVendorModel.isPresent() &&
                !apVendorModel.get().getVendor().getVendor().isEmpty() &&
                apVendorModel.get().getModel().getModel().isEmpty();
    }

    /**
     * Option list for one AP's model combo box. Types are first filtered to Bluetooth-only types
     * if the AP has only Bluetooth radios, and to the other types otherwise. Simulated APs get the
     * filtered types in service order. Other APs also get one vendor-only type per known vendor,
     * sorted with the AP's own vendor first. Either list may be led by a placeholder entry for the
     * current value.
     */
    public static List<AccessPointType> createApTypeSelectionList(AccessPoint accessPoint, AccessPointService accessPointService, Optional<AccessPointType> selectedAPType) {
        initApVendorNamesSetIfEmpty(accessPointService);
        // Example: an AP that has both a Bluetooth radio and a Wi-Fi radio is not Bluetooth-only,
        // so every Bluetooth-only type is dropped.
        Predicate<AccessPointType> bluetoothApFilter =  accessPoint.hasOnlyBluetoothRadios() ?
                accessPointType -> accessPointType.hasOnlyBluetoothRadio() :
                accessPointType -> !accessPointType.hasOnlyBluetoothRadio();
        List<AccessPointType> apTypesFiltered = accessPointService.getAccessPointTypeSelection().getOptions().stream().filter(bluetoothApFilter)
                .collect(toList());
        List<AccessPointType> modelComboboxOptions = new ArrayList<>();
        // For a simulated AP, selectedAPType is empty when the AP's vendor model matched no known
        // type. The placeholder then keeps the current value selectable as the first option.
        if (accessPoint.hasSimulatedRadios()) {
            // Show list of AP types filtered by Bluetooth radios, led by the AP's own vendor and model if they are not in the selection
            if (!selectedAPType.isPresent()) {
                // Add placeholder AP type, as the selection does not contain the currently selected model
                if (accessPoint.getApVendorModel().isPresent()) {
                    modelComboboxOptions.add(new AccessPointType(accessPoint.getApVendorModel().get().getVendor().getVendor(),
                            accessPoint.getApVendorModel().get().getModel().getModel(), new DefaultRadioType[0]));
                } else {
                    modelComboboxOptions.add(createDummyNoVendorApType());
                }
            }
            // List all filtered AP types as options
            modelComboboxOptions.addAll(apTypesFiltered);

        } else {
            // Show list of AP types for regular AP filtered by Bluetooth radios, together with vendor-only types,
            // and the AP's vendor if it is missing from the list of known vendors
            // or None option if the AP has no vendor model
            apTypesFiltered.addAll(ACCESS_POINT_TYPE_VENDOR_NAMES.stream().map(v -> new AccessPointType(v, "", new DefaultRadioType[0]))
                    .collect(toList()));
            String vendorName = null;
            if (apHasVendorWithoutModel(accessPoint)) {
                vendorName = accessPoint.getApVendorModel().get().describe();
            }
            // A vendor-only AP whose vendor model description is not among the known vendor names
            // gets its own vendor-only entry first. An AP with no vendor model gets the no-vendor
            // entry instead, and an AP with a full model gets no leading entry.
            if (vendorName != null && !ACCESS_POINT_TYPE_VENDOR_NAMES.contains(vendorName)) {
                modelComboboxOptions.add(new AccessPointType(accessPoint.getApVendorModel().get().getVendor().getVendor(), "", new DefaultRadioType[0]));
            } else if (!accessPoint.getApVendorModel().isPresent()) {
                modelComboboxOptions.add(createDummyNoVendorApType());
            }
            // Show types of the AP's own vendor at the top of the dropdown list and the others in natural order
            final Optional<String> vendorNameOptional = accessPoint.getVendorName();
            // Types whose vendor equals the AP's vendor, ignoring case, rank before all others.
            // Within each group, descriptions are ordered by AlphanumComparator. For an AP of
            // vendor V, all V types precede W types, even if W would sort first by name.
            apTypesFiltered.sort(new Comparator<AccessPointType>() {
                @Override
                public int compare(AccessPointType type1, AccessPointType type2) {
                    String type1Vendor = type1.getAccessPointVendorModel().getVendor().getVendor();
                    String type2Vendor = type2.getAccessPointVendorModel().getVendor().getVendor();
                    if (vendorNameOptional.isPresent()) {
                        if (type1Vendor.equalsIgnoreCase(vendorNameOptional.get()) && !type2Vendor.equalsIgnoreCase(vendorNameOptional.get())) {
                            return -1;
                        } else if (!type1Vendor.equalsIgnoreCase(vendorNameOptional.get()) && type2Vendor.equalsIgnoreCase(vendorNameOptional.get())) {
                            return 1;
                        }
                    }
                    return AlphanumComparator.INSTANCE.compare(type1.getAccessPointVendorModel().describe(), type2.getAccessPointVendorModel().describe());
                }
            });
            modelComboboxOptions.addAll(apTypesFiltered);
        }
        return modelComboboxOptions;
    }

    /**
     * Option list for editing several APs at once. Types stay Bluetooth-only only if every AP has
     * only Bluetooth radios; any other AP switches the filter to the non-Bluetooth-only types. An
     * empty AP list keeps the Bluetooth-only filter. Placeholders come first, then the filtered
     * types.
     */
    public static List<AccessPointType> createApTypeSelectionListForMultipleAPs(List<AccessPoint> accessPoints, AccessPointService accessPointService, Optional<AccessPointType> selectedAPType) {
        initApVendorNamesSetIfEmpty(accessPointService);
        Predicate<AccessPointType> bluetoothApFilter =  accessPointType -> accessPointType.hasOnlyBluetoothRadio();
        for (AccessPoint accessPoint : accessPoints) {
            if (!accessPoint.hasOnlyBluetoothRadios()) {
                bluetoothApFilter = accessPointType -> !accessPointType.hasOnlyBluetoothRadio();
            }
        }

        List<AccessPointType> apTypesFiltered = accessPointService.getAccessPointTypeSelection().getOptions().stream().filter(bluetoothApFilter)
                .collect(toList());
        List<AccessPointType> modelComboboxOptions = new ArrayList<>();
        // Remains true only if no AP is simulated and, when the service has no simulated
        // selection, none of the APs has a vendor model. Only then is the no-vendor entry added.
        boolean doNotAddNoneVendorInSelectionList = true;
        for (AccessPoint accessPoint : accessPoints) {
            if (accessPoint.hasSimulatedRadios()) {
                doNotAddNoneVendorInSelectionList = false;
                // Each simulated AP with a vendor model adds its own placeholder when no type is
                // selected, so the list gets one placeholder per such AP.
                if (!selectedAPType.isPresent()) {
                    // Add placeholder AP type, as the selection does not contain the currently selected model
                    if (accessPoint.getApVendorModel().isPresent()) {
                        modelComboboxOptions.add(new AccessPointType(accessPoint.getApVendorModel().get().getVendor().getVendor(),
                                accessPoint.getApVendorModel().get().getModel().getModel(), new DefaultRadioType[0]));
                    }
                }
            }
        }
        // Vendor-only entries, unknown-vendor entries and sorting depend on the service's
        // simulated selection, not on the simulated state of the APs passed in.
        if (!accessPointService.hasSimulatedSelected()) {
            // Add vendor-only types, and the vendors of APs that are missing from the list of known vendors
            apTypesFiltered.addAll(ACCESS_POINT_TYPE_VENDOR_NAMES.stream().map(v -> new AccessPointType(v, "", new DefaultRadioType[0]))
                    .collect(toList()));
            for (AccessPoint accessPoint : accessPoints) {
                String vendorName = null;
                if (accessPoint.getApVendorModel().isPresent()) {
                    doNotAddNoneVendorInSelectionList = false;
                }
                if (apHasVendorWithoutModel(accessPoint)) {
                    vendorName = accessPoint.getApVendorModel().get().describe();
                }
                // The NO_VENDOR check stops a vendor described by the placeholder label from
                // producing a second no-vendor entry.
                if (vendorName != null && !ACCESS_POINT_TYPE_VENDOR_NAMES.contains(vendorName) && !vendorName.equals(NO_VENDOR)) {
                    modelComboboxOptions.add(new AccessPointType(accessPoint.getApVendorModel().get().getVendor().getVendor(), "",
                            new DefaultRadioType[0]));
                }
            }

            // Sort AP types in natural order
            apTypesFiltered.sort(new Comparator<AccessPointType>() {
                @Override
                public int compare(AccessPointType type1, AccessPointType type2) {
                    return AlphanumComparator.INSTANCE.compare(type1.getAccessPointVendorModel().describe(), type2.getAccessPointVendorModel().describe());
                }
            });
        }

        if (!accessPointService.hasSimulatedSelected()  && doNotAddNoneVendorInSelectionList) {
            modelComboboxOptions.add(createDummyNoVendorApType());
        }
        modelComboboxOptions.addAll(apTypesFiltered);
        return modelComboboxOptions;
    }

    /**
     * Placeholder type with vendor NO_VENDOR, an empty model and no radio types. Both list
     * builders use it as the leading "none" option.
     */
    private static AccessPointType createDummyNoVendorApType() {
        return new AccessPointType(NO_VENDOR, "", new DefaultRadioType[0]);
    }

    /**
     * Records which vendor model is being shown, then resolves the AP's type and the option list
     * on the AWT thread, and finally builds the combo box on the JavaFX thread. A vendor-only AP
     * gets a type created from its vendor model, because the lookup would not find one.
     */
    private void createModelComboBox() {
        modelComboBoxApVendorModel = accessPoint.getApVendorModel();
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            Optional<AccessPointType> accessPointType;
            if (apHasVendorWithoutModel(accessPoint)) {
                accessPointType = AccessPointService.createAccessPointType(accessPoint.getApVendorModel());
            } else {
                accessPointType = accessPointService.findAccessPointType(accessPoint.getApVendorModel());
            }
            List<AccessPointType> modelComboboxOptions = createApTypeSelectionList(accessPoint, accessPointService, accessPointType);
            Platform.runLater(() -> initModelComboBox(modelComboboxOptions, accessPointType));
        });
    }

    /**
     * Selects the AP's type or, when none was resolved, the first option; get(0) needs a non-empty
     * list. For a simulated AP with no resolved type, that first option is always the placeholder.
     */
    private void initModelComboBox(List<AccessPointType> modelComboboxOptions, Optional<AccessPointType> accessPointType) {
        BaseObjectSelection<AccessPointType> modelComboboxSelection = new BaseObjectSelection<>();
        modelComboboxSelection.setOptions(modelComboboxOptions);
        if (accessPointType.isPresent()) {
            modelComboboxSelection.select(accessPointType.get());
        } else {
            modelComboboxSelection.select(modelComboboxSelection.getOptions().get(0));
        }
        SearchableComboBoxData<AccessPointType> modelComboBoxData = new ObjectSelectionSearchableComboBoxData<>(modelComboboxSelection, systemSettings, "ApToolAccessPointType", false);
        this.modelComboBox = SearchableComboBox.create(new SearchableComboBoxModel<>(modelComboBoxData), AP_SELECTION_COMBOBOX_WIDTH, AP_SELECTION_COMBOBOX_HEIGHT);
        // For simulated APs, a click on a different type asks for confirmation. If confirmed, the
        // type is selected in the service's type selection and getMeasuredRadios runs for the
        // current AP. After the dialog closes, the combo box is rebuilt whether or not the user
        // confirmed.
        if (accessPoint.hasSimulatedRadios()) {
            modelComboBox.addItemClickedListener(() -> {
                AccessPointType selectedApType = modelComboBoxData.selectedItemProperty().get();
                if (accessPoint.getApVendorModel().isPresent() &&
                        !selectedApType.toString().equals(accessPoint.getApVendorModel().get().describe())) {
                    // Another model was selected for a simulated AP: ask for confirmation before replacing it
                    Alert replaceApModelAlert = UIUtil.createAlert(Alert.AlertType.CONFIRMATION, Optional.empty(),
                            Messages.getString("AccessPointBox.ReplaceApModelConfirmation"));
                    Optional<ButtonType> buttonTypeOptional = WindowContext.getWindowParentForNode(node).showAlert(replaceApModelAlert);
                    if (buttonTypeOptional.isPresent() && buttonTypeOptional.get().equals(ButtonType.OK)) {
                        runActionOnDomainAp(apDomain -> {
                            accessPointService.getAccessPointTypeSelection().select(selectedApType);
                            accessPointService.getMeasuredRadios(Collections.singletonList(apDomain));
                        });
                    }
                    createModelComboBox();
                }
            });
        } else {
            // For other APs, every change of the selected item is written as a quietly recorded
            // command, and the no-vendor entry clears the vendor model. The listener is added
            // after the initial select, so building the combo box writes nothing back.
            modelComboBoxData.selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                AccessPointType selectedApType = newValue;
                Optional<AccessPointVendorModel> apVendorModel;
                if (selectedApType.getAccessPointVendorModel().describe().equals(NO_VENDOR)) {
                    apVendorModel = Optional.empty();
                } else {
                    apVendorModel = Optional.of(selectedApType.getAccessPointVendorModel());
                }
                runActionOnDomainAp(apDomain -> commandExecutor.executeAndRecordQuietly(createCommand(() -> apDomain.setApVendorModel(apVendorModel))));
            });
        }
        doModelComboboxUIAdjustments();
    }

    /**
     * Styles the new combo box for the current selection state and places it in the top row. The
     * widths are adjusted here because earlier calls skipped that step while the combo box was
     * still null.
     */
    private void doModelComboboxUIAdjustments() {
        modelComboBox.setStyleForApList();
        modelComboBox.getNode().setCursor(Cursor.HAND);
        modelComboBox.getNode().setOnMouseReleased(mouseEvent -> handleApSelectionByComponentMouseClickRelease(mouseEvent));
        setSelectedBackgroundColor(modelComboBox.getNode(), apSelectedProperty.get());
        if (apSelectedProperty.get()) {
            modelComboBox.getLabel().setStyle(WHITE_FONT_STYLE);
        } else {
            modelComboBox.getLabel().setStyle(BLACK_FONT_STYLE);
        }
        modelComboBox.setExpandExtraPopupWidthToTheLeft();
        topRow.setRight(modelComboBox.getNode());
        adjustTopRowComponentWidths();
    }

    @SuppressWarnings("PMD.CloseResource")
    private TextField createNameTextField() {
        TextField nameTextField = new TextField();
        BorderPane.setAlignment(nameTextField, Pos.BOTTOM_CENTER);
        nameTextField.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 12));
        nameTextField.getStyleClass().addAll(AP_BOX_TEXTFIELD_STYLECLASS, AP_BOX_TEXTFIELD_NARROW_PADDING_STYLECLASS);
        nameTextField.getStyleClass().add("ap-box-text-field-ap-name");
        nameTextField.setCursor(Cursor.HAND);
        nameTextField.setOnMouseReleased(mouseEvent -> {
            handleApSelectionByComponentMouseClickRelease(mouseEvent);
        });
        // The tooltip shows the full name, which may be wider than the field; an empty name
        // removes the tooltip.
        nameTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty()) {
                nameTextField.setTooltip(null);
            } else {
                nameTextField.setTooltip(ToolTipUtil.createHtmlTooltipJfx(newValue, ToolTipUtil.TOOLTIP_WIDTH_300));
            }
        });
        // Set after the listener is added, so the initial name also gets its tooltip.
        nameTextField.setText(accessPoint.getAccessPointNote().getName());
        // Enter moves focus to the card, which makes the field lose focus and triggers the commit
        // below.
        nameTextField.setOnAction(event -> node.requestFocus());
        nameTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                updateAccessPointNameFromTextField();
            }
        });
        return nameTextField;
    }

    /**
     * Handles selection for clicks anywhere on the card. The event is consumed first, so a click
     * on a child control does not bubble to the card's own handler and run twice. With the toggle
     * key, the AP's radios are removed from the selection if the AP is among the selected APs, and
     * added otherwise.
     */
    private void handleApSelectionByComponentMouseClickRelease(MouseEvent mouseEvent) {
        mouseEvent.consume();
        if (ShortcutKeyUtility.isToggleSelectionKeyDownOnMouseRelease(mouseEvent)) {
            runActionOnDomainAp(apDomain -> {
                // Handle control+click
                if (accessPointService.getSelectedRadios().getAccessPoints().contains(apDomain)) {
                    accessPointService.deselectRadios(apDomain.getRadios());
                } else {
                    accessPointService.selectRadios(apDomain.getRadios());
                }
            });
        } else {
            // A plain click replaces the selection with this AP's radios. It does nothing when the
            // selected set already equals exactly this AP's radios, which avoids a needless
            // selection change.
            runActionOnDomainAp(apDomain -> {
                // Handle plain click
                Set<?> selectedRadios = accessPointService.getSelectedRadios().members().collect(toSet());
                Set<?> clickedApRadios = apDomain.radios().collect(toSet());
                if (!selectedRadios.equals(clickedApRadios)) {
                    accessPointService.replaceSelectedRadios(apDomain.getRadios());
                }
            });
        }
    }

    /**
     * A transparent icon button. Its mouse release also goes through selection handling, and the
     * action that opens the menu is attached in updateAPEditButtonContextMenuItems.
     */
    private Button createAPEditButton(WindowContext parent) {
        Button apEditButton = new Button();
        apEditButton.setPadding(new Insets(8, 0, 0, 8));
        apEditButton.setStyle("-fx-background-color: transparent;");
        apEditButton.setGraphic(IconManager.scaledImageView(new ImageView(AP_EDIT_BUTTON_ICON), ICON_SCALE_FACTOR));
        apEditButton.setCursor(Cursor.HAND);
        apEditButton.setOnMouseReleased(mouseEvent -> {
            handleApSelectionByComponentMouseClickRelease(mouseEvent);
        });
        return apEditButton;
    }

    /**
     * Rebuilds the whole edit menu on every refresh. The order is: edit, separator, then for
     * simulated APs a delete item or for placed regular APs a clear-from-map item, each with a
     * separator; then add tag, separator, the no-colour item, and one item per AP_COLORS entry.
     */
    private void updateAPEditButtonContextMenuItems() {
        MenuItem editItem = new MenuItem("Edit Access Point");
        editItem.setOnAction(event -> {
            // The edit action is built on the JavaFX thread from the freshly fetched AP and
            // receives the original menu event.
            runActionOnDomainAp(apDomain -> Platform.runLater(
                    () -> new EditAccessPointAction(apDomain, commandExecutor, antennaTypeRepository, lengthUnitSelection,
                            txPowerUnitSelection, regDomainSelection, systemSettings, noteImageHandler, projectService, accessPointService,
                            visualizationControl, parent).eventHandler().accept(event)));
        });

        MenuItem addTagItem = new MenuItem(Messages.getString("AccessPointBox.AddTag"));
        // The add-tag popover content is rebuilt from the inline view's text field and suggestion
        // container each time the menu is rebuilt.
        apTagView.getAddTagPopup().setArrowLocation(ArrowLocation.TOP_LEFT);
        VBox addTagPopupBox = AccessPointTagView.createAddTagPopupContentPane(apTagView.getTagAddTextField(),
                apTagView.getTagSuggestionContainer());
        apTagView.getAddTagPopup().setContentNode(addTagPopupBox);
        addTagItem.setOnAction(event -> {
            // Places the popover in screen coordinates, 20 px to the right of the tag area's left
            // edge and at its bottom edge.
            Bounds bounds = tagsContainer.localToScreen(tagsContainer.getBoundsInLocal());
            apTagView.getAddTagPopup().show(tagsContainer, bounds.getMinX() + 20.0, bounds.getMaxY());
        });

        apEditButtonContextMenu.getItems().setAll(editItem, new SeparatorMenuItem(), addTagItem, new SeparatorMenuItem());
        apEditButton.setOnAction(event -> {
            if (!apEditButtonContextMenu.isShowing()) {
                apEditButtonContextMenu.show(apEditButton, Side.BOTTOM, 0.0, 0.0);
            }
        });

        if (accessPoint.hasSimulatedRadios()) {
            MenuItem deleteItem = new MenuItem(Messages.getString("AccessPointBox.DeleteAccessPoint"));
            // The action receives only the service and the command history, not this AP, so what
            // it removes depends on the service's current selection.
            deleteItem.setOnAction(event -> new DeleteSelectedSimulatedAccessPointsAction(accessPointService, commandExecutor).handle(event));
            // Inserted at index 2, so the item and its separator land before the add-tag item.
            apEditButtonContextMenu.getItems().add(2, deleteItem);
            apEditButtonContextMenu.getItems().add(3, new SeparatorMenuItem());
        } else if (!accessPoint.getPosition().isUnknown()) {
            MenuItem clearAPMapCoords = new MenuItem(Messages.getString("AccessPointBox.ClearAccessPointFromMap"));
            apEditButtonContextMenu.getItems().add(2, clearAPMapCoords);
            apEditButtonContextMenu.getItems().add(3, new SeparatorMenuItem());
            clearAPMapCoords.setOnAction(event -> {
                // Clears the position directly on the domain AP, without creating a command.
                runActionOnDomainAp(apDomain -> apDomain.setPosition(NullPosition.INSTANCE));
            });
        }

        // Add default colour (no selectable colour)
        apEditButtonContextMenu.getItems().add(createAPColorCustomMenuItem(Optional.empty()));

        for (String colorItem : AccessPoint.AP_COLORS) {
            CustomMenuItem apColorMenuItem = createAPColorCustomMenuItem(Optional.of(colorItem));
            apEditButtonContextMenu.getItems().add(apColorMenuItem);
        }
    }

    /**
     * Choosing a colour records a quiet command that sets the code, or clears it for the empty
     * entry. The ribbon changes on the next model refresh, through updateAPColor.
     */
    private CustomMenuItem createAPColorCustomMenuItem(Optional<String> colorItem) {
        CustomMenuItem apColorMenuItem = new ColorChooserMenuItem(colorItem);

        apColorMenuItem.setOnAction(event -> {
            // Set selected colour
            runActionOnDomainAp(apDomain -> commandExecutor.executeAndRecordQuietly(createCommand(() -> {
                Optional<String> colorCode = Optional.empty();
                if (colorItem.isPresent()) {
                    colorCode = Optional.of(colorItem.get());
                }
                apDomain.setColor(colorCode);
            })));
        });

        return apColorMenuItem;
    }

    /**
     * The action flips the flag on the freshly fetched AP instead of reading the toggle state.
     * Each refresh then resets the toggle's selected state from the model.
     */
    private ToggleButton createMyAccessPointSelectButton() {
        ToggleButton myAccessPointSelectButton = new ToggleButton();
        myAccessPointSelectButton.setGraphic(IconManager.scaledImageView(new ImageView(MY_AP_ICON), ICON_SCALE_FACTOR));
        myAccessPointSelectButton.setStyle("-fx-background-color: transparent;");
        myAccessPointSelectButton.setSelected(accessPoint.isMyAccessPoint());
        myAccessPointSelectButton.setOnAction(event -> {
            runActionOnDomainAp(apDomain -> apDomain.setMyAccessPoint(!apDomain.isMyAccessPoint()));
        });
        // Keeps the icon in step with the selected state, however that state changes.
        myAccessPointSelectButton.selectedProperty().addListener((obs, oldVal, newVal) -> {
            setMyApButtonGraphic(myAccessPointSelectButton, newVal);
        });
        setMyApButtonGraphic(myAccessPointSelectButton, accessPoint.isMyAccessPoint());
        myAccessPointSelectButton.setCursor(Cursor.HAND);
        myAccessPointSelectButton.setOnMouseReleased(mouseEvent -> {
            handleApSelectionByComponentMouseClickRelease(mouseEvent);
        });
        return myAccessPointSelectButton;
    }

    /**
     * Shows the enabled icon when the flag is true and the disabled icon otherwise, in a new
     * ImageView each time.
     */
    private static void setMyApButtonGraphic(ToggleButton myAccessPointSelectButton, boolean apIsSelected) {
        if (apIsSelected) {
            myAccessPointSelectButton.setGraphic(IconManager.scaledImageView(new ImageView(MY_AP_ICON), ICON_SCALE_FACTOR));
        } else {
            myAccessPointSelectButton.setGraphic(IconManager.scaledImageView(new ImageView(MY_AP_DESELECTED), ICON_SCALE_FACTOR));
        }
    }

    private void updateRadios() {
        radiosController.updateRadios(accessPoint.getRadios());
    }

    /**
     * Commits the name field as a recorded command on the AWT thread. The flag stays set until the
     * command has run, and a CommandException is rethrown as an unchecked exception.
     */
    private void updateAccessPointNameFromTextField() {
        if (!updatingValues.get()) {
            updatingValues.set(true);
            final String text = nameTextField.getText();
            runActionOnDomainAp(apDomain -> {
                Command command = createCommand(new Runnable() {

                    @Override
                    public void run() {
                        // Compares against the current domain name, so committing an unchanged
                        // name leaves the note untouched.
                        if (!text.equals(apDomain.getAccessPointNote().getName())) {
                            apDomain.getAccessPointNote().setName(text);
                        }
                    }
                });
                try {
                    commandExecutor.executeAndRecord(command);
                } catch (CommandException e) {
                    throw new RuntimeException("Programming error", e);
                } finally {
                    updatingValues.set(false);
                }
            });
        }
    }

    /**
     * Splits 330 px between the name field and the combo box, based on measured text widths.
     * Example: name 100 and combo 150 sum to 250, so the name gets 180 and the combo 150. Name 200
     * and combo 190 are both above 165, so each gets 165. Name 100 and combo 300 give name 100 and
     * combo 230.
     */
    private void adjustTopRowComponentWidths() {
        if (modelComboBox != null) {
            double topRowWidth = TOP_ROW_WIDTH - 10;

            double nameTextFieldPreferredWidth = approximateNeededComponentWidth(nameTextField.getText(), nameTextField.getFont(), Optional.empty());
            double modelComboboxButtonPreferredWidth = approximateNeededComponentWidth(modelComboBox.getLabel().getText(), modelComboBox.getLabel().getFont(), Optional.empty());

            if (nameTextFieldPreferredWidth + modelComboboxButtonPreferredWidth < topRowWidth) {
                // If preferred widths of text element and combobox are smaller than max allowed width, use their preferred width as starting point.
                nameTextField.setPrefWidth(topRowWidth - modelComboboxButtonPreferredWidth);
                adjustModelComboBoxWidth(modelComboboxButtonPreferredWidth);
            } else if (nameTextFieldPreferredWidth > (topRowWidth / 2) && modelComboboxButtonPreferredWidth > (topRowWidth / 2)) {
                // If these both are larger than half of max allowed width, allow both to take half of max allowed width.
                nameTextField.setPrefWidth(topRowWidth / 2);
                adjustModelComboBoxWidth(topRowWidth / 2);
            } else {
                // If combined they are larger than max allowed width, limit this of them that is larger to max allowed width subtracted by pre-ferred width of smaller element.
                if (nameTextFieldPreferredWidth < modelComboboxButtonPreferredWidth) {
                    nameTextField.setPrefWidth(nameTextFieldPreferredWidth);
                    adjustModelComboBoxWidth(topRowWidth - nameTextFieldPreferredWidth);
                } else {
                    nameTextField.setPrefWidth(topRowWidth - modelComboboxButtonPreferredWidth);
                    adjustModelComboBoxWidth(modelComboboxButtonPreferredWidth);
                }
            }
        }
    }

    /**
     * Pins both the combo box node and its label to exactly the given width by setting the same
     * min, pref and max.
     */
    private void adjustModelComboBoxWidth(double width) {
        modelComboBox.getNode().setMinWidth(width);
        modelComboBox.getNode().setPrefWidth(width);
        modelComboBox.getNode().setMaxWidth(width);
        modelComboBox.getLabel().setMinWidth(width);
        modelComboBox.getLabel().setPrefWidth(width);
        modelComboBox.getLabel().setMaxWidth(width);
    }

    /**
     * Approximates the needed width for text element based on text length, font size and padding.
     *
     * @param value
     *            -- text element's text
     * @param font
     *            -- text element's font
     * @param perCharacterPaddingInPixels
     *            -- the padding that 1 character needs based on the longer ascender and descender characters (like 'y' or 'l') .
     * @return the approximated width in pixels
     */
    public static double approximateNeededComponentWidth(String value, Font font, Optional<Double> perCharacterPaddingInPixels) {
        // Measures the text with a detached Text node in the given font and adds per-character
        // padding, 6 px when none is given. Example: for a 60-character name, only the first 44
        // characters are measured, then 6 px is added.
        double perCharacterPaddingInPixelsValue;
        if (perCharacterPaddingInPixels.isEmpty()) {
            perCharacterPaddingInPixelsValue = 6.0;
        } else {
            perCharacterPaddingInPixelsValue = perCharacterPaddingInPixels.get();
        }
        // Calculate string width with a limited number of characters, otherwise very big strings
        // may cause performance problems
        String shortenedText = value.substring(0,
                Math.min(value.length(), MAX_CHAR_SHOW_LIMIT_ON_TEXT_COMPONENT));
        Text text = new Text(shortenedText);
        text.setFont(font);
        return text.getLayoutBounds().getWidth() + perCharacterPaddingInPixelsValue;
    }

    @Override
    public Node getNode() {
        return node;
    }

    private ToggleButton createExpandButton() {
        ToggleButton expandButton = new ToggleButton();
        expandButton.setCursor(Cursor.HAND);
        // Bound both ways, so setExpand and user clicks always agree on the expanded state.
        expandButton.selectedProperty().bindBidirectional(boxExpanded);
        expandButton.setStyle("-fx-background-color: transparent;");
        expandButton.setGraphic(IconManager.scaledImageView(new ImageView(AP_EXPAND_ICON), ICON_SCALE_FACTOR));
        // The arrow points sideways when collapsed and turns 90 degrees when expanded.
        expandButton.selectedProperty()
                .addListener((observable, oldValue, newValue) -> rotateButtonArrowGraphicBasedOnSelectionStatus(expandButton, newValue));
        expandButton.setOnMouseReleased(mouseEvent -> {
            handleApSelectionByComponentMouseClickRelease(mouseEvent);
        });
        return expandButton;
    }

    /**
     * The rotation follows only the boolean passed in. Every caller passes the toggle's selected
     * state, which is the expanded state.
     */
    private static void rotateButtonArrowGraphicBasedOnSelectionStatus(Labeled button, boolean apSelected) {
        if (apSelected) {
            button.getGraphic().setRotate(90);
        } else {
            button.getGraphic().setRotate(0);
        }
    }

    /**
     * Color.web parses the stored code. A code it cannot parse makes it throw
     * IllegalArgumentException.
     */
    public static Color getColor(AccessPoint accessPoint) {
        final Optional<String> colorCode = accessPoint.getColor();
        if (!colorCode.isPresent()) {
            return NO_SELECTED_COLOR;
        }
        return Color.web(colorCode.get());
    }

    /**
     * A stored colour equal to the transparent constant also comes back empty.
     */
    public static Optional<Color> getColorOpt(AccessPoint accessPoint) {
        var color = AccessPointBox.getColor(accessPoint);

        if (!color.equals(NO_SELECTED_COLOR)) {
            return Optional.of(color);
        }

        return Optional.empty();
    }

    private Pane createMainBox() {
        // A grid with three columns in row 0: the "my AP" toggle and expand button on the left,
        // the top row and radios in the middle, and the edit button above the note icon on the
        // right. The expanded area is placed in row 1 of the middle column.
        GridPane borderPane = new GridPane();

        // Colour ribbon to the left of the contents box shows the AP's colour
        borderPane.setBorder(new Border(new BorderStroke(null, // top
                null, // right
                null, // bottom
                getColor(accessPoint), // left
                null, // style top
                null, // style right
                null, // style bottom
                BorderStrokeStyle.SOLID, // style left
                null, // radii
                new BorderWidths(0, 0, 0, COLOR_RIBBON_WIDTH), // widths
                null))); // insets
        borderPane.setCache(true);
        borderPane.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
        borderPane.setPadding(new Insets(2, 5, 9, 0));
        // Catches clicks on empty card areas. Child controls consume their own releases, so each
        // click is handled once.
        borderPane.setOnMouseReleased(mouseEvent -> {
            handleApSelectionByComponentMouseClickRelease(mouseEvent);
        });

        leftPane.getChildren().add(myAccessPointSelectButton);
        borderPane.add(leftPane, 0, 0);

        topRow.setPadding(new Insets(3.0, 0.0, 4.0, 4.0));
        topRow.setLeft(nameTextField);

        // Add tag component

        topRow.setBottom(tagsContainer);
        topRow.setPrefWidth(TOP_ROW_WIDTH);

        VBox middleColumn = new VBox();
        middleColumn.getChildren().add(topRow);
        middleColumn.getChildren().add(radiosController.getRadiosBox());

        VBox editButtonAndApNoteIndicationLabelBox = new VBox(5.0);
        editButtonAndApNoteIndicationLabelBox.setPadding(new Insets(1.0, 0.0, 4.0, 4.0));
        editButtonAndApNoteIndicationLabelBox.setAlignment(Pos.TOP_CENTER);
        editButtonAndApNoteIndicationLabelBox.getChildren().add(apEditButton);
        editButtonAndApNoteIndicationLabelBox.getChildren().add(apNoteIndicationLabel);
        borderPane.add(middleColumn, 1, 0);
        borderPane.add(editButtonAndApNoteIndicationLabelBox, 2, 0);

        // Update background color
        setSelectedBackgroundColor(borderPane, apSelectedProperty.get());
        apSelectedProperty.addListener((observable, oldValue, newValue) -> updateComponentsBasedOnSelectionStatus());

        // Fires only when the value changes, so each switch to true adds the area once. It stays
        // hidden for an AP with an unknown position even when expanded.
        boxExpanded.addListener((observable, oldValue, newValue) -> {
            if (newValue && !accessPoint.getPosition().isUnknown()) {
                borderPane.add(boxExpandNode, 1, 1);
            } else {
                borderPane.getChildren().remove(boxExpandNode);
            }
        });
        // Loads the map image, provided the AP's map has a confirmed viewport.
        updateThumbnail();
        return borderPane;
    }

    /**
     * Applies the selection look to every part of the card: backgrounds, text colours, icon
     * variants and tag styles. The expand arrow is rotated again because setGraphic installs a
     * fresh, unrotated ImageView.
     */
    private void updateComponentsBasedOnSelectionStatus() {
        boolean apSelected = apSelectedProperty.get();
        updateApNoteIndicationLabel();
        setSelectedBackgroundColor(node, apSelected);
        if (modelComboBox != null) {
            setSelectedBackgroundColor(modelComboBox.getNode(), apSelected);
            if (apSelected) {
                modelComboBox.getLabel().setStyle(WHITE_FONT_STYLE);
            } else {
                modelComboBox.getLabel().setStyle(BLACK_FONT_STYLE);
            }
        }
        if (apSelected) {
            // Update texts from black to white
            UIUtil.replaceStyleClass(nameTextField, AP_BOX_TEXTFIELD_STYLECLASS, AP_BOX_TEXTFIELD_SELECTED_STYLECLASS);
            apLocationLabel.setStyle(WHITE_FONT_STYLE);
            apEditButton.setGraphic(IconManager.scaledImageView(new ImageView(AP_EDIT_BUTTON_ICON_WHITE), ICON_SCALE_FACTOR));
            boxExpandButton.setGraphic(IconManager.scaledImageView(new ImageView(AP_EXPAND_ICON_WHITE), 0.20));
            rotateButtonArrowGraphicBasedOnSelectionStatus(boxExpandButton, boxExpandButton.isSelected());
            moreTagsIndicationLabel.setStyle(WHITE_FONT_STYLE);
        } else {
            // Update texts from white to black
            UIUtil.replaceStyleClass(nameTextField, AP_BOX_TEXTFIELD_SELECTED_STYLECLASS, AP_BOX_TEXTFIELD_STYLECLASS);
            apLocationLabel.setStyle(BLACK_FONT_STYLE);
            apEditButton.setGraphic(IconManager.scaledImageView(new ImageView(AP_EDIT_BUTTON_ICON), ICON_SCALE_FACTOR));
            boxExpandButton.setGraphic(IconManager.scaledImageView(new ImageView(AP_EXPAND_ICON), 0.20));
            rotateButtonArrowGraphicBasedOnSelectionStatus(boxExpandButton, boxExpandButton.isSelected());
            moreTagsIndicationLabel.setStyle(BLACK_FONT_STYLE);
        }
        updateTagComponentsBasedOnSelectionStatus(apSelected);
    }

    private void updateTagComponentsBasedOnSelectionStatus(boolean apSelected) {
        apTagView.getTagEditViews().forEach(tagEditView -> tagEditView.setSelectedStyle(apSelected));
    }

    /**
     * Only an AP with an unknown position can be dragged from the list onto the map. A placed AP
     * gets empty handlers, which replace any left over from when it was unplaced.
     */
    private void updateApDraggableState() {

        if (accessPoint.getPosition().isUnknown()) {
            // If AP is unplaced/estimated, then enable drag&drop for the AP icon
            node.setOnDragDetected(event -> {
                final Dragboard db = node.startDragAndDrop(TransferMode.MOVE);

                final ClipboardContent content = new ClipboardContent();
                // Starts the move with a (0, 0) point stored under the AP format. On drag done,
                // whatever is stored under that format is converted into a map position.
                content.put(apDragAndDropDataFormat, new com.sellenia.geometry2d.Point2D(0.0, 0.0));
                db.setContent(content);
                event.consume();
            });
            node.setOnDragDone(event -> {
                final Dragboard db = event.getDragboard();
                if (event.isAccepted()) {
                    com.sellenia.geometry2d.Point2D pt = (com.sellenia.geometry2d.Point2D) db.getContent(apDragAndDropDataFormat);
                    Position dropPosition = mapCoordinateModel.getMapPresentationModel().createPosition(pt.getX(), pt.getY());
                    // Drops outside the map image bounds are ignored, and the AP stays unplaced.
                    if (mapCoordinateModel.getMapPresentationModel().getMap().includesWithinMapImageBounds(dropPosition)) {
                        runActionOnDomainAp(apDomain -> {
                            apDomain.setPosition(dropPosition);
                        });
                    }
                }
                event.consume();
            });
        } else {
            node.setOnDragDetected(event -> {
            });
            node.setOnDragDone(event -> {
            });
        }
    }

    /**
     * An empty row container; updateExpandNode fills it.
     */
    private HBox createExpandNode() {
        HBox expandNode = new HBox(5.0);
        expandNode.setPadding(new Insets(10, 0, 0, TEXT_FIELD_BORDER_TO_TEXT_BEGIN_GAP));
        expandNode.setAlignment(Pos.CENTER_LEFT);
        return expandNode;
    }

    /**
     * Refills the expanded row. Only an AP whose position is not the null position gets the
     * thumbnail and the location label.
     */
    private void updateExpandNode() {
        boxExpandNode.getChildren().clear();
        if (!accessPoint.getPosition().equals(NullPosition.INSTANCE)) {
            boxExpandNode.getChildren().add(thumbnailPane);
            apLocationLabel.setText(createApLocationLabelText());
            // The tooltip is created on hover from the label's current text, so it reflects the
            // latest map name.
            apLocationLabel.setOnMouseEntered(mouseEvent -> {
                apLocationLabel.setTooltip(ToolTipUtil.createHtmlTooltipJfx(apLocationLabel.getText(), ToolTipUtil.TOOLTIP_WIDTH_300));
            });
            boxExpandNode.getChildren().add(apLocationLabel);
        }
    }

    /**
     * The localised location prefix, a space, and the name of the map the AP's position belongs
     * to.
     */
    private String createApLocationLabelText() {
        return Messages.getString("EditProjectNotesView.Location") + " " + accessPoint.getPosition().getMap().getName();
    }

    /**
     * setStyle replaces the region's whole inline style, so any earlier inline style on the region
     * is dropped.
     */
    private static void setSelectedBackgroundColor(Region region, boolean apSelected) {
        if (apSelected) {
            region.setStyle("-fx-background-color:" + ColorUtils.COMPONENT_SELECTED_COLOR);
        } else {
            region.setStyle("-fx-background-color:white");
        }
    }

    /**
     * Mini-map icon with zoom and scale fixed at MINIMAP_AP_ICON_SIZE and an empty extra-data map.
     */
    private AccessPointNode createMiniMapApIcon() {
        AccessPointData apData = new AccessPointData(accessPoint, Collections.emptyMap());
        SimpleDoubleProperty zoomFactorProperty = new SimpleDoubleProperty(MINIMAP_AP_ICON_SIZE);
        Scale zoomScaleTransformation = new Scale();
        zoomScaleTransformation.setX(MINIMAP_AP_ICON_SIZE);
        zoomScaleTransformation.setY(MINIMAP_AP_ICON_SIZE);
        return new AccessPointNode(apData, zoomFactorProperty, zoomScaleTransformation, Optional.empty());
    }

    /**
     * A thumbnail of the AP's map image, built from the map's crop origin, viewport size and
     * angle, with a grey border.
     */
    private ThumbNailLabel createPositionThumbnail(ThumbnailService thumbnailService) {
        DefaultThumbnailSize thumbnailSize = new DefaultThumbnailSize(MINIMAP_WIDTH, MINIMAP_HEIGHT);
        Map apMap = accessPoint.getPosition().getMap();
        ThumbNailLabel thumbNailLabel = new ThumbNailLabel(thumbnailService, apMap.getImageResource(), thumbnailSize, apMap.getCropMinX(), apMap.getCropMinY(),
                apMap.getViewportWidth(), apMap.getViewportHeight(), apMap.getAngle());
        thumbNailLabel.setStyle("-fx-border-color: #bdc3c7");
        return thumbNailLabel;
    }

    /**
     * Aligned top-left, so the icon's translate offsets count from the thumbnail's top-left
     * corner.
     */
    private Pane createPositionThumbnailPane() {
        StackPane thumbnailPane = new StackPane();
        thumbnailPane.setAlignment(Pos.TOP_LEFT);
        updateApIconPosition();
        thumbnailPane.getChildren().addAll(positionThumbnail, minimapApIcon);
        return thumbnailPane;
    }

    /**
     * Skipped while the map's viewport is unconfirmed, which leaves the icon where it was.
     * Example: a computed position of (70, 56) moves the 10 px icon by (65, 51), so its centre
     * sits on the AP.
     */
    private void updateApIconPosition() {
        Map map = accessPoint.getPosition().getMap();
        if (!map.isViewportConfirmed()) {
            return;
        }
        Point2D mapPoint = new Point2D(accessPoint.getPosition().getPoint().getX(), accessPoint.getPosition().getPoint().getY());
        Point<Double> apPosition = ThumbnailMapObjectPositioner.calculatePositionInUntransformedCoordinates(map, mapPoint, MINIMAP_WIDTH, MINIMAP_HEIGHT);
        minimapApIcon.updateFrom(new AccessPointData(accessPoint, Collections.emptyMap()));
        minimapApIcon.setTranslateX(apPosition.getX() - MINIMAP_AP_ICON_SIZE / 2);
        minimapApIcon.setTranslateY(apPosition.getY() - MINIMAP_AP_ICON_SIZE / 2);
    }

    @Override
    public void dispose() {
        // Disposes the two controllers this box created.
        radiosController.dispose();
        selectionController.dispose();
    }

    @Override
    public AccessPoint getValue() {
        return accessPoint;
    }

    @Override
    public void setExpand(boolean expanded) {
        // Goes through the bound property, so the toggle and the expanded area update as well.
        boxExpanded.set(expanded);
    }

    @Override
    public void updateViewValuesFromModelInternal(AccessPoint apDomain) {
        // Schedules the refresh on the JavaFX scheduler under a key that includes this AP's id,
        // with 100 as the last argument. accessPoint is swapped first because every update step
        // reads the field.
        DefaultUiScheduler.getJfxInstance().schedule(AccessPointBox.class.getSimpleName() + ".updateViewValuesFromModelInternal" + accessPoint.getId(), () -> {
            updatingValues.set(true);
            try {
                this.accessPoint = apDomain;
                selectionController.updateItem(apDomain);
                updateThumbnail();
                nameTextField.setText(this.accessPoint.getAccessPointNote().getName());
                myAccessPointSelectButton.setSelected(this.accessPoint.isMyAccessPoint());
                updateBoxExpandButtonState();
                updateRadios();
                updateApNoteIndicationLabel();
                updateExpandNode();
                updateApDraggableState();
                updateApIconPosition();

                // The combo box is rebuilt only when the vendor model changed, which avoids
                // replacing it and its popup on every refresh.
                if (!modelComboBoxApVendorModel.equals(this.accessPoint.getApVendorModel())) {
                    createModelComboBox();
                }
                adjustTopRowComponentWidths();
                updateAPEditButtonContextMenuItems();
                apTagView.updateFromModel(this.accessPoint);
                updateTagList();
                updateComponentsBasedOnSelectionStatus();
                updateAPColor();
            } finally {
                // Cleared in finally, so an exception during refresh does not leave name commits
                // blocked.
                updatingValues.set(false);
            }
        }, 100);
    }

    /**
     * Redraws the left ribbon in the AP's current colour, transparent when none is set.
     */
    private void updateAPColor() {
        node.setBorder(new Border(new BorderStroke(null, // top
                null, // right
                null, // bottom
                getColor(accessPoint), // left
                null, // style top
                null, // style right
                null, // style bottom
                BorderStrokeStyle.SOLID, // style left
                null, // radii
                new BorderWidths(0, 0, 0, COLOR_RIBBON_WIDTH), // widths
                null))); // insets
    }

    /**
     * Removes the button and then adds it back only for a placed AP, so it appears at most once.
     */
    private void updateBoxExpandButtonState() {
        leftPane.getChildren().removeIf(n -> n.equals(boxExpandButton));
        if (!accessPoint.getPosition().isUnknown()) {
            leftPane.getChildren().add(boxExpandButton);
        }
    }

    /**
     * Shows a note icon only when the AP has non-empty notes, in white when the card is selected
     * and dark otherwise.
     */
    private void updateApNoteIndicationLabel() {
        if (accessPoint.getAccessPointNote() != null && !accessPoint.getAccessPointNote().getNotes().isEmpty()) {
            if (!apSelectedProperty.get()) {
                apNoteIndicationLabel.setGraphic(IconManager.scaledImageView(new ImageView(AP_NOTE_ICON), AP_NOTE_ICON_SCALE_FACTOR));
            } else {
                apNoteIndicationLabel.setGraphic(IconManager.scaledImageView(new ImageView(AP_NOTE_ICON_WHITE), AP_NOTE_ICON_SCALE_FACTOR));
            }
        } else {
            apNoteIndicationLabel.setGraphic(null);
        }
    }

    /**
     * Leaves the thumbnail unchanged while the AP's map viewport is unconfirmed.
     */
    private void updateThumbnail() {
        Map apMap = accessPoint.getPosition().getMap();
        if (!apMap.isViewportConfirmed()) {
            return;
        }
        positionThumbnail.resetImageResourceAndName(apMap.getImageResource(), apMap.getName(), apMap.getCropMinX(),
                apMap.getCropMinY(), apMap.getViewportWidth(), apMap.getViewportHeight(), apMap.getAngle());
    }

    /**
     * Wraps the change in an AtomicOperationCommand, so it can be executed and recorded through
     * the command history.
     */
    private Command createCommand(final Runnable encapsulatedCommand) {
        return new AtomicOperationCommand(encapsulatedCommand);
    }

    /**
     * Runs the consumer on the AWT thread with the service's current AP for this id; a null result
     * drops the action without notice. Any UI work inside the consumer must go back to the JavaFX
     * thread, as the tag and edit handlers do with Platform.runLater.
     */
    private void runActionOnDomainAp(Consumer<AccessPoint> apDomainAfterGettingUpToDateAp) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            Optional<AccessPoint> apDomainOpt = Optional.ofNullable(accessPointService.getAccessPoint(accessPoint.getId()));
            if (apDomainOpt.isPresent()) {
                apDomainAfterGettingUpToDateAp.accept(apDomainOpt.get());
            }
        });
    }
}
