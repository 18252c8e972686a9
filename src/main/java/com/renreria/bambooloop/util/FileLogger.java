/*
 * Appends formatted log lines to a text file in the app's internal files directory, opening and
 * closing the file on every write. writeLog filters by tag, turns an ERROR without a throwable
 * into one carrying the current stack, prefixes a level letter and the current date, and appends
 * the stack frames produced by stackTraceToString. I/O failures are printed to standard error and
 * not passed to the caller.
 */
package com.renreria.bambooloop.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Simple log into a file, for debugging features.
 * To activate use: Logger.addLogger(new FileLogger(this))
 */
public class FileLogger
{
    private String                  logFilePath;
    private List<String>            allowedTags;

    /**
     * Indexed by android.util.Log priorities, VERBOSE (2) to ASSERT (7); indices 0 and 1 have no
     * Log constant, and a level outside 0..7 throws ArrayIndexOutOfBoundsException in writeLog.
     */
    private String[]                levelLabels = {"X", "X", "V", "D", "I", "W", "E", "A"};
    //--------------------------------------------------------------------------
    public FileLogger(Context context)
    {
        // No tag list is given here, so writeLog accepts every tag for this logger.
        this(context, null);
    }
    //--------------------------------------------------------------------------
    public FileLogger(Context context, List<String> allowedTags)
    {
        logFilePath = context.getFilesDir().getAbsolutePath() + File.separator + "marshmallow_log.txt";
        this.allowedTags = allowedTags;
    }
    //--------------------------------------------------------------------------
    public void writeLog(int level, String tag, String msg, Throwable stack)
    {
        // When allowedTags is set, only tags present in it are written. The list is used by reference as passed.
        if (tag == null || msg == null || (allowedTags != null && !allowedTags.contains(tag)))
        {
            return;
        }

        //normalize
        if (level == Log.ERROR && stack == null)
        {
            // A new exception records the stack at this point, so error lines carry the trace of
            // where writeLog was called.
            stack = new RuntimeException();
        }

        // Gives for example "W | <date> | Net | timeout"; stack frames follow the message
        // directly, each ending in a newline.
        final String text = levelLabels[level] + " | " + new Date() + " | " + tag + " | " + msg+ (stack==null?"":stackTraceToString(stack));
        final File logFile = new File(logFilePath);
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        BufferedWriter append = null;
        try
        {
            // Append mode keeps earlier lines, and flushing then closing on every call means each
            // line is on disk when writeLog returns.
            append = new BufferedWriter(new FileWriter(logFile, true));
            append.append(text);
            append.newLine();
            append.flush();
        }
        catch (IOException ignored)
        {
            ignored.printStackTrace();
        }
        finally
        {
            try
            {
                append.close();
            } catch (Exception ignored1)
            {
            }
        }
    }
    //--------------------------------------------------------------------------
    private static String stackTraceToString(Throwable err)
    {
        String str = "";
        for (StackTraceElement element : err.getStackTrace())
        {
            // Only the frames are written, not the throwable's class, message or cause.
            str += element.toString() + "\n";
        }
        return str;

    }
}
