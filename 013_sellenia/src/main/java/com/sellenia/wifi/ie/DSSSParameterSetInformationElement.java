/*
 * Models the element with ID 3, whose single data byte is read as a channel number; the factory
 * accepts only that ID with exactly one byte, and the element can encode itself again through the
 * shared builder.
 */
package com.sellenia.wifi.ie;

public class DSSSParameterSetInformationElement extends AbstractInformationElement implements InformationElement {

	private static final int ID = 3;

	public static final InformationElementFactory FACTORY = new InformationElementFactory() {

		@Override
		public boolean matches(int id, byte[] data) {
			return id == ID && data.length == 1;
		}

		@Override
		public InformationElement create(byte[] data) {
			// Masking makes the byte unsigned, so a raw byte of -1 yields channel 255 rather than
			// -1.
			return new DSSSParameterSetInformationElement(data[0] & 0xff);
		}
	};

	private final int channel;
	private byte[] bytes;

	public DSSSParameterSetInformationElement(int channel) {
		this.channel = channel;
	}

	@Override
	public void accept(final InformationElementVisitor visitor) {}

	public int getChannel() {
		return channel;
	}
	
	public byte[] toBytes() {
		// Encoded on the first call and cached, so later calls return the same array.
		if (bytes == null) {
			bytes = InformationElementBuilder.elementWith().id(ID).data(channel).build();
		}
		return bytes;
	}

	@Override
	public String toString() {
		return String.format("%s<channel: %d>", getClass().getSimpleName(), channel);
	}
	
	@Override
	public String describeShort() {
		return "ch:" + channel;
	}

	@Override
	public int hashCode() {
		return channel;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj.getClass() != getClass()) return false;
		DSSSParameterSetInformationElement that = (DSSSParameterSetInformationElement) obj;
		return that.channel == this.channel;
	}
}
