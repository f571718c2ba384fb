// Stand-in for Firebase Realtime Database's DataSnapshot: children in stored order; getValue fills a model's fields by name.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                children.add(new DataSnapshot(((JSONObject) value).opt(it.next())));
            }
        }
        return children;
    }

    /** Keys without a field of that name are skipped; numbers go into int, long or String fields. */
    public <T> T getValue(Class<T> cls) {
        // Non-object values give null here; the real method also converts plain values such as
        // strings and numbers.
        if (!(value instanceof JSONObject)) return null;
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                String key = it.next();
                Object v = ((JSONObject) value).opt(key);
                Field f;
                try {
                    // Fills private fields directly and ignores setters, unlike Firebase's mapper.
                    f = cls.getDeclaredField(key);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(model, t == String.class ? String.valueOf(v) : t == int.class ? ((Number) v).intValue()
                        : t == long.class ? ((Number) v).longValue() : v);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
