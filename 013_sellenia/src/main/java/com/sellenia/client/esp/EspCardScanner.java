/*
 * Extends the generic card scanner with the endpoint and integer id that locate it, plus its own
 * ScannerConfiguration created at construction. Equality and hashing build on the superclass's
 * versions by adding the endpoint and id, and leave the configuration out.
 */
package com.sellenia.client.esp;

import com.sellenia.accesspoint.EspEndpoint;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.ScanningInterface;
import com.sellenia.sitesurvey.scanner.CardScanner;

public class EspCardScanner extends CardScanner {

	private final EspEndpoint endpoint;
	private final int id;
	private final ScannerConfiguration configuration;

	public EspCardScanner(EspEndpoint endpoint, int id, ScanningInterface si) {
		super(si);
		this.configuration = new ScannerConfiguration();
		this.endpoint = endpoint;
		this.id = id;
	}

	public EspEndpoint getEndpoint() {
		return endpoint;
	}

	public int getId() {
		return id;
	}

	public ScannerConfiguration getConfiguration() {
		return this.configuration;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash so the superclass state that equals compares also feeds
		// the hash.
		int result = super.hashCode();
		result = prime * result + ((endpoint == null) ? 0 : endpoint.hashCode());
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Superclass equality is checked first; the exact class, endpoint and id are compared only
		// after it passes.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		EspCardScanner other = (EspCardScanner) obj;
		if (endpoint == null) {
			if (other.endpoint != null)
				return false;
		} else if (!endpoint.equals(other.endpoint))
			return false;
		if (id != other.id)
			return false;
		return true;
	}
}
