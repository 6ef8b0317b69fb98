/*
 * Holds one message of optional scalar fields, two enum fields and two repeated message fields (bt
 * at field 12, bv at field 13), and sizes, reads, writes, compares and hashes it in a
 * protobuf-style tag format. Reading loops over tags from an hj, stores each recognised field and
 * passes any other tag to the superclass. Writing emits the set fields in field-number order and
 * then calls super.a(output). A null field means absent everywhere: it is not sized, not written,
 * and equal only to another null. The size method and the writer must skip exactly the same
 * fields, so a change to one needs the same change in the other.
 */
package com.google.android.gms.d.i;

import java.io.IOException;

public final class bs extends hm<bs> {
    public String a = null;
    /**
     * Enum field 2; the reader stores only values 0 through 9 here and sends any other value down
     * the unknown-field path.
     */
    public bb.c_2 b = null;
    public Long c = null;
    public Long d = null;
    /**
     * Enum field 11, declared among the early fields but sized and written after field 10; the
     * reader accepts only values 0 and 1.
     */
    public bb.d_2 e = null;
    public Integer f = null;
    public String g = null;
    public Long h = null;
    public Long i = null;
    public Long j = null;
    public Long k = null;
    /**
     * Repeated field 12, starting as the shared zero-length array from bt.b(), so reading always
     * allocates a fresh array instead of writing into it.
     */
    public bt[] l = bt.b();
    public bv[] m = bv.b();

    public bs() {
        // Starts with n null; equals and hashCode treat a null n the same as one whose b() returns
        // true.
        n = null;
        o = -1;
    }

    @Override
    protected final int a() {
        // Starts from the superclass figure and adds hk.b's figure for each present field, using
        // the same field numbers and skip rules as the writer.
        int size = super.a();
        if (this.a != null) {
            size += hk.b(1, this.a);
        }
        if (!(this.b == null || this.b == null)) {
            size += hk.b(2, this.b.a());
        }
        if (this.c != null) {
            size += hk.b(3, this.c.longValue());
        }
        if (this.d != null) {
            size += hk.b(4, this.d.longValue());
        }
        if (this.f != null) {
            size += hk.b(5, this.f.intValue());
        }
        if (this.g != null) {
            size += hk.b(6, this.g);
        }
        if (this.h != null) {
            size += hk.b(7, this.h.longValue());
        }
        if (this.i != null) {
            size += hk.b(8, this.i.longValue());
        }
        if (this.j != null) {
            size += hk.b(9, this.j.longValue());
        }
        if (this.k != null) {
            size += hk.b(10, this.k.longValue());
        }
        if (!(this.e == null || this.e == null)) {
            size += hk.b(11, this.e.a());
        }
        // Null array elements add nothing, matching the writer, which also skips them.
        if (this.l != null && this.l.length > 0) {
            int i = size;
            for (hm element : this.l) {
                if (element != null) {
                    i += hk.b(12, element);
                }
            }
            size = i;
        }
        if (this.m != null && this.m.length > 0) {
            for (hm element : this.m) {
                if (element != null) {
                    size += hk.b(13, element);
                }
            }
        }
        return size;
    }

    @Override
    public final hs a(hj input) throws IOException {
        while (true) {
            // Each tag is the field number times 8 plus the wire type, so 10 is field 1
            // length-delimited, 16 is field 2 varint and 98 is field 12 length-delimited; 0 ends
            // the input.
            int tag = input.a();
            int position;
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.a = input.b();
                    continue;
                case 16: {
                    // Saved before the value is read so that the code after the switch can go back
                    // to it.
                    position = input.f();
                    int value = input.c();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            this.b = bb.c_2.a(value);
                            // continue skips the rewind below; only an out-of-range value breaks
                            // twice and reaches it.
                            continue;
                        default:
                            break;
                    }
                    break;
                }
                case 24:
                    this.c = Long.valueOf(input.d());
                    continue;
                case 32:
                    this.d = Long.valueOf(input.d());
                    continue;
                case 40:
                    this.f = Integer.valueOf(input.c());
                    continue;
                case 50:
                    this.g = input.b();
                    continue;
                case 56:
                    this.h = Long.valueOf(input.d());
                    continue;
                case 64:
                    this.i = Long.valueOf(input.d());
                    continue;
                case 72:
                    this.j = Long.valueOf(input.d());
                    continue;
                case 80:
                    this.k = Long.valueOf(input.d());
                    continue;
                case 88: {
                    position = input.f();
                    int value = input.c();
                    switch (value) {
                        case 0:
                        case 1:
                            this.e = bb.d_2.a(value);
                            continue;
                        default:
                            break;
                    }
                    break;
                }
                case 98: {
                    // New elements are appended after the existing ones; for example, 2 stored
                    // elements and a count of 3 give an array of 5, filled at indexes 2, 3 and 4.
                    int count = hv.a(input, 98);
                    int index = this.l == null ? 0 : this.l.length;
                    bt[] items = new bt[(count + index)];
                    if (index != 0) {
                        System.arraycopy(this.l, 0, items, 0, index);
                    }
                    // Every element but the last is followed by input.a(), which consumes the next
                    // tag without checking it, so count must match the run of repeated tags.
                    while (index < items.length - 1) {
                        items[index] = new bt();
                        input.a(items[index]);
                        input.a();
                        index++;
                    }
                    // The last element is read without consuming a tag, so the outer loop's
                    // input.a() sees the tag that follows.
                    items[index] = new bt();
                    input.a(items[index]);
                    this.l = items;
                    continue;
                }
                case 106: {
                    int count = hv.a(input, 106);
                    int index = this.m == null ? 0 : this.m.length;
                    bv[] items = new bv[(count + index)];
                    if (index != 0) {
                        System.arraycopy(this.m, 0, items, 0, index);
                    }
                    while (index < items.length - 1) {
                        items[index] = new bv();
                        input.a(items[index]);
                        input.a();
                        index++;
                    }
                    items[index] = new bv();
                    input.a(items[index]);
                    this.m = items;
                    continue;
                }
                default:
                    // A false result from the superclass stops parsing and returns what has been
                    // read so far.
                    if (super.a(input, tag)) {
                        continue;
                    }
                    return this;
            }
            // Unrecognized enum value: rewind and keep it as an unknown field.
            input.e(position);
            // The value is handled under the tag it arrived with, 16 or 88.
            a(input, tag);
        }
    }

    @Override
    public final void a(hk output) throws IOException {
        // Fields are written in field-number order, not in declaration order.
        if (this.a != null) {
            output.a(1, this.a);
        }
        if (!(this.b == null || this.b == null)) {
            output.a(2, this.b.a());
        }
        if (this.c != null) {
            output.a(3, this.c.longValue());
        }
        if (this.d != null) {
            output.a(4, this.d.longValue());
        }
        if (this.f != null) {
            output.a(5, this.f.intValue());
        }
        if (this.g != null) {
            output.a(6, this.g);
        }
        if (this.h != null) {
            output.a(7, this.h.longValue());
        }
        if (this.i != null) {
            output.a(8, this.i.longValue());
        }
        if (this.j != null) {
            output.a(9, this.j.longValue());
        }
        if (this.k != null) {
            output.a(10, this.k.longValue());
        }
        if (!(this.e == null || this.e == null)) {
            output.a(11, this.e.a());
        }
        if (this.l != null && this.l.length > 0) {
            for (hm element : this.l) {
                if (element != null) {
                    output.a(12, element);
                }
            }
        }
        if (this.m != null && this.m.length > 0) {
            for (hm element : this.m) {
                if (element != null) {
                    output.a(13, element);
                }
            }
        }
        // Data held by the superclass is written after all known fields.
        super.a(output);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof bs)) {
            return false;
        }
        bs other = (bs) obj;
        // Each field is compared with null equal to null; the repeated arrays are compared through
        // hq.a.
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
        if (this.f == null) {
            if (other.f != null) {
                return false;
            }
        } else if (!this.f.equals(other.f)) {
            return false;
        }
        if (this.g == null) {
            if (other.g != null) {
                return false;
            }
        } else if (!this.g.equals(other.g)) {
            return false;
        }
        if (this.h == null) {
            if (other.h != null) {
                return false;
            }
        } else if (!this.h.equals(other.h)) {
            return false;
        }
        if (this.i == null) {
            if (other.i != null) {
                return false;
            }
        } else if (!this.i.equals(other.i)) {
            return false;
        }
        if (this.j == null) {
            if (other.j != null) {
                return false;
            }
        } else if (!this.j.equals(other.j)) {
            return false;
        }
        if (this.k == null) {
            if (other.k != null) {
                return false;
            }
        } else if (!this.k.equals(other.k)) {
            return false;
        }
        if (!hq.a(this.l, other.l)) {
            return false;
        }
        if (!hq.a(this.m, other.m)) {
            return false;
        }
        // A null n and an n whose b() returns true count as the same, so an object holding only
        // such data equals a fresh one.
        return (this.n == null || this.n.b()) ? other.n == null || other.n.b() : this.n.equals(other.n);
    }

    @Override
    public final int hashCode() {
        int i = 0;
        // Each field in turn multiplies the running value by 31 and adds its hash, or 0 when
        // absent, which keeps the result in step with equals.
        int hashCode = ((((((((((((((getClass().getName().hashCode() + 527) * 31
                + (this.a == null ? 0 : this.a.hashCode())) * 31
                + (this.b == null ? 0 : this.b.hashCode())) * 31
                + (this.c == null ? 0 : this.c.hashCode())) * 31
                + (this.d == null ? 0 : this.d.hashCode())) * 31
                + (this.e == null ? 0 : this.e.hashCode())) * 31
                + (this.f == null ? 0 : this.f.hashCode())) * 31
                + (this.g == null ? 0 : this.g.hashCode())) * 31
                + (this.h == null ? 0 : this.h.hashCode())) * 31
                + (this.i == null ? 0 : this.i.hashCode())) * 31
                + (this.j == null ? 0 : this.j.hashCode())) * 31
                + (this.k == null ? 0 : this.k.hashCode())) * 31
                + hq.a(this.l)) * 31
                + hq.a(this.m)) * 31;
        // Mirrors equals: n contributes only when it is non-null and b() returns false.
        if (this.n != null && !this.n.b()) {
            i = this.n.hashCode();
        }
        return hashCode + i;
    }
}
