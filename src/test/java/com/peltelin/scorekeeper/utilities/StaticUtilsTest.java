/*
 * Checks `StaticUtils` formatting of places and times, and its string-to-integer fallback.
 */
package com.peltelin.scorekeeper.utilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StaticUtilsTest {

    @Test
    public void placesTakeTheirEnglishEndings() {
        // The teens 11 to 13, and 112, take "th" even though they end in 1, 2 or 3.
        String[] expected = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "112th"};
        int[] places = {1, 2, 3, 4, 11, 12, 13, 21, 22, 112};
        for (int i = 0; i < places.length; i++) {
            assertEquals(expected[i], StaticUtils.positionToString(places[i]));
        }
    }

    @Test
    public void timesShowMinutesAndSeconds() {
        assertEquals("00:03", StaticUtils.secondsToTimeString(3));
        assertEquals("02:05", StaticUtils.secondsToTimeString(125));
        // 6000 s shows as 100 minutes, so minutes are not limited to two digits.
        assertEquals("100:00", StaticUtils.secondsToTimeString(6000));
    }

    @Test
    public void numbersFallBackToTheDefault() {
        // Surrounding spaces are accepted, a decimal falls back to the default, and a null default
        // can be returned.
        assertEquals(Integer.valueOf(42), StaticUtils.defaultStringToInt(" 42 ", 0));
        assertEquals(Integer.valueOf(0), StaticUtils.defaultStringToInt("4.2", 0));
        assertNull(StaticUtils.defaultStringToInt("", null));
    }
}
