/*
 * Converts a version 0.1 project directory into a new 1.0 directory. migrate builds a domain
 * builder over the old directory and the new base directory. The old project.xml is streamed
 * through a SAX handler that feeds the builder. The builder's project element is then written as
 * the new project.xml. Next the builder's properties are merged with the old project.properties
 * and written out, and a version file containing 1.0 comes last. This class's own methods only
 * read from the old directory and write into newDir's base directory.
 */
package com.sellenia.survey.esx.migration;

import com.sellenia.survey.esx.projectdirectory.ProjectDirectory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class MigrationFrom0_1To1_0 {

    private final ProjectDirectory directory;

    public MigrationFrom0_1To1_0(ProjectDirectory in_dir) {
        directory = in_dir;
    }

    public void migrate(ProjectDirectory newDir) throws IOException {
        Version1_0FileStructureSiteSurveyDomainBuilder builder = createDomainBuilder(newDir, directory);
        parseProjectXml(builder);
        writeProjectXml(newDir.getBaseDirectory(), builder.getProject());
        // The builder's properties are loaded first, and the old file is loaded over them. On a
        // shared key the old file's value wins. For example, builder a=1 with old file a=2 writes
        // a=2.
        Properties properties = builder.getProperties();
        appendProperties(properties);
        writeProperties(newDir.getBaseDirectory(), properties);
        writeVersion(newDir.getBaseDirectory());

    }

    public static Version1_0FileStructureSiteSurveyDomainBuilder createDomainBuilder(ProjectDirectory newDir,
            ProjectDirectory projectDirectory) {
        Version1_0FileStructureSiteSurveyDomainBuilder builder
                = new Version1_0FileStructureSiteSurveyDomainBuilder(projectDirectory, newDir.getBaseDirectory());
        return builder;
    }

    private void writeVersion(File dir) throws FileNotFoundException {
        File file = new File(dir, "version");
        // PrintWriter(File) truncates any existing file and uses the default charset. close
        // flushes the "1.0" text, which has no newline.
        PrintWriter writer = new PrintWriter(file);
        try {
            writer.print("1.0");
        }
        finally {
            writer.close();
        }

    }

    private void writeProperties(File dir, Properties properties) throws FileNotFoundException, IOException {
        File file = new File(dir, "project.properties");
        OutputStream out = new FileOutputStream(file);
        try {
            // With a null comment, store still writes its timestamp comment line before the
            // entries.
            properties.store(out, null);
        }
        finally {
            out.close();
        }

    }

    private void appendProperties(Properties properties) throws IOException {
        File file = directory.getProjectPropertiesFile();
        // A missing old properties file is not an error. Only the builder's properties are then
        // written.
        if (!file.exists()) {
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        }
        finally {
            in.close();
        }
    }

    private void writeProjectXml(File dir, Element project) throws FileNotFoundException,
            UnsupportedEncodingException, IOException {
        File projectXmlOutFile = new File(dir, "project.xml");
        FileOutputStream projectXmlOut = new FileOutputStream(projectXmlOutFile);
        try {
            // Unlike the version file, project.xml is always encoded as UTF-8.
            Serializer serializer = new Serializer(projectXmlOut, "UTF-8");
            serializer.setIndent(2);
            serializer.write(new Document(project));
        }
        finally {
            projectXmlOut.close();
        }

    }

    private void parseProjectXml(Version1_0FileStructureSiteSurveyDomainBuilder builder)
            throws IOException {
        XMLReader reader;
        try {
            reader = XMLReaderFactory.createXMLReader();
            // External entities are not resolved when reading the project file
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e) {
            throw new RuntimeException(e);
        }
        // The handler must be set before parse, since it is what passes the parsed content to the
        // builder.
        reader.setContentHandler(new ProjectContentHandler_0_1(builder));
        FileInputStream in = new FileInputStream(directory.getProjectXmlFile());
        try {
            // SAX errors are wrapped as RuntimeException, while plain IO errors propagate as
            // IOException. The finally block closes the file in both cases.
            reader.parse(new InputSource(new BufferedInputStream(in)));
        }
        catch (SAXException e) {
            throw new RuntimeException(e);
        }
        finally {
            in.close();
        }
    }

}
