/*
 * Base for the point-pair states. Every mouse event is a no-op by default, so a subclass overrides
 * only the events it reacts to and changes state through the shared Context. It also carries the
 * state's display name, context and actions, and defines equality over them.
 */
package com.sellenia.ui.tool.pointpair;

public abstract class AbstractPointPairState implements MouseEventHandler {

    protected final Context context;
    protected final PointPairActions actions;
    private final String name;

    protected AbstractPointPairState(String name, Context context, PointPairActions actions) {
        this.name = name;
        this.context = context;
        this.actions = actions;
    }

    /**
     * States made through this constructor have an empty name, which getName and toString then
     * return.
     */
    protected AbstractPointPairState(Context context, PointPairActions actions) {
        this("", context, actions);
    }

    public String getName() {
        return name;
    }

    @Override
    public void mousePressed(Point point) {

    }

    @Override
    public void mouseReleased(Point point) {

    }

    @Override
    public void mouseClicked(Point point) {

    }

    @Override
    public void mouseMoved(Point point) {

    }

    @Override
    public void mouseDragged(Point point) {

    }

    /**
     * Hashing on the runtime class alone is consistent with equals, because equal states always
     * share a class.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so instances of two different state subclasses
        // are never equal even when their fields match.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        AbstractPointPairState other = (AbstractPointPairState) obj;
        return other.name.equals(name) && other.context.equals(context) && other.actions.equals(actions);
    }

    @Override
    public String toString() {
        return name;
    }
}
