/*
 * A radio button bound to one tool, drawn with the tool's icon and an HTML tooltip; clicking it
 * makes that tool current in the owning view's context.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.RadioButton;

public class ToolSelectionProxyButton extends RadioButton {

	private final Tool tool;
	private boolean updating = false;
	final ToolBarSelectionProxyView proxyView;

	public ToolSelectionProxyButton(final ToolBarSelectionProxyView proxyView, final Tool tool) {
		super();
		this.proxyView = proxyView;
		this.tool = tool;
		setGraphic(tool.getJavaFXIcon());
		setOnAction(actionEvent -> {
			if (!updating) {
				proxyView.toolContext.setTool(tool);
			}
		});
		setTooltip(ToolTipUtil.createHtmlTooltipJfx(tool.getHTMLDescription(), Optional.empty()));
		getStyleClass().remove("radio-button");
		JavaFXStyle.styleButton(this, false, new String[]{"button-toolbar", "button-survey-toolbar"});
	}

	public void updateSelected() {
		// While this flag is raised the action handler skips setTool, so selecting the button from
		// code never writes the tool back into the context.
		updating = true;
		this.setSelected(true);
		updating = false;
	}

	public Tool getTool() {
		return tool;
	}
}
