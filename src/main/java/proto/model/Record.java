/*
 * Protocol buffer lite message for one record: eight string fields, three int64 fields, an int32
 * precision at field 12 and a repeated Item list at field 13. dynamicMethod lets the library
 * create, merge, parse and freeze it, and the stream tags in its switch map to fields. writeTo and
 * getSerializedSize walk the same values through strings() and longs(), pairing each value with
 * the field number at the same index in STRING_FIELDS or LONG_FIELDS. A frozen DEFAULT_INSTANCE
 * seeds builders, parsing and the shared parser.
 */
package proto.model;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final  class Record extends
        GeneratedMessageLite<Record, Record.RecordBuilder> implements
        MessageLiteOrBuilder {
  /**
   * Every string starts empty and the item list starts as the library's empty list, so no field is
   * null and the isEmpty checks in writeTo never meet null.
   */
  private Record() {
    title_ = "";
    expression_ = "";
    result_ = "";
    note_ = "";
    unit_ = "";
    label_ = "";
    category_ = "";
    currency_ = "";
    items_ = emptyProtobufList();
  }
  /**
   * Zero is the default and is left out when writing, as for every numeric field here.
   */
  private long sequence_;
  public long getSequence() {
    return sequence_;
  }

  private String title_;
  public String getTitle() {
    return title_;
  }

  private String expression_;
  public String getExpression() {
    return expression_;
  }

  private String result_;
  public String getResult() {
    return result_;
  }

  private String note_;

  private long timestampMillis_;
  public long getTimestampMillis() {
    return timestampMillis_;
  }

  private long updatedAtMillis_;
  public long getUpdatedAtMillis() {
    return updatedAtMillis_;
  }

  private String unit_;

  private String label_;

  private String category_;

  private String currency_;

  private int precision_;

  /**
   * The list may be unmodifiable, so parsing copies it before adding.
   */
  private Internal.ProtobufList<Item> items_;

  /**
   * Callers must handle InvalidProtocolBufferException, the only checked exception this declares.
   */
  public static Record parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    // Hands DEFAULT_INSTANCE to the inherited parseFrom, which parses the bytes into a new Record.
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static final class RecordBuilder extends
      GeneratedMessageLite.Builder<
        Record, RecordBuilder> implements
      MessageLiteOrBuilder {
    private RecordBuilder() {
      super(DEFAULT_INSTANCE);
    }
  }
  @SuppressWarnings("unchecked")
  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Record();
      }
      case IS_INITIALIZED: {
        // A non-null result means initialized, since neither Record nor Item has required fields.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Strings and primitives need no work here. Only the items_ list is made immutable.
        items_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new RecordBuilder();
      }
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        Record other = (Record) arg1;
        // Each scalar counts as set when it is non-empty or non-zero, so in a merge only set
        // values from the other message replace this one's.
        title_ = visitor.visitString(
            !title_.isEmpty(), title_,
            !other.title_.isEmpty(), other.title_);
        expression_ = visitor.visitString(
            !expression_.isEmpty(), expression_,
            !other.expression_.isEmpty(), other.expression_);
        timestampMillis_ = visitor.visitLong(
            timestampMillis_ != 0L, timestampMillis_,
            other.timestampMillis_ != 0L, other.timestampMillis_);
        result_ = visitor.visitString(
            !result_.isEmpty(), result_,
            !other.result_.isEmpty(), other.result_);
        sequence_ = visitor.visitLong(
            sequence_ != 0L, sequence_,
            other.sequence_ != 0L, other.sequence_);
        updatedAtMillis_ = visitor.visitLong(
            updatedAtMillis_ != 0L, updatedAtMillis_,
            other.updatedAtMillis_ != 0L, other.updatedAtMillis_);
        note_ = visitor.visitString(
            !note_.isEmpty(), note_,
            !other.note_.isEmpty(), other.note_);
        unit_ = visitor.visitString(
            !unit_.isEmpty(), unit_,
            !other.unit_.isEmpty(), other.unit_);
        label_ = visitor.visitString(
            !label_.isEmpty(), label_,
            !other.label_.isEmpty(), other.label_);
        category_ = visitor.visitString(
            !category_.isEmpty(), category_,
            !other.category_.isEmpty(), other.category_);
        currency_ = visitor.visitString(
            !currency_.isEmpty(), currency_,
            !other.currency_.isEmpty(), other.currency_);
        precision_ = visitor.visitInt(
            precision_ != 0, precision_,
            other.precision_ != 0, other.precision_);
        // The items go to the visitor as two whole lists rather than element by element.
        items_= visitor.visitList(
            items_, other.items_);
        // Only a merge ORs in the other message's bits, and other visitors leave bitField0
        // unchanged.
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField0 |= other.bitField0;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // Each case is (field number << 3) | wire type. For example, 24 is field 3 as a
            // varint, (3 << 3) | 0, and 34 is field 4 length-delimited, (4 << 3) | 2.
            int tag = input.readTag();
            switch (tag) {
              // Tag 0 ends the loop. So does a false result from input.skipField for a tag that has no
              // case.
              case 0:
                done = true;
                break;
              default: {
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                String s = input.readStringRequireUtf8();
                
                title_ = s;
                break;
              }
              case 18: {
                String s = input.readStringRequireUtf8();
                
                expression_ = s;
                break;
              }
              case 24: {
                
                timestampMillis_ = input.readInt64();
                break;
              }
              case 34: {
                String s = input.readStringRequireUtf8();
                
                result_ = s;
                break;
              }
              case 40: {
                
                sequence_ = input.readInt64();
                break;
              }
              case 48: {
                
                updatedAtMillis_ = input.readInt64();
                break;
              }
              case 58: {
                String s = input.readStringRequireUtf8();
                
                note_ = s;
                break;
              }
              case 66: {
                String s = input.readStringRequireUtf8();
                
                unit_ = s;
                break;
              }
              case 74: {
                String s = input.readStringRequireUtf8();
                
                label_ = s;
                break;
              }
              case 82: {
                String s = input.readStringRequireUtf8();
                
                category_ = s;
                break;
              }
              case 90: {
                String s = input.readStringRequireUtf8();
                
                currency_ = s;
                break;
              }
              case 96: {
                
                // Tag 96 is field 12 as a varint, (12 << 3) | 0.
                precision_ = input.readInt32();
                break;
              }
              case 106: {
                // The initial list, and any list frozen by makeImmutable, cannot be added to, so a
                // mutable copy replaces it first.
                if (!items_.isModifiable()) {
                  items_ =
                      mutableCopy(items_);
                }
                // Each tag 106 (field 13) appends one Item read with Item's parser, so repeated
                // entries build up in stream order.
                items_.add(
                    input.readMessage(Item.parser(), extensionRegistry));
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly filled record rides on the exception before it is wrapped.
            e.setUnfinishedMessage(this);
            throw new RuntimeException(e);
          } catch (IOException e) {
            // The IOException is rewrapped as InvalidProtocolBufferException with its message, so
            // both failure paths throw a RuntimeException around one.
            InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e.getMessage());
            wrapped.setUnfinishedMessage(this);
            throw new RuntimeException(wrapped);
          }
        }
      }
      // A finished MERGE_FROM_STREAM falls through to here and returns DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Lazily created parser, double-checked.
        if (PARSER == null) {
          synchronized (Record.class) {
            if (PARSER == null) {
              PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Writes the fields that differ from their defaults: strings, numbers, then the items.
   */
  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // The strings are written first and then the longs, so fields 3, 5 and 6 follow field 11 on
    // the wire. The parsing switch accepts tags in any order.
    String[] strings = strings();
    for (int i = 0; i < strings.length; i++) {
      if (!strings[i].isEmpty()) {
        output.writeString(STRING_FIELDS[i], strings[i]);
      }
    }
    long[] longs = longs();
    for (int i = 0; i < longs.length; i++) {
      if (longs[i] != 0L) {
        output.writeInt64(LONG_FIELDS[i], longs[i]);
      }
    }
    if (precision_ != 0) {
      output.writeInt32(12, precision_);
    }
    // Every item is written, even an empty one, because a repeated element has no default to skip.
    for (Item item : items_) {
      output.writeMessage(13, item);
    }
  }

  @Override
  public int getSerializedSize() {
    // Mirrors writeTo field for field. A change to one must be made in the other, or the size will
    // not match the written bytes.
    int size = 0;
    String[] strings = strings();
    for (int i = 0; i < strings.length; i++) {
      if (!strings[i].isEmpty()) {
        size += CodedOutputStream.computeStringSize(STRING_FIELDS[i], strings[i]);
      }
    }
    long[] longs = longs();
    for (int i = 0; i < longs.length; i++) {
      if (longs[i] != 0L) {
        size += CodedOutputStream.computeInt64Size(LONG_FIELDS[i], longs[i]);
      }
    }
    if (precision_ != 0) {
      size += CodedOutputStream.computeInt32Size(12, precision_);
    }
    for (Item item : items_) {
      size += CodedOutputStream.computeMessageSize(13, item);
    }
    return size;
  }

  /**
   * Pairs by index with strings(): title 1, expression 2, result 4, note 7, unit 8, label 9,
   * category 10, currency 11. Reordering either side would write values under the wrong field
   * numbers.
   */
  private static final int[] STRING_FIELDS = {1, 2, 4, 7, 8, 9, 10, 11};
  /**
   * Pairs by index with longs(): timestampMillis 3, sequence 5, updatedAtMillis 6.
   */
  private static final int[] LONG_FIELDS = {3, 5, 6};

  private String[] strings() {
    // Builds a new array on each call, so writeTo and getSerializedSize see the current field
    // values.
    return new String[] {title_, expression_, result_, note_, unit_, label_, category_, currency_};
  }

  private long[] longs() {
    return new long[] {timestampMillis_, sequence_, updatedAtMillis_};
  }

  /**
   * Changed only by a merge in VISIT.
   */
  private int bitField0;
  private static final Record DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Record();
    // Frozen once, which also makes its item list immutable.
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * volatile, so the double-checked creation in GET_PARSER publishes a fully built parser to other
   * threads.
   */
  private static volatile Parser<Record> PARSER;
}
