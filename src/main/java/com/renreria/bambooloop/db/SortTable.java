/*
 * Generates the SQL for a side table that stores a position, ind, for each entity id, with one
 * table per key. It also reads entities back in that order. Callers create the table once, replace
 * its contents with deleteAllSql and then insertSortSql, and read with selectSortedSql or
 * selectSortedWhereSql through rowMapper.
 */
package com.renreria.bambooloop.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.renreria.bambooloop.data.gson.mapper.Mapper;

import java.sql.SQLException;
import java.util.List;

public final class SortTable<T, ID> {

    private String tableName;

    /**
     * Set by LoopDatabase once the table is known to exist or has been created; nothing in this
     * class reads it.
     */
    boolean tableCreated;

    public SortTable(String key) {
        tableName = key;
        tableCreated = false;
    }

    /**
     * For a table named messages, key recent and an integer id column id this yields CREATE TABLE
     * `messages_recent_sort` ( `messages_id` INTEGER , `ind` INTEGER ,  PRIMARY KEY (`ind` ,
     * `messages_id`) ,FOREIGN KEY(`messages_id`) REFERENCES messages(`id`) ON DELETE CASCADE );
     * SQLite applies the cascade only when foreign keys are enabled.
     */
    final String createTableSql(BaseDaoImpl<T, ID> messageBaseDao, Mapper<String, String> quoteMap, Mapper<DataType, String> typeMap) {
        String sb;
        sb = "CREATE TABLE " + quoteMap.map(sortTableName(messageBaseDao)) + " ( ";
        sb += quoteMap.map(foreignKeyName(messageBaseDao)) + " "
                + typeMap.map(idFieldConfig(messageBaseDao).getDataType())
                + " , " + quoteMap.map("ind") + " " + typeMap.map(DataType.INTEGER) + " ";
        sb += ",  PRIMARY KEY (" + quoteMap.map("ind") + " , " + quoteMap.map(foreignKeyName(messageBaseDao)) + ") ";
        sb += ",FOREIGN KEY(" + quoteMap.map(foreignKeyName(messageBaseDao)) + ") REFERENCES "
                + messageBaseDao.getTableConfig().getTableName() + "("
                + quoteMap.map(getIdColumn(messageBaseDao)) + ")";
        sb += " ON DELETE CASCADE";
        return sb + " );";
    }

    private String getIdColumn(BaseDaoImpl<T, ID> messageBaseDao) {
        final DatabaseFieldConfig idField = idFieldConfig(messageBaseDao);
        return idField.getColumnName() == null ? idField.getFieldName() : idField.getColumnName();
    }

    /**
     * The left join keeps every entity row, so rows with no position get a NULL ind and come first
     * in SQLite's ascending order.
     */
    final String selectSortedSql(BaseDaoImpl<T, ID> messageDao, Mapper<String, String> msqlmapper) {
        return "SELECT " + columnList(messageDao) + ",ind FROM ( "
                + leftJoinSql(("(SELECT * FROM " + messageDao.getTableConfig().getTableName() + " ) t1 "),
                (sortTableName(messageDao) + " t2"),
                "t1." + getIdColumn(messageDao) + "=t2." + foreignKeyName(messageDao))
                + ") ORDER BY ind;";
    }

    /**
     * The raw filter is applied to the entity table before the join, so rows it rejects never
     * appear.
     */
    final String selectSortedWhereSql(BaseDaoImpl<T, ID> messageDao, Mapper<String, String> msqlmapper, String filter) {
        return "SELECT " + columnList(messageDao) + ",ind FROM ( "
                + leftJoinSql(("(SELECT * FROM " + messageDao.getTableConfig().getTableName()
                + " WHERE " + filter + " ) t1"), (sortTableName(messageDao) + " t2"), "t1." + getIdColumn(messageDao) + "=t2." + foreignKeyName(messageDao))
                + ") ORDER BY ind;";
    }

    /**
     * Each name is the explicit column name, or else the field name with _id for a foreign field,
     * or else the plain field name; fields id, image (foreign) and flags give id, image_id, flags.
     */
    private static String columnList(BaseDaoImpl messageDao) {
        List<DatabaseFieldConfig> fields = messageDao.getTableConfig().getFieldConfigs();
        String result = "";
        int sz = fields.size();
        for (int i = 0; i < sz; i++) {
            DatabaseFieldConfig f = fields.get(i);
            String colname = f.getColumnName() == null ? (f.isForeign() ? (f.getFieldName() + "_id") : f.getFieldName()) : f.getColumnName();
            result += colname;
            result += i < sz - 1 ? ", " : "";
        }
        return result;
    }

    final String deleteAllSql(BaseDaoImpl<T, ID> messageBaseDao) {
        return "DELETE FROM " + sortTableName(messageBaseDao) + ";";
    }

    /**
     * Position i becomes ind i: ids 7 then 3 give INSERT INTO messages_recent_sort VALUES
     * (7,0),(3,1); and an empty list gives an empty string.
     */
    final String insertSortSql(BaseDaoImpl<T, ID> messageBaseDao, List<T> list) throws SQLException {
        int sz = list.size();
        String blk = sz > 0 ? "INSERT INTO " + sortTableName(messageBaseDao) + " VALUES " : "";
        StringBuilder result = new StringBuilder(blk);

        for (int i = 0; i < sz; i++) {
            result.append("(" + messageBaseDao.extractId(list.get(i)).toString() + "," + String.valueOf(i) + ")");
            result.append(i < sz - 1 ? "," : "");
        }

        result.append(sz > 0 ? ";" : "");

        return result.toString();
    }

    /**
     * Picks the first generated-id field; an entity without one makes every builder that needs the
     * id throw.
     */
    private static DatabaseFieldConfig idFieldConfig(BaseDaoImpl messageBaseDao) {
        List<DatabaseFieldConfig> fields = messageBaseDao.getTableConfig().getFieldConfigs();
        for (DatabaseFieldConfig f : fields)
            if (f.isGeneratedId())
                return f;

        throw new RuntimeException("cannot find id column");
    }

    private static String foreignKeyName(BaseDaoImpl messageBaseDao) {
        return messageBaseDao.getTableConfig().getTableName() + "_id";
    }

    final String sortTableName(BaseDaoImpl<T, ID> messageBaseDao) {
        return messageBaseDao.getTableConfig().getTableName() + "_" + tableName + "_sort";
    }

    /**
     * The mapper ignores the trailing ind column.
     */
    static RawRowMapper rowMapper(BaseDaoImpl messageDao) {
        return new ObjectRowMapper(messageDao.getTableInfo());
    }

    private static String leftJoinSql(String t1, String t2, String joinCondition) {
        return "SELECT * FROM " + t1 + " LEFT OUTER JOIN " + t2 + " ON " + joinCondition;
    }
}
