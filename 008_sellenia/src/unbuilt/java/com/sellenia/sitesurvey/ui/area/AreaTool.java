/*
 * Map tool that turns mouse events into calls on an AreaToolBehavior, for drawing new areas and
 * for inserting and dragging points on existing ones. A left press starts an area or adds a
 * vertex, and mouse movement drags the trailing vertex. A right press or a left double-click ends
 * the area. A drag and release after an insertion moves the inserted point. The visualization
 * control is forwarded to the behaviour on activation and when set. Deactivating ends any
 * unfinished area, and the layer is made visible on activation and on every press.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;
import com.sellenia.ui.tool.VisualizationControl;

import javax.swing.Action;
import javax.swing.Icon;

public class AreaTool<T> extends BaseTool
{
    private final AreaToolBehavior<T, Segment<T>> behavior;
    private final LayerController layerController;
    private final String name;
    private final String htmlDescription;
    private final Icon icon;
    private final Action sideButtonAction;

    /**
     * sideButtonAction may be null; the shorter constructor passes null.
     */
    public AreaTool(
            AreaToolBehavior<T, Segment<T>> behavior,
            LayerController layerController,
            String name, String htmlDescription, Icon icon,
            Action sideButtonAction)
    {
        this.behavior = behavior;
        this.layerController = layerController;
        this.name = name;
        this.htmlDescription = htmlDescription;
        this.icon = icon;
        this.sideButtonAction = sideButtonAction;
    }

    public AreaTool(
            AreaToolBehavior<T, Segment<T>> behavior,
            LayerController layerController,
            String name, String htmlDescription, Icon icon)
    {
        this(behavior, layerController, name, htmlDescription, icon, null);
    }

    public String getName()
    {
        return name;
    }

    public String getHTMLDescription()
    {
        return htmlDescription;
    }

    public Icon getIcon()
    {
        return icon;
    }

    @Override
    public void activate()
    {
        super.activate();
        behavior.setVisualizationControl(getVisualizationControl());
        // The area layer is switched on so that drawn areas are visible as soon as the tool is
        // active.
        ensureLayerVisible();
    }

    @Override
    public void deactivate()
    {
        super.deactivate();
        // Ends an unfinished area so that switching tools does not leave it in the drawing state.
        if (behavior.isAreaStarted())
        {
            behavior.endArea();
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        ensureLayerVisible();
        if (e.isLeftMouseButton())
        {
            // With no area in progress, addNewPoint either inserts a point on a nearby existing
            // segment or starts a new area. Only single-click presses continue an area, so the
            // second press of a double click adds no vertex and mouseClicked ends the area
            // instead.
            if (!behavior.isAreaStarted())
            {
                behavior.addNewPoint(e.getPoint());
            }
            else if (e.isSingleClick())
            {
                behavior.continueArea(e.getPoint());
            }
        }
        else if (e.isRightMouseButton())
        {
            if (behavior.isAreaStarted())
            {
                behavior.endArea();
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (e.isLeftMouseButton() && e.isDoubleClick()
                && behavior.isAreaStarted())
        {
            behavior.endArea();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        // Dragging applies only after a point was inserted into an existing area and while no new
        // area is being drawn.
        if (e.isLeftMouseButton() && behavior.isMovingAddedPoint())
        {
            behavior.moveCurrentPointTo(e.getPoint());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (e.isLeftMouseButton() && behavior.isMovingAddedPoint())
        {
            // Releasing the left button finishes the move and clears the behaviour's current
            // point.
            behavior.completeMovingAddedPoint();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        // While drawing, the trailing vertex follows the cursor.
        if (behavior.isAreaStarted())
        {
            behavior.updateLastPoint(e.getPoint());
        }
    }

    private void ensureLayerVisible()
    {
        if (!layerController.isLayerVisible())
        {
            layerController.setLayerVisible(true);
        }
    }

    @Override
    public void setVisualizationControl(
            VisualizationControl visualizationControl)
    {
        super.setVisualizationControl(visualizationControl);
        behavior.setVisualizationControl(visualizationControl);
    }

    @Override
    public Action getSideButtonAction()
    {
        return sideButtonAction;
    }

}
