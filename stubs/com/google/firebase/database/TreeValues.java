// Stand-in: this file stands in for Firebase Realtime Database (com.google.firebase:firebase-database), which
// no registry here serves. Same package, names and signatures as the real public API; the data live in a tree
// in memory (LocalTree), seeded from stubs/firebase-seed.json.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tree's values and paths, as the real client keeps them: a node is null, a String, a Long, a Double, a
 * Boolean or a map of children (never empty); children sort by Firebase key order. Stands in for the library's
 * internal CustomClassMapper, Validation and key/value orderings.
 */
final class TreeValues {
    private TreeValues() {
    }

    /** Firebase key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                int c = ia.compareTo(ib);
                return c != 0 ? c : Integer.compare(a.length(), b.length());
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? Integer.valueOf((int) v) : null;
    }

    // ---------------------------------------------------------------------------------------------- paths

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) {
            return out;
        }
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    static String join(List<String> segments) {
        StringBuilder sb = new StringBuilder();
        for (String s : segments) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /** As the real client: no ".", "#", "$", "[", "]" in a path (".info" at the root excepted). */
    static void validatePath(String path, boolean fromRoot) {
        String check = path;
        if (fromRoot && (check.startsWith(".info") || check.startsWith("/.info"))) {
            check = check.substring(check.indexOf(".info") + 5);
        }
        if (check.matches(".*[.#$\\[\\]\\x00-\\x1F\\x7F].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + path
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
    }

    static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        for (int i = 0; i < n; i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------- writing

    /** A value given to setValue/updateChildren, as the tree keeps it (null = no node). */
    static Object toTree(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) <= 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Number) {
            return toTree(((Number) value).doubleValue());
        }
        if (value instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                String key = (String) e.getKey();
                validatePath(key, false);
                putChild(node, key, toTree(e.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(node, String.valueOf(i++), toTree(item));
            }
        } else {
            for (Map.Entry<String, Object> e : beanProperties(value).entrySet()) {
                putChild(node, e.getKey(), toTree(e.getValue()));
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    /** The public getters (getX/isX) and public fields of an object, by property name. */
    private static Map<String, Object> beanProperties(Object bean) {
        Map<String, Object> props = new LinkedHashMap<>();
        // Only getX/isX getters and public fields are read in this stub, so members marked
        // @Exclude are still written and @PropertyName is ignored. The real mapper skips excluded
        // members and stores a renamed member under its annotated name.
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String n = m.getName();
            String prop = null;
            if (n.startsWith("get") && n.length() > 3) {
                prop = n.substring(3);
            } else if (n.startsWith("is") && n.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                prop = n.substring(2);
            }
            if (prop == null) {
                continue;
            }
            prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
            try {
                props.put(prop, m.invoke(bean));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not read property " + prop, e);
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !props.containsKey(f.getName())) {
                try {
                    props.put(f.getName(), f.get(bean));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Could not read field " + f.getName(), e);
                }
            }
        }
        if (props.isEmpty()) {
            throw new DatabaseException("No properties to serialize found on class " + bean.getClass().getName());
        }
        return props;
    }

    // ---------------------------------------------------------------------------------------------- reading

    /** A copy of a tree value (maps keep their order). */
    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> src = (Map<String, Object>) node;
        Map<String, Object> out = src instanceof TreeMap ? new TreeMap<String, Object>(KEY_ORDER) : new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : src.entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** What DataSnapshot.getValue() gives: Map (HashMap), List when the keys are array indexes, or a scalar. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> src = (Map<String, Object>) node;
        boolean array = true;
        int max = -1;
        for (String key : src.keySet()) {
            Integer i = intKey(key);
            if (i == null || i < 0) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (array && max < 2 * src.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(src.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : src.entrySet()) {
            out.put(e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    /** DataSnapshot.getValue(Class): the value as the class asks, or a DatabaseException. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> type) {
        if (node == null) {
            return null;
        }
        Object plain = toPlain(node);
        if (type == Object.class) {
            return (T) plain;
        }
        if (type == String.class) {
            if (plain instanceof String) {
                return (T) plain;
            }
            throw failed(plain, type);
        }
        if (type == Boolean.class || type == boolean.class) {
            if (plain instanceof Boolean) {
                return (T) plain;
            }
            throw failed(plain, type);
        }
        if (Number.class.isAssignableFrom(box(type)) ) {
            if (!(plain instanceof Number)) {
                throw failed(plain, type);
            }
            Number n = (Number) plain;
            Class<?> b = box(type);
            if (b == Long.class) {
                return (T) Long.valueOf(n.longValue());
            }
            if (b == Integer.class) {
                if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
                }
                return (T) Integer.valueOf(n.intValue());
            }
            if (b == Double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
            if (b == Float.class) {
                return (T) Float.valueOf(n.floatValue());
            }
            throw new DatabaseException("Deserializing values to " + type.getSimpleName() + " is not supported");
        }
        if (Map.class.isAssignableFrom(type)) {
            if (plain instanceof Map) {
                return (T) plain;
            }
            throw failed(plain, type);
        }
        if (List.class.isAssignableFrom(type) || type == Collection.class) {
            if (plain instanceof List) {
                return (T) plain;
            }
            if (plain instanceof Map) {
                return (T) new ArrayList<Object>(((Map<String, Object>) plain).values());
            }
            throw failed(plain, type);
        }
        if (type.isEnum()) {
            if (plain instanceof String) {
                for (T constant : type.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(plain)) {
                        return constant;
                    }
                }
                throw new DatabaseException("Could not find enum value of " + type.getName() + " for value \"" + plain + "\"");
            }
            throw failed(plain, type);
        }
        if (!(node instanceof Map)) {
            throw failed(plain, type);
        }
        return toBean((Map<String, Object>) node, type);
    }

    private static <T> T toBean(Map<String, Object> node, Class<T> type) {
        T bean;
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName()
                    + " does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped.");
        }
        for (Map.Entry<String, Object> e : node.entrySet()) {
            String prop = e.getKey();
            String setter = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
            boolean done = false;
            for (Method m : type.getMethods()) {
                if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                    try {
                        // Only the raw parameter type reaches convert in this stub, so a List<T>
                        // or Map<String, T> property gets plain maps and scalars rather than
                        // objects of T. The real mapper reads the generic parameter type and
                        // builds each element as T. @PropertyName and @Exclude on setters are also
                        // ignored here.
                        m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
                    } catch (ReflectiveOperationException ex) {
                        throw new DatabaseException("Could not set property " + prop, ex);
                    }
                    done = true;
                    break;
                }
            }
            if (!done) {
                try {
                    Field f = type.getField(prop);
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.set(bean, convert(e.getValue(), f.getType()));
                    }
                } catch (NoSuchFieldException ignored) {
                    // the real mapper only logs "No setter/field for <prop> found on class ..."
                } catch (IllegalAccessException ex) {
                    throw new DatabaseException("Could not set field " + prop, ex);
                }
            }
        }
        return bean;
    }

    private static Class<?> box(Class<?> type) {
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }

    private static DatabaseException failed(Object value, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getSimpleName());
    }

    // ---------------------------------------------------------------------------------------------- ordering

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
