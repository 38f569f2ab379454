package com.sellenia.survey.esx.projectdirectory;

import java.io.File;
import java.io.IOException;

/**
 * Stands for "not a project": an archive without a version entry. It has no folder and no version.
 */
public final class NullProjectDirectory implements ProjectDirectory {

    public static final NullProjectDirectory INSTANCE = new NullProjectDirectory();

    private NullProjectDirectory() {
    }

    @Override
    public File getBaseDirectory() {
        return null;
    }

    @Override
    public String getProjectVersion() {
        return null;
    }

    @Override
    public File getProjectXmlFile() {
        return null;
    }

    @Override
    public File getProjectPropertiesFile() {
        return null;
    }

    @Override
    public void clear() {
    }

    @Override
    public void zipTo(File file) throws IOException {
        throw new IOException("not a project");
    }
}
