// Stand-in helper for the Firebase replacements (not a Firebase API): maps plain Java objects to
// property maps and back, through public getters/setters and public fields, honouring
// com.google.firebase.database.PropertyName and Exclude (on methods and fields). Used by the
// Firestore and Realtime Database stand-ins.
package com.google.firebase.standin;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BeanMapper {

    private BeanMapper() {
    }

    /** Property name of a getter/setter suffix: leading capitals lowered ("FileUrl" -> "fileUrl"). */
    static String decapitalize(String suffix) {
        char[] chars = suffix.toCharArray();
        int i = 0;
        while (i < chars.length && Character.isUpperCase(chars[i])) {
            chars[i] = Character.toLowerCase(chars[i]);
            i++;
        }
        return new String(chars);
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = m.getName();
        String suffix;
        if (name.startsWith("get") && name.length() > 3) {
            suffix = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            suffix = name.substring(2);
        } else {
            return null;
        }
        PropertyName pn = m.getAnnotation(PropertyName.class);
        return pn != null ? pn.value() : decapitalize(suffix);
    }

    /** Raw property values of a bean (not converted further), in declaration-ish order. */
    public static Map<String, Object> describe(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        Class<?> cls = bean.getClass();
        for (Method m : cls.getMethods()) {
            String prop = getterProperty(m);
            if (prop == null || m.isAnnotationPresent(Exclude.class) || m.isBridge()) {
                continue;
            }
            try {
                m.setAccessible(true);
                out.put(prop, m.invoke(bean));
            } catch (Exception e) {
                throw new IllegalStateException("Could not read property " + prop + " of "
                        + cls.getName() + ": " + e, e);
            }
        }
        for (Field f : cls.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            PropertyName pn = f.getAnnotation(PropertyName.class);
            String prop = pn != null ? pn.value() : f.getName();
            if (!out.containsKey(prop)) {
                try {
                    out.put(prop, f.get(bean));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /** Builds an instance of cls from a map of stored values (Long/Double/String/Boolean/HashMap/ArrayList). */
    public static <T> T toBean(Map<?, ?> data, Class<T> cls) {
        T instance;
        try {
            Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            instance = c.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (Exception e) {
            throw new IllegalStateException("Could not create " + cls.getName() + ": " + e, e);
        }
        Map<String, Method> setters = new HashMap<>();
        Map<String, String> getterNames = new HashMap<>();
        for (Method m : cls.getMethods()) {
            String prop = getterProperty(m);
            if (prop != null) {
                String n = m.getName();
                getterNames.put(n.startsWith("is") ? n.substring(2) : n.substring(3), prop);
            }
        }
        for (Method m : cls.getMethods()) {
            String n = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 1
                    || !n.startsWith("set") || n.length() <= 3 || m.isBridge()
                    || m.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            PropertyName pn = m.getAnnotation(PropertyName.class);
            String prop;
            if (pn != null) {
                prop = pn.value();
            } else if (getterNames.containsKey(n.substring(3))) {
                prop = getterNames.get(n.substring(3));
            } else {
                prop = decapitalize(n.substring(3));
            }
            setters.put(prop, m);
        }
        Map<String, Field> fields = new HashMap<>();
        for (Field f : cls.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod)
                    || f.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            PropertyName pn = f.getAnnotation(PropertyName.class);
            fields.put(pn != null ? pn.value() : f.getName(), f);
        }
        for (Map.Entry<?, ?> e : data.entrySet()) {
            String key = String.valueOf(e.getKey());
            Method setter = setters.get(key);
            try {
                if (setter != null) {
                    Type t = setter.getGenericParameterTypes()[0];
                    Object v = convert(e.getValue(), t);
                    if (v == null && setter.getParameterTypes()[0].isPrimitive()) {
                        continue;
                    }
                    setter.setAccessible(true);
                    setter.invoke(instance, v);
                } else if (fields.containsKey(key)) {
                    Field f = fields.get(key);
                    Object v = convert(e.getValue(), f.getGenericType());
                    if (v == null && f.getType().isPrimitive()) {
                        continue;
                    }
                    f.set(instance, v);
                }
            } catch (IllegalStateException ex) {
                throw new IllegalStateException("Property " + key + " of " + cls.getName() + ": "
                        + ex.getMessage(), ex);
            } catch (Exception ex) {
                throw new IllegalStateException("Could not set property " + key + " of "
                        + cls.getName() + ": " + ex, ex);
            }
        }
        return instance;
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class) {
            return (Class<?>) t;
        }
        if (t instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) t).getRawType();
        }
        if (t instanceof WildcardType) {
            Type[] up = ((WildcardType) t).getUpperBounds();
            return up.length > 0 ? raw(up[0]) : Object.class;
        }
        if (t instanceof GenericArrayType) {
            return Object[].class;
        }
        return Object.class;
    }

    private static Type typeArg(Type t, int index) {
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static Object copy(Object v) {
        if (v instanceof Map) {
            HashMap<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put(String.valueOf(e.getKey()), copy(e.getValue()));
            }
            return m;
        }
        if (v instanceof Collection) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                l.add(copy(o));
            }
            return l;
        }
        return v;
    }

    private static IllegalStateException mismatch(Object v, String target) {
        return new IllegalStateException("Failed to convert value of type " + v.getClass().getName()
                + " to " + target);
    }

    /** Converts a stored value to the given target type (class or parameterized type). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(Object v, Type target) {
        if (v == null) {
            return null;
        }
        Class<?> cls = raw(target);
        if (cls == Object.class) {
            return copy(v);
        }
        if (cls == String.class) {
            if (v instanceof String) {
                return v;
            }
            throw mismatch(v, "String");
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (v instanceof Boolean) {
                return v;
            }
            throw mismatch(v, "boolean");
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
            if (!(v instanceof Number)) {
                throw mismatch(v, cls.getSimpleName());
            }
            Number n = (Number) v;
            if (cls == Long.class || cls == long.class) {
                return n.longValue();
            } else if (cls == Integer.class || cls == int.class) {
                // Narrowed with no range check, so a stored 3000000000L becomes -1294967296;
                // Firebase's mapper throws for numbers outside the 32-bit int range.
                return n.intValue();
            } else if (cls == Double.class || cls == double.class) {
                return n.doubleValue();
            } else if (cls == Float.class || cls == float.class) {
                return n.floatValue();
            } else if (cls == Short.class || cls == short.class) {
                return n.shortValue();
            } else if (cls == Byte.class || cls == byte.class) {
                return n.byteValue();
            } else if (cls == Number.class) {
                return n;
            }
            throw mismatch(v, cls.getSimpleName());
        }
        if (cls.isEnum()) {
            if (v instanceof String) {
                return Enum.valueOf((Class<Enum>) cls, (String) v);
            }
            throw mismatch(v, cls.getSimpleName());
        }
        if (Map.class.isAssignableFrom(cls)) {
            if (!(v instanceof Map)) {
                throw mismatch(v, "Map");
            }
            Map<String, Object> m = cls.isAssignableFrom(HashMap.class) ? new HashMap<>() : new LinkedHashMap<>();
            Type valueType = typeArg(target, 1);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put(String.valueOf(e.getKey()), convert(e.getValue(), valueType));
            }
            return m;
        }
        if (Collection.class.isAssignableFrom(cls)) {
            if (!(v instanceof Collection)) {
                throw mismatch(v, "List");
            }
            Collection<Object> c = cls.isAssignableFrom(ArrayList.class) ? new ArrayList<>() : new java.util.LinkedHashSet<>();
            Type elementType = typeArg(target, 0);
            for (Object o : (Collection<?>) v) {
                c.add(convert(o, elementType));
            }
            return c;
        }
        if (cls.isInstance(v) && !(v instanceof Map) && !(v instanceof List)) {
            return v;
        }
        if (v instanceof Map) {
            return toBean((Map<?, ?>) v, cls);
        }
        throw mismatch(v, cls.getName());
    }
}
