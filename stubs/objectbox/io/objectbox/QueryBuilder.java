// Replacement for ObjectBox on machines its native library is not served for (Linux Arm); see BoxStore.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public class QueryBuilder<T> {
    private final Box<T> box;
    private final Map<Integer, Long> equal = new HashMap<>();
    private int orderDesc;

    QueryBuilder(Box<T> box) {
        this.box = box;
    }

    /** Only objects whose property holds this value. */
    public QueryBuilder<T> equal(Property<T> property, long value) {
        equal.put(property.id, value);
        return this;
    }

    /** Largest value of the property first; without an order, objects come by id. */
    public QueryBuilder<T> orderDesc(Property<T> property) {
        orderDesc = property.id;
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, equal, orderDesc);
    }
}
