/*
 * Parses the element with ID 0x85, where the access point name sits in a fixed 15-byte field at
 * offset 10. The factory matches on the ID alone, and the parsed name is the only state; it drives
 * equality, hashing and the short description.
 */
package com.sellenia.wifi.ie;

public class AiroNetInformationElement extends AbstractInformationElement implements InformationElement {

    public static final int ID = 0x85;
    public static final int NAME_OFFSET = 10;
    public static final int NAME_LENGTH = 15;
    public static final InformationElementFactory FACTORY = new InformationElementFactory() {
        @Override
        public boolean matches(int id, byte[] data) {
            return id == ID;
        }

        @Override
        public InformationElement create(byte[] data) {
            return new AiroNetInformationElement(parseApName(data));
        }

        private String parseApName(byte[] data) {
        	// The data must be strictly longer than 25 bytes, so data of exactly 25 bytes yields
        	// "". The bytes are decoded with the platform default charset. trim() then strips
        	// leading and trailing characters up to U+0020, NUL padding included.
        	if (data.length > NAME_OFFSET+NAME_LENGTH){
        		return new String(data, NAME_OFFSET, NAME_LENGTH).trim();
        	}
        	return "";
        }
    };
    
    private final String apName;

    public AiroNetInformationElement(String apName)
    {
        this.apName = apName;
    }

    public String getApName()
    {
        return apName;
    }

    @Override
    public void accept(InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int hashCode() {
        return apName.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (obj.getClass() != getClass())
            return false;

        final AiroNetInformationElement that = (AiroNetInformationElement) obj;
        return that.apName.equals(this.apName);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "<" + apName + ">";
    }

    @Override
    public String describeShort()
    {
        return apName;
    }
}
