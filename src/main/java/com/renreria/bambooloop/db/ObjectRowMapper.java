/*
 * Builds one entity per raw result row: it creates an empty object from the table info, then
 * converts each column's text and assigns it to the field that owns that column name.
 * SortTable.rowMapper supplies it for the sorted join queries.
 */
package com.renreria.bambooloop.db;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;

final class ObjectRowMapper<T, ID> implements RawRowMapper<T> {

    private final TableInfo<T, ID> tableInfo;

    public ObjectRowMapper(TableInfo<T, ID> tableInfo) {
        this.tableInfo = tableInfo;
    }

    @Override
    public final T mapRow(String[] columns, String[] values) throws SQLException {
        @SuppressWarnings("unchecked")
        T rowObject = tableInfo.createObject();


        // the last column is the sort index, not a field
        int len = columns.length - 1;

        for (int i = 0; i < len; i++) {
            // A row shorter than the header leaves the remaining fields as createObject made them.
            if (i < values.length) {
                FieldType field = tableInfo.getFieldTypeByColumnName(columns[i]);
                Object javaConverted = field.convertStringToJavaField(values[i], i);
                field.assignField(rowObject, javaConverted, false, null);
            }
        }

        return (T) rowObject;
    }
}
