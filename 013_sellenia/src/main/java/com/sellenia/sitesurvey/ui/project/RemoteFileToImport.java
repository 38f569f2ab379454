/*
 * Implements a ProjectFile that lives at a cloud URL. getData makes an authenticated request
 * through CloudService, which can log in again, and returns the response body stream. It also
 * records the body length, which getSize reports afterwards. Equality and hashing use the name
 * alone.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.CloudServiceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

import org.apache.log4j.Logger;

public class RemoteFileToImport implements ProjectFile{
	
	private static final Logger LOGGER = Logger.getLogger(RemoteFileToImport.class);

	private String name;
	
	/**
	 * Stays 0 until getData runs; afterwards it holds the body length, which OkHttp reports as -1
	 * when the length is unknown.
	 */
	private long size;
	
	private String url;
	
	private String accessToken;
	
	private CloudService cloudService;
	
	public RemoteFileToImport(String name, String url, String accessToken, CloudService cloudService) {
		this.name = name;
		this.url = url;
		this.accessToken = accessToken;
		this.cloudService = cloudService;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public InputStream getData() throws IOException {
		// The stream is passed out through the AtomicReference because the lambda cannot assign a
		// local variable.
		AtomicReference<InputStream> reference = new AtomicReference<>();
		try {
			cloudService.invokeCallWithAutoLogin(() -> {
				Response response = CloudServiceHelper.getJson(this.url, this.accessToken);
				this.size = response.body().contentLength();
				reference.set(response.body().byteStream());
			});
		} catch (CloudStorageException e) {
			LOGGER.error("Exception while getting file with URL - " + this.url, e);
			// Wrapping the error keeps getData's contract to IOException, with the cloud error
			// kept as its cause.
			throw new IOException(e);
		}
		return reference.get();
	}

	@Override
	public long getSize() {
		// Returns 0 before getData has run, and throws once a body of unknown length (-1) has been
		// fetched.
		if(this.size > -1L)
			return this.size;
		else
			throw new UnsupportedOperationException("Size is not available");
	}

	@Override
	public Optional<String> getMd5Hash() {
		// No hash is available for cloud files, so the result is always empty.
		return Optional.empty();
	}
	
	@Override
	public int hashCode() {
		// Only the name feeds the hash, which matches equals: two files with the same name but
		// different URLs are equal, and a Set keeps just one of them.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RemoteFileToImport other = (RemoteFileToImport) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
