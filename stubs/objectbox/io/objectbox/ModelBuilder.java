// Replacement for ObjectBox on machines its native library is not served for (Linux Arm); see BoxStore.
package io.objectbox;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model as text for BoxStore: a line "entity NAME" for each entity, followed by a line
 * "property ID NAME FLAGS" for each of its properties. The uids and last ids, which only matter
 * when a model changes, are not kept.
 */
public class ModelBuilder {
    private final StringBuilder model = new StringBuilder();

    public ModelBuilder lastEntityId(int id, long uid) {
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        return this;
    }

    public EntityBuilder entity(String name) {
        model.append("entity ").append(name).append('\n');
        return new EntityBuilder();
    }

    public byte[] build() {
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        private final List<PropertyBuilder> properties = new ArrayList<>();

        public EntityBuilder id(int id, long uid) {
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            return this;
        }

        public EntityBuilder flags(int flags) {
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            PropertyBuilder property = new PropertyBuilder(name);
            properties.add(property);
            return property;
        }

        public ModelBuilder entityDone() {
            for (PropertyBuilder p : properties) {
                model.append("property ").append(p.id).append(' ').append(p.name).append(' ').append(p.flags).append('\n');
            }
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        private final String name;
        private int id;
        private int flags;

        PropertyBuilder(String name) {
            this.name = name;
        }

        public PropertyBuilder id(int id, long uid) {
            this.id = id;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }
    }
}
