// Replacement for ObjectBox on machines its native library is not served for (Linux Arm); see BoxStore.
package io.objectbox;

import java.util.concurrent.atomic.AtomicLong;

/** The objects of one entity in the store. */
public class Box<T> {
    private static final AtomicLong handles = new AtomicLong();

    final BoxStore store;
    final EntityInfo<T> entityInfo;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    /** Stores the object, a new one when its id is 0, and returns its id. */
    public long put(T entity) {
        synchronized (store) {
            Cursor<T> cursor = entityInfo.getCursorFactory().createCursor(new Transaction(), handles.incrementAndGet(), store);
            try {
                return cursor.put(entity);
            } finally {
                cursor.close();
            }
        }
    }

    public void removeAll() {
        synchronized (store) {
            store.rows(entityInfo).clear();
            store.save();
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }
}
