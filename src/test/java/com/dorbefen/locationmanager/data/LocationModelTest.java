/*
 * Checks that getJson parses the stored text as a JSONObject or a JSONArray, depending on which
 * one the text holds.
 */
package com.dorbefen.locationmanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationModelTest {

    @Test
    public void theStoredJsonIsReadAsAnObjectOrAnArray() {
        Object object = new LocationModel(null, 1, "u-1", "2026-01-01T00:00:00.000Z", "{\"lat\":1.5}").getJson();
        assertTrue(object instanceof JSONObject);
        // A delta of 0 can match because 1.5 is exact in binary floating point.
        assertEquals(1.5, ((JSONObject) object).optDouble("lat"), 0);

        Object array = new LocationModel(null, 2, "u-2", "2026-01-01T00:00:00.000Z", "[1,2]").getJson();
        assertTrue(array instanceof JSONArray);
        // The array [1,2] parses to two elements.
        assertEquals(2, ((JSONArray) array).length());
    }
}
