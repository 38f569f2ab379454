/*
 * Drives a JavaFX combo box whose popup holds a search field above a scrolling list of choices
 * taken from a SearchableComboBoxModel. The model owns the filter text, the proposed items and the
 * highlighted candidate. This class listens to them, builds one row per proposed item, and
 * restyles the rows when the candidate moves. Keys on the field or the list either move the
 * candidate in the model or commit it. Committing writes the model's selected item, which then
 * updates the collapsed label. Before the popup shows, preparePopup brings the rows up to date
 * with fresh data, and popupShowing highlights the current choice.
 */
package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.ui.jfx.combobox.CustomizableComboBoxBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

public class SearchableComboBox<E> extends CustomizableComboBoxBase<VBox,Label> {

	/**
	 * Non-zero while a mouse move over a row is changing the candidate; updateSelectionCandidate
	 * skips auto-scrolling in that case so the list does not move under the pointer.
	 */
	final AtomicInteger supressAutoScrollCtr = new AtomicInteger(0);
	final SearchableComboBoxModel<E> model;
	/**
	 * Holds one entry per proposed item, in model order. The header, separator and no-results rows
	 * go into optionsMenu only, so they can never become the candidate.
	 */
	private final List<SearchableComboBoxEntry> menuItems = new ArrayList<>();
	/**
	 * Fired only when a row is pressed with the mouse, after the candidate has been applied;
	 * committing with ENTER does not notify these listeners.
	 */
	final UpdateSupport itemClickedSupport = new UpdateSupport();

	/**
	 * Read only when rows are built, so a painter set later takes effect at the next
	 * repopulateMenu.
	 */
	private Optional<Function<E,Node>> menuItemLabelGraphicPainter = Optional.empty();
	
	private TextField searchField;
	private VBox optionsMenu;
	private ScrollPane scrollPane;

	public static String getSearchableComboBoxStyle() {
		return SearchableComboBox.class.getResource("searchable-combo-box-ui.css").toExternalForm();
	}
	
	public static void addSearchableComboBoxStyleToScene(Scene scene) {
		// Checked first so that repeated calls do not add the same stylesheet URL twice.
		if (!scene.getStylesheets().contains(getSearchableComboBoxStyle())) {
			scene.getStylesheets().add(getSearchableComboBoxStyle());
		}
	}

	public static <E> SearchableComboBox<E> create(SearchableComboBoxModel<E> model, int prefWidth, int prefHeight) {
		SearchableComboBox<E> toRet = new SearchableComboBox<>(model);
		toRet.getNode().setPrefSize(prefWidth, prefHeight);
		return toRet;
	}
	
	/**
	 * The search field binding below needs searchField to exist already, so initPopupContent must
	 * have run by the time this body executes.
	 */
	private SearchableComboBox(SearchableComboBoxModel<E> model) {
		this.model = model;
		// repopulate menu if the items change
		model.getProposedItemsUpdatedEvent().addUpdateListener(() -> repopulateMenu());
		
		// update the label if a new item has been selected
		model.selectedItemProperty().addListener((observableItem, oldItem, newItem) -> getLabel().setText((newItem != null ? newItem.toString() : "-")));
		// Does the same as the listener above for the value present at construction; null shows as
		// a dash.
		getLabel().setText(model.selectedItemProperty().get() != null ? model.selectedItemProperty().get().toString() : "-");

		// update the search text and the other way round if it changed
		searchField.textProperty().bindBidirectional(model.searchFilterProperty());
	
		// Whenever the model picks a different candidate, rows are restyled and scrolled. A new
		// Optional equal to the old one fires no change event, which is why popupShowing also
		// calls updateSelectionCandidate directly.
		model.selectionCandidateProperty().addListener((imlpToProp, observableCandidate, newCandidate) -> updateSelectionCandidate());
	}
	
	@Override
	protected Label initComboBoxLabel() {
		Label toRet = new Label();
		toRet.setTextOverrun(OverrunStyle.ELLIPSIS);
		toRet.setTextAlignment(TextAlignment.LEFT);
		return toRet;
	}

	/**
	 * Installed on both the search field and the scroll pane so the keys work wherever focus sits;
	 * each handled key is consumed. UP and DOWN only move the model's candidate, and the candidate
	 * listener then does the restyling and scrolling.
	 */
	private void addKeyListener(Node node) {
		node.setOnKeyPressed((keyEvent) -> {
			if (keyEvent.getCode() == KeyCode.ENTER) {
				keyEvent.consume();
				applyCandidate();
			}
			else if (keyEvent.getCode() == KeyCode.ESCAPE) {
				keyEvent.consume();
				getPopup().hide();
			}
			else if (keyEvent.getCode() == KeyCode.DOWN) {
				keyEvent.consume();
				model.nextSelectionCandidate();
			}
			else if (keyEvent.getCode() == KeyCode.UP) {
				keyEvent.consume();
				model.previousSelectionCandidate();
			}
		});
	}
	
	private TextField initSearchField() {
		TextField toRet = new TextField();
		toRet.getStyleClass().add("searchable-combo-box-root");
		toRet.getStyleClass().add("searchable-combo-box-search-field");
		// On release, DELETE, and on macOS also BACK_SPACE, are consumed so the event does not
		// travel past the field.
		toRet.setOnKeyReleased((keyEvent) -> {
			if (keyEvent.getCode().equals(KeyCode.DELETE) ||
					(OS.isMacOS() && keyEvent.getCode().equals(KeyCode.BACK_SPACE)))
				keyEvent.consume();
		});
		addKeyListener(toRet);
		return toRet;
	}

	private VBox initOptionsMenu() {
		VBox toRet = new VBox();
		toRet.setCache(false);
		return toRet;
	}
	
	private ScrollPane initScrollPane(VBox optionsMenu) {
		ScrollPane toRet = new ScrollPane(optionsMenu);
		// Caps the list height so longer lists scroll vertically; the width follows the popup and
		// no horizontal bar is shown.
		toRet.setMaxHeight(262);
		toRet.setCache(false);
		toRet.getStyleClass().add("searchable-combo-box-root");
		toRet.getStyleClass().add("searchable-combo-box-scroll-pane");
		toRet.setFitToWidth(true);
		toRet.setHbarPolicy(ScrollBarPolicy.NEVER);
		addKeyListener(toRet);
		return toRet;
	}
	
	@Override
	protected VBox initPopupContent() {
		// Order matters: the scroll pane wraps optionsMenu, so optionsMenu must exist first. All
		// three fields are used later by the menu and scrolling code.
		searchField = initSearchField();
		optionsMenu = initOptionsMenu();
		scrollPane = initScrollPane(optionsMenu);
		
		// assemble
		VBox toRet = new VBox();
		toRet.getStyleClass().add("searchable-combo-box-popup");
		toRet.getChildren().add(searchField);
		toRet.getChildren().add(scrollPane);
		return toRet;
	}

	/**
	 * Recent items are refreshed before the filter is cleared, so any model rebuild triggered by
	 * the clear sees them. The final repopulateMenu rebuilds the rows even when the filter was
	 * already empty and fired no change.
	 */
	@Override
	public void preparePopup() {
		// update the most recently used entries
		model.updateRecentlySelectedItems();
		// clear the search filter
		model.searchFilterProperty().set("");
		// repopulate the menu
		repopulateMenu();
	}
	
	@Override
	public void popupShowing() {
		// initially select the currently chosen item
		model.updateSelectionCandidate(model.selectedItemProperty().get(), Optional.empty());
		// The rows were just recreated with no highlight, so they are restyled explicitly here. A
		// candidate equal to the previous one fires no change event, so the listener would not do
		// this.
		updateSelectionCandidate();
		
		// focus the search box
		searchField.requestFocus();
	}
	
	// construction of menu
	// ====================
	
	private void repopulateMenu() {
		// Both lists are cleared together so that menuItems never refers to rows that are no
		// longer shown.
		optionsMenu.getChildren().clear();
		menuItems.clear();
		// With nothing proposed, a single no-results row is shown; it is not added to menuItems,
		// so no row can be styled as candidate.
		if (model.proposedItemsProperty().isEmpty()) {
			StackPane item = new StackPane();
			item.getStyleClass().add("searchable-combo-box-root");
			item.getStyleClass().add("searchable-combo-box-item");
			item.setAlignment(Pos.CENTER_LEFT);
			Label label = new Label(Messages.getString("SearchableComboBox.NoResults"));
			label.getStyleClass().add("text");
			item.getChildren().add(label);
			optionsMenu.getChildren().add(item);
		}
		else {
			// The model lists every recently used entry before the others, so one pass is enough.
			// A header goes before the first recently used entry, and a separator goes once before
			// the first ordinary entry, only if a header was drawn. Example: [A ru, B ru, C, D]
			// yields header, A, B, separator, C, D, while menuItems holds A, B, C, D.
			boolean mostRecentlyUsedPresent = false;
			boolean allMostRecentlyUsedEnded = true;
			for (SearchableComboBoxMenuItem<E> currProposed : model.proposedItemsProperty()) {
				final SearchableComboBoxEntry menuEntry;
				if (currProposed.isMostRecentlyUsed()) {
					if (!mostRecentlyUsedPresent) {
						mostRecentlyUsedPresent = true;
						StackPane item = new StackPane();
						item.setAlignment(Pos.CENTER_LEFT);
						item.setStyle("-fx-background-color: white;");
						item.getStyleClass().add("searchable-combo-box-root");
						item.getStyleClass().add("searchable-combo-box-ru-header");

						Label headerLabel = new Label(Messages.getString("SearchableComboBox.Suggested").toUpperCase()+":");
						headerLabel.setId("searchable-combo-box-ru-header-id");
						item.getChildren().add(headerLabel);
						optionsMenu.getChildren().add(item);
					}
					menuEntry = new SearchableComboBoxEntry(this, currProposed, true, menuItemLabelGraphicPainter);
				}
				else {
					// should the "header" be terminated?
					if (mostRecentlyUsedPresent && allMostRecentlyUsedEnded) {
						allMostRecentlyUsedEnded = false;
						optionsMenu.getChildren().add(new Separator());
					}
					menuEntry = new SearchableComboBoxEntry(this, currProposed, false, menuItemLabelGraphicPainter);
				}
				
				// install the tooltip when the mouse enters the entry
				menuEntry.node.setOnMouseEntered(mouse -> Tooltip.install(menuEntry.node, new Tooltip(currProposed.getItem().toString())));
				
				menuItems.add(menuEntry);
				optionsMenu.getChildren().add(menuEntry.node);
			}
		}
	}

	/**
	 * Each entry is first cleared of any highlight and then marked if it equals the candidate. The
	 * comparison covers both the item and the recently used flag, so an item shown in both
	 * sections is highlighted only in the section the candidate names.
	 */
	private void updateSelectionCandidate() {
		for (SearchableComboBoxEntry currEntry : menuItems) {
			if (currEntry.isCandidate) {
				currEntry.isCandidate = false;
				currEntry.node.getStyleClass().remove("searchable-combo-box-item-hover");
				UIUtil.replaceStyleClass(currEntry.label, "searchable-combo-box-item-label-hover",
						"searchable-combo-box-item-label");
			}
			if (model.selectionCandidateProperty().get().isPresent() && model.selectionCandidateProperty().get().get().equals(currEntry.item)) {
				currEntry.isCandidate = true;
				currEntry.node.getStyleClass().add("searchable-combo-box-item-hover");
				UIUtil.replaceStyleClass(currEntry.label, "searchable-combo-box-item-label",
						"searchable-combo-box-item-label-hover");

				// scroll to the candidate
				if (supressAutoScrollCtr.get() == 0) {
					// The negated viewport minY is taken as the top of the visible area, and
					// vvalue is set as a fraction of the content height. Example: content 1000
					// high, a 200-high viewport at the top, and a row from 220 to 250 give 0 + 200
					// < 250, so vvalue becomes 250 / 1000 = 0.25. A row above the top uses its
					// minY instead.
					final double virtualHeight = scrollPane.getContent().getBoundsInLocal().getHeight();
					final double minY = currEntry.node.getBoundsInParent().getMinY();
					final double maxY = currEntry.node.getBoundsInParent().getMaxY();
					final Bounds visibleBounds = scrollPane.getViewportBounds();
					final double currVValue = -visibleBounds.getMinY();

					// not in visible area?
					if (currVValue + visibleBounds.getHeight() < maxY) {
						// then scroll below it
						scrollPane.setVvalue(maxY / virtualHeight);
					}
					else if (currVValue > minY) {
						// or above it
						scrollPane.setVvalue(minY / virtualHeight);
					}
				}
			}
		}
	}
	
	/**
	 * Writes the candidate's item into the selected item, which updates the label through the
	 * constructor's listener. The popup is hidden even when there is no candidate.
	 */
	void applyCandidate() {
		if (model.selectionCandidateProperty().get().isPresent()) {
			model.selectedItemProperty().set(model.selectionCandidateProperty().get().get().getItem());
		}
		getPopup().hide();
	}

	public void addItemClickedListener(UpdateListener listener) {
		itemClickedSupport.addUpdateListener(listener);
	}

	public void removeItemClickedListener(UpdateListener listener) {
		itemClickedSupport.removeUpdateListener(listener);
	}

	/**
	 * Moves the label box into the right region, aligned bottom-right with an 11-point regular
	 * font, and swaps the base combo-box style classes for an inline background. The box is
	 * removed from the children before setRight so that it is not present twice.
	 */
	public void setStyleForApList() {
	    BorderPane node = getNode();
	    node.setRight(null);
	    node.getChildren().remove(getLabelBox());
	    node.setRight(getLabelBox());
		getLabelBox().setAlignment(Pos.BOTTOM_RIGHT);
		getLabelBox().setPrefWidth(node.getPrefWidth());
		getLabel().setFont(ESSFont.REGULAR.getJFXFont(11));
		getLabel().setAlignment(Pos.BOTTOM_RIGHT);
		node.getStyleClass().remove("customizable-combo-box-root");
		node.getStyleClass().remove("customizable-combo-box");
		getLabelBox().getStyleClass().remove("customizable-combo-box-label-box");
		getLabelBox().setPadding(new Insets(0, 0, 1, 0));
	    
	    // border
		getNode().setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
	}

	/**
	 * Optional.of throws on a null painter, so a null argument cannot clear a painter that is
	 * already set.
	 */
	public void setMenuItemLabelGraphicPainter(Function<E, Node> menuItemLabelGraphicPainter) {
		this.menuItemLabelGraphicPainter = Optional.of(menuItemLabelGraphicPainter);
	}

}
