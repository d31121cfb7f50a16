/*
 * Checks that PnsNameValue.parseString splits pairs at a tab or at a space, and that a quoted
 * value loses its quotes but keeps an equals sign inside.
 */
package com.vallavio.pgcorba;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PnsNameValueTest {

    @Test
    public void parseStringTakesPairsSeparatedByATab() {
        PnsNameValue nv = PnsNameValue.parseString("host=alpha\tport=80");
        assertEquals("alpha", nv.findParameter("host"));
        assertEquals("80", nv.findParameter("port"));
    }

    @Test
    public void parseStringTakesAnEqualsSignInAQuotedValue() {
        PnsNameValue nv = PnsNameValue.parseString("query=\"a=b\" port=80");
        assertEquals("a=b", nv.findParameter("query"));
        assertEquals("80", nv.findParameter("port"));
    }
}
