/*
 * Holds two optional string fields, 1 and 2, with sizing, reading, writing, equality and hashing
 * in the same tag format, and supplies a shared empty array used as the default for repeated bt
 * fields such as bs.l.
 */
package com.google.android.gms.d.i;

import java.io.IOException;

public final class bt extends hm<bt> {
    /**
     * A zero-length array shared by every caller of b(); it is never filled, because readers
     * allocate new arrays.
     */
    private static volatile bt[] c;
    public String a = null;
    public String b = null;

    public bt() {
        n = null;
        o = -1;
    }

    public static bt[] b() {
        // The second null check under the lock on hq.b, together with volatile, means the array is
        // created at most once.
        if (c == null) {
            synchronized (hq.b) {
                if (c == null) {
                    c = new bt[0];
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
        // Field 2 is added only when present, as in the writer.
        return this.b != null ? size + hk.b(2, this.b) : size;
    }

    @Override
    public final hs a(hj input) throws IOException {
        while (true) {
            int tag = input.a();
            if (tag == 0) {
                return this;
            }
            // Tag 10 is field 1 and tag 18 is field 2, both length-delimited strings; a repeat
            // replaces the earlier value.
            if (tag == 10) {
                this.a = input.b();
            } else if (tag == 18) {
                this.b = input.b();
            } else if (!super.a(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final void a(hk output) throws IOException {
        if (this.a != null) {
            output.a(1, this.a);
        }
        if (this.b != null) {
            output.a(2, this.b);
        }
        super.a(output);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof bt)) {
            return false;
        }
        bt other = (bt) obj;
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
        // A null n and an n whose b() returns true are treated alike, as in hashCode.
        return (this.n == null || this.n.b()) ? other.n == null || other.n.b() : this.n.equals(other.n);
    }

    @Override
    public final int hashCode() {
        int i = 0;
        int hashCode = (((getClass().getName().hashCode() + 527) * 31
                + (this.a == null ? 0 : this.a.hashCode())) * 31
                + (this.b == null ? 0 : this.b.hashCode())) * 31;
        if (this.n != null && !this.n.b()) {
            i = this.n.hashCode();
        }
        return hashCode + i;
    }
}
