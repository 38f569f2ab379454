package com.sellenia.xml;

import com.sellenia.commons.io.FilePathsUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;
import nu.xom.Serializer;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

/**
 * This is a static Util class for the library that reads
 * XML docs from an InputStream, saves to OutputStream and 
 * validates against an xml schema.
 */
public class XmlUtil {
    
    private static final Logger LOGGER = Logger.getLogger(XmlUtil.class);
    
    /**
     * writes Element to out OutputStream
     * @param out
     * @param rootElement
     * 
     * @throws IOException
     */
    public static void write(final OutputStream out, final Element rootElement) throws IOException {
        // Add to doc
        final Document document = new Document(rootElement);
        write(out, document);
    }
    
    public static void write(final OutputStream out, final Document document) throws IOException {
        
        // Create a serializer for the output
        final Serializer serializer = new Serializer(out);
        serializer.setIndent(2);
        
        // Write document to out stream
        serializer.write(document);
        serializer.flush();
        
    }
    
    /**
     * Reads the XML Document from in InputStream and 
     * returnes the rootElement of the Document
     * 
     * @param in
     * @return rootElement
     * 
     * @throws ValidityException
     * @throws ParsingException
     * @throws IOException
     */
    public static Element read(final InputStream in) throws ValidityException, ParsingException, IOException {
        final Document doc = new Builder().build(in);
        return doc.getRootElement();
    }
    
    /**
     * Read the XML document from in stream and return it as xom:Document
     * @param in
     * @return 
     */
    public static Document readDocument(final InputStream in) throws ValidityException, ParsingException, IOException {
        final Document doc = new Builder().build(in);
        return doc;
    }
    
    /**
     * Validates the given xml File against the given xsd (xml schema) File. 
     * @param xmlFile
     * @param xmlSchema
     * @return true if the xml file is valid.
     */
    public static boolean validate(File xmlFile, File xmlSchema) {
        boolean isValid;
        
        try {
            // The javax.xml.validation API is accessed through reflection
            Class<?> schemaFactoryClass = Class.forName("javax.xml.validation.SchemaFactory");
            Class<?> sourceClass = Class.forName("javax.xml.transform.Source");
            Class<?> streamSourceClass = Class.forName("javax.xml.transform.stream.StreamSource");
            Class<?> schemaClass = Class.forName("javax.xml.validation.Schema");
            Class<?> validatorClass = Class.forName("javax.xml.validation.Validator");
            
            Object factory = schemaFactoryClass.getMethod("newInstance", String.class).invoke(null, "http://www.w3.org/2001/XMLSchema");
            
            if (FilePathsUtil.isEmptyFile(xmlFile.getAbsoluteFile().toPath())) {
                LOGGER.error(xmlFile + " contains no valid characters");
                return false;
            }
            
            Object schema = schemaFactoryClass.getMethod("newSchema", sourceClass).invoke(factory, streamSourceClass.getConstructor(File.class).newInstance(xmlSchema.getAbsoluteFile()));
            Object validator = schemaClass.getMethod("newValidator").invoke(schema);
            validatorClass.getMethod("validate", sourceClass).invoke(validator, streamSourceClass.getConstructor(File.class).newInstance(xmlFile.getAbsoluteFile()));
            
            isValid = true;
            
        } catch (Exception ex) {
            
            LOGGER.error(xmlFile + " is NOT valid; Reason: ", ex);
            isValid = false;
            
        }
        return isValid;
    }
}
