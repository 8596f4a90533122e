package proto.model;

import b.a.c.e_2;
import b.a.c.g_2;
import b.a.c.i;
import b.a.c.k;
import b.a.c.o;

import java.io.IOException;

/**
 * Message with eleven single-valued fields and a repeated items_ list of Item. Only sequence,
 * title, expression, result and the two timestamps have getters.
 */
public final  class Record extends
        i<Record, Record.RecordBuilder> implements
        o {
  /**
   * Every string field starts non-null, because VISIT calls isEmpty() on both sides.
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
    items_ = i.i();
  }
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

  private b.a.c.j.a_2<Item> items_;

  /**
   * Callers must handle k, the only checked exception this declares.
   */
  public static Record parseFrom(byte[] data)
      throws k {
    return i.v(DEFAULT_INSTANCE, data);
  }

  public static final class RecordBuilder extends
      i.b_2<
        Record, RecordBuilder> implements
      o {
    private RecordBuilder() {
      super(DEFAULT_INSTANCE);
    }
  }
  @SuppressWarnings("unchecked")
  @Override
  protected final Object h(
      i.i_2 method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Record();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Strings and primitives need no work here. Only the items_ list has r() called on it.
        items_.r();
        return null;
      }
      case NEW_BUILDER: {
        return new RecordBuilder();
      }
      // Strings count as set when non-empty and numbers when non-zero, so an explicit "" or 0
      // cannot be told apart from absent.
      case VISIT: {
        i.j visitor = (i.j) arg0;
        Record other = (Record) arg1;
        title_ = visitor.b(
            !title_.isEmpty(), title_,
            !other.title_.isEmpty(), other.title_);
        expression_ = visitor.b(
            !expression_.isEmpty(), expression_,
            !other.expression_.isEmpty(), other.expression_);
        timestampMillis_ = visitor.h(
            timestampMillis_ != 0L, timestampMillis_,
            other.timestampMillis_ != 0L, other.timestampMillis_);
        result_ = visitor.b(
            !result_.isEmpty(), result_,
            !other.result_.isEmpty(), other.result_);
        sequence_ = visitor.h(
            sequence_ != 0L, sequence_,
            other.sequence_ != 0L, other.sequence_);
        updatedAtMillis_ = visitor.h(
            updatedAtMillis_ != 0L, updatedAtMillis_,
            other.updatedAtMillis_ != 0L, other.updatedAtMillis_);
        note_ = visitor.b(
            !note_.isEmpty(), note_,
            !other.note_.isEmpty(), other.note_);
        unit_ = visitor.b(
            !unit_.isEmpty(), unit_,
            !other.unit_.isEmpty(), other.unit_);
        label_ = visitor.b(
            !label_.isEmpty(), label_,
            !other.label_.isEmpty(), other.label_);
        category_ = visitor.b(
            !category_.isEmpty(), category_,
            !other.category_.isEmpty(), other.category_);
        currency_ = visitor.b(
            !currency_.isEmpty(), currency_,
            !other.currency_.isEmpty(), other.currency_);
        precision_ = visitor.i(
            precision_ != 0, precision_,
            other.precision_ != 0, other.precision_);
        // The list is passed whole, with no set flags, unlike the single-valued fields above.
        items_= visitor.e(
            items_, other.items_);
        if (visitor == i.h.a) {
          bitField0 |= other.bitField0;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        e_2 input = (e_2) arg0;
        g_2 extensionRegistry = (g_2) arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.z();
            switch (tag) {
              // Tag 0 ends the loop. So does a false result from input.C for a tag that has no
              // case.
              case 0:
                done = true;
                break;
              default: {
                if (!input.C(tag)) {
                  done = true;
                }
                break;
              }
              // For the single-valued fields, a later occurrence of the same tag overwrites the
              // earlier value.
              case 10: {
                String s = input.y();
                
                title_ = s;
                break;
              }
              case 18: {
                String s = input.y();
                
                expression_ = s;
                break;
              }
              case 24: {
                
                timestampMillis_ = input.o();
                break;
              }
              case 34: {
                String s = input.y();
                
                result_ = s;
                break;
              }
              case 40: {
                
                sequence_ = input.o();
                break;
              }
              case 48: {
                
                updatedAtMillis_ = input.o();
                break;
              }
              case 58: {
                String s = input.y();
                
                note_ = s;
                break;
              }
              case 66: {
                String s = input.y();
                
                unit_ = s;
                break;
              }
              case 74: {
                String s = input.y();
                
                label_ = s;
                break;
              }
              case 82: {
                String s = input.y();
                
                category_ = s;
                break;
              }
              case 90: {
                String s = input.y();
                
                currency_ = s;
                break;
              }
              case 96: {
                
                precision_ = input.k();
                break;
              }
              // Each occurrence adds one Item, so repeated entries accumulate instead of replacing
              // each other.
              case 106: {
                if (!items_.P()) {
                  items_ =
                      i.s(items_);
                }
                items_.add(
                    input.p(Item.parser(), extensionRegistry));
                break;
              }
            }
          } catch (k e) {
            e.h(this);
            throw new RuntimeException(e);
          } catch (IOException e) {
            // The IOException is rewrapped as k with its message, so both failure paths throw a
            // RuntimeException around a k.
            k wrapped = new k(e.getMessage());
            wrapped.h(this);
            throw new RuntimeException(wrapped);
          }
        }
      }
      // MERGE_FROM_STREAM has no return, so after its loop ends control falls into this case and
      // returns DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Lazily created parser, double-checked.
        if (PARSER == null) {
          synchronized (Record.class) {
            if (PARSER == null) {
              PARSER = new i.c_2(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  private int bitField0;
  private static final Record DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Record();
    DEFAULT_INSTANCE.r();
  }

  /**
   * volatile lets the unsynchronized first check in GET_PARSER see a fully constructed parser.
   */
  private static volatile b.a.c.q<Record> PARSER;
}
