/*
 * Stand-in for LitePal's crud.DataSupport (LitePal is not served by any registry): a small ORM
 * over Android's SQLite. Each entity class has a table named after the class, its columns the
 * non-static fields of the class and its superclasses, the field "id" the row key; the table is
 * made on first use. Conditions of where() run as given with their '?' values bound.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.tablemanager.Connector;

public abstract class DataSupport {

    private static final String TAG = "DataSupport";
    private static final String ID = "id";

    /** Inserts this object as a new row, or updates its row when its id is set; the new row id lands in the id field. */
    public boolean save() {
        try {
            Table table = Table.of(getClass());
            SQLiteDatabase db = table.database();
            ContentValues values = new ContentValues();
            for (Field field : table.columns) {
                if (field != table.id) {
                    put(values, field.getName(), field.get(this));
                }
            }
            long id = table.id == null ? 0 : ((Number) table.id.get(this)).longValue();
            if (id > 0) {
                if (db.update(table.quotedName, values, ID + " = ?", new String[]{String.valueOf(id)}) > 0) {
                    return true;
                }
                values.put(ID, id);
            }
            long rowId = db.insert(table.quotedName, null, values);
            if (rowId == -1) {
                return false;
            }
            if (table.id != null) {
                setId(table, rowId);
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
    }

    /** Deletes this object's row; answers the number of rows deleted. */
    public int delete() {
        try {
            Table table = Table.of(getClass());
            if (table.id == null) {
                return 0;
            }
            long id = ((Number) table.id.get(this)).longValue();
            if (id <= 0) {
                return 0;
            }
            int rows = table.database().delete(table.quotedName, ID + " = ?", new String[]{String.valueOf(id)});
            setId(table, 0);
            return rows;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every stored row of the class, in row order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** A query whose condition (SQL of a WHERE clause) has its '?' values in args. */
    public static Query where(String conditions, String... args) {
        return new Query(conditions, args);
    }

    /** The rows matching a where() condition. */
    public static final class Query {
        private final String conditions;
        private final String[] args;

        Query(String conditions, String[] args) {
            this.conditions = conditions;
            this.args = args;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return query(modelClass, conditions, args);
        }
    }

    private void setId(Table table, long id) throws IllegalAccessException {
        if (table.id.getType() == int.class || table.id.getType() == Integer.class) {
            table.id.set(this, (int) id);
        } else {
            table.id.set(this, id);
        }
    }

    private static <T> List<T> query(Class<T> modelClass, String conditions, String[] args) {
        Table table = Table.of(modelClass);
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < table.columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(quote(table.columns.get(i).getName()));
        }
        sql.append(" FROM ").append(table.quotedName);
        if (conditions != null) {
            sql.append(" WHERE ").append(conditions);
        }
        sql.append(" ORDER BY ").append(ID);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = table.database().rawQuery(sql.toString(), args)) {
            while (cursor.moveToNext()) {
                T row = table.newInstance(modelClass);
                for (int i = 0; i < table.columns.size(); i++) {
                    if (!cursor.isNull(i)) {
                        read(cursor, i, table.columns.get(i), row);
                    }
                }
                result.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Character) {
            values.put(key, value.toString());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, value.toString());
        }
    }

    private static void read(Cursor cursor, int column, Field field, Object row) throws IllegalAccessException {
        Class<?> type = field.getType();
        Object value;
        if (type == String.class) {
            value = cursor.getString(column);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(column);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(column);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(column);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(column);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(column) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(column);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(column);
        } else {
            value = cursor.getString(column).charAt(0);
        }
        field.set(row, value);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static boolean isColumnType(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class || type == Float.class
                || type == Double.class || type == Character.class;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    /** Table layout of one entity class. */
    private static final class Table {
        private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();

        final String quotedName;
        final List<Field> columns = new ArrayList<>();
        Field id;
        final String createSql;

        static Table of(Class<?> modelClass) {
            return TABLES.computeIfAbsent(modelClass, Table::new);
        }

        private Table(Class<?> modelClass) {
            quotedName = quote(modelClass.getSimpleName());
            for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || field.isSynthetic() || !isColumnType(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (ID.equalsIgnoreCase(field.getName())) {
                        if (id == null) {
                            id = field;
                            columns.add(0, field);
                        }
                    } else {
                        columns.add(field);
                    }
                }
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName)
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns) {
                if (field != id) {
                    sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
                }
            }
            createSql = sql.append(')').toString();
        }

        SQLiteDatabase database() {
            // Each table is made on its first use here; LitePal makes the tables of the classes
            // mapped in litepal.xml.
            return Connector.getDatabase(quotedName, createSql);
        }

        <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
    }
}
