/*
 * Checks protobuf parsing of the Record model and of the g_2 message. Each test builds wire bytes
 * with CodedOutputStream through the bytes helper and parses them. It then compares the getters,
 * the has-methods or the bytes written back. Invalid or cut-off input must raise
 * InvalidProtocolBufferException.
 */
package com.lorrazo.android.calculator;

import com.google.firebase.remoteconfig.o.g_2;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import proto.model.Record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ProtoTest extends AppCase {

    /**
     * Lets a lambda write fields to the stream that bytes() supplies.
     */
    interface Fields {
        void write(CodedOutputStream out) throws IOException;
    }

    private static byte[] bytes(Fields fields) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(buffer);
        fields.write(out);
        // CodedOutputStream buffers its writes, so without flush() the array could come back short
        // or empty.
        out.flush();
        return buffer.toByteArray();
    }

    private static byte[] join(byte[] a, byte[] b) {
        // copyOf pads a with zeros to the joined length, and arraycopy then overwrites that tail
        // with b.
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    @Test
    public void recordParsesItsFieldsAndItems() throws Exception {
        // Two field-13 entries, each a nested message holding a string in field 1, are joined
        // after the scalar fields so they sit last in the input.
        byte[] items = bytes(out -> {
            out.writeByteArray(13, bytes(item -> item.writeString(1, "first")));
            out.writeByteArray(13, bytes(item -> item.writeString(1, "second")));
        });
        byte[] data = join(bytes(out -> {
            out.writeString(1, "Lunch");
            out.writeString(2, "12+7");
            out.writeInt64(3, 1500000000000L);
            out.writeString(4, "19");
            out.writeInt64(5, 42);
            out.writeInt64(6, 1600000000000L);
        }), items);

        Record record = Record.parseFrom(data);

        assertEquals("Lunch", record.getTitle());
        assertEquals("12+7", record.getExpression());
        assertEquals(1500000000000L, record.getTimestampMillis());
        assertEquals("19", record.getResult());
        assertEquals(42, record.getSequence());
        assertEquals(1600000000000L, record.getUpdatedAtMillis());
        // Record has no getter for its items: written back, they come last, both in their order.
        byte[] written = record.toByteArray();
        // Equal length, with the items as the final bytes, shows both entries survive a parse and
        // a write in their order.
        assertEquals(data.length, written.length);
        assertArrayEquals(items, Arrays.copyOfRange(written, written.length - items.length, written.length));
    }

    @Test
    public void recordRejectsInvalidBytes() throws Exception {
        byte[][] invalid = {
                {10, 5, 'a', 'b'},                        // title shorter than its length
                {10, 2, (byte) 0xC3, (byte) 0x28},        // title that is not UTF-8
                {24, (byte) 0x80},                        // timestamp varint cut off
                {15},                                     // field 1 with wire type 7
                {106, 3, 10, 5, 'x'},                     // an Item whose value is cut off
                {12},                                     // end-group tag with no group open
        };
        // Every input must fail; the empty catch moves on to the next one, and a parse that
        // succeeds fails the test with its bytes printed.
        for (byte[] data : invalid) {
            try {
                Record.parseFrom(data);
                fail("parsed " + Arrays.toString(data));
            } catch (InvalidProtocolBufferException expected) {
            }
        }
    }

    @Test
    public void remoteConfigMessageParsesAndTellsWhichFieldsWerePresent() throws Exception {
        byte[] data = bytes(out -> {
            out.writeInt32(1, -3);
            out.writeFixed64(2, 86400000L);
            out.writeString(3, "main");
        });
        // With all three fields written, each has-method is true and the message writes back the
        // exact bytes it parsed.
        g_2 full = g_2.parser().parseFrom(data);
        assertTrue(full.hasField1());
        assertTrue(full.hasField2());
        assertTrue(full.hasField3());
        assertArrayEquals(data, full.toByteArray());

        // With only field 2 written, only hasField2 is true, so presence is tracked field by
        // field.
        g_2 partial = g_2.parser().parseFrom(bytes(out -> out.writeFixed64(2, 7L)));
        assertFalse(partial.hasField1());
        assertTrue(partial.hasField2());
        assertFalse(partial.hasField3());
    }

    @Test
    public void remoteConfigMessageKeepsUnknownFieldsAndRejectsCutOffInput() throws Exception {
        byte[] unknown = bytes(out -> {
            out.writeInt32(1, 5);
            out.writeString(9, "later");
        });
        // Field 9 has no has-method here, yet the bytes written back equal the input, so it is
        // kept as an unknown field.
        g_2 parsed = g_2.parser().parseFrom(unknown);
        assertTrue(parsed.hasField1());
        assertFalse(parsed.hasField3());
        assertArrayEquals(unknown, parsed.toByteArray());

        // Both inputs hold a complete field 1 and then break off; the exception carries the
        // message built so far, which must have field 1.
        byte[] cut = {8, 5, 17, 1, 2};
        byte[] cutString = {8, 5, 26, 4, 'm'};
        for (byte[] data : new byte[][] {cut, cutString}) {
            try {
                g_2.parser().parseFrom(data);
                fail("parsed " + Arrays.toString(data));
            } catch (InvalidProtocolBufferException expected) {
                g_2 unfinished = (g_2) expected.getUnfinishedMessage();
                assertTrue(unfinished.hasField1());
                // The string field is marked present only once its value was read.
                assertFalse(unfinished.hasField3());
            }
        }
    }
}
