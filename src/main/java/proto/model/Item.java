/*
 * Protocol buffer lite message holding one UTF-8 string at field number 1. The library drives it
 * through dynamicMethod, which creates instances and builders, merges fields, reads from a stream
 * and hands out the shared parser. writeTo and getSerializedSize cover output and must agree on
 * which bytes are written. An immutable DEFAULT_INSTANCE, made in the static block, seeds builders
 * and the parser.
 */
package proto.model;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final  class Item extends
        GeneratedMessageLite<Item, Item.ItemBuilder> implements
        MessageLiteOrBuilder {
  private Item() {
    // The empty string is the field's default, and writeTo skips it.
    value_ = "";
  }
  private String value_;

  public static final class ItemBuilder extends
      GeneratedMessageLite.Builder<
        Item, ItemBuilder> implements
      MessageLiteOrBuilder {
    private ItemBuilder() {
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
        return new Item();
      }
      case IS_INITIALIZED: {
        // A non-null result marks the message as initialized, since there are no required fields
        // to check.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // The only field is a String, so there is nothing to freeze.
        return null;
      }
      case NEW_BUILDER: {
        return new ItemBuilder();
      }
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        Item other = (Item) arg1;
        // Each side counts as set only when its string is non-empty, so in a merge an empty value
        // never replaces a non-empty one.
        value_ = visitor.visitString(
            !value_.isEmpty(), value_,
            !other.value_.isEmpty(), other.value_);
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2.
            int tag = input.readTag();
            switch (tag) {
              // Tag 0 ends the loop. So does a false result from input.skipField for a tag with no case
              // here.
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
                // Bytes that are not valid UTF-8 raise InvalidProtocolBufferException, which is
                // caught below.
                String s = input.readStringRequireUtf8();
                
                value_ = s;
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception before it is wrapped.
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
          synchronized (Item.class) {
            if (PARSER == null) {
              PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    // Any method without a case here throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Skipping an empty value keeps the default instance at zero bytes, which matches
    // getSerializedSize.
    if (!value_.isEmpty()) {
      output.writeString(1, value_);
    }
  }

  @Override
  public int getSerializedSize() {
    return value_.isEmpty() ? 0 : CodedOutputStream.computeStringSize(1, value_);
  }

  private static final Item DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Item();
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * volatile, so the double-checked creation in GET_PARSER publishes a fully built parser to other
   * threads.
   */
  private static volatile Parser<Item> PARSER;

  public static Parser<Item> parser() {
    // getParserForType goes through the GET_PARSER case of dynamicMethod, which creates the parser
    // on first use.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
