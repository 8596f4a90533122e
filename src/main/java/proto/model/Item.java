package proto.model;

import b.a.c.e_2;
import b.a.c.g_2;
import b.a.c.i;
import b.a.c.k;
import b.a.c.o;
import b.a.c.q;

import java.io.IOException;

/**
 * Holds a single string, value_, which is read under tag 10. Record keeps these in its items_
 * list.
 */
public final  class Item extends
        i<Item, Item.ItemBuilder> implements
        o {
  /**
   * value_ must never be null, because VISIT calls isEmpty() on it and on the other message's
   * value.
   */
  private Item() {
    value_ = "";
  }
  private String value_;

  public static final class ItemBuilder extends
      i.b_2<
        Item, ItemBuilder> implements
      o {
    private ItemBuilder() {
      super(DEFAULT_INSTANCE);
    }
  }
  /**
   * Dispatches on the requested operation. Any operation without a case ends in
   * UnsupportedOperationException.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected final Object h(
      i.i_2 method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Item();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new ItemBuilder();
      }
      case VISIT: {
        i.j visitor = (i.j) arg0;
        Item other = (Item) arg1;
        // An empty string is passed as unset, so an explicit "" cannot be told apart from an
        // absent value.
        value_ = visitor.b(
            !value_.isEmpty(), value_,
            !other.value_.isEmpty(), other.value_);
        i.h unused = i.h.a;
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
              // Tag 0 ends the loop. So does a false result from input.C for a tag with no case
              // here.
              case 0:
                done = true;
                break;
              default: {
                if (!input.C(tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                String s = input.y();
                
                value_ = s;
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
      // MERGE_FROM_STREAM has no return, so when its loop ends control falls into this case and
      // returns DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Lazily created parser, double-checked.
        if (PARSER == null) {
          synchronized (Item.class) {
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

  private static final Item DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Item();
    DEFAULT_INSTANCE.r();
  }

  /**
   * volatile lets the unsynchronized first check in GET_PARSER see a fully constructed parser.
   */
  private static volatile q<Item> PARSER;

  public static q<Item> parser() {
    return DEFAULT_INSTANCE.d();
  }
}
