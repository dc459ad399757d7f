// Replacement for ObjectBox on machines its native library is not served for (Linux Arm); see BoxStore.
package io.objectbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query<T> {
    private final Box<T> box;
    private final Map<Integer, Long> equal;
    private final int orderDesc;

    Query(Box<T> box, Map<Integer, Long> equal, int orderDesc) {
        this.box = box;
        this.equal = equal;
        this.orderDesc = orderDesc;
    }

    /**
     * Scans, filters and sorts every row of the entity in Java, then builds each object by
     * reflection, where ObjectBox runs the query in native code.
     */
    public List<T> find() {
        List<HashMap<Integer, Object>> rows = new ArrayList<>();
        synchronized (box.store) {
            for (HashMap<Integer, Object> row : box.store.rows(box.entityInfo).values()) {
                if (matches(row)) {
                    rows.add(row);
                }
            }
        }
        if (orderDesc != 0) {
            Collections.sort(rows, new Comparator<HashMap<Integer, Object>>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(HashMap<Integer, Object> a, HashMap<Integer, Object> b) {
                    return ((Comparable<Object>) b.get(orderDesc)).compareTo(a.get(orderDesc));
                }
            });
        }
        List<T> result = new ArrayList<>();
        for (HashMap<Integer, Object> row : rows) {
            result.add(box.store.read(box.entityInfo, row));
        }
        return result;
    }

    /** The first object found, or null. */
    public T findFirst() {
        List<T> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean matches(Map<Integer, Object> row) {
        for (Map.Entry<Integer, Long> condition : equal.entrySet()) {
            Object value = row.get(condition.getKey());
            if (!(value instanceof Number) || ((Number) value).longValue() != condition.getValue()) {
                return false;
            }
        }
        return true;
    }
}
