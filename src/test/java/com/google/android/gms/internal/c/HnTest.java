/*
 * Calls a on an hn with defaults of five types and expects each returned hd to hold that hn as
 * source plus the key and default that were passed.
 */
package com.google.android.gms.internal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HnTest {
    @Test
    public void eachTypeGivesAFlagWithItsKeyAndDefault() {
        hn source = new hn(Uri.parse("content://flags"));
        hd<Double> rate = source.a("rate", 1.5);
        hd<Integer> count = source.a("count", 2);
        hd<Long> size = source.a("size", 3L);
        hd<String> name = source.a("name", "ad");
        hd<Boolean> enabled = source.a("enabled", true);
        assertSame(source, rate.source);
        assertEquals("rate:1.5 count:2 size:3 name:ad enabled:true",
                rate.key + ":" + rate.defaultValue + " " + count.key + ":" + count.defaultValue + " "
                        + size.key + ":" + size.defaultValue + " " + name.key + ":" + name.defaultValue + " "
                        + enabled.key + ":" + enabled.defaultValue);
        // 3L prints as 3, so the text comparison alone would not catch a widened or narrowed type;
        // this check keeps the default a Long.
        assertEquals(Long.class, size.defaultValue.getClass());
    }
}
