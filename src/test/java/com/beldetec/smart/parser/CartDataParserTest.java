/*
 * Checks CartDataParser.parseData, which turns a JSON array of objects into a map from the given
 * table name to a list of ContentValues rows. The tests show that unknown keys are dropped, absent
 * columns are not filled in, and nested objects and named keys are kept as their JSON text. They
 * also show that a JSON null reads back as null and that an empty array still gives the table an
 * empty list.
 */
package com.beldetec.smart.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CartDataParserTest {

    /** Each test starts a new app in this JVM, and the app sets Picasso's singleton once. */
    @After
    public void forgetPicasso() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @Test
    public void rowsKeepTheColumnsOfTheNamedTable() throws Exception {
        // The first object mixes a string, a number, an unknown key, a JSON null and a nested
        // object. The second has only product_id, which shows that missing columns are not added.
        JSONArray rows = new JSONArray("[{\"product_id\":\"7\",\"price\":2.5,\"is_new\":\"1\",\"unknown\":\"x\",\"product_image\":null,"
                + "\"shipingDetails\":{\"firstname\":\"Ali\"}},{\"product_id\":\"8\"}]");

        HashMap<String, ArrayList<ContentValues>> result = new CartDataParser(RuntimeEnvironment.getApplication()).parseData(rows, "getProductReg");

        ArrayList<ContentValues> products = result.get("getProductReg");
        assertEquals(2, products.size());
        ContentValues first = products.get(0);
        assertEquals("7", first.getAsString("product_id"));
        // The number 2.5 is stored so that it reads back as the string "2.5".
        assertEquals("2.5", first.getAsString("price"));
        // The nested object is kept as its JSON text even though no key is named in this call.
        assertEquals("{\"firstname\":\"Ali\"}", first.getAsString("shipingDetails"));
        assertFalse(first.containsKey("unknown"));
        // getAsString gives null both for a stored null and for an absent key, so either outcome
        // passes here.
        assertNull(first.getAsString("product_image"));
        // Size 1: the second row holds only product_id, with no defaults added for other columns.
        assertEquals(1, products.get(1).size());
    }

    @Test
    public void namedJsonKeysAreKeptAndAnEmptyArrayGivesAnEmptyList() throws Exception {
        CartDataParser parser = new CartDataParser(RuntimeEnvironment.getApplication());
        JSONArray rows = new JSONArray("[{\"product_id\":\"1\",\"you_may_also_like\":[{\"product_id\":\"2\"}]}]");

        // The extra argument names you_may_also_like, and its array value is kept as JSON text in
        // the getProductLike row.
        ContentValues row = parser.parseData(rows, "getProductLike", "you_may_also_like").get("getProductLike").get(0);

        assertEquals("[{\"product_id\":\"2\"}]", row.getAsString("you_may_also_like"));
        // An empty input still yields an entry for the table; were the key missing, get() would
        // return null and isEmpty() would throw.
        assertTrue(parser.parseData(new JSONArray(), "Category").get("Category").isEmpty());
    }
}
