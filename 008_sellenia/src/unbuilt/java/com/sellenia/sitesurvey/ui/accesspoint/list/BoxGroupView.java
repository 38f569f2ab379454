/*
 * Swing view for one BoxGroup: a show/hide toggle button whose text is the model's group
 * description, above a panel holding one box per value. Clicks go to the model's setExpanded.
 * updateViewFromModel then syncs the button and attaches or detaches the box panel. Boxes are
 * placed at the group's sorted index, so values must already be in the group before addBox or
 * ensureOrder is called.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.ui.panel.ShowHideToggleButtonUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class BoxGroupView<KEY,VALUE> {

	
	private final BoxGroup<KEY, VALUE> group;
	private final JToggleButton component;
	private final BoxGroupModel<KEY, VALUE> boxGroupModel;
	/**
	 * True while the view is refreshing itself. Action events that arrive then are ignored, so
	 * they are not written back to the model.
	 */
	private boolean updatingViewFromModel;
	private JPanel boxPanel;
	private JPanel panel;

	public BoxGroupView(BoxGroupModel<KEY, VALUE> boxGroupModel, BoxGroup<KEY, VALUE> group) {
		this.boxGroupModel = boxGroupModel;
		this.group = group;
		this.component = new JToggleButton();
		component.setUI(new ShowHideToggleButtonUI());
		component.addActionListener(createActionListener());
		panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.NORTH);
		boxPanel = new JPanel(new GridBagLayout());
		// Shades the box area at 90% of the panel background to set it apart from the header.
		boxPanel.setBackground(Palette.multiply(panel.getBackground(), 0.9f));
		addBoxPanel();
		updateViewFromModel();
	}

	private ActionListener createActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(updatingViewFromModel) {
					return;
				}
				boxGroupModel.setExpanded(group,component.isSelected());
			}
		};
	}

	public void updateViewFromModel() {
		updatingViewFromModel = true;
		try {
			component.setSelected(group.isExpanded());
			component.setText(boxGroupModel.descriptionFor(group));
			addBoxPanel();
		}finally {
			updatingViewFromModel = false;
		}
	}

	/**
	 * Collapsing detaches the whole box panel. Expanding reattaches it once and makes the child
	 * boxes visible, because boxes added while collapsed were hidden.
	 */
	private void addBoxPanel() {
		if(!group.isExpanded()) {
			panel.remove(boxPanel);
		}else {
			if(boxPanel.getParent() != panel) {
				panel.add(boxPanel, BorderLayout.SOUTH);
				if(group.isExpanded()) {
					for(int i=0;i<boxPanel.getComponentCount();i++) {
						boxPanel.getComponent(i).setVisible(group.isExpanded());
					}
				}
			}
		}
	}

	public JPanel getPanel() {
		return panel;
	}

	public void addBox(ComponentBox<VALUE> box) {
		JComponent boxComponent = box.createBox();
		boxComponent.setVisible(group.isExpanded());
		// Inserts at the value's sorted position. An index of -1 makes Swing append at the end.
		boxPanel.add(boxComponent, boxConstraints(), group.indexOf(box.getValue()));
		updateViewFromModel();
	}

	public void removeBox(ComponentBox<VALUE> box) {
		boxPanel.remove(box.getComponent());
		updateViewFromModel();
	}

	/**
	 * Moves the box only when a different component sits at its sorted index. That index must be
	 * within the current component count.
	 */
	public void ensureOrder(ComponentBox<VALUE> box) {
		int index = group.indexOf(box.getValue());
		Component component = boxPanel.getComponent(index);
		if(component != box.getComponent()) {
			boxPanel.remove(box.getComponent());
			boxPanel.add(box.getComponent(), boxConstraints(), index);
		}
	}
	
	/**
	 * REMAINDER gives each box its own row, stretched horizontally, with a 2-pixel gap above and
	 * below.
	 */
	private static GridBagConstraints boxConstraints() {
		GridBagConstraints cc = new GridBagConstraints();
		cc.weightx = 1.0F;
		cc.weighty = 0.0F;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.gridwidth = GridBagConstraints.REMAINDER;
		cc.insets.top = 2;
		cc.insets.bottom = 2;
		return cc;
	}

	

}
