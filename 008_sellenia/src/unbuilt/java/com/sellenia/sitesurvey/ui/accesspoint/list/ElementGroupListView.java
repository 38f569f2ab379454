/*
 * Builds a Swing view that mirrors a BoxGroupModel. It gives each group its own panel, stacked
 * vertically in model order, and gives each element a ComponentBox inside its group's panel. A
 * model listener keeps two lookup maps (group to view, element to box) and the Swing hierarchy in
 * step, and selection changes refresh every group view. Adding, removing or updating an element
 * notifies the listeners registered with addElementChangeUpdateListener. The inner scrollable
 * panel sizes its scroll steps by box edges, and reports when selected boxes lie outside the
 * visible area.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.survey.physics.LengthUnit;
import com.sellenia.ui.scrollpane.ScrollingArrowAdvisor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class ElementGroupListView<KEY, VALUE> {

    private final BoxGroupModel<KEY, VALUE> boxGroupModel; 
    private final ComponentBoxFactory<VALUE> boxFactory;
    private final ElementSelection<VALUE> elementSelection;

    private final Map<BoxGroup<KEY, VALUE>, BoxGroupView<KEY, VALUE>> boxGroupViews = 
                new HashMap<BoxGroup<KEY,VALUE>, BoxGroupView<KEY,VALUE>>();
    /**
     * Keyed by element alone, so an element added a second time replaces the earlier box in this
     * map.
     */
    private final Map<VALUE, ComponentBox<VALUE>> boxes = 
                new HashMap<VALUE, ComponentBox<VALUE>>();
    
    private final JScrollablePanel panel;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final UpdateSupport collapseUpdateSupport = new UpdateSupport();

    public ElementGroupListView(ComponentBoxFactory<VALUE> boxFactory, BoxGroupModel<KEY, VALUE> boxGroupModel, ElementSelection<VALUE> elementSelection) {
        this.boxGroupModel = boxGroupModel;
        this.boxFactory = boxFactory;
        this.elementSelection = elementSelection;
        
        panel = new JScrollablePanel(new GridBagLayout());
        
        this.boxGroupModel.addListener(createBoxGroupModelListener());
        // Any selection change refreshes every group, because the selection state shown by the
        // boxes is read from the model on refresh.
        this.elementSelection.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                for(BoxGroupView<KEY, VALUE> each: boxGroupViews.values()) {
                    each.updateViewFromModel();
                }
            }
        });
    }

    private BoxGroupModelListener<KEY, VALUE> createBoxGroupModelListener() {
        return new BoxGroupModelListener<KEY, VALUE>() {

            @Override
            public void elementAdded(BoxGroup<KEY, VALUE> boxGroup, VALUE element) {
                // Requires groupAdded to have run for this group first, otherwise the lookup gives
                // null.
                BoxGroupView<KEY, VALUE> boxGroupView = boxGroupViews.get(boxGroup);
                ComponentBox<VALUE> box = boxFactory.createBox(element);
                boxGroupView.addBox(box);
                boxes.put(element, box);
                panel.revalidate();
                updateSupport.stateUpdated();
            }

            @Override
            public void elementRemoved(BoxGroup<KEY, VALUE> boxGroup, VALUE element) {
                // The box is taken out of the map first, then detached from its group view, then
                // disposed.
                ComponentBox<VALUE> box = boxes.remove(element);
                boxGroupViews.get(boxGroup).removeBox(box);
                box.dispose();
                panel.revalidate();
                updateSupport.stateUpdated();
            }

            @Override
            public void elementUpdated(BoxGroup<KEY, VALUE> group, VALUE element) {
                ComponentBox<VALUE> box = boxes.get(element);
                // The group view may need to reposition the box after its values change, for
                // example when the values decide its order.
                box.updateViewValuesFromModelInternal();
                BoxGroupView<KEY, VALUE> boxGroupView = boxGroupViews.get(group);
                boxGroupView.ensureOrder(box);
                updateSupport.stateUpdated();
            }

            @Override
            public void groupAdded(BoxGroup<KEY, VALUE> group) {
                BoxGroupView<KEY, VALUE> boxGroupView = new BoxGroupView<KEY, VALUE>(boxGroupModel, group);
                boxGroupViews.put(group, boxGroupView);
                // Uses the group's position in the model list, so panel children stay in model
                // order as long as only group panels are added. An index of -1 appends at the end.
                int index = boxGroupModel.listGroups().indexOf(group);
                addComponent(boxGroupView.getPanel(), index);
            }

            @Override
            public void groupRemoved(BoxGroup<KEY, VALUE> group) {
                BoxGroupView<KEY, VALUE> boxGroupView = boxGroupViews.remove(group);
                removeComponent(boxGroupView.getPanel());
            }

            @Override
            public void groupUpdated(BoxGroup<KEY, VALUE> group) {
                BoxGroupView<KEY, VALUE> boxGroupView = boxGroupViews.get(group);
                // move the group panel if its position no longer matches the model order
                int indexOfGroup = boxGroupModel.listGroups().indexOf(group);
                // The component at the model index is compared by identity; only a mismatch
                // triggers a remove and re-insert at that index.
                if (panel.getComponent(indexOfGroup) != boxGroupView.getPanel()) {
                    removeComponent(boxGroupView.getPanel());
                    int index = boxGroupModel.listGroups().indexOf(group);
                    addComponent(boxGroupView.getPanel(), index);
                }
                boxGroupView.updateViewFromModel();
                // Each box's values are refreshed as well, since a group update can affect how its
                // elements are shown.
                for (VALUE each : group.listElements()) {
                    boxes.get(each).updateViewValuesFromModelInternal();
                }
            }   
            
            @Override
            public void elementVisibilitiesUpdated() {
                List<BoxGroup<KEY, VALUE>> groups = boxGroupModel.listGroups();
                for (BoxGroup<KEY, VALUE> boxGroup : groups) {
                    BoxGroupView<KEY, VALUE> boxGroupView = boxGroupViews.get(boxGroup);
                    boxGroupView.updateViewFromModel();
                }
                // Visibility changes alter the boxes' sizes, so layout has to be redone after
                // every group has refreshed.
                panel.revalidate();
            }
        };
    }
    
    private void addComponent(JComponent component, int index) {
        panel.add(component, boxConstraints(), index);
        panel.revalidate();
    }

    private void removeComponent(JComponent component) {
        panel.remove(component);
        panel.revalidate();        
    }

    public JComponent getComponent() {
        return panel;
    }

    public void addElementChangeUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    @SuppressWarnings("serial")
    class JScrollablePanel extends JPanel implements Scrollable, ScrollingArrowAdvisor {

        public JScrollablePanel(LayoutManager layout ) {
            super(layout);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
            if (SwingConstants.VERTICAL != orientation) {
                return 10; // FIXME horizontal
            }
            ComponentBox<VALUE> component = findNearestNotCompletelyVerticallyVisibleComponent(visibleRect, direction);
            if (component == null) {
                // With no box left beyond the edge, the step goes the whole way to the top or
                // bottom.
                return lastIncrement(visibleRect, direction);
            }
            return visibleRect.height - component.boxComponentBoundsInContext(this).intersection(visibleRect).height;
        }

        private int lastIncrement(final Rectangle visibleRect, final int direction) {
            if (direction < 0) {
                // Scrolling up by visibleRect.y reaches the top; downward, height minus the
                // visible bottom reaches the bottom.
                return visibleRect.y;
            } 
            return (int) (getHeight() - visibleRect.getMaxY());
        }

        private ComponentBox<VALUE> findNearestNotCompletelyVerticallyVisibleComponent(final Rectangle visibleRect, final int direction) {
            if (direction == 0) {
                return null;
            }
            // Boxes come from a HashMap in no fixed order, so the choice rests on upperBox and
            // lowerBox comparing each box with the current candidate. Hidden boxes are skipped.
            ComponentBox<VALUE> candidate = null;
            JComponent context = this;
            for(ComponentBox<VALUE> each : boxes.values()) {
                if (each.isVisible()) {
                    if (direction < 0) {
                        if (each.hasTopAbove(context, visibleRect)) {
                            candidate = each.upperBox(context, candidate);
                        }
                    } else if (direction > 0) {
                        if (each.hasBottomBelow(context, visibleRect)) {
                            candidate = each.lowerBox(context, candidate);
                        }
                    }
                }
            }
            if (candidate == null) {
                return null;
            }
            return candidate;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            // Height never tracks the viewport, so a tall list scrolls vertically.
            return false;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            if (getParent() instanceof JViewport) {
                // The panel stretches to the viewport when the viewport is wider than the
                // preferred width. Otherwise it keeps its preferred width and scrolls
                // horizontally.
                return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
            }
            return false;
        }

        @Override
        public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
            if (SwingConstants.VERTICAL != orientation) {
                return 10; // FIXME horizontal
            }
            ComponentBox<VALUE> component = findNearestNotCompletelyVerticallyVisibleComponent(visibleRect, direction);
            if (component == null) {
                return lastIncrement(visibleRect, direction);
            }
            // A unit step moves exactly as far as the box sticks out. For example, view 100–400
            // and box 380–450 give a union 350 high, so the step is 50.
            Rectangle union = visibleRect.union(component.boxComponentBoundsInContext(this));
            return union.height - visibleRect.height;
        }

        @Override
        public boolean shouldOfferScrollingAdvice(ScrollingArrowAdvisor.Direction direction, Rectangle visibleRectangle) {
            // Returns true as soon as any selected element's box lies entirely outside the view in
            // the requested direction. Every direction other than UP is checked as below.
            for(VALUE each: selectedElements()) {
                if (direction == Direction.UP) {
                    if (isBoxAboveVisibleRectangle(visibleRectangle, each)) {
                        return true;
                    }
                }
                else {
                    if (isBoxBelowVisibleRectangle(visibleRectangle, each)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isBoxBelowVisibleRectangle(Rectangle visibleRectangle, VALUE element) {
            ComponentBox<VALUE> box = boxes.get(element);
            // A selected element without a box does not count.
            if (box == null) {
                return false;
            }
            return visibleRectangle.getMaxY() < getComponentBounds(box).getY();
        }

        private boolean isBoxAboveVisibleRectangle(Rectangle visibleRectangle, VALUE each) {
            ComponentBox<VALUE> box = boxes.get(each);
            if (box == null) {
                return false;
            }
            double componentMaxY = getComponentBounds(box).getMaxY();
            // A box whose bottom is at or above y = 0 is never reported as above the view.
            return 0 < componentMaxY && componentMaxY < visibleRectangle.y;
        }

        private Rectangle getComponentBounds(ComponentBox<VALUE> box) {
            return box.boxComponentBoundsInContext(this);
        }
        
    }
    
    public void addCollapsingUpdateListener(UpdateListener updateListener) {
        collapseUpdateSupport.addUpdateListener(updateListener);
    }

    /**
     * Each group panel takes a full row and stretches to the panel width. It gets no extra
     * vertical space, and 2-pixel top and bottom insets leave 4 pixels between neighbouring
     * panels.
     */
    static GridBagConstraints boxConstraints() {
        GridBagConstraints cc = new GridBagConstraints();
        cc.weightx = 1.0;
        cc.weighty = 0.0;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        cc.insets.top = 2;
        cc.insets.bottom = 2;
        cc.insets.right = 0;
        return cc;
    }
    
    public void setLengthUnit(LengthUnit lengthUnit) {
        // Reaches only boxes that exist now; boxes created later by the factory are not set from
        // here.
        for(ComponentBox<VALUE> each: boxes.values()) {
            each.setLengthUnit(lengthUnit);
        }
    }
    
    private Iterable<VALUE> selectedElements() {
        return elementSelection.selectedElements();
    }
    
}
