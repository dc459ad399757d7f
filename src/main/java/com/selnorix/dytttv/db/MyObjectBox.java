/*
 * Describes the database schema as ObjectBox's binary model and passes it to a BoxStoreBuilder,
 * together with the entity info from PlayHistory_. getModel declares one entity, PlayHistory, with
 * ten properties, and each property has a local id and a long uid. The names and ids here must
 * agree with the Property constants in PlayHistory_, which PlayHistoryCursor uses when writing.
 */
package com.selnorix.dytttv.db;

/**
 * Builds the ObjectBox model and the store builder for this database.
 *
 * @see io.objectbox.BoxStoreBuilder#BoxStoreBuilder(byte[])
 */
public class MyObjectBox {

    public static io.objectbox.BoxStoreBuilder builder() {
        io.objectbox.BoxStoreBuilder builder = new io.objectbox.BoxStoreBuilder(getModel());
        builder.entity(com.selnorix.dytttv.db.PlayHistory_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        io.objectbox.ModelBuilder modelBuilder = new io.objectbox.ModelBuilder();

        // The pair given as the last entity id matches the one entity declared below. The pair
        // given as its last property id matches the id property.
        modelBuilder.lastEntityId(1, 7540767187892768642L);

        // There are no indexes or relations, so both last ids are zero.
        modelBuilder.lastIndexId(0, 0L);
        
        modelBuilder.lastRelationId(0, 0L);

        io.objectbox.ModelBuilder.EntityBuilder entityBuilder0 = modelBuilder.entity("PlayHistory");
        entityBuilder0.id(1, 7540767187892768642L).lastPropertyId(10, 32429746717498906L);
        entityBuilder0.flags(1);
        // The id property has local id 10, the highest, which matches lastPropertyId above.
        entityBuilder0.property("id", 6).id(10, 32429746717498906L).flags(1);
        entityBuilder0.property("mid", 5).id(1, 7635489667074649494L).flags(4);
        entityBuilder0.property("name", 9).id(2, 7077323216454029887L);
        entityBuilder0.property("img", 9).id(3, 6656155845049177618L);
        entityBuilder0.property("vid", 5).id(4, 7918785212448060756L).flags(4);
        entityBuilder0.property("sourceType", 9).id(8, 1037115297261273379L);
        entityBuilder0.property("sourceName", 9).id(9, 6986196494824577074L);
        entityBuilder0.property("position", 6).id(5, 6334802217492094762L).flags(4);
        entityBuilder0.property("duration", 6).id(6, 7808761520106819602L).flags(4);
        entityBuilder0.property("time", 6).id(7, 6083340269863523202L).flags(4);
        entityBuilder0.entityDone();

        return modelBuilder.build();
    }
}
