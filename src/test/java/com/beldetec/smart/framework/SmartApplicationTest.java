package com.beldetec.smart.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartApplicationTest {

    @Test
    public void startOpensPreferencesDatabaseAndFonts() {
        SmartApplication app = (SmartApplication) RuntimeEnvironment.getApplication();
        assertTrue(SmartApplication.instance == app);

        app.putString("selected_locale", "ar");
        assertEquals("ar", app.getSharedPreferences("Handy", 0).getString("selected_locale", null));

        SQLiteDatabase db = app.getDatabase().getReadableDatabase();
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?", new String[]{"getProductReg"});
        assertEquals(1, cursor.getCount());
        cursor.close();

        assertNotNull(app.fontNormal);
        assertNotNull(app.fontBold);
    }
}
