/*
 * Describes the PlayHistory entity to ObjectBox at runtime: its name, Java class, properties, id
 * property, id getter and cursor factory. The Property constants can also be used in queries, and
 * PlayHistoryCursor reads their ids when it writes. Every property id must match the model in
 * MyObjectBox. Every index must match the property's position in __ALL_PROPERTIES.
 */
package com.selnorix.dytttv.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "PlayHistory". Can be used for QueryBuilder and for referencing DB names.
 */
public final class PlayHistory_ implements EntityInfo<PlayHistory> {

    public static final String __DB_NAME = "PlayHistory";

    /**
     * This matches the entity id that MyObjectBox declares for PlayHistory.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "PlayHistory";

    public static final Class<PlayHistory> __ENTITY_CLASS = PlayHistory.class;

    public static final CursorFactory<PlayHistory> __CURSOR_FACTORY = new PlayHistoryCursor.Factory();

    @Internal
    static final PlayHistoryIdGetter __ID_GETTER = new PlayHistoryIdGetter();

    /**
     * Static fields are set up in order of declaration. This must stay above the Property fields,
     * because each of them receives __INSTANCE.
     */
    public final static PlayHistory_ __INSTANCE = new PlayHistory_();

    /**
     * After the entity info, the first number is the index in __ALL_PROPERTIES, and the second is the property id from
     * MyObjectBox. For example, sourceType is index 5 with id 8. Only id passes true, which marks
     * it as the id property.
     */
    public final static Property<PlayHistory> id = new Property<>(__INSTANCE, 0, 10, long.class, "id", true, "id");
    public final static Property<PlayHistory> mid = new Property<>(__INSTANCE, 1, 1, int.class, "mid");
    public final static Property<PlayHistory> name = new Property<>(__INSTANCE, 2, 2, String.class, "name");
    public final static Property<PlayHistory> img = new Property<>(__INSTANCE, 3, 3, String.class, "img");
    public final static Property<PlayHistory> vid = new Property<>(__INSTANCE, 4, 4, int.class, "vid");
    public final static Property<PlayHistory> sourceType = new Property<>(__INSTANCE, 5, 8, String.class, "sourceType");
    public final static Property<PlayHistory> sourceName = new Property<>(__INSTANCE, 6, 9, String.class, "sourceName");
    /**
     * Here index and id differ the other way from sourceType: position is index 7 with id 5.
     */
    public final static Property<PlayHistory> position = new Property<>(__INSTANCE, 7, 5, long.class, "position");
    public final static Property<PlayHistory> duration = new Property<>(__INSTANCE, 8, 6, long.class, "duration");
    public final static Property<PlayHistory> time = new Property<>(__INSTANCE, 9, 7, long.class, "time");

    /**
     * The order must follow the index argument of each Property, 0 through 9.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        id,
        mid,
        name,
        img,
        vid,
        sourceType,
        sourceName,
        position,
        duration,
        time
    };

    /**
     * getIdProperty returns this, the same object as id.
     */
    public final static Property __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<PlayHistory> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        // This returns the shared static array, in the order described above.
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PlayHistory> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PlayHistory> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class PlayHistoryIdGetter implements IdGetter<PlayHistory> {
        @Override
        public long getId(PlayHistory object) {
            return object.getId();
        }
    }

}
