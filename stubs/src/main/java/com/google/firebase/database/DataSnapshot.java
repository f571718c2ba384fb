// Stand-in for Firebase Realtime Database's DataSnapshot (not served here): children in stored order; getValue fills a model's fields by name.
package com.google.firebase.database;

import org.json.JSONObject;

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
            JSONObject obj = (JSONObject) value;
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String k = it.next();
                children.add(new DataSnapshot(obj.opt(k)));
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> cls) {
        if (value == null || value == JSONObject.NULL) return null;
        if (!(value instanceof JSONObject)) return (T) convert(value, cls);
        try {
            java.lang.reflect.Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            JSONObject obj = (JSONObject) value;
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String k = it.next();
                Field f = field(cls, k);
                if (f != null && obj.opt(k) != JSONObject.NULL) {
                    f.setAccessible(true);
                    f.set(model, convert(obj.opt(k), f.getType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static Object convert(Object v, Class<?> t) {
        if (t == String.class) return String.valueOf(v);
        Number n = v instanceof Number ? (Number) v : null;
        if (n == null && !(v instanceof Boolean) && t != Object.class) n = Double.valueOf(String.valueOf(v));
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        if (t == boolean.class || t == Boolean.class) return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v));
        return v;
    }
}
