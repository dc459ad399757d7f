/*
 * Writes PlayHistory objects into the ObjectBox store. put sends the string properties in one
 * native collect call and the numeric ones in a second, then stores the returned id on the entity.
 * The property ids are read once from PlayHistory_. The nested Factory is what PlayHistory_
 * exposes so the store can create these cursors.
 */
package com.selnorix.dytttv.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for PlayHistory.
 */
public final class PlayHistoryCursor extends Cursor<com.selnorix.dytttv.db.PlayHistory> {
    // Property ids used when writing entities
    private static final PlayHistory_.PlayHistoryIdGetter ID_GETTER = PlayHistory_.__ID_GETTER;
    private static final int __ID_mid = PlayHistory_.mid.id;
    private static final int __ID_name = PlayHistory_.name.id;
    private static final int __ID_img = PlayHistory_.img.id;
    private static final int __ID_vid = PlayHistory_.vid.id;
    private static final int __ID_sourceType = PlayHistory_.sourceType.id;
    private static final int __ID_sourceName = PlayHistory_.sourceName.id;
    private static final int __ID_position = PlayHistory_.position.id;
    private static final int __ID_duration = PlayHistory_.duration.id;
    private static final int __ID_time = PlayHistory_.time.id;

    public PlayHistoryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PlayHistory_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(com.selnorix.dytttv.db.PlayHistory entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(com.selnorix.dytttv.db.PlayHistory entity) {
        String name = entity.getName();
        // A null string is sent with id 0, the same id the unused slots get in the second call, so
        // it sets no property.
        int __id2 = name != null ? __ID_name : 0;
        String img = entity.getImg();
        int __id3 = img != null ? __ID_img : 0;
        String sourceType = entity.getSourceType();
        int __id5 = sourceType != null ? __ID_sourceType : 0;
        String sourceName = entity.getSourceName();
        int __id6 = sourceName != null ? __ID_sourceName : 0;

        // PUT_FLAG_FIRST opens a put that spans two calls. The id stays 0 here, and only the
        // closing PUT_FLAG_COMPLETE call passes the entity id and returns the stored one.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, name,
                __id3, img,
                __id5, sourceType,
                __id6, sourceName);

        // The four string slots are empty because the strings went in the first call. position,
        // duration and time fill the long slots, mid and vid fill the int slots, and every other
        // slot is zero.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_position, entity.getPosition(), __ID_duration, entity.getDuration(),
                __ID_time, entity.getTime(),
                __ID_mid, entity.getMid(), __ID_vid, entity.getVid(), 0, 0, 0, 0, 0, 0);
        // In ObjectBox an id of 0 means a new object. Writing the assigned id back makes the next
        // put of this object update the same record.
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<com.selnorix.dytttv.db.PlayHistory> {
        @Override
        public Cursor<com.selnorix.dytttv.db.PlayHistory> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new PlayHistoryCursor(tx, cursor, boxStore);
        }
    }
}
