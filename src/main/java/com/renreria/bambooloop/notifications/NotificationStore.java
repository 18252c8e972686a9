/*
 * Keeps one process-wide store of LoopNotification rows, backed by the DAO of
 * NotificationDbHelper. init must be called with a Context before getInstance, which returns null
 * until then, and later init calls are ignored. Every query or write catches SQLException and
 * prints it, then returns null, false or nothing. Callers can see a failure only through those
 * results.
 */
package com.renreria.bambooloop.notifications;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.renreria.bambooloop.data.LoopNotification;

import java.sql.SQLException;
import java.util.List;

public final class NotificationStore {

    private static NotificationStore instance = null;

    public static void init(Context context) {
        if (instance == null) {
            instance = new NotificationStore(context);
        }
    }

    public static NotificationStore getInstance() {
        return instance;
    }

    private NotificationDbHelper dbHelper;

    private NotificationStore(Context context) {
        dbHelper = new NotificationDbHelper(context);
    }

    /**
     * Returns null when the query fails.
     */
    private List<LoopNotification> loadAll() {
        List<LoopNotification> notifications = null;
        try {
            notifications = dbHelper.getNotificationDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return notifications;
    }

    /**
     * A non-null field names the column to sort by in descending order, and null leaves the row
     * order to the database. Only rows whose type column equals type are returned, and null is
     * returned on error.
     */
    public final List<LoopNotification> queryByType(LoopNotification.Type type, String field) {
        List<LoopNotification> notifications = null;
        try {
            QueryBuilder<LoopNotification, Integer> notificationQueryBuilder = dbHelper.getNotificationDao()
                    .queryBuilder();
            if (field != null) {
                notificationQueryBuilder.orderBy(field, false);
            }
            notificationQueryBuilder.where().eq("type", type);
            notifications = notificationQueryBuilder.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return notifications;
    }

    /**
     * Works like queryByType without the type filter, so it returns every row, sorted by field
     * when field is given.
     */
    public final List<LoopNotification> queryOrdered(String field) {
        List<LoopNotification> notifications = null;
        try {
            QueryBuilder<LoopNotification, Integer> notificationQueryBuilder = dbHelper.getNotificationDao()
                    .queryBuilder();
            if (field != null) {
                notificationQueryBuilder.orderBy(field, false);
            }
            notifications = notificationQueryBuilder.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return notifications;
    }

    /**
     * Looks the notification up by its id and creates it only when no row has that id. A duplicate
     * id leaves the stored row unchanged and returns false, and an error also returns false.
     */
    public final boolean insertIfAbsent(LoopNotification notification) {
        boolean inserted = false;
        try {
            if (dbHelper.getNotificationDao().queryForSameId(notification) == null) {
                dbHelper.getNotificationDao().create(notification);
                inserted = true;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return inserted;
    }

    /**
     * An empty list never reaches the DAO, and a null list throws NullPointerException at isEmpty.
     */
    public final void deleteAll(List<LoopNotification> list) {
        if (!list.isEmpty()) {
            try {
                dbHelper.getNotificationDao().delete(list);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public final void clearAll() {
        try {
            // Makes two database calls: one loads every row and the next deletes that list.
            dbHelper.getNotificationDao().delete(loadAll());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
}
