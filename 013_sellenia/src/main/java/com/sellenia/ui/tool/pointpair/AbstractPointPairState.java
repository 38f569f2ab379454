/*
 * Base for the states of the point-pair state machine. It holds a display name plus the shared
 * context and actions, and ignores every mouse event by default so that a subclass overrides only
 * the events it reacts to. States compare equal by runtime class and those three fields.
 */
package com.sellenia.ui.tool.pointpair;

public abstract class AbstractPointPairState implements PointPairState {

    private final String name;
    protected final PointPairActions actions;
    protected final Context context;

    protected AbstractPointPairState(String name, Context context, PointPairActions actions) {
        super();
        this.name = name;
        this.context = context;
        this.actions = actions;
    }

    protected AbstractPointPairState(Context context, PointPairActions actions) {
        this("", context, actions);
    }
    
    @Override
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
     * Hashes only the runtime class, which stays consistent with equals because equal states
     * always share a class; all states of one class land in the same bucket.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        Class<?> otherClass = other.getClass();
        if (!otherClass.equals(getClass())) {
            return false;
        }
        AbstractPointPairState aps = (AbstractPointPairState) other;
        return aps.name.equals(this.name)
                && aps.context.equals(this.context)
                && aps.actions.equals(this.actions);
    }
    
    @Override
    public String toString() {
        return name;
    }

}
