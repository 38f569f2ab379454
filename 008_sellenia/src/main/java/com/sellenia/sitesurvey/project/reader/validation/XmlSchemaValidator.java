/*
 * Validates XML documents against a RELAX NG compact-syntax schema using the com.thaiopensource
 * ValidationDriver, with the schema loaded once in the constructor and reused for each document.
 * The class registers itself as the SAX error handler, so problems the driver reports land in
 * three lists through error, warning and fatalError. validateDoc empties those lists, runs the
 * driver and, if any list is non-empty, turns their contents into one ValidationException message.
 * Because the lists are instance state shared by every call, a message describes only the most
 * recent validateDoc.
 */
package com.sellenia.sitesurvey.project.reader.validation;

import com.sellenia.xml.ValidationException;
import com.thaiopensource.datatype.xsd.DatatypeLibraryFactoryImpl;
import com.thaiopensource.util.PropertyMapBuilder;
import com.thaiopensource.validate.SchemaReader;
import com.thaiopensource.validate.ValidateProperty;
import com.thaiopensource.validate.ValidationDriver;
import com.thaiopensource.validate.rng.CompactSchemaReader;
import com.thaiopensource.validate.rng.RngProperty;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlSchemaValidator implements ErrorHandler
{


    /**
     * Holds the schema loaded in the constructor; each validateDoc call reuses it rather than
     * reparsing the schema.
     */
    private ValidationDriver validationDriver;
    /**
     * Filled by the handler callbacks below while the driver runs; emptied at the start of every
     * validateDoc.
     */
    private List<SAXParseException> errors = new ArrayList<SAXParseException>();
    private List<SAXParseException> warnings = new ArrayList<SAXParseException>();
    private List<SAXParseException> fatals = new ArrayList<SAXParseException>();


    /**
     * generates a validatonDriver instance that can validate a document of
     * the schemas type. do not produce it per indivudal document.
     * @throws IOException
     * @throws SAXException
     */
    public XmlSchemaValidator(InputStream schemaInputStream) throws IOException, SAXException {
        PropertyMapBuilder props = new PropertyMapBuilder();
        // Problems are routed to this object's error, warning and fatalError methods, which record
        // them without throwing, so one run can collect more than one problem.
        ValidateProperty.ERROR_HANDLER.put(props, this);
        // The datatype library factory from the thaiopensource xsd package supplies the datatypes
        // the schema may reference.
        RngProperty.DATATYPE_LIBRARY_FACTORY.put(props,
                new DatatypeLibraryFactoryImpl());

        SchemaReader schemaReader = CompactSchemaReader.getInstance();
        InputSource inputSource = new InputSource(schemaInputStream);

        validationDriver = new ValidationDriver(props.toPropertyMap(), schemaReader);
        // Anything reported to this handler while the schema loads also goes into the lists; the
        // clearing in validateDoc discards it before the first document.
        validationDriver.loadSchema(inputSource);
    }


    public void validateDoc(InputStream docStream) throws ValidationException {
        InputSource inputSource = new InputSource(docStream);

        // Problems from an earlier document must not be reported for this one.
        errors.clear();
        warnings.clear();
        fatals.clear();

        try {
            validationDriver.validate(inputSource);
            // Warnings count too, so a document that produces only warnings is still rejected.
            if (numExceptions() > 0) {
                throw new ValidationException(makeErrorString());
            }
        } catch (SAXException e) {
            // Parse or I/O failures are wrapped; lists partly filled by this run are cleared by
            // the next call.
            throw new ValidationException(e);
        } catch (IOException e) {
            throw new ValidationException(e);
        }
    }

    private String makeErrorString() {
        StringBuffer buf = new StringBuffer();
        // Sections always appear in the order fatal, error, warning, whatever order the problems
        // were reported in.
        appendMessagesFrom(buf, "fatal", fatals);
        appendMessagesFrom(buf, "error", errors);
        appendMessagesFrom(buf, "warning", warnings);
        return buf.toString();
    }

    private void appendMessagesFrom(StringBuffer buf, String name, List<SAXParseException> exceptionList) {
        if (exceptionList.size() == 0) {
            return;
        }
        buf.append(name).append(":\n");
        for (SAXParseException exception : exceptionList) {
            buf.append(exception.getMessage()).append("\n");
            buf.append("line: ").append(exception.getLineNumber())
                    .append(", column: ").append(exception.getColumnNumber())
                    .append("\n");
        }
    }

    private int numExceptions() {
        return errors.size() + warnings.size() + fatals.size();
    }

    @Override
    public void error(SAXParseException error) throws SAXException {
        errors.add(error);
    }


    @Override
    public void fatalError(SAXParseException fatal) throws SAXException {
        fatals.add(fatal);
    }

    @Override
    public void warning(SAXParseException warning) throws SAXException {
        warnings.add(warning);
    }


    public static void validateSchema(String schemaPath, String xmlPath) throws ValidationException, IOException, SAXException {
        // Both files are opened before the validator is built, so a missing path fails with
        // FileNotFoundException, which is an IOException.
        InputStream schema = new FileInputStream(schemaPath);
        InputStream xml = new FileInputStream(xmlPath);
        (new XmlSchemaValidator(schema)).validateDoc(xml);
    }


    public static void main(String[] args) throws ValidationException, IOException, SAXException {
        // Exactly two arguments are required: the schema path, then the document path.
        if (args.length != 2) {
            throw new IllegalArgumentException("give two paramaters: schema.rnc xmlfile.xml");
        }
        validateSchema(args[0], args[1]);
    }



}
