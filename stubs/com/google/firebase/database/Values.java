// Part of the Firebase Realtime Database stand-in (see README): turns the app's values into tree
// values and back. Objects are stored by their bean properties (getters), whole numbers as Long;
// reading an object fills each property through its setter, else through its field of that name.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

class Values {

    @SuppressWarnings("unchecked")
    static Map<String, Object> node(Object value) {
        return (Map<String, Object>) value;
    }

    /** A new sorted copy of a node's children; none for a leaf or a missing node. */
    static TreeMap<String, Object> children(Object node) {
        return node instanceof Map ? new TreeMap<>(node(node)) : new TreeMap<String, Object>();
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        TreeMap<String, Object> children = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                put(children, String.valueOf(entry.getKey()), entry.getValue());
        } else {
            // Only public no-argument getters named get… become properties. Unlike the real SDK's
            // mapper, this stub does not read getters named is…, public fields or annotations such
            // as @Exclude.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                if (method.getParameterTypes().length > 0 || Modifier.isStatic(method.getModifiers())
                        || name.equals("getClass") || !name.startsWith("get") || name.length() == 3)
                    continue;
                try {
                    put(children, Character.toLowerCase(name.charAt(3)) + name.substring(4), method.invoke(value));
                } catch (Exception e) {
                    throw new IllegalArgumentException("Can't read " + name + " of " + value.getClass(), e);
                }
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void put(TreeMap<String, Object> children, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null)
            children.put(key, tree);
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null)
            return null;
        if (type == String.class)
            return (T) (value instanceof String ? value : String.valueOf(value));
        if (type == Long.class || type == long.class)
            return (T) (Long) ((Number) value).longValue();
        if (type == Integer.class || type == int.class)
            return (T) (Integer) ((Number) value).intValue();
        if (type == Double.class || type == double.class)
            return (T) (Double) ((Number) value).doubleValue();
        if (type == Boolean.class || type == boolean.class || type == Object.class || !(value instanceof Map))
            return (T) value;
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : node(value).entrySet())
                setProperty(object, entry.getKey(), entry.getValue());
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't make a " + type.getName(), e);
        }
    }

    private static void setProperty(Object object, String key, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.invoke(object, convert(value, method.getParameterTypes()[0]));
                return;
            }
        }
        // Falls back to a field of any visibility in the class or its superclasses and makes it
        // accessible. The real mapper sets only public fields.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(key);
                field.setAccessible(true);
                field.set(object, convert(value, field.getType()));
                return;
            } catch (NoSuchFieldException e) {
                // not in this class: look in its superclass
            }
        }
        // a key the class lacks is skipped
    }
}
