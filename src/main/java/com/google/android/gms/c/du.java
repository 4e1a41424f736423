/*
 * Defines six nested protocol-buffer nano messages and, for each, parsing from a
 * CodedInputByteBufferNano, writing to a CodedOutputByteBufferNano, sizing that output, equality
 * and hashing. The types nest: a holds repeated e and b, b holds repeated c and one d, c holds one
 * f and one d, e holds one c, and d and f hold only numbers, bools and strings. mergeFrom
 * dispatches on each tag until it reads 0, building nested objects through readMessage. writeTo
 * emits fields in field-number order, and computeSerializedSize must count exactly those bytes,
 * since an enclosing message writes that count as a length prefix.
 */
package com.google.android.gms.c;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Serves only as a holder for the nested message classes; classes declared inside an interface are
 * implicitly public and static, so each can be created without any outer instance.
 */
public interface du {
    /**
     * Message with an optional int32 at field 1, repeated e messages at field 2 and repeated b
     * messages at field 3; mergeFrom appends to the arrays, so parsing into an object that already
     * holds entries keeps the old ones in front.
     */
    public final class a extends ExtendableMessageNano<a> {
        /**
         * Backing value for emptyArray, read and written only inside its synchronized block, so
         * every caller gets the one instance created on the first call.
         */
        private static volatile a[] d;
        public e[] b_3;
        public b[] c;
        /**
         * Boxed so that null can mean the field is absent: writeTo, computeSerializedSize, equals
         * and hashCode each test it for null before use.
         */
        public Integer a;

        public a() {
            // clear sets the arrays to shared empty instances rather than null, so code reading
            // b_3 or c right after construction gets length 0.
            clear();
        }

        /**
         * Returns one zero-length array, created lazily under InternalNano.LAZY_INIT_LOCK, and hands the
         * same instance to every caller. clear() uses it as the starting value of the repeated field in
         * other classes.
         */
        public static a[] emptyArray() {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (d == null) {
                    d = new a[0];
                }
                return d;
            }
        }

        /**
         * Reads tags until it sees 0 or storeUnknownField rejects one. Scalar fields keep the last value
         * seen, and repeated fields grow. Each tag packs the field number with a wire kind, e.g.
         * 18 is (2 << 3) | 2 for field 2. These numbers must match the ones written by writeTo.
         */
        @Override
        public a mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag yields 0 once the buffer, or the limit pushed by an enclosing
                // readMessage, is used up, which is how a nested message knows where it ends.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 as a varint; a repeated occurrence overwrites the earlier
                    // value, so the last one wins.
                    case 8:
                        this.a = input.readInt32();
                        continue;
                    case 18:
                        // getRepeatedFieldArrayLength counts the run of adjacent field-2 entries
                        // beginning with the one whose tag was just read, then rewinds to where it
                        // started, so the array can be sized once. A field-2 entry that appears
                        // later, after some other tag, reaches this case again and is appended as
                        // a new run.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        // Starting i at the current length makes the new elements land after any
                        // already parsed ones.
                        int i = this.b_3 == null ? 0 : this.b_3.length;
                        e[] newArray = new e[(arrayLength + i)];
                        if (i != 0) {
                            System.arraycopy(this.b_3, 0, newArray, 0, i);
                        }
                        // Every element but the last is followed by an input.readTag() call whose result
                        // is discarded. The last element skips it, so the outer loop's own
                        // input.readTag() yields the tag that follows the run. Example: with 2 existing
                        // entries and arrayLength 3, newArray has 5 slots. Slots 0-1 are copied,
                        // the loop fills 2 and 3, and slot 4 is filled after the loop.
                        while (i < newArray.length - 1) {
                            newArray[i] = new e();
                            // readMessage reads the length prefix, limits the input to that many
                            // bytes and merges them into the fresh element.
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[i] = new e();
                        input.readMessage(newArray[i]);
                        // The field is replaced only after every element has been read, so if
                        // readMessage throws, b_3 still refers to the old array.
                        this.b_3 = newArray;
                        continue;
                    case 26:
                        // Field 3 (tag 26) fills c with b messages by the same run-sizing and
                        // append steps as field 2.
                        int arrayLength2 = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int j = this.c == null ? 0 : this.c.length;
                        b[] newArray2 = new b[(arrayLength2 + j)];
                        if (j != 0) {
                            System.arraycopy(this.c, 0, newArray2, 0, j);
                        }
                        while (j < newArray2.length - 1) {
                            newArray2[j] = new b();
                            input.readMessage(newArray2[j]);
                            input.readTag();
                            j++;
                        }
                        newArray2[j] = new b();
                        input.readMessage(newArray2[j]);
                        this.c = newArray2;
                        continue;
                    default:
                        // Tags with no case here go to storeUnknownField. A false result ends parsing and
                        // returns this with whatever was read so far.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        } else {
                            continue;
                        }
                }
            }
        }

        /**
         * Writes fields in ascending field-number order and skips null fields and null array
         * entries. super.writeTo writes its part last.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // i is the index for the loop over c further down; the b_3 loop uses its own j.
            int i = 0;
            if (this.a != null) {
                // Under the protobuf varint encoding a negative value is written as ten bytes
                // after the tag.
                output.writeInt32(1, this.a.intValue());
            }
            // The length test makes an empty array write nothing; null entries are skipped inside
            // the loop.
            if (this.b_3 != null && this.b_3.length > 0) {
                for (int j = 0; j < this.b_3.length; j++) {
                    e element = this.b_3[j];
                    if (element != null) {
                        // writeMessage writes tag 18, then the element's size as a varint, then
                        // the element's own writeTo output.
                        output.writeMessage(2, element);
                    }
                }
            }
            if (this.c != null && this.c.length > 0) {
                while (i < this.c.length) {
                    b element2 = this.c[i];
                    if (element2 != null) {
                        output.writeMessage(3, element2);
                    }
                    i++;
                }
            }
            // super.writeTo emits, after the known fields, whatever storeUnknownField kept during
            // mergeFrom, so tags this class does not know survive a parse-and-write round trip.
            super.writeTo(output);
        }

        /**
         * Resets every field to its absent or empty state and returns this so calls can be
         * chained; the constructor relies on it for initial values.
         */
        public a clear() {
            this.a = null;
            this.b_3 = e.emptyArray();
            this.c = b.emptyArray();
            // Dropping unknownFieldData discards fields kept from an earlier parse, so a cleared
            // object writes nothing beyond its known fields.
            this.unknownFieldData = null;
            // -1 marks the cached serialized size as not yet computed, so the next size request
            // recomputes it instead of reusing a value from before clear.
            this.cachedSize = -1;
            return this;
        }

        /**
         * Must count exactly what writeTo writes: the same null checks, with null array entries
         * skipped. Otherwise the computed size disagrees with the bytes produced.
         */
        @Override
        protected int computeSerializedSize() {
            // Starts from the base class count, which covers the unknown fields that super.writeTo
            // emits.
            int size = super.computeSerializedSize();
            if (this.a != null) {
                // computeInt32Size counts the tag byte plus the varint; for example a = 5 costs 1
                // + 1 = 2 bytes, while any negative value costs 1 + 10 = 11.
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
            }
            if (this.b_3 != null && this.b_3.length > 0) {
                int i = size;
                for (int j = 0; j < this.b_3.length; j++) {
                    e element = this.b_3[j];
                    if (element != null) {
                        // computeMessageSize counts the tag, the length varint and the nested
                        // message's own size, so sizing recurses into e and from there into c, f
                        // and d.
                        i += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
                // The running total kept in i is copied back into size once the loop ends.
                size = i;
            }
            if (this.c != null && this.c.length > 0) {
                int i = size;
                for (int j = 0; j < this.c.length; j++) {
                    b element2 = this.c[j];
                    if (element2 != null) {
                        i += CodedOutputByteBufferNano.computeMessageSize(3, element2);
                    }
                }
                // When c holds entries the sum is returned here, skipping the final return.
                return i;
            }
            return size;
        }

        @Override
        public boolean equals(Object o) {
            // result is only read on the path where this object has no unknown fields.
            boolean result = true;
            if (o == this) {
                return true;
            }
            // instanceof also rejects null, so equals(null) is false without a separate check.
            if (!(o instanceof a)) {
                return false;
            }
            a other = (a) o;
            // Null and a value never match and two nulls count as equal; Integer.equals compares
            // by value, not identity.
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            // InternalNano.equals decides array equality; hashCode uses InternalNano.hashCode on the
            // same arrays, so both must stay in step.
            if (!InternalNano.equals(this.b_3, other.b_3)) {
                return false;
            }
            if (!InternalNano.equals(this.c, other.c)) {
                return false;
            }
            // A null and an empty unknownFieldData count as equal, so an object fresh from clear
            // equals one whose parse stored nothing unknown.
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (other.unknownFieldData != null && !other.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            // When this object holds unknown fields, the decision is delegated to
            // unknownFieldData.equals.
            return this.unknownFieldData.equals(other.unknownFieldData);
        }

        @Override
        public int hashCode() {
            int i = 0;
            // Starts from the class name hash plus 527 and folds each field in the fixed order a,
            // b_3, c as h = h * 31 + part, where a null scalar adds 0. Unknown fields are added
            // last only when non-empty, matching equals, so objects that equals accepts hash
            // alike.
            int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.hashCode())) * 31) + InternalNano.hashCode(this.b_3)) * 31) + InternalNano.hashCode(this.c)) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                i = this.unknownFieldData.hashCode();
            }
            return hashCode + i;
        }
    }

    /**
     * Message with an optional int32 at field 1, a string at field 2, repeated c messages at field
     * 3, a bool at field 4 and one embedded d message at field 5.
     */
    public final class b extends ExtendableMessageNano<b> {
        /**
         * Backing value for emptyArray, which a.clear uses to initialise a's field c.
         */
        private static volatile b[] f;
        public c[] c_3;
        public d e;
        public Integer a;
        /**
         * null means field 2 is absent; an empty string is a present value and is written.
         */
        public String b;
        public Boolean d;

        public b() {
            clear();
        }

        public static b[] emptyArray() {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (f == null) {
                    f = new b[0];
                }
                return f;
            }
        }

        @Override
        public b mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.a = input.readInt32();
                        continue;
                    case 18:
                        // Tag 18 is field 2, length-delimited; readString decodes the bytes as
                        // UTF-8 and the last occurrence wins.
                        this.b = input.readString();
                        continue;
                    case 26:
                        // Field 3 (tag 26) appends c messages with the same run-sizing pattern
                        // that a uses for its repeated fields.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.c_3 == null ? 0 : this.c_3.length;
                        c[] newArray = new c[(arrayLength + i)];
                        if (i != 0) {
                            System.arraycopy(this.c_3, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = new c();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[i] = new c();
                        input.readMessage(newArray[i]);
                        this.c_3 = newArray;
                        continue;
                    case 32:
                        // Tag 32 is field 4 as a varint; readBool treats any non-zero varint as
                        // true.
                        this.d = input.readBool();
                        continue;
                    case 42:
                        // An existing d is reused, so a second field-5 entry in the input merges
                        // into the first instead of replacing it; only fields present in the later
                        // entry change.
                        if (this.e == null) {
                            this.e = new d();
                        }
                        input.readMessage(this.e);
                        continue;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        } else {
                            continue;
                        }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields go out in order 1 to 5, then unknown fields; nothing is written for null
            // scalars or for an empty c_3.
            if (this.a != null) {
                output.writeInt32(1, this.a.intValue());
            }
            if (this.b != null) {
                // writeString writes the tag, the UTF-8 length and the bytes; an empty string is
                // still written as a present field.
                output.writeString(2, this.b);
            }
            if (this.c_3 != null && this.c_3.length > 0) {
                for (int j = 0; j < this.c_3.length; j++) {
                    c element = this.c_3[j];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (this.d != null) {
                // Both true and false are written when d is set; only null omits field 4.
                output.writeBool(4, this.d.booleanValue());
            }
            if (this.e != null) {
                output.writeMessage(5, this.e);
            }
            super.writeTo(output);
        }

        /**
         * Same reset as a.clear; e is set to null rather than a new d, so an absent field 5 stays
         * unwritten.
         */
        public b clear() {
            this.a = null;
            this.b = null;
            this.c_3 = c.emptyArray();
            this.d = null;
            this.e = null;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo field by field; each branch must test the same condition as the
            // matching write, or the length prefix written by an enclosing message would not match
            // the bytes.
            int size = super.computeSerializedSize();
            if (this.a != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
            }
            if (this.b != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
            }
            if (this.c_3 != null && this.c_3.length > 0) {
                int i = size;
                for (int j = 0; j < this.c_3.length; j++) {
                    c element = this.c_3[j];
                    if (element != null) {
                        i += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
                size = i;
            }
            if (this.d != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(4, this.d.booleanValue());
            }
            // Field 5 is added in the return expression when e is set.
            return this.e != null ? size + CodedOutputByteBufferNano.computeMessageSize(5, this.e) : size;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof b)) {
                return false;
            }
            b other = (b) o;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            // As in a, arrays go through InternalNano here and in hashCode alike.
            if (!InternalNano.equals(this.c_3, other.c_3)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            // e.equals is d's own equals, so equality recurses through the embedded message.
            if (this.e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!this.e.equals(other.e)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (other.unknownFieldData != null && !other.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return this.unknownFieldData.equals(other.unknownFieldData);
        }

        @Override
        public int hashCode() {
            int i = 0;
            // Same fold as a.hashCode over a, b, c_3, d and e; e.hashCode recurses into d.
            int hashCode = (((((((((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.hashCode())) * 31) + (this.b == null ? 0 : this.b.hashCode())) * 31) + InternalNano.hashCode(this.c_3)) * 31) + (this.d == null ? 0 : this.d.hashCode())) * 31) + (this.e == null ? 0 : this.e.hashCode())) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                i = this.unknownFieldData.hashCode();
            }
            return hashCode + i;
        }
    }

    /**
     * Message with an embedded f at field 1, an embedded d at field 2, a bool at field 3 and a
     * string at field 4; it has no repeated fields of its own but appears repeated inside b.
     */
    public final class c extends ExtendableMessageNano<c> {
        /**
         * Backing value for emptyArray; b.clear starts c_3 from it.
         */
        private static volatile c[] e;
        public f a;
        public d b;
        public Boolean c;
        public String d;

        public c() {
            clear();
        }

        public static c[] emptyArray() {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (e == null) {
                    e = new c[0];
                }
                return e;
            }
        }

        @Override
        public c mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // Field 1 (tag 10) is length-delimited; the existing f is reused, so
                        // repeated entries merge into one object.
                        if (this.a == null) {
                            this.a = new f();
                        }
                        input.readMessage(this.a);
                        continue;
                    case 18:
                        // Field 2 (tag 18) builds d the same way, creating it only on first sight.
                        if (this.b == null) {
                            this.b = new d();
                        }
                        input.readMessage(this.b);
                        continue;
                    case 24:
                        // Tag 24 is field 3 as a varint bool.
                        this.c = input.readBool();
                        continue;
                    case 34:
                        // Here tag 34 is a single string at field 4 and a later entry replaces the
                        // earlier one; in f the same tag number is a repeated field that appends.
                        this.d = input.readString();
                        continue;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        } else {
                            continue;
                        }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Order 1 to 4: embedded f, embedded d, bool, string, followed by unknown fields.
            if (this.a != null) {
                output.writeMessage(1, this.a);
            }
            if (this.b != null) {
                output.writeMessage(2, this.b);
            }
            if (this.c != null) {
                output.writeBool(3, this.c.booleanValue());
            }
            if (this.d != null) {
                output.writeString(4, this.d);
            }
            super.writeTo(output);
        }

        /**
         * Resets the four fields to null; with no arrays there is no shared empty instance to
         * restore.
         */
        public c clear() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Each size term matches one write in writeTo and uses the same null test.
            int size = super.computeSerializedSize();
            if (this.a != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.a);
            }
            if (this.b != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.b);
            }
            if (this.c != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.c.booleanValue());
            }
            // computeStringSize counts the tag, a length varint and the UTF-8 byte count; for
            // "abc" that is 1 + 1 + 3 = 5.
            return this.d != null ? size + CodedOutputByteBufferNano.computeStringSize(4, this.d) : size;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof c)) {
                return false;
            }
            c other = (c) o;
            // a and b are compared through f.equals and d.equals, so equality checks the whole
            // nested tree.
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (other.unknownFieldData != null && !other.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return this.unknownFieldData.equals(other.unknownFieldData);
        }

        @Override
        public int hashCode() {
            int i = 0;
            // Folds a, b, c and d with the 31 multiplier; a.hashCode and b.hashCode recurse into f
            // and d.
            int hashCode = (((((((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.hashCode())) * 31) + (this.b == null ? 0 : this.b.hashCode())) * 31) + (this.c == null ? 0 : this.c.hashCode())) * 31) + (this.d == null ? 0 : this.d.hashCode())) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                i = this.unknownFieldData.hashCode();
            }
            return hashCode + i;
        }
    }

    /**
     * Leaf message: field 1 an int32 that parsing accepts only in 0 to 4, field 2 a bool, fields 3
     * to 5 strings. It is embedded singly in b and c.
     */
    public final class d extends ExtendableMessageNano<d> {
        public String c;
        public Boolean b;
        /**
         * Assigning a directly skips the 0-to-4 check that mergeFrom applies; writeTo writes
         * whatever value is held.
         */
        public Integer a;
        public String d;
        public String e;

        public d() {
            clear();
        }

        public d clear() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.e = null;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public d mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // The int is read before the check, so an out-of-range value is consumed
                        // from the input and not handed to storeUnknownField; the field keeps its
                        // previous value and the number is gone from any later writeTo. Example: 7
                        // leaves a at null on a fresh object, while 3 sets a to 3.
                        int value = input.readInt32();
                        // values outside the known range are ignored
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // continue inside this inner switch applies to the enclosing while
                                // loop, so both branches go on to read the next tag.
                                this.a = value;
                                continue;
                            default:
                                continue;
                        }
                    case 16:
                        // Tag 16 is field 2 as a varint bool.
                        this.b = input.readBool();
                        continue;
                    case 26:
                        // Tags 26, 34 and 42 are fields 3, 4 and 5, stored in c, d and e; the last
                        // entry of each wins.
                        this.c = input.readString();
                        continue;
                    case 34:
                        this.d = input.readString();
                        continue;
                    case 42:
                        this.e = input.readString();
                        continue;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        } else {
                            continue;
                        }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Writes fields 1 to 5 in order, then unknown fields; field 3 comes from c, field 4
            // from d and field 5 from e.
            if (this.a != null) {
                output.writeInt32(1, this.a.intValue());
            }
            if (this.b != null) {
                output.writeBool(2, this.b.booleanValue());
            }
            if (this.c != null) {
                output.writeString(3, this.c);
            }
            if (this.d != null) {
                output.writeString(4, this.d);
            }
            if (this.e != null) {
                output.writeString(5, this.e);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Matches writeTo: one term per non-null field, with field 5 added in the return.
            int size = super.computeSerializedSize();
            if (this.a != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
            }
            if (this.b != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(2, this.b.booleanValue());
            }
            if (this.c != null) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.c);
            }
            if (this.d != null) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.d);
            }
            return this.e != null ? size + CodedOutputByteBufferNano.computeStringSize(5, this.e) : size;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof d)) {
                return false;
            }
            d other = (d) o;
            // Each of the five fields is compared null-safely in the same way; Integer, Boolean
            // and String compare by value.
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            if (this.e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!this.e.equals(other.e)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (other.unknownFieldData != null && !other.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return this.unknownFieldData.equals(other.unknownFieldData);
        }

        @Override
        public int hashCode() {
            int i = 0;
            // Folds a through e in order with the 31 multiplier, then unknown fields only when
            // non-empty, matching equals.
            int hashCode = (((((((((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.hashCode())) * 31) + (this.b == null ? 0 : this.b.hashCode())) * 31) + (this.c == null ? 0 : this.c.hashCode())) * 31) + (this.d == null ? 0 : this.d.hashCode())) * 31) + (this.e == null ? 0 : this.e.hashCode())) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                i = this.unknownFieldData.hashCode();
            }
            return hashCode + i;
        }
    }

    /**
     * Message with an int32 at field 1, a string at field 2 and an embedded c at field 3; a holds
     * these in its repeated b_3.
     */
    public final class e extends ExtendableMessageNano<e> {
        /**
         * Backing value for emptyArray; a.clear starts b_3 from it.
         */
        private static volatile e[] d;
        public c c;
        public Integer a;
        public String b;

        public e() {
            clear();
        }

        public static e[] emptyArray() {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (d == null) {
                    d = new e[0];
                }
                return d;
            }
        }

        @Override
        public e mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // Tag 8, field 1 as a varint; the last value wins.
                        this.a = input.readInt32();
                        continue;
                    case 18:
                        this.b = input.readString();
                        continue;
                    case 26:
                        // Field 3 (tag 26) reuses an existing c so later entries merge into it.
                        if (this.c == null) {
                            this.c = new c();
                        }
                        input.readMessage(this.c);
                        continue;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        } else {
                            continue;
                        }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields 1 to 3 in order, then unknown fields.
            if (this.a != null) {
                output.writeInt32(1, this.a.intValue());
            }
            if (this.b != null) {
                output.writeString(2, this.b);
            }
            if (this.c != null) {
                output.writeMessage(3, this.c);
            }
            super.writeTo(output);
        }

        /**
         * Nulls a, b and c and drops unknown data; the cached size is marked unknown again.
         */
        public e clear() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // One size term per field written by writeTo, under the same null tests.
            int size = super.computeSerializedSize();
            if (this.a != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
            }
            if (this.b != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
            }
            // The c term recurses through c.computeSerializedSize into f and d when those are set.
            return this.c != null ? size + CodedOutputByteBufferNano.computeMessageSize(3, this.c) : size;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof e)) {
                return false;
            }
            e other = (e) o;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            // c.equals recurses into c's embedded f and d.
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (other.unknownFieldData != null && !other.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return this.unknownFieldData.equals(other.unknownFieldData);
        }

        @Override
        public int hashCode() {
            int i = 0;
            // Folds a, b and c with the 31 multiplier over the class-name seed, adding unknown
            // fields last only when non-empty.
            int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.hashCode())) * 31) + (this.b == null ? 0 : this.b.hashCode())) * 31) + (this.c == null ? 0 : this.c.hashCode())) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                i = this.unknownFieldData.hashCode();
            }
            return hashCode + i;
        }
    }

    /**
     * Leaf message: field 1 an int32 that parsing accepts only in 0 to 6, field 2 a string, field
     * 3 a bool and field 4 repeated strings; it is embedded in c.
     */
    public final class f extends ExtendableMessageNano<f> {
        public String b;
        public Integer a;
        public Boolean c;
        /**
         * Non-null after clear; mergeFrom replaces it with a new array rather than writing into
         * the one it holds.
         */
        public String[] d;

        public f() {
            clear();
        }

        public f clear() {
            this.a = null;
            this.b = null;
            this.c = null;
            // WireFormatNano.EMPTY_STRING_ARRAY is a zero-length array from the library, so f
            // needs no emptyArray of its own for this field.
            this.d = WireFormatNano.EMPTY_STRING_ARRAY;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public f mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // As in d, the value is consumed before the range check; values outside 0
                        // to 6 are dropped without reaching unknown fields, e.g. 9 leaves a
                        // unchanged.
                        int value = input.readInt32();
                        // values outside the known range are ignored
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                this.a = value;
                                continue;
                            default:
                                continue;
                        }
                    case 18:
                        // Tag 18, field 2 string; the last entry wins.
                        this.b = input.readString();
                        continue;
                    case 24:
                        // Tag 24, field 3 bool.
                        this.c = input.readBool();
                        continue;
                    case 34:
                        // 34 is (4 << 3) | 2. Strings are appended to d in the same
                        // last-element-outside-the-loop pattern, with the discarded input.readTag() only
                        // between elements.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        // New strings go after the existing ones; e.g. d holding ["x"] and a run
                        // of two entries yields a three-slot array with "x" first.
                        int i = this.d == null ? 0 : this.d.length;
                        String[] newArray = new String[(arrayLength + i)];
                        if (i != 0) {
                            System.arraycopy(this.d, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = input.readString();
                            input.readTag();
                            i++;
                        }
                        newArray[i] = input.readString();
                        // d is replaced only once the whole run is read, so a readString failure
                        // leaves the old array in place.
                        this.d = newArray;
                        continue;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        } else {
                            continue;
                        }
                }
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields 1 to 3 in order, then each non-null entry of d as its own field-4 string,
            // then unknown fields.
            if (this.a != null) {
                output.writeInt32(1, this.a.intValue());
            }
            if (this.b != null) {
                output.writeString(2, this.b);
            }
            if (this.c != null) {
                output.writeBool(3, this.c.booleanValue());
            }
            // Null entries in d are skipped; computeSerializedSize skips the same entries when sizing.
            if (this.d != null && this.d.length > 0) {
                for (int i = 0; i < this.d.length; i++) {
                    String element = this.d[i];
                    if (element != null) {
                        output.writeString(4, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must add the same bytes writeTo emits, field by field.
            int size = super.computeSerializedSize();
            if (this.a != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
            }
            if (this.b != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
            }
            if (this.c != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.c.booleanValue());
            }
            // An empty d contributes nothing, matching writeTo, which writes no field 4 in that
            // case.
            if (this.d == null || this.d.length <= 0) {
                return size;
            }
            // Strings are sized without their tags, and the tags are added once per counted entry
            // below. Example: three non-null entries and one null add dataSize plus 3. The null
            // adds nothing because writeTo never writes it.
            int dataSize = 0;
            int count = 0;
            for (int j = 0; j < this.d.length; j++) {
                String element = this.d[j];
                if (element != null) {
                    count++;
                    // computeStringSizeNoTag counts the length varint plus the UTF-8 bytes; "ab"
                    // gives 1 + 2 = 3, and with its one tag byte below the entry costs 4.
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }
            // one tag byte per non-null element
            return (size + dataSize) + (count * 1);
        }

        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof f)) {
                return false;
            }
            f other = (f) o;
            // Scalars compare null-safely by value, as in the other classes.
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            // Compared through InternalNano.equals, as hashCode hashes d through InternalNano.hashCode.
            if (!InternalNano.equals(this.d, other.d)) {
                return false;
            }
            if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
                if (other.unknownFieldData != null && !other.unknownFieldData.isEmpty()) {
                    result = false;
                }
                return result;
            }
            return this.unknownFieldData.equals(other.unknownFieldData);
        }

        @Override
        public int hashCode() {
            int i = 0;
            // Adds a.intValue() directly, which equals Integer.hashCode for the same value, so a
            // hashes as in the other classes.
            int hashCode = (((((((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.intValue())) * 31) + (this.b == null ? 0 : this.b.hashCode())) * 31) + (this.c == null ? 0 : this.c.hashCode())) * 31) + InternalNano.hashCode(this.d)) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                i = this.unknownFieldData.hashCode();
            }
            return hashCode + i;
        }
    }
}
