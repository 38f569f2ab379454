/*
 * Base for attributes that delegate naming and value access to an AttributeImp, which setImp can
 * replace after construction. Subclasses supply the type-specific reading, writing and checksum
 * work. The defaults here treat every visit as successful, do nothing on merge, report false from
 * updateCheckSum and count zero identifier changes. The checksum and identifier defaults log at
 * debug level to a logger shared by all attributes.
 */
package com.sellenia.io;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Description: Base class for reusable Attribute implementations
 */
public abstract class AbstractAttribute
    implements Attribute
{
    private AttributeImp attributeImp;
    protected static Logger logger = Logger.getLogger("com.sellenia.io.attr");

    protected AbstractAttribute(AttributeImp attributeImp) {
        this.attributeImp = attributeImp;
    }

    public void setImp(AttributeImp attributeImp) {
        this.attributeImp = attributeImp;
    }

    public AttributeImp getImp() {
        return attributeImp;
    }

    public String getName() {
        return attributeImp.getName();
    }

    public String getValue(Object node) {
        return attributeImp.getValue(node);
    }

    public boolean visitNode(Object node, NodeVisitor visitor,
                           Context context) {
        return true;
    }

    public void mergeChanges(Object version0, Object version1,
                             Object version2, Context context) {
    }

    public boolean updateCheckSum(Object node, CheckSum checkSum, Context context) throws Exception {
        logger.debug("NOT IMPLEMENTED! updateCheckSum for " + getClass().getName());
        // False signals that nothing was added to the checksum; subclasses that hash their value
        // override this and return true.
        return false;
    }

    /**
     * Default implementation ignores identifier changes and returns 0.
     */
    public int changeIdentifiers(Object node, Map idMap, Context context) throws Exception {
        logger.debug("Attr " + getName() + ": changeIdentifiers ignored"); 
        return 0;
    }
}
