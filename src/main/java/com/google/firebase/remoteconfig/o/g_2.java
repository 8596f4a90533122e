/*
 * Protocol-buffer lite message holding an int32, a fixed64 and a string, each with a presence bit,
 * so only fields that were set are written or counted. The protobuf runtime calls dynamicMethod to
 * parse, merge, create instances and builders, and fetch the parser. writeTo and getSerializedSize
 * walk the same fields in the same order and must stay in step. A shared, frozen DEFAULT_INSTANCE
 * seeds the Builder and backs the lazily created PARSER.
 */
package com.google.firebase.remoteconfig.o;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Message with three fields; bits 1, 2 and 4 of bitField0 record whether field1, field2 and field3
 * were set, and hasField1(), hasField2() and hasField3() test those bits.
 */
public final class g_2 extends GeneratedMessageLite<g_2, g_2.Builder> implements MessageLiteOrBuilder {
    /**
     * Created before the static block below freezes it; static initializers run in textual order,
     * so makeImmutable sees a fully built object.
     */
    private static final g_2 DEFAULT_INSTANCE = new g_2();
    /**
     * volatile so the double-checked creation in GET_PARSER publishes a fully built parser to
     * other threads.
     */
    private static volatile Parser<g_2> PARSER = null;
    private int bitField0;
    private int field1;
    private long field2;
    private String field3 = "";

    private g_2() {
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object first, Object second) {
        switch (method) {
            case IS_INITIALIZED:
                // A non-null return reports the message as initialized; with no required fields
                // there is nothing to check.
                return DEFAULT_INSTANCE;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) first;
                g_2 other = (g_2) second;
                // Each visit call gets both presence flags, so the visitor can decide per field
                // whether to take the other message's value.
                this.field1 = visitor.visitInt(hasField1(), this.field1, other.hasField1(), other.field1);
                this.field2 = visitor.visitLong(hasField2(), this.field2, other.hasField2(), other.field2);
                this.field3 = visitor.visitString(hasField3(), this.field3, other.hasField3(), other.field3);
                // Presence bits are OR-ed together only for this one visitor; with any other
                // visitor, bitField0 keeps its own value.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0 |= other.bitField0;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) first;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) second;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag packs field number and wire type as (number << 3) | type: 8 is
                        // field 1 as a varint, 17 is field 2 as fixed64 (2<<3|1), 26 is field 3 as
                        // length-delimited (3<<3|2), and 0 marks end of input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.bitField0 |= 1;
                            this.field1 = input.readInt32();
                        } else if (tag == 17) {
                            this.bitField0 |= 2;
                            this.field2 = input.readFixed64();
                        } else if (tag == 26) {
                            // The string is read before the bit is set, so a failed read leaves
                            // hasField3 false.
                            String value = input.readString();
                            this.bitField0 |= 4;
                            this.field3 = value;
                        } else if (!parseUnknownField(tag, input)) {
                            // Unknown field that could not be skipped ends the message
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException invalid) {
                        // The partly filled message is attached so callers can see what was read
                        // before the failure; the exception is wrapped because dynamicMethod
                        // declares no checked exceptions.
                        invalid.setUnfinishedMessage(this);
                        throw new RuntimeException(invalid);
                    } catch (IOException ioException) {
                        // Plain I/O errors are first turned into the protobuf exception type, so
                        // both failure paths surface the same way.
                        InvalidProtocolBufferException invalid = new InvalidProtocolBufferException(ioException.getMessage());
                        invalid.setUnfinishedMessage(this);
                        throw new RuntimeException(invalid);
                    }
                }
            // When the stream loop ends, control falls through this case and reaches the final
            // return of DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking: the unlocked read keeps the common path lock-free, and
                // the second check under the class lock stops two threads from each creating a
                // parser.
                if (PARSER == null) {
                    synchronized (g_2.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case NEW_MUTABLE_INSTANCE:
                return new g_2();
            case MAKE_IMMUTABLE:
                // There is nothing to freeze: the fields are primitives and an immutable String.
                return null;
            case NEW_BUILDER:
                return new Builder();
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are emitted in field-number order, followed by any unknown fields kept from
        // parsing.
        if (hasField1()) {
            output.writeInt32(1, field1);
        }
        if (hasField2()) {
            output.writeFixed64(2, field2);
        }
        if (hasField3()) {
            output.writeString(3, field3);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // Mirrors writeTo exactly. For example, with only field2 set, the size is the
        // unknown-field bytes plus 1 tag byte plus 8 fixed bytes.
        int size = unknownFields.getSerializedSize();
        if (hasField1()) {
            size += CodedOutputStream.computeInt32Size(1, field1);
        }
        if (hasField2()) {
            size += CodedOutputStream.computeFixed64Size(2, field2);
        }
        if (hasField3()) {
            size += CodedOutputStream.computeStringSize(3, field3);
        }
        return size;
    }

    /**
     * Goes through getParserForType, which reaches the GET_PARSER case, so every caller shares the
     * one lazily built parser.
     */
    public static Parser<g_2> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<g_2, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            // Builders are seeded with the shared default instance.
            super(g_2.DEFAULT_INSTANCE);
        }
    }

    public boolean hasField2() {
        return (this.bitField0 & 2) == 2;
    }

    public boolean hasField3() {
        return (this.bitField0 & 4) == 4;
    }

    static {
        // Marks the shared default instance immutable once, at class load, before any parser or
        // builder can use it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public boolean hasField1() {
        return (this.bitField0 & 1) == 1;
    }
}
