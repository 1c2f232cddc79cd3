/*
 * Compares each field of R's nested classes with the id the resource table gives for the same type
 * and name, and fails on any mismatch. Names the table does not know are skipped.
 */
package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** Every resource that res/ creates under a name of R.java has the id that R.java gives it. */
    @Test
    public void createdResourcesKeepTheIdsOfRJava() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int created = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.fentaro.airquality");
                // getIdentifier returns 0 for a name it cannot find, so such fields are not
                // compared.
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                    created++;
                }
            }
        }
        // Fails if no name resolved at all, since then nothing would have been compared.
        assertTrue(created > 0);
    }
}
