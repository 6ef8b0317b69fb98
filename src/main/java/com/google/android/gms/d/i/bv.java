/*
 * Holds an optional string at field 1 and a repeated enum at field 2 whose only accepted values
 * are 0 and 1. Reading takes field 2 in two forms, one value per tag (tag 16) or a
 * length-delimited run of values (tag 18). Both forms append the known values to any existing
 * array and hand unknown values to a(input, tag) under tag 16. Writing always uses the
 * one-value-per-tag form, and the size method counts for that form.
 */
package com.google.android.gms.d.i;

import java.io.IOException;

public final class bv extends hm<bv> {
    /**
     * A shared zero-length default for repeated bv fields such as bs.m, created once under the
     * lock on hq.b.
     */
    private static volatile bv[] c;
    public String a = null;
    /**
     * Starts as a fresh empty array; reading replaces it rather than filling it.
     */
    public bl[] b = new bl[0];

    public bv() {
        n = null;
        o = -1;
    }

    public static bv[] b() {
        if (c == null) {
            synchronized (hq.b) {
                if (c == null) {
                    c = new bv[0];
                }
            }
        }
        return c;
    }

    @Override
    protected final int a() {
        int size = super.a();
        if (this.a != null) {
            size += hk.b(1, this.a);
        }
        // Each present value adds hk.a of its number plus one tag byte, because tag 16 fits in one
        // byte, matching what the writer emits.
        if (this.b != null && this.b.length > 0) {
            int i = 0;
            for (int i2 = 0; i2 < this.b.length; i2++) {
                bl value = this.b[i2];
                if (value != null) {
                    i += hk.a(value.a());
                }
            }
            size += i;
            // One tag byte per present value.
            for (bl value : this.b) {
                if (value != null) {
                    size++;
                }
            }
        }
        return size;
    }

    @Override
    public final hs a(hj input) throws IOException {
        while (true) {
            int tag = input.a();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.a = input.b();
                    break;
                case 16: {
                    // Values 0 and 1 are stored; other values are not. For example, count 3 with
                    // one unknown value gives found 2.
                    int count = hv.a(input, 16);
                    bl[] values = new bl[count];
                    int found = 0;
                    for (int index = 0; index < count; index++) {
                        // The first tag was already read by the outer loop, so only later values
                        // need input.a() to consume their tag.
                        if (index != 0) {
                            input.a();
                        }
                        int position = input.f();
                        int value = input.c();
                        switch (value) {
                            case 0:
                            case 1:
                                values[found++] = bl.a(value);
                                break;
                            default:
                                // Rewinds to the value and hands it to a(input, tag) instead of
                                // storing it in values.
                                input.e(position);
                                a(input, tag);
                                break;
                        }
                    }
                    // When found is 0, b is left unchanged.
                    if (found != 0) {
                        int existing = this.b == null ? 0 : this.b.length;
                        // With nothing stored before and every value known, values is used as is;
                        // otherwise only its first found entries are copied after the existing
                        // ones, for example 2 existing and found 2 give a merged array of 4.
                        if (existing != 0 || found != values.length) {
                            bl[] merged = new bl[(existing + found)];
                            if (existing != 0) {
                                System.arraycopy(this.b, 0, merged, 0, existing);
                            }
                            System.arraycopy(values, 0, merged, existing, found);
                            this.b = merged;
                            break;
                        }
                        this.b = values;
                        break;
                    }
                    break;
                }
                case 18: {
                    // Packed encoding: count the known values first, then rewind and read them.
                    int oldLimit = input.c(input.c());
                    int start = input.f();
                    int found = 0;
                    // The first pass only counts known values, so the merged array can be sized
                    // exactly before anything is stored.
                    while (input.e() > 0) {
                        switch (input.c()) {
                            case 0:
                            case 1:
                                found++;
                                break;
                            default:
                                break;
                        }
                    }
                    // When no known value is found there is no rewind, so unknown values in this
                    // run are consumed without being kept.
                    if (found != 0) {
                        input.e(start);
                        int index = this.b == null ? 0 : this.b.length;
                        bl[] merged = new bl[(found + index)];
                        if (index != 0) {
                            System.arraycopy(this.b, 0, merged, 0, index);
                        }
                        while (input.e() > 0) {
                            int position = input.f();
                            int value = input.c();
                            switch (value) {
                                case 0:
                                case 1:
                                    merged[index++] = bl.a(value);
                                    break;
                                default:
                                    input.e(position);
                                    // Unknown values from the packed form are handled under tag
                                    // 16, not 18.
                                    a(input, 16);
                                    break;
                            }
                        }
                        this.b = merged;
                    }
                    input.d(oldLimit);
                    break;
                }
                default:
                    if (super.a(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final void a(hk output) throws IOException {
        if (this.a != null) {
            output.a(1, this.a);
        }
        if (this.b != null && this.b.length > 0) {
            for (int i = 0; i < this.b.length; i++) {
                bl value = this.b[i];
                if (value != null) {
                    // Each value is written under field 2 in the one-value-per-tag form, even if
                    // it was read in the packed form.
                    output.a(2, value.a());
                }
            }
        }
        super.a(output);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof bv)) {
            return false;
        }
        bv other = (bv) obj;
        if (this.a == null) {
            if (other.a != null) {
                return false;
            }
        } else if (!this.a.equals(other.a)) {
            return false;
        }
        // The enum arrays are compared through hq.a; a null n and one whose b() returns true count
        // as equal.
        if (!hq.a(this.b, other.b)) {
            return false;
        }
        return (this.n == null || this.n.b()) ? other.n == null || other.n.b() : this.n.equals(other.n);
    }

    @Override
    public final int hashCode() {
        int i = 0;
        int hashCode = (((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.hashCode())) * 31) + hq.a(this.b)) * 31;
        if (this.n != null && !this.n.b()) {
            i = this.n.hashCode();
        }
        return hashCode + i;
    }
}
