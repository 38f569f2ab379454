/*
 * Keeps a most-recent-first list of project entries and mirrors it to an XML file in the custom
 * settings location. The constructor fills the list through load, from that file or, when no file
 * exists, from the legacy "Open ESX" file list. Only after that does it register a listener that
 * calls store, so each later add rewrites the whole file from toXml. Read and write failures are
 * logged as warnings and are not thrown to the caller.
 */
package com.sellenia.commons.recent;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.io.FilePathsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.Serializer;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class RecentlyUsedProjectsManager
{
    private static final Logger LOGGER = Logger.getLogger(RecentlyUsedProjectsManager.class);

    private static final String PERSISTED_FILE = "recentProjects.xml";

    /**
     * Update listener that forwards to its delegate, if one is set.
     */
    public static class DelegatingUpdateListener implements UpdateListener
    {
        /**
         * Public and mutable, so it can be swapped at any time; while it is null, stateUpdated
         * does nothing.
         */
        public UpdateListener delegate;

        @Override
        public void stateUpdated()
        {
            if ( delegate != null )
            {
                delegate.stateUpdated();
            }
        }
    }

    /**
     * Factory for creating input and output streams.
     */
    public interface StreamFactory
    {
        InputStream openInputStream();

        OutputStream openOutputStream();
    }

    /**
     * Starts with the element list's default cap of five. setMaximumElementCount trims without
     * firing the update listener, so a cap change alone does not rewrite the file.
     */
    private final RecentlyUsedElementsList<ProjectEntry> list = new RecentlyUsedElementsList<>();

    private final RecentlyUsedFilesManager recentlyUsedFilesManager;

    public RecentlyUsedProjectsManager(RecentlyUsedFilesManager recentlyUsedFilesManager)
    {
        this.recentlyUsedFilesManager = recentlyUsedFilesManager;

        // Must run before the listener below is registered, otherwise every entry replayed from
        // disk would rewrite the file. Entries migrated from the legacy list are therefore not
        // persisted until the next add.
        load();

        list.addUpdateListener( () -> {
            store();
        } );
    }

    public RecentlyUsedElementsList<ProjectEntry> getList()
    {
        return list;
    }

    public Document toXml()
    {
        Element root = new Element( "recentProjects" );

        // Entries come out most recent first, so the file stores the newest project as the first
        // child.
        for (ProjectEntry each : list.listRecentlyUsedElements())
        {
            root.appendChild( each.toElement() );
        }

        return new Document( root );
    }

    public void initFromXml( Document document )
    {
        Element root = document.getRootElement();
        // Only direct "project" children are read and other elements are ignored; a root with none
        // leaves the list unchanged.
        Elements itemElements = root.getChildElements( "project" );

        List<ProjectEntry> entries = new ArrayList<>( itemElements.size() );

        for (int i = 0;i < itemElements.size();i++)
        {
            entries.add( ProjectEntry.fromElement( itemElements.get( i ) ) );
        }

        // The latest entries are saved at index 0. If we now add them one by
        // one to the list, they would be saved in reverse order. So we reverse
        // it first.
        Collections.reverse( entries );

        // Each add moves its entry to the front and drops any equal earlier entry. The file order
        // A, B, C is reversed to C, B, A and ends in the list as A, B, C. Beyond the cap, the
        // oldest entries fall off. When this is called after construction, every add also triggers
        // a store.
        for (ProjectEntry each : entries)
        {
            list.add( each );
        }
    }

    private void load()
    {
        try
        {
            Path recentFilesConfigPath = getRecentProjectsFile();
            // Also false when the path is a directory, which then takes the migration branch as
            // well.
            if ( !recentFilesConfigPath.toFile().isFile() )
            {
                // One time transition from the legacy list of recently used
                // ESX files.

                RecentlyUsedElementsList<FileEntry> legacyFiles = recentlyUsedFilesManager.getList( "Open ESX" );

                List<FileEntry> legacyList = new ArrayList<>( legacyFiles.listRecentlyUsedElements() );
                // The legacy list is most recent first; reversing it adds the oldest file first,
                // so the newest file ends up at the front.
                Collections.reverse( legacyList );
                legacyList.forEach( file -> list.add( new LocalProjectEntry( file.getFile() ) ) );
            }
            else
            {
                // A zero-byte file is skipped, leaving the list empty without logging anything.
                if ( Files.size( recentFilesConfigPath ) > 0 )
                {
                    try (InputStream inputStream = Files.newInputStream( recentFilesConfigPath ))
                    {
                        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                        parserFactory.setNamespaceAware( true );
                        // Reject DOCTYPE declarations so that no external entities are resolved
                        parserFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
                        Builder builder = new Builder( parserFactory.newSAXParser().getXMLReader() );
                        Document document = builder.build( inputStream );
                        initFromXml( document );
                    }
                    catch ( IOException | ParsingException | ParserConfigurationException | SAXException e )
                    {
                        // A parse failure happens in build, before initFromXml runs, so the list
                        // stays empty.
                        LOGGER.warn("Error loading recently used projects", e);
                    }
                }
            }
        }
        catch ( IOException e )
        {
            // Reached when resolving the settings path or reading the file size fails.
            LOGGER.warn("Error loading recently used projects", e);
        }
    }

    /**
     * Joins the custom settings location with the fixed file name; an IOException from looking up
     * the location goes to the caller.
     */
    public static Path getRecentProjectsFile() throws IOException
    {
        Path recentFiles = Paths.get( FilePathsUtil.getCustomSettingsLocationPath().toString(),
                                      PERSISTED_FILE );
        return recentFiles;
    }

    private void store()
    {
        // Creates or truncates the file and writes the full list each time, so after a successful
        // write the file holds exactly the current list.
        try (OutputStream out = Files.newOutputStream( getRecentProjectsFile() ))
        {
            Serializer serializer = new Serializer( out );
            serializer.setIndent( 2 );
            serializer.write( toXml() );
        }
        catch ( IOException e )
        {
            LOGGER.warn("Error persisting recently used projects", e);
        }
    }
}
