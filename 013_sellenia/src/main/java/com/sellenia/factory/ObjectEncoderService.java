package com.sellenia.factory;

/**
 * If the object want to encapsulate objects on higher level than simply serialize or deserialize
 * them i.e. compress all geometry objects in chart to reference ids of nodes, then
 * object encoder service can be used for this functionality.
 *
 * @see ObjectEncoder
 */
public interface ObjectEncoderService {

    /**
     * Role name for ObjectEncoderService
     */
    public static final String ROLE = ObjectEncoderService.class.getName();

    /**
     * Registers given encoder with given object class to the service.
     *
     * @param   objectClass class name of object, whose encoding is handled
     * @param   encoder the encoder that encodes objects of given types
     */
    public void register(Object objectClass, ObjectEncoder encoder);

    /**
     * Unregisters given encoder with given object class from the service.
     *
     * @param   objectClass class name of object, whose encoding is handled
     */
    public void unregister(Object objectClass);

    /**
     * Returns encoder or decoder for class of given object.
     * 
     * @param objectClass the class name of the encoded object.
     */
    public ObjectEncoder getEncoder(Object objectClass);
}
