/*
 * Lets a subclass read and write its own fields by name through reflection, private fields
 * included. The search starts at the runtime class and climbs through the superclasses. The first
 * class that declares the name wins, so a subclass field shadows a field of the same name in a
 * parent.
 */
package com.torrarel.appbase.Utilities;

import java.lang.reflect.Field;

public class Seteable {

    /**
     * An unknown name is silently ignored. Other reflection failures, such as a value of the wrong
     * type, are rethrown wrapped in IllegalStateException.
     */
    public void set(String property, Object value)
    {
        Class<?> clazz = this.getClass();

        while (clazz != null) {
            try {
                final Field field = clazz.getDeclaredField(property);
                field.setAccessible(true);
                field.set(this, value);
                return;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Returns null both for an unknown name and for a field whose value is null.
     */
    public Object get(String property)
    {
        Class<?> clazz = this.getClass();

        while (clazz != null) {
            try {
                final Field field = clazz.getDeclaredField(property);
                field.setAccessible(true);
                return field.get(this);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        return null;
    }

    /**
     * These casts throw ClassCastException if the field holds a different type, while a null value
     * passes through.
     */
    public Boolean getBoolean(String property) { return (Boolean)get(property); }

    public String getString(String property) { return (String)get(property); }

    public Integer getInt(String property) { return (Integer)get(property); }

    public Float getFloat(String property) { return (Float)get(property); }

}
