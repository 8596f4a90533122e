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
 * Message with three fields; bits 1, 2 and 4 of c record whether d, e and f were set, and E(), C()
 * and D() test those bits.
 */
public final class g_2 extends GeneratedMessageLite<g_2, g_2.a_2> implements MessageLiteOrBuilder {
    private static final g_2 g = new g_2();
    private static volatile Parser<g_2> h_2 = null;
    private int c;
    private int d;
    private long e;
    private String f = "";

    private g_2() {
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object first, Object second) {
        switch (method) {
            case IS_INITIALIZED:
                return g;
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) first;
                g_2 other = (g_2) second;
                this.d = visitor.visitInt(E(), this.d, other.E(), other.d);
                this.e = visitor.visitLong(C(), this.e, other.C(), other.e);
                this.f = visitor.visitString(D(), this.f, other.D(), other.f);
                // Presence bits are OR-ed together only for this one visitor; with any other
                // visitor, c keeps its own value.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.c |= other.c;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) first;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) second;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is field number << 3 | wire type: 8 is field 1 varint, 17 is field
                        // 2 fixed 64-bit, 26 is field 3 length-delimited, and 0 marks the end of
                        // input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.c |= 1;
                            this.d = input.readInt32();
                        } else if (tag == 17) {
                            this.c |= 2;
                            this.e = input.readFixed64();
                        } else if (tag == 26) {
                            // The string is read before bit 4 is set, so a failed read leaves the
                            // field marked as absent.
                            String value = input.readString();
                            this.c |= 4;
                            this.f = value;
                        } else if (!parseUnknownField(tag, input)) {
                            // Unknown field that could not be skipped ends the message
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException invalid) {
                        // Parse failures are tied to this partly filled message and rethrown
                        // unchecked, since this method declares no checked exceptions.
                        invalid.setUnfinishedMessage(this);
                        throw new RuntimeException(invalid);
                    } catch (IOException ioException) {
                        InvalidProtocolBufferException invalid = new InvalidProtocolBufferException(ioException.getMessage());
                        invalid.setUnfinishedMessage(this);
                        throw new RuntimeException(invalid);
                    } catch (Throwable t) {
                        throw t;
                    }
                }
            // Once the read loop ends, control falls through to here and the default instance is
            // returned.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked on the volatile field so that only one parser is ever built, even
                // with concurrent callers.
                if (h_2 == null) {
                    synchronized (g_2.class) {
                        if (h_2 == null) {
                            h_2 = new GeneratedMessageLite.DefaultInstanceBasedParser<>(g);
                        }
                    }
                }
                return h_2;
            case NEW_MUTABLE_INSTANCE:
                return new g_2();
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new a_2();
            default:
                throw new UnsupportedOperationException();
        }
        return g;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (E()) {
            output.writeInt32(1, d);
        }
        if (C()) {
            output.writeFixed64(2, e);
        }
        if (D()) {
            output.writeString(3, f);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = unknownFields.getSerializedSize();
        if (E()) {
            size += CodedOutputStream.computeInt32Size(1, d);
        }
        if (C()) {
            size += CodedOutputStream.computeFixed64Size(2, e);
        }
        if (D()) {
            size += CodedOutputStream.computeStringSize(3, f);
        }
        return size;
    }

    public static Parser<g_2> F() {
        return g.getParserForType();
    }

    public static final class a_2 extends GeneratedMessageLite.Builder<g_2, a_2> implements MessageLiteOrBuilder {
        private a_2() {
            super(g_2.g);
        }
    }

    public boolean C() {
        return (this.c & 2) == 2;
    }

    public boolean D() {
        return (this.c & 4) == 4;
    }

    static {
        g.makeImmutable();
    }

    public boolean E() {
        return (this.c & 1) == 1;
    }
}
