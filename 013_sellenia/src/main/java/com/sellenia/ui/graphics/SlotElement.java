package com.sellenia.ui.graphics;

/**
 * A slot for a graphics element that would be set later.
 * 
 */
public class SlotElement extends AbstractGraphicsElementDecorator {

    /**
     * Creates a new slot. The contained element will be
     * {@link NullGraphicsElement} initially.
     */
    public SlotElement() {
        super(NullGraphicsElement.getInstance());
    }

    /**
     * Sets slot element.
     * 
     * @param element
     *            The graphics element.
     */
    public void setElement(GraphicsElement element) {
        // Rejecting null keeps the delegate always non-null, just as the slot starts with the null
        // element rather than null.
        if (element == null) {
            throw new IllegalArgumentException("element null");
        }
        this.delegate = element;
    }
}
