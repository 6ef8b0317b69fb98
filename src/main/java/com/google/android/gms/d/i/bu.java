/*
 * Groups up to four nested messages: bp at field 1, bw at 2, bs at 3 and av at 4. Reading creates
 * each of the first three when its tag first appears and parses into it in place, so a repeated
 * tag merges into the existing object instead of replacing it. Field 4 is parsed into a separate
 * object and then combined with any value already held. Writing, equality and hashing follow the
 * same field order and end with the superclass's data.
 */
package com.google.android.gms.d.i;

import java.io.IOException;

public final class bu extends hm<bu> {
    public bp a = null;
    public bw b = null;
    public bs c = null;
    public av d = null;

    public bu() {
        n = null;
        o = -1;
    }

    @Override
    protected final int a() {
        int size = super.a();
        if (this.a != null) {
            size += hk.b(1, this.a);
        }
        if (this.b != null) {
            size += hk.b(2, this.b);
        }
        if (this.c != null) {
            size += hk.b(3, this.c);
        }
        // Field 4 is sized through cy.c rather than hk.b, unlike the other three.
        return this.d != null ? size + cy.c(4, this.d) : size;
    }

    @Override
    public final hs a(hj input) throws IOException {
        while (true) {
            int tag = input.a();
            if (tag == 0) {
                return this;
            }
            // Set by each of the first three branches and read by the single input.a(message) call
            // at the end of the loop.
            hm message;
            if (tag == 10) {
                // Reused when already present, so a second occurrence of tag 10 adds to the
                // existing bp instead of starting fresh.
                if (this.a == null) {
                    this.a = new bp();
                }
                message = this.a;
            } else if (tag == 18) {
                if (this.b == null) {
                    this.b = new bw();
                }
                message = this.b;
            } else if (tag == 26) {
                if (this.c == null) {
                    this.c = new bs();
                }
                message = this.c;
            } else if (tag == 34) {
                // Parsed on its own first; when d is already set, the two are combined through
                // d.m(), .a(parsed) and .f() before being stored.
                av parsed = (av) input.a(av.h());
                // Merge into the message that is already present.
                if (this.d != null) {
                    parsed = (av) ((av.a_2) ((av.a_2) this.d.m()).a(parsed)).f();
                }
                this.d = parsed;
                // continue skips the shared input.a(message) call, since this field has already
                // been read.
                continue;
            } else {
                // A false result from the superclass ends parsing with the fields read so far.
                if (!super.a(input, tag)) {
                    return this;
                }
                continue;
            }
            input.a(message);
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
        if (this.c != null) {
            output.a(3, this.c);
        }
        if (this.d != null) {
            output.a(4, this.d);
        }
        // Superclass data is written after the four fields.
        super.a(output);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof bu)) {
            return false;
        }
        bu other = (bu) obj;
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
        // A null n counts the same as one whose b() returns true.
        return (this.n == null || this.n.b()) ? other.n == null || other.n.b() : this.n.equals(other.n);
    }

    @Override
    public final int hashCode() {
        int i = 0;
        int hashCode = (((((getClass().getName().hashCode() + 527) * 31
                + (this.a == null ? 0 : this.a.hashCode())) * 31
                + (this.b == null ? 0 : this.b.hashCode())) * 31
                + (this.c == null ? 0 : this.c.hashCode())) * 31
                + (this.d == null ? 0 : this.d.hashCode())) * 31;
        if (this.n != null && !this.n.b()) {
            i = this.n.hashCode();
        }
        return hashCode + i;
    }
}
