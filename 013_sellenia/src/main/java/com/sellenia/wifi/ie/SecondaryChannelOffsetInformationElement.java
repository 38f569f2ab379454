/*
 * Decodes the one-byte secondary channel offset element, ID 62, into NONE, ABOVE or BELOW. The
 * factory matches only when the body is exactly one byte long, which lets create read data[0] with
 * no length check of its own. Equality, hashing and both text forms use the offset alone.
 */
package com.sellenia.wifi.ie;

public class SecondaryChannelOffsetInformationElement extends AbstractInformationElement
                                      implements InformationElement {

    public enum Offset {

        NONE,

        ABOVE,

        BELOW

    }

    public static final int ID = 62;
    public static final int LENGTH = 1;

    public static final InformationElementFactory FACTORY =
        new InformationElementFactory() {

        @Override
        public boolean matches(final int id,
                               final byte[] data) {
            // A body of any other length, including an empty one, is not claimed by this factory
            // even when the ID is 62.
            return (id == SecondaryChannelOffsetInformationElement.ID) && (data.length == SecondaryChannelOffsetInformationElement.LENGTH);
        }

        @Override
        public InformationElement create(final byte[] data) {
            return new SecondaryChannelOffsetInformationElement(parseOffset(data));
        }

        // Byte 1 maps to ABOVE and byte 3 to BELOW. Bytes 0 and 2 and every other value fall back
        // to NONE, so an unknown code reads the same as having no secondary channel.
        private Offset parseOffset(final byte[] data) {
            switch(data[0]) {
            case 0: {
                return Offset.NONE;
            }
            case 1: {
                return Offset.ABOVE;
            }
            case 3: {
                return Offset.BELOW;
            }
            default: {
                return Offset.NONE;
            }

            }
        }

        @Override
        public String toString() {
            return "SecondaryChannelOffsetInformationElementFactory";
        }

    };

    private final Offset offset;

    public SecondaryChannelOffsetInformationElement(final Offset offset) {
        super();
        this.offset = offset;
    }

    public Offset getOffset() {
        return offset;
    }

    @Override
    public void accept(final InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int hashCode() {
        return offset.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != this.getClass()) {
            return false;
        }

        SecondaryChannelOffsetInformationElement that = (SecondaryChannelOffsetInformationElement) obj;
        return that.offset.equals(offset);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<" + offset + ">";
    }

    @Override
    public String describeShort() {
        // Concatenating with an empty string yields the enum constant name, for example ABOVE.
        return offset + "";
    }

}
