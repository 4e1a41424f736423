/*
 * Checks what the SmartApplication that Robolectric creates sets up at start. The static instance
 * must point to it, putString must write into the "Handy" shared preferences, its database must
 * contain a getProductReg table, and both fonts must be loaded. The @After hook clears Picasso's
 * static singleton so the next test's new application can set it again.
 */
package com.beldetec.smart.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmartApplicationTest {

    /** Each test starts a new app in this JVM, and the app sets Picasso's singleton once. */
    @After
    public void forgetPicasso() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @Test
    public void startOpensPreferencesDatabaseAndFonts() {
        SmartApplication app = (SmartApplication) RuntimeEnvironment.getApplication();
        // Identity, not equals: the static must be the very application object that Robolectric
        // created.
        assertTrue(SmartApplication.instance == app);

        app.putString("selected_locale", "ar");
        // Read back through the plain SharedPreferences API with private mode 0, which shows that
        // putString stores under the file name "Handy".
        assertEquals("ar", app.getSharedPreferences("Handy", 0).getString("selected_locale", null));

        SQLiteDatabase db = app.getDatabase().getReadableDatabase();
        // sqlite_master lists the database's tables. A count of 1 means opening the database
        // created the getProductReg table.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?", new String[]{"getProductReg"});
        assertEquals(1, cursor.getCount());
        cursor.close();

        assertNotNull(app.fontNormal);
        assertNotNull(app.fontBold);
    }
}
