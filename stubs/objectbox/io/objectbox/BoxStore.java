// Replacement for ObjectBox, whose native library is served for Linux x86-64 only: on other
// machines (Linux Arm) the pom builds the app against stubs/objectbox instead. Objects are kept as
// rows of values by property id, in memory, and the rows are written to objectbox/data after each
// change, so they outlive the app. The model from ModelBuilder names the field of each property.
package io.objectbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class BoxStore {
    private final Map<Class<?>, EntityInfo<?>> entities;
    /** Per entity name: property id to field name, from the model. */
    private final Map<String, Map<Integer, String>> fields = new HashMap<>();
    /** Per entity name: the id of the property flagged as the id (flag 1). */
    private final Map<String, Integer> idProperties = new HashMap<>();
    private final File file;
    /** Per entity name: rows by object id. */
    private HashMap<String, TreeMap<Long, HashMap<Integer, Object>>> data = new HashMap<>();

    @SuppressWarnings("unchecked")
    BoxStore(BoxStoreBuilder builder) {
        entities = builder.entities;
        Map<Integer, String> entity = null;
        String entityName = null;
        for (String line : new String(builder.model, StandardCharsets.UTF_8).split("\n")) {
            String[] parts = line.split(" ");
            if (parts[0].equals("entity")) {
                entityName = parts[1];
                entity = new LinkedHashMap<>();
                fields.put(entityName, entity);
            } else if (parts[0].equals("property")) {
                entity.put(Integer.parseInt(parts[1]), parts[2]);
                if ((Integer.parseInt(parts[3]) & 1) != 0) {
                    idProperties.put(entityName, Integer.parseInt(parts[1]));
                }
            }
        }
        file = new File(builder.directory, "data");
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    data = (HashMap<String, TreeMap<Long, HashMap<Integer, Object>>>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("could not read " + file, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        return new Box<>(this, (EntityInfo<T>) entities.get(entityClass));
    }

    /** Nothing is held open: every change is already written. */
    public void close() {
    }

    TreeMap<Long, HashMap<Integer, Object>> rows(EntityInfo<?> info) {
        TreeMap<Long, HashMap<Integer, Object>> rows = data.get(info.getEntityName());
        if (rows == null) {
            rows = new TreeMap<>();
            data.put(info.getEntityName(), rows);
        }
        return rows;
    }

    /** Stores the row under id, or under the next free id when id is 0, and returns the id. */
    long put(EntityInfo<?> info, long id, HashMap<Integer, Object> row) {
        TreeMap<Long, HashMap<Integer, Object>> rows = rows(info);
        if (id == 0) {
            id = rows.isEmpty() ? 1 : rows.lastKey() + 1;
        }
        row.put(idProperties.get(info.getEntityName()), id);
        rows.put(id, row);
        save();
        return id;
    }

    /** A new object of the entity's class with each field the row holds a value for. */
    <T> T read(EntityInfo<T> info, Map<Integer, Object> row) {
        try {
            T object = info.getEntityClass().getDeclaredConstructor().newInstance();
            for (Map.Entry<Integer, String> property : fields.get(info.getEntityName()).entrySet()) {
                Object value = row.get(property.getKey());
                if (value != null) {
                    Field field = info.getEntityClass().getDeclaredField(property.getValue());
                    field.setAccessible(true);
                    field.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("could not read a " + info.getEntityName(), e);
        }
    }

    void save() {
        file.getParentFile().mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("could not write " + file, e);
        }
    }
}
