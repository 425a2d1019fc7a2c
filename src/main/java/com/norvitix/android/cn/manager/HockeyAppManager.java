package com.norvitix.android.cn.manager;

import android.content.Context;
import android.util.Log;

import com.norvitix.android.cn.NorvitixApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a breadcrumb log for crash reports: each line given to writeLogToFile is appended, with
 * its time, to hockeyapp.log in the app's files folder. An uncaught exception is written there too
 * before the previous handler gets it.
 */
public class HockeyAppManager {

    private static final String TAG = "HockeyAppManager";
    private static final String LOG_FILE_NAME = "hockeyapp.log";

    private static HockeyAppManager instance;

    private PrintWriter writer;

    public static synchronized HockeyAppManager getInstance() {
        if (instance == null) {
            instance = new HockeyAppManager();
        }
        return instance;
    }

    private HockeyAppManager() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                saveCrash(thread, ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Appends one line; nothing is written before the application exists.
     */
    public synchronized void writeLogToFile(String line) {
        PrintWriter out = openWriter();
        if (out != null) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line);
            out.flush();
        }
    }

    /**
     * Closes the file; the next line opens it again.
     */
    public synchronized void closeFileStream() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    private synchronized void saveCrash(Thread thread, Throwable ex) {
        writeLogToFile("CRASH in thread " + thread.getName() + ": " + Log.getStackTraceString(ex));
        closeFileStream();
    }

    private PrintWriter openWriter() {
        if (writer == null) {
            Context context = NorvitixApp.getContext();
            if (context == null) {
                return null;
            }
            try {
                Writer fileWriter = new FileWriter(new File(context.getFilesDir(), LOG_FILE_NAME), true);
                writer = new PrintWriter(fileWriter);
            } catch (IOException e) {
                Log.d(TAG, "cannot open the log file: " + e);
            }
        }
        return writer;
    }
}
