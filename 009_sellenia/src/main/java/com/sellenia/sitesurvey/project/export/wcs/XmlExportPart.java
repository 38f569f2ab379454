/*
 * Writes the project XML as one zip entry named xmlDir/project.xml. A root element is created for
 * the given unit, each factory appends its children in the order passed to the constructor, and
 * then the tree is written and the entry closed while the stream stays open for further entries.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.xml.XmlUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nu.xom.Element;

public class XmlExportPart implements ExportPart {

    public XmlExportPart(LengthUnit lengthUnit, XmlFactory... factories) {
        this.factories = Arrays.asList(factories);
        this.lengthUnit = lengthUnit;
    }

    @Override
    public void perform(ZipOutputStream stream) throws IOException {
        ZipEntry projectXmlZipEntry = new ZipEntry("xmlDir/project.xml");
        stream.putNextEntry(projectXmlZipEntry);

        Element rootElement = WcsUtil.createRootElement(lengthUnit);
        for (XmlFactory factory : factories) {
            factory.addChildTo(rootElement);
        }
        XmlUtil.write(stream, rootElement);
        stream.closeEntry();
    }

    private final List<XmlFactory> factories;
    private final LengthUnit lengthUnit;

}
