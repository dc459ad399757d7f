// Replacement for ObjectBox on machines its native library is not served for (Linux Arm); see BoxStore.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects one object's values by property id for the store. The generated cursor's put() hands
 * them over in one or more collect calls on its handle; the call with PUT_FLAG_COMPLETE stores
 * them and returns the object's id.
 */
public abstract class Cursor<T> {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    /**
     * The handle is only a key into this in-memory map, and the collect methods look the cursor up
     * here, while in ObjectBox the handle names a native cursor and the collect methods are
     * native.
     */
    private static final Map<Long, Cursor<?>> open = new ConcurrentHashMap<>();

    protected final long cursor;
    private final EntityInfo<T> entityInfo;
    private final BoxStore boxStore;
    private final HashMap<Integer, Object> row = new HashMap<>();

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStore = boxStore;
        open.put(cursor, this);
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    /**
     * Only drops the handle from the map and is package-private, unlike ObjectBox, whose public
     * close releases the native cursor.
     */
    void close() {
        open.remove(cursor);
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        Cursor<?> c = open.get(cursor);
        c.collect(idStr1, valueStr1);
        c.collect(idStr2, valueStr2);
        c.collect(idStr3, valueStr3);
        c.collect(idStr4, valueStr4);
        return c.complete(keyIfComplete, flags);
    }

    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBytes, byte[] valueBytes,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idInt1, int valueInt1,
                                        int idInt2, int valueInt2, int idInt3, int valueInt3,
                                        int idFloat, float valueFloat, int idDouble, double valueDouble) {
        Cursor<?> c = open.get(cursor);
        c.collect(idStr1, valueStr1);
        c.collect(idStr2, valueStr2);
        c.collect(idStr3, valueStr3);
        c.collect(idBytes, valueBytes);
        c.collect(idLong1, valueLong1);
        c.collect(idLong2, valueLong2);
        c.collect(idLong3, valueLong3);
        c.collect(idInt1, valueInt1);
        c.collect(idInt2, valueInt2);
        c.collect(idInt3, valueInt3);
        c.collect(idFloat, valueFloat);
        c.collect(idDouble, valueDouble);
        return c.complete(keyIfComplete, flags);
    }

    /** Property id 0 marks an unused slot. */
    private void collect(int id, Object value) {
        if (id != 0) {
            row.put(id, value);
        }
    }

    private long complete(long keyIfComplete, int flags) {
        return (flags & PUT_FLAG_COMPLETE) == 0 ? 0 : boxStore.put(entityInfo, keyIfComplete, row);
    }
}
