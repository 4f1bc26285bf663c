/*
 * Checks that isSuccess accepts only 200, 201 and 204, so 202, 206, 301, 401, 500 and 0 all fail,
 * and that a null body becomes empty text.
 */
package com.dorbefen.locationmanager.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HttpResponseTest {

    @Test
    public void only200And201And204AreASuccess() {
        for (int status : new int[] {200, 201, 204}) {
            // The status is passed as the assertion message, so a failure names the code that
            // broke.
            assertTrue(status + "", new HttpResponse(status, "").isSuccess());
        }
        for (int status : new int[] {0, 202, 206, 301, 401, 500}) {
            assertFalse(status + "", new HttpResponse(status, "").isSuccess());
        }
    }

    @Test
    public void aNullBodyIsKeptAsEmptyText() {
        assertEquals("", new HttpResponse(500, null).responseText);
        assertEquals("{\"a\":1}", new HttpResponse(200, "{\"a\":1}").responseText);
    }
}
