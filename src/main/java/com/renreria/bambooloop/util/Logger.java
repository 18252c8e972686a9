/*
 * Static logging facade that prints warnings and errors to logcat when the tag's level allows and
 * also passes every such message to the registered FileLoggers. The threshold is the per-tag value
 * from tagLevels when present, otherwise the global level of DEBUG. File loggers are held in a
 * list guarded by its own monitor, so registration and delivery do not interleave.
 */
package com.renreria.bambooloop.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class Logger
{
    private static int level = Log.DEBUG;
    private static ConcurrentHashMap<String, Integer> tagLevels = new ConcurrentHashMap<String, Integer>();
    private static ArrayList<FileLogger> listeners = new ArrayList<FileLogger>();

    //--------------------------------------------------------------------------
    private static int getLevel(String tag)
    {
        Integer levelObj = tagLevels.get(tag);
        // ConcurrentHashMap rejects null keys, so a null tag throws NullPointerException here.
        return levelObj != null ? levelObj.intValue() : level;
    }
    //--------------------------------------------------------------------------
    public final static void warn(String tag, String msg)
    {
        if (getLevel(tag) <= Log.WARN)
        {
            Log.w(tag, msg);
        }
        // File loggers receive the message whatever the logcat threshold, leaving any filtering to
        // their own tag lists.
        log(Log.WARN, tag, msg, null);
    }
    //--------------------------------------------------------------------------
    public final static void error(String tag, String msg)
    {
        if (getLevel(tag) <= Log.ERROR)
        {
            Log.e(tag, msg);
        }
        log(Log.ERROR, tag, msg, null);
    }
    //--------------------------------------------------------------------------
    public static void addLogger(FileLogger logger)
    {
        synchronized (listeners)
        {
            listeners.add(logger);
        }
    }
    //--------------------------------------------------------------------------
    private synchronized static void log(int level, String tag, String msg, Throwable stack)
    {

        synchronized (listeners)
        {
            for (FileLogger logger : listeners)
            {
                // The stack is always passed as null, so for ERROR lines the FileLogger fills in a
                // trace taken inside its own writeLog.
                logger.writeLog(level, tag, msg, null);
            }
        }
    }
}
