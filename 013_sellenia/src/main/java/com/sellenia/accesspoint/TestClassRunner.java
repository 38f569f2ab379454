/*
 * Loads a TestClass implementation named on the survey command line, builds it through its
 * no-argument constructor and runs it against the application. With a resource directory option,
 * the class is looked up through a URLClassLoader over that directory's entries, delegating to the
 * parent loader; otherwise the parent loader is used directly. Loading, instantiation and
 * execution failures are wrapped in ActiveSurveyException.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.ui.SurveyCommandLine;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * This class handles to load the test class and run it.
 */
public class TestClassRunner {
	
	private final SurveyCommandLine commandLine;
	private final ClassLoader parentClassLoader;

	public TestClassRunner(SurveyCommandLine commandLine) {
		// Defaults the parent to the loader that loaded this class.
		this(commandLine, TestClassRunner.class.getClassLoader());
	}
	
	public TestClassRunner(SurveyCommandLine commandLine, ClassLoader parentClassLoader) {
		this.commandLine = commandLine;
		this.parentClassLoader = parentClassLoader;
	}
	
	public void run(SiteSurveyApplication application) throws ActiveSurveyException {
		TestClass testClass = createInstance();
		try {
			// Any exception from the test, checked or unchecked, reaches the caller wrapped in
			// ActiveSurveyException.
			testClass.execute(application);
		} catch(Exception e) {
			throw new ActiveSurveyException(e);
		}
	}
	
	private String getTestClassName() {
		return this.commandLine.getTestClassOption();
	}
	
	private boolean hasResourceDir() {
		return this.commandLine.hasResourceDirOption();
	}

	private TestClass createInstance() throws ActiveSurveyException {
		Class<TestClass> testClass = loadTestClass();
		
		try {
			// Class.newInstance needs an accessible no-argument constructor.
			return testClass.newInstance();
		} catch (InstantiationException e) {
			throw new ActiveSurveyException(e);
		} catch (IllegalAccessException e) {
			throw new ActiveSurveyException(e);
		}
	}
	
	private URL[] toUrls(File[] files) throws ActiveSurveyException {
    	URL[] urls = new URL[files.length];
    	for (int i=0; i<files.length; i++) {
    		try {
				urls[i] = files[i].toURI().toURL();
			} catch (MalformedURLException e) {
				throw new ActiveSurveyException(e);
			}
    	}
    	return urls;
	}

	private ClassLoader resolveClassLoader() throws ActiveSurveyException {
		if (hasResourceDir()) {
			return createResourceClassLoader(getResourceDir());
		} else {
			return this.parentClassLoader;
		}
	}

	private ClassLoader createResourceClassLoader(File dir) throws ActiveSurveyException {
		if (!dir.isDirectory()) {
			// The message names only the last path element of the directory.
			throw new ActiveSurveyException("Resource dir not found: " + dir.getName());
		}

		// Each direct entry of the directory, not the directory itself, becomes one class-path
		// URL.
		URL[] dirUrls = toUrls(dir.listFiles());
		return new URLClassLoader(dirUrls, this.parentClassLoader);
	}

	private File getResourceDir() {
		return new File(this.commandLine.getResourceDirOption());
	}

	public Class<TestClass> loadTestClass()
			throws ActiveSurveyException {
		try {
			ClassLoader classLoader = resolveClassLoader();
			// Unchecked cast: loadClass does not check that the class implements TestClass.
			@SuppressWarnings("unchecked")
			Class<TestClass> testClass = (Class<TestClass>) classLoader.loadClass(getTestClassName());
			return testClass;
		} catch (ClassNotFoundException e) {
			throw new ActiveSurveyException(e);
		}
	}
}
