/*
 * Immutable holder of two values, created only through of(), whose equality and hash come from
 * both values.
 */
package com.ixvilia.widget;

final class Pair<A, B> {
    private final A first;
    private final B second;

    private Pair(A a, B b) {
        this.first = a;
        this.second = b;
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<>(a, b);
    }

    public A getFirst() {
        return first;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // An exact class match is required; since Pair is final, this rejects every other type.
        if (Pair.class != o.getClass()) {
            return false;
        }
        Pair other = (Pair) o;
        // Each field is compared null-safely: two nulls match, but a null and a non-null do not.
        if (this.first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!this.first.equals(other.first)) {
            return false;
        }
        if (this.second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!this.second.equals(other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // The hash is (h(first)+31)*31 + h(second), with null hashing as 0; for example, hashes 1
        // and 2 give 32*31+2 = 994, and two nulls give 961.
        int hashCode = ((this.first == null ? 0 : this.first.hashCode()) + 31) * 31;
        if (this.second != null) {
            i = this.second.hashCode();
        }
        return hashCode + i;
    }
}
