package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleSHA1Test {
    @Test
    public void hashesKnownInputAsLowercaseHexUnderTheAppsResources() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SimpleSHA1.SHA1("abc"));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.valviria.brandmobilexpress", context.getPackageName());
        assertEquals(context.getString(com.valviria.brandmobilexpress.R.string.app_name),
                context.getString(R.string.app_name));
    }
}
