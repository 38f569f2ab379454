/*
 * Builds the search bar above the access point list: a search field, a quick-select button, an
 * actions menu, a statistics label and an expand/collapse link. Each change to the search text,
 * and each change reported by the access point repository listener, rebuilds a radio filter from
 * the current text on the AWT thread. That filter is handed to the access point service and the
 * statistics label is refreshed. The label text itself is always set on the JavaFX thread. Both
 * buttons are disabled while the application is locked, and the actions menu is rebuilt every time
 * it is pressed.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.RadioSearchFilter;
import com.sellenia.accesspoint.ValueRange;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.KotlinGroupingAction;
import com.sellenia.sitesurvey.ui.accesspoint.list.ElementGroupListView;
import com.sellenia.sitesurvey.ui.clipboard.CutSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.repository.AtomicAwareRepositoryListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ApplicationLockedState;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class AccessPointFilterFieldController {
	
	private final static double SEARCH_TEXT_FIELD_WIDTH = 225;
	
	private final AccessPointService accessPointService;
	private final List<Action> actions;

	private TextField searchTextField;
	/**
	 * One instance is reused for every search; it turns the raw search text into the specification
	 * given to the service.
	 */
	private RadioSearchFilter accessPointSpecificationFactory;
	private Label filterStatisticsLabel;
	private final WindowContext parent;
	private ElementGroupListView<?, ?> elementListView;
	/**
	 * Starts false, the SimpleBooleanProperty default, so the first click on the link expands all
	 * groups.
	 */
	private final BooleanProperty expandAllState;
	private final ApplicationLockedState applicationLockedState;
	
	public AccessPointFilterFieldController(AccessPointService accessPointService, List<Action> actions, WindowContext parent,
	                                        ElementGroupListView<?, ?>  elementListView, ApplicationLockedState applicationLockedState) {
		this.accessPointService = accessPointService;
		this.actions = actions;
		this.parent = parent;
		this.applicationLockedState = applicationLockedState;
		this.accessPointSpecificationFactory = new RadioSearchFilter();
		this.elementListView = elementListView;
		this.expandAllState = new SimpleBooleanProperty();
		this.searchTextField = UIUtil.createSearchTextField(SEARCH_TEXT_FIELD_WIDTH,
				"AccessPointFilterFieldController.Search", "AccessPointFilterFieldController.ToolTipText");
		// The generic "text-input" class is swapped for "text-input-normal" so that the field
		// starts in the same style the text listener uses for an empty field.
		this.searchTextField.getStyleClass().remove("text-input");
		this.searchTextField.getStyleClass().add("text-input-normal");

		// The filter is re-applied on the AWT thread, while the style switch below happens at once
		// in the listener. The style follows whether the text is empty, not whether the field has
		// focus: "abc" gives the focused style and clearing it gives the normal style.
		searchTextField.textProperty().addListener((observable, oldValue, newValue) -> {
			SwingUtilitiesSellenia.runInAwtThread(this::resetFilter);
			if (newValue.isEmpty()){
				UIUtil.replaceStyleClass(searchTextField, "text-input-focused", "text-input-normal");
			} else {
				UIUtil.replaceStyleClass(searchTextField, "text-input-normal", "text-input-focused");
			}
		});

		// Only gaining focus records the search-tool usage tag; losing focus does nothing.
		searchTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue){
				accessPointService.replaceTagKey(AnalyticsToolUsage.AP_SEARCH.getTypeAsString(), null, null);
			}
		});
		this.filterStatisticsLabel = new Label("");

		// Fills the label once at construction, before any text has been typed.
		SwingUtilitiesSellenia.runInAwtThread(this::resetFilteredStatistics);
		// Repository changes re-run the filter with the current text, so the filter and the
		// statistics stay in step as access points change.
		this.accessPointService.getAccessPointRepository().addListener(new AtomicAwareRepositoryListener(() -> resetFilter()));
	}

	private void resetFilter() {
		accessPointService.setRadioFilter(accessPointSpecificationFactory.buildSpecification(searchTextField.getText()));
		resetFilteredStatistics();
	}
	
	/**
	 * The label is left empty when the second value of the statistics is 0. The statistics prefix
	 * is added only when the first and second values differ, and the selection count only when the
	 * third value is positive. For example, with first 3, second 10 and third 2 the text is the
	 * statistics message, the range text, " APs", then ", 2 " and the selected-count message.
	 */
	public void resetFilteredStatistics() {
		ValueRange statistics = accessPointService.getStatistics();
		StringBuilder builder = new StringBuilder();
		if (statistics.getSecond() > 0) {
			if (statistics.getFirst() != statistics.getSecond()) {
				builder.append(Messages.getString("AccessPointFilterFieldController.statisticsLabel") + " ");
			}
			builder.append(statistics.toString() + " APs");
			if (statistics.getThird() > 0) {
				builder.append(", " + statistics.getThird() + " " + Messages.getString("BoxGroupModel.CountSelected") );
			}
		}
		// The string is built on the calling thread and only copied into the label later, on the
		// JavaFX thread.
		JavaFXUtil.runLaterInJfxThread(() -> filterStatisticsLabel.setText(builder.toString()));
	}

	/**
	 * Stacks the top row (search field on the left, buttons on the right) over the bottom row
	 * (statistics on the left, expand link on the right). The rows are 5 apart and there are 5
	 * units of horizontal padding.
	 */
	public Node getNode() {
		VBox box = new VBox(5);
		box.getChildren().addAll(createTopPane(), createBottomPane());
		box.setPadding(new Insets(0, 5, 0, 5));
		return box;
	}

	/**
	 * Each click flips the state, pushes it to the list view and relabels the link with the
	 * opposite action. After expanding, the link reads CollapseAll.
	 */
	private Hyperlink createExpandAllLink() {
		Hyperlink expandAllLink = UIUtil.plainHyperlink(Messages.getString("AccessPointFilterFieldController.ExpandAll"));
		expandAllLink.setOnAction(event -> {
			expandAllState.set(!expandAllState.get());
			expandAllLink.setText(expandAllState.get() ? Messages.getString("AccessPointFilterFieldController.CollapseAll") :
					Messages.getString("AccessPointFilterFieldController.ExpandAll"));
			elementListView.setExpandAll(expandAllState.get());
		});
		return expandAllLink;
	}

	private Node createTopPane() {
		BorderPane pane = new BorderPane();
		pane.setLeft(searchTextField);

		HBox buttonBox = new HBox(5);
		buttonBox.getChildren().addAll(createQuickSelectButton(), createActionsButton());
		pane.setRight(buttonBox);
		return pane;
	}

	private Node createBottomPane() {
		BorderPane pane = new BorderPane();
		pane.setLeft(filterStatisticsLabel);
		pane.setRight(createExpandAllLink());
		return pane;
	}

	private Button createQuickSelectButton() {
		Button quickSelectButton = ActionUtils.createButton(
				new QuickAccessPointSelectionAction(accessPointService, new DefaultQuickSelectView(parent)));
		// The tooltip is unbound from the action first, because setting a bound property would
		// fail. It is then cleared, so the button shows no tooltip.
		quickSelectButton.tooltipProperty().unbind();
		quickSelectButton.disableProperty().bind(applicationLockedState.lockedProperty());
		quickSelectButton.setTooltip(null);
		return quickSelectButton;
	}

	private Node createActionsButton() {
		MenuButton actionsButton = new MenuButton(Messages.getString("AccessPointFilterFieldController.ActionsButtonText"));
		// The items are rebuilt on every mouse press, so whether the special action key is held at
		// that moment decides whether grouping actions appear. show() is then called explicitly to
		// open the fresh menu.
		actionsButton.setOnMousePressed(event -> {
			setActionsButtonItems(actionsButton, ShortcutKeyUtility.isSpecialActionKeyDown(event));
			actionsButton.show();
		});
		actionsButton.disableProperty().bind(applicationLockedState.lockedProperty());
		return actionsButton;
	}

	/**
	 * Keeps the order of the actions list. Grouping actions are added only when showDefaults is
	 * true, and every other action is always added.
	 */
	private void setActionsButtonItems(MenuButton actionsButton, boolean showDefaults) {
		actionsButton.getItems().clear();
		for (final Action action : actions) {
			if (action instanceof KotlinGroupingAction) {
				if (showDefaults) {
					addActionToMenuButton(actionsButton, action);
				}
			} else {
				addActionToMenuButton(actionsButton, action);
			}
			// A separator follows each of these three action types to split the menu into
			// sections.
			if (action instanceof DeSelectAsMyAction ||
					action instanceof CutSelectedAccessPointsAction ||
					action instanceof EditMultipleAccessPointsAction) {
				actionsButton.getItems().add(new SeparatorMenuItem());
			}
			// Link-antenna actions refresh their state each time the menu is built, so the item
			// reflects the current situation when the menu opens.
			if (action instanceof LinkAntennasAction) {
				((LinkAntennasAction) action).updateState();
			}
		}
	}

	private static void addActionToMenuButton(MenuButton actionsButton, Action action) {
		MenuItem menuItem = ActionUtils.createMenuItem(action);
		actionsButton.getItems().add(menuItem);
	}
}
