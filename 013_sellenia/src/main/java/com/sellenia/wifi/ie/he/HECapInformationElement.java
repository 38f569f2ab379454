/*
 * Represents an HE Capabilities element made of MAC capabilities, PHY capabilities and the
 * supported MCS set. Instances come either from HECapInformationElementFactory.create, which
 * passes the raw element bytes, or from the builder and withoutBytes, which pass null. That origin
 * decides whether hashCode, equals and toBytes use the stored raw bytes or the three parsed parts.
 * For an element built from fields, the hash is computed once in the constructor from each part's
 * funnel. Its encoded bytes are built on the first toBytes call and kept for later calls.
 */
package com.sellenia.wifi.ie.he;

import com.sellenia.wifi.ie.AbstractInformationElement;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.InformationElementBuilder;
import com.sellenia.wifi.ie.InformationElementVisitor;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.util.Optional;

/**
 * Implements the IEEE 802.11 HE Capabilities information element.
 */
public class HECapInformationElement extends AbstractInformationElement implements InformationElement {

	public static final int ID = 0xFF;
	public static final int ELEMENT_ID_EXTENSION = 0x23;

	public static final HECapInformationElementFactory FACTORY = new HECapInformationElementFactory();

	private final HEMacCapabilitiesInformation heMacCapabilitiesInformation;
	private final HEPhyCapabilitiesInformation hePhyCapabilitiesInformation;
	private final HESupportedMCSSet heSupportedMCSSet;

	private final int preCalculatedHashCode;
	/**
	 * True when non-empty raw bytes were given; in that case the precomputed hash is left at 0 and
	 * never read.
	 */
	private final boolean isCreatedFromBytes;

	private byte[] generatedBytes; // cached bytes
	
	public HECapInformationElement(HEMacCapabilitiesInformation heMacCapabilitiesInformation, HEPhyCapabilitiesInformation hePhyCapabilitiesInformation, HESupportedMCSSet heSupportedMCSSet, byte[] bytes) {
		this.heMacCapabilitiesInformation = heMacCapabilitiesInformation;
		this.hePhyCapabilitiesInformation = hePhyCapabilitiesInformation;
		this.heSupportedMCSSet = heSupportedMCSSet;

		// A null array and a zero-length array both count as having no bytes, so either one makes
		// the element field-based.
		if (bytes != null && bytes.length > 0) {
			set(bytes.length, bytes);
			
			this.preCalculatedHashCode = 0;
			isCreatedFromBytes = true;
		} else {
			this.preCalculatedHashCode = createHashCode();
			isCreatedFromBytes = false;
		}
	}
	
	/**
	 * Returns a copy of this instance without the byte array.
	 * 
	 * Be careful! If adding fields to class below, make sure they are copied during construction.
	 * 
	 * @return instance without byte array
	 */
	public HECapInformationElement withoutBytes() {
		// Passing null bytes makes the copy field-based, so its equality and hash follow the
		// parsed parts rather than the original wire bytes.
		return new HECapInformationElement(heMacCapabilitiesInformation, hePhyCapabilitiesInformation, heSupportedMCSSet, null);
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void accept(InformationElementVisitor visitor) {
		// A null visitor is ignored instead of raising an exception.
		if (visitor != null) {
			visitor.visit(this);
		}
	}

	@Override
	public int hashCode() {
		if (isCreatedFromBytes) {
			return super.hashCode();
		}
		return preCalculatedHashCode;
	}

	private static final HashFunction hashFunc = Hashing.goodFastHash(16);

	private int createHashCode() {
		Hasher hasher = hashFunc.newHasher();
		return hasher.putObject(heMacCapabilitiesInformation, HEMacCapabilitiesInformation.getFunnel())
					 .putObject(hePhyCapabilitiesInformation, HEPhyCapabilitiesInformation.getFunnel())
					 .putObject(heSupportedMCSSet, HESupportedMCSSet.getFunnel())
					 .hash().asInt();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HECapInformationElement other = (HECapInformationElement) obj;
		
		// A parsed element never equals a built one, even with identical parts, because the two
		// compare on different data.
		if (other.isCreatedFromBytes != isCreatedFromBytes) {
			return false;
		}
		if (isCreatedFromBytes) {
			return super.equals(obj);
		}
		
		// Each part is compared with a null-tolerant check, so two elements that both lack the
		// same part still match on it.
		if (heMacCapabilitiesInformation == null) {
			if (other.heMacCapabilitiesInformation != null) {
				return false;
			}
		} else if (!heMacCapabilitiesInformation.equals(other.heMacCapabilitiesInformation)) {
			return false;
		}
		
		if (hePhyCapabilitiesInformation == null) {
			if (other.hePhyCapabilitiesInformation != null) {
				return false;
			}
		} else if (!hePhyCapabilitiesInformation.equals(other.hePhyCapabilitiesInformation)) {
			return false;
		}

		if (heSupportedMCSSet == null) {
			if (other.heSupportedMCSSet != null) {
				return false;
			}
		} else if (!heSupportedMCSSet.equals(other.heSupportedMCSSet)) {
			return false;
		}
		
		return true;
	}

	public MimoDefinition getMimoDefinition() {
		int spatialStreamsTx = heSupportedMCSSet.getTxMCSMap().getMaximumNumberOfSpatialStreamsSupported(); 
		int spatialStreamsRx = heSupportedMCSSet.getRxMCSMap().getMaximumNumberOfSpatialStreamsSupported();
		// The transmit and receive counts are the highest spatial-stream counts supported by the
		// Tx and Rx maps, and each is passed twice to MimoDefinition.
		return new MimoDefinition(spatialStreamsTx, spatialStreamsRx, spatialStreamsTx, spatialStreamsRx);
	}
	
	
	public Optional<Short> getMaxAMPDULenghtExponent() {
		return heMacCapabilitiesInformation.getMaxAMPDULenghtExponent();
	}

	private static final String EOL = System.getProperty("line.separator");

	@Override
	public String toString() {
		return "HECapInformationElement [heMacCapabilitiesInformation=" + heMacCapabilitiesInformation + EOL + ", hePhyCapabilitiesInformation=" + hePhyCapabilitiesInformation + EOL
				+ ", heSupportedMCSSet=" + heSupportedMCSSet + "]";
	}

	public HESupportedMCSSet getHESupportedMCSSet() {
		return heSupportedMCSSet;
	}

	/**
	 * Return the bytes of this information element.
	 * If created from constructor then the generated bytes of this instance are returned.
	 * If this instance is created from byte array then those bytes are returned. 
	 * 
	 * @return array of bytes.
	 */
	public byte[] toBytes() {
		// A parsed element returns its stored data, because any positive length held by the base
		// class takes priority over generating bytes.
		if (getLenght() > 0) {
			return getData();
		}
		if (generatedBytes == null) {
			// The bytes are laid out as ID 0xFF, then extension byte 0x23, then the 6 MAC bytes,
			// the PHY bytes and the MCS set bytes, in the order the factory reads them back.
			generatedBytes = InformationElementBuilder.elementWith()
					.id(ID)
					.data(ELEMENT_ID_EXTENSION)
					.data(heMacCapabilitiesInformation.encodeBytes())
					.data(hePhyCapabilitiesInformation.encodeBytes())
					.data(heSupportedMCSSet.encodeBytes())
					.build();
		}
		return generatedBytes;
	}
}
