/*
 * Serializable value holding one count; equals, hashCode and toString depend on count alone, so
 * Shards with equal counts act as the same hash key.
 */
package com.zalralix.mfr;

import java.io.Serializable;

public class Shard implements Serializable {

    public int count;

    public Shard() {

    }

    public Shard(int ct) {
        count = ct;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Shard) {
            Shard shard = (Shard) obj;
            return this.count == shard.count;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return count;
    }

    @Override
    public String toString() {
        return "Shard: " + count;
    }
}
