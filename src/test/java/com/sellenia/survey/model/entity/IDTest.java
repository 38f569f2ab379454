/*
 * Checks that an ID survives toParseableString and parse, and that two new IDs differ. An older
 * plain number such as "42" must parse to an ID equal to new ID(42), with toLong 42. NullID must
 * map to a null UUID, and separate NullID instances must be equal.
 */
package com.sellenia.survey.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDTest {

    @Test
    public void parseableStringReadsBackAndOldNumericIdsStayNumbers() {
        ID id = new ID();
        assertEquals(id, ID.parse(id.toParseableString()));
        assertNotEquals(id, new ID());

        ID legacy = ID.parse("42");
        assertEquals(42L, legacy.toLong());
        assertEquals(new ID(42), legacy);
        assertEquals(legacy, ID.parse(legacy.toParseableString()));

        assertTrue(NullUuid.isNull(NullID.INSTANCE.toUuid()));
        assertEquals(NullID.INSTANCE, new NullID());
    }
}
