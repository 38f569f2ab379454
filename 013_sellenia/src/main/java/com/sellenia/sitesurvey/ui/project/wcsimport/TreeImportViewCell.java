/*
 * Supplies check box tree cells for the import tree, showing each node's name and, where it
 * applies, an import-status icon. Floors show an icon only when their state is Imported or
 * ImportFailed, and a tooltip when the status message is non-empty. Named items that are not
 * SelectableNamed always get the imported icon. Both icons are loaded once per factory and shared
 * by every cell it creates.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.brand.IconManager;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

/**
 * cell builder for the tree displayed in the {@link TreeImportView}
 */
final class TreeImportViewCell implements Callback<TreeView<Named<?>>, TreeCell<Named<?>>> {
	private final Image warningIcon;
	private final Image importedIcon;
	final TreeImportView treeImportView;

	TreeImportViewCell(TreeImportView treeImportView) {
		this.treeImportView = treeImportView;
		this.warningIcon = IconManager.getIconAsJfxImage("error_16x16.png");
		this.importedIcon = IconManager.getIconAsJfxImage("complete_16x16.png");
	}

	@Override
	public CheckBoxTreeCell<Named<?>> call(TreeView<Named<?>> p) {
		return new CheckBoxTreeCell<Named<?>>() {
			@Override
			public void updateItem(Named<?> item, boolean empty) {
				// Super runs first so the check box cell sets itself up; a later setGraphic
				// replaces the check box graphic with the status icon.
				super.updateItem(item, empty);
				// Cells are reused across rows, so an empty cell must drop the text and graphic
				// left over from earlier items.
				if (empty) {
					setGraphic(null);
					setText(null);
				} else if (item instanceof SelectableNamed) {
					setText(item.getName());
					
					if (item instanceof SelectableFloor) {
						SelectableFloor selectableFloor = (SelectableFloor) item;
						// With the NotImported state, the graphic set by super stays in place.
						if (selectableFloor.getImportStatus().getState() != ImportStatus.State.NotImported) {
							setGraphic(new ImageView(getIcon(selectableFloor.getImportStatus().getState())));
						}

						if (!selectableFloor.getImportStatus().getMessage().isEmpty()) {
							setTooltip(new Tooltip(selectableFloor.getImportStatus().getMessage()));
						}
					}
				} else if (item instanceof Named<?>) {
					// RootItem lands here because it is Named but not SelectableNamed.
					setText(item.getName());
					setGraphic(new ImageView(getIcon(ImportStatus.State.Imported)));
				} else {
					setText(item.toString());
				}
			}
		};
	}

	/**
	 * Imported maps to the complete icon and ImportFailed to the error icon; any other state
	 * returns null.
	 */
	Image getIcon(ImportStatus.State state) {
		switch (state) {
		case Imported:
			return importedIcon;
		case ImportFailed:
			return warningIcon;
		default:
			return null;
		}
	} 
}
