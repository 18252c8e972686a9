/*
 * Opens notifications.db at version 1 through ORMLite and creates the LoopNotification table when
 * the file is first made. On a version change, it deletes every row from that table rather than
 * altering its schema. The DAO is created on first request and cached for later calls.
 */
package com.renreria.bambooloop.notifications;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renreria.bambooloop.data.LoopNotification;

public class NotificationDbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Stays null until getDao succeeds. If that call fails, getNotificationDao returns null, and
     * it tries again on the next call.
     */
    private Dao<LoopNotification, Integer> notificationDao = null;

    public NotificationDbHelper(Context context) {
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Both the Android and the JDBC SQLException are logged and rethrown unchecked, so a
        // failed table creation stops the database from opening.
        try {
            TableUtils.createTable(connectionSource, LoopNotification.class);
        } catch (SQLException e) {
            Log.e(NotificationDbHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            Log.e(NotificationDbHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        DeleteBuilder<LoopNotification, Integer> deleteBuilder = getNotificationDao()
                .deleteBuilder();
        // clear() leaves the builder with no where clause, so delete() removes every row. A
        // failure is only logged and the upgrade carries on.
        deleteBuilder.clear();

        try {
            deleteBuilder.delete();
        } catch (java.sql.SQLException e) {
            Log.e(NotificationDbHelper.class.getName(), "exception during onUpgrade", e);
            e.printStackTrace();
        }
    }

    public final Dao<LoopNotification, Integer> getNotificationDao() {
        if (notificationDao == null) {
            try {
                notificationDao = getDao(LoopNotification.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        return notificationDao;
    }
}
