package com.sellenia.io.xmlcontext.attributeFactory;

import com.sellenia.io.Attribute;
import com.sellenia.io.xmlcontext.XMLContextException;

import java.lang.reflect.Field;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Builds an attribute from an XML element whose tag name, prefixed by its "packagepath" attribute,
 * names the attribute class.
 */
public abstract class AbstractAttributeFactory implements AttributeFactory {
	public static final Logger logger = Logger.getLogger("com.sellenia.io.xml");

	protected abstract Attribute createAttribute(
			String className,
			Field field,
			Element attributeElement
	) throws XMLContextException;

	public Attribute createAttribute(Element attributeElement) throws XMLContextException
	{
		try {
			String attributeClassName = attributeElement.getNodeName();
			String attributePackagePath = attributeElement.getAttribute("packagepath");
			// Tag "Foo" with packagepath "a.b" gives "a.b.Foo".
			String wholeClassName = attributePackagePath + "." + attributeClassName;

			// Create attribute + optional field.name
			Field field = null;
			String attributeVariableName = attributeElement.getAttribute("name");

			// If the attribute element has a name specified, find the parent node
			// and apply the name to the parent class.member identified by that name
			if (attributeVariableName != null && !"".equals(attributeVariableName)) {
				// The parent must be an Element whose "name" holds a fully qualified class name;
				// otherwise the cast or lookup fails.
				Element parentNode = (Element) attributeElement.getParentNode();
				String targetClassName = parentNode.getAttribute("name");

				// The class to "reference"
				Class targetClass = Class.forName(targetClassName);

				logger.debug("Getting field-object from class: " + targetClassName);
				// Finds only fields declared on that class itself, not inherited ones.
				field = targetClass.getDeclaredField(attributeVariableName);
				logger.debug("Attribute variable name: " + attributeVariableName);
			}
			return createAttribute(wholeClassName, field, attributeElement);
		}
		// Rethrow exceptions as XMLContextException
		catch (NoSuchFieldException e) {
			// Only lookup failures are wrapped; other exceptions propagate unchanged.
			throw new XMLContextException(e);
		} catch (ClassNotFoundException e) {
			throw new XMLContextException(e);
		}
	}

}
