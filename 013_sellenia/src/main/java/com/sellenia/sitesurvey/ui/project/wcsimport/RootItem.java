/*
 * Sentinel top node for the import tree: getIt returns the item itself, and getName returns the
 * fixed label.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

/**
 * root element in the tree
 */
class RootItem implements Named<Object> {
	final TreeImportView view;

	RootItem(TreeImportView view) {
		this.view = view;
	}

	@Override
	public String getName() {
		return "root";
	}

	@Override
	public Object getIt() {
		return this;
	}

	@Override
	public String toString() {
		return getName();
	}

}
