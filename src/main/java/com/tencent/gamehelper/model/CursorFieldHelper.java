package com.tencent.gamehelper.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * Moves a DBItem field between the object and a table column, by the field's Java type: numbers
 * and booleans are INTEGER or REAL columns (a boolean is 1 or 0), text is TEXT and byte[] is
 * BLOB. Other types have no column (type() gives null).
 */
final class CursorFieldHelper {

    interface Setter {
        /**
         * Sets the field from the cursor's column.
         */
        void invoke(Field field, Object target, Cursor cursor, int index);
    }

    interface Getter {
        /**
         * Puts the field's value into values under the field's name.
         */
        void invoke(Field field, Object target, ContentValues values);
    }

    private CursorFieldHelper() {
    }

    static String type(Class<?> c) {
        if (c == int.class || c == Integer.class || c == long.class || c == Long.class
                || c == short.class || c == Short.class || c == byte.class || c == Byte.class
                || c == boolean.class || c == Boolean.class) {
            return "INTEGER";
        }
        if (c == float.class || c == Float.class || c == double.class || c == Double.class) {
            return "REAL";
        }
        if (c == String.class) {
            return "TEXT";
        }
        if (c == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    static Setter setter(final Class<?> c) {
        return new Setter() {
            @Override
            public void invoke(Field field, Object target, Cursor cursor, int index) {
                Object value;
                if (cursor.isNull(index)) {
                    if (c.isPrimitive()) {
                        return;
                    }
                    value = null;
                } else if (c == int.class || c == Integer.class) {
                    value = cursor.getInt(index);
                } else if (c == long.class || c == Long.class) {
                    value = cursor.getLong(index);
                } else if (c == short.class || c == Short.class) {
                    value = cursor.getShort(index);
                } else if (c == byte.class || c == Byte.class) {
                    value = (byte) cursor.getInt(index);
                } else if (c == boolean.class || c == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (c == float.class || c == Float.class) {
                    value = cursor.getFloat(index);
                } else if (c == double.class || c == Double.class) {
                    value = cursor.getDouble(index);
                } else if (c == String.class) {
                    value = cursor.getString(index);
                } else if (c == byte[].class) {
                    value = cursor.getBlob(index);
                } else {
                    return;
                }
                try {
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    static Getter getter(final Class<?> c) {
        return new Getter() {
            @Override
            public void invoke(Field field, Object target, ContentValues values) {
                Object value;
                try {
                    value = field.get(target);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
                String key = field.getName();
                if (value == null) {
                    if (type(c) != null) {
                        values.putNull(key);
                    }
                } else if (value instanceof Integer) {
                    values.put(key, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(key, (Long) value);
                } else if (value instanceof Short) {
                    values.put(key, (Short) value);
                } else if (value instanceof Byte) {
                    values.put(key, (Byte) value);
                } else if (value instanceof Boolean) {
                    values.put(key, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Float) {
                    values.put(key, (Float) value);
                } else if (value instanceof Double) {
                    values.put(key, (Double) value);
                } else if (value instanceof String) {
                    values.put(key, (String) value);
                } else if (value instanceof byte[]) {
                    values.put(key, (byte[]) value);
                }
            }
        };
    }
}
