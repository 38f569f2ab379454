package com.sellenia.wifi.ie;

/**
 * <p>UnparsedInformationElement class.</p>
 *
 */
public class UnparsedInformationElement extends AbstractInformationElement implements InformationElement{

    /**
     * Only the numeric element ID is kept. The element body is not stored, and accept ignores
     * visitors.
     */
    private int informationElementId;

    /**
     * <p>Constructor for UnparsedInformationElement.</p>
     *
     * @param informationElementId a int.
     */
    public UnparsedInformationElement(int informationElementId){
        this.informationElementId = informationElementId;
    }

    /** {@inheritDoc} */
    @Override
    public void accept(InformationElementVisitor visitor) {
        // do Nothing

    }

    /**
     * <p>getID.</p>
     *
     * @return a {@link com.sellenia.wifi.ie.InformationElementID} object.
     */
    public InformationElementID getID() {
        // The lookup runs on every call, and toString uses its result directly.
        return InformationElementID.getByID(this.informationElementId );
    }

    @Override
    public String toString() {
        return getID().toString();
    }

}
