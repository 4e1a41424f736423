/*
 * Round-trips the nested du objects through MessageNano byte encoding. entry() builds one du.e
 * whose du.c holds a du.f and a du.d, with integers, strings, booleans and a string array all set.
 * The tests check three things: encoding then parsing gives an equal object with an equal hash,
 * parsing into an instance that already holds repeated entries appends to them, and clear() brings
 * a nested object back to its freshly constructed state.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class DuTest {

    /**
     * Each call builds new objects, so entries share no instances; only the id and name differ
     * between them.
     */
    private static du.e entry(int id, String name) {
        du.f f = new du.f();
        f.a = 3;
        f.b = "kind";
        f.c = true;
        f.d = new String[] {"x", "y"};
        du.d d = new du.d();
        d.a = 4;
        d.b = false;
        d.c = "street";
        d.e = "city";
        du.c c = new du.c();
        c.a = f;
        c.b = d;
        c.c = true;
        c.d = "note";
        du.e e = new du.e();
        e.a = id;
        e.b = name;
        e.c = c;
        return e;
    }

    @Test
    public void nestedAndRepeatedMessageRoundTripsThroughBytes() throws Exception {
        du.b b = new du.b();
        b.a = 7;
        b.b = "group";
        // Two elements in each array show that repeated values come back in their order.
        b.c_3 = new du.c[] {entry(1, "one").c, entry(2, "two").c};
        b.d = true;
        b.e = entry(3, "three").c.b;
        du.a message = new du.a();
        message.a = 150;
        message.b_3 = new du.e[] {entry(1, "one"), entry(2, "two")};
        message.c = new du.b[] {b};

        byte[] bytes = MessageNano.toByteArray(message);
        du.a parsed = MessageNano.mergeFrom(new du.a(), bytes);

        // MessageNano sizes its output buffer from getSerializedSize, so the reported size must
        // equal the real encoded length.
        assertEquals(message.getSerializedSize(), bytes.length);
        // parsed is a distinct object, so equals and hashCode must compare by field values.
        assertEquals(message, parsed);
        assertEquals(message.hashCode(), parsed.hashCode());
        assertEquals("two", parsed.b_3[1].b);
        assertArrayEquals(new String[] {"x", "y"}, parsed.c[0].c_3[1].a.d);
    }

    @Test
    public void parsingIntoFilledInstanceAppendsRepeatedEntries() throws Exception {
        du.a source = new du.a();
        source.b_3 = new du.e[] {entry(2, "two"), entry(3, "three")};
        du.a target = new du.a();
        target.b_3 = new du.e[] {entry(1, "one")};

        // mergeFrom does not reset the target first, so the existing entry stays at index 0 and
        // the two parsed ones follow it.
        MessageNano.mergeFrom(target, MessageNano.toByteArray(source));

        assertEquals(3, target.b_3.length);
        assertEquals("one", target.b_3[0].b);
        assertEquals("two", target.b_3[1].b);
        assertEquals("three", target.b_3[2].b);
    }

    @Test
    public void resetClearsEveryField() {
        du.c c = entry(1, "one").c;
        // The value returned by clear() must equal a new instance, so every field that entry() set
        // must be back at its default.
        assertEquals(new du.d(), c.b.clear());
        assertEquals(new du.f(), c.a.clear());
    }
}
