/*
 * Reads fields of the game client's classes by reflection. read looks up a group in the fixed
 * groups map to get a class name, type loads that class, and the field declared on it is made
 * accessible and read from the owner. A failed lookup or read is rethrown as an
 * IllegalStateException whose message is group.name.
 */
package com.velvitro.hd;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Reads the game client's fields: a group names a client class, the name a field declared there.
 */
final class NativeV35Access {
    private static final Map<String, String> groups = Map.of("client", "com.jaxidor.desktop.Client", "shell", "com.jaxidor.desktop.Shell", "widget", "com.jaxidor.desktop.Widget");
    private final ClassLoader loader;
    private final Thread thread;

    NativeV35Access(ClassLoader loader, Thread thread) { this.loader = loader; this.thread = thread; }

    /**
     * The owner is the object whose field is read, or null for a static field.
     */
    Object read(String group, String name, Object owner) {
        // Only fields declared on the group's class itself are found, not inherited ones; a group
        // missing from the map hands type a null class name.
        try { Field f = type(groups.get(group)).getDeclaredField(name); f.setAccessible(true); return f.get(owner); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException(group + "." + name, e); }
    }

    // The thread's context class loader is asked when the given loader lacks the class.
    private Class<?> type(String name) throws ClassNotFoundException {
        try { return Class.forName(name, false, loader); } catch (ClassNotFoundException e) { return Class.forName(name, false, thread.getContextClassLoader()); }
    }
}
