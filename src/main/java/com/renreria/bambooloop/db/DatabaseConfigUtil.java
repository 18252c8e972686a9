/*
 * Lists the entity classes that make up the app's ORMLite database and hands that same array out
 * through a static getter.
 */
package com.renreria.bambooloop.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.FlurryEventIndex;
import com.renreria.bambooloop.data.Location;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.StoreData;

/**
 * Main configuration file for application ORMLite DB.
 */
public final class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * The getter returns this array itself, not a copy, so a caller that writes into it changes
     * the list for every later caller.
     */
    private static final Class<?> entityClasses[] = new Class<?>[] {
            Location.class,
            Contact.class,
            Message.class,
            MessageImage.class,
            StoreData.class,
            FlurryEventIndex.class
    };

    public static Class<?>[] getEntityClasses() {
        return entityClasses;
    }
}
