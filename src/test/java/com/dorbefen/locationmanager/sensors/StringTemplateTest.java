/*
 * Renders with an empty model, so only text without a complete <%= tag can pass; a stray < or <%
 * is copied as it is, even at the very end.
 */
package com.dorbefen.locationmanager.sensors;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

public class StringTemplateTest {

    private static String render(String template) throws Exception {
        return new StringTemplate(template).render(new HashMap<String, String>());
    }

    @Test
    public void textWithoutATagIsCopiedAsItIs() throws Exception {
        assertEquals("lat > 1 and lng < 2", render("lat > 1 and lng < 2"));
        // Neither <a nor <%b starts a tag, because a tag needs <%=, and the trailing % is plain
        // text.
        assertEquals("<a <%b 100%", render("<a <%b 100%"));
    }

    @Test
    public void anOpeningThatTheTemplateEndsInIsKept() throws Exception {
        assertEquals("end<", render("end<"));
        assertEquals("end<%", render("end<%"));
    }
}
