/*
 * Exports and clears the logback log tables in the app's SQLite log database. exportLogs opens the
 * file read-only and first groups every stack-trace line by event id into a map. It then walks the
 * events in timestamp order and has formatRow turn each into one text entry, adding the matching
 * stack trace from that map. clearLogs opens the file read-write and empties the event table, then
 * the exception and property tables. Both methods open their own connection through openDatabase
 * and close it in a finally block.
 */
package com.dorbefen.locationmanager.logger;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.qos.logback.classic.db.names.ColumnName;
import ch.qos.logback.classic.db.names.DefaultDBNameResolver;
import ch.qos.logback.classic.db.names.TableName;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DbLogExporter {
    static private DefaultDBNameResolver nameResolver = new DefaultDBNameResolver();
    /**
     * Shared by every formatRow call; the pattern comes from a decoded constant.
     */
    static private SimpleDateFormat dateFormat = new SimpleDateFormat(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")), Locale.ENGLISH);
    static {
        // Runs once at class load, so timestamps are rendered in the device's default zone as it
        // was at that moment.
        dateFormat.setTimeZone(TimeZone.getDefault());
    }
    private static final String orderDirection = TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt(""));
    private static final String separator = TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt(""));
    /**
     * Projection for the event query. formatRow reads these columns back by name, so any column it
     * reads must also be listed here.
     */
    private static final String loggingEventColumns[] = {
            ColumnName.EVENT_ID.toString(),
            ColumnName.TIMESTMP.toString(),
            ColumnName.LEVEL_STRING.toString(),
            ColumnName.CALLER_CLASS.toString(),
            ColumnName.CALLER_METHOD.toString(),
            ColumnName.FORMATTED_MESSAGE.toString()};

    /**
     * Returns the whole log as text, or null when the database is not open after openDatabase.
     */
    public static String exportLogs() {
        SQLiteDatabase db = openDatabase(SQLiteDatabase.OPEN_READONLY);
        if (!db.isOpen()) {
            TSLog.logger.error(TSLog.error(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt(""))));
            return null;
        }

        StringBuffer sb = new StringBuffer();
        Cursor cursor = null;

        synchronized (db) {
            try {

                // FIRST extract exception STACK_TRACES into a map.
                cursor = db.query(false,
                        nameResolver.getTableName(TableName.LOGGING_EVENT_EXCEPTION),
                        null,
                        null, null, null, null, ColumnName.EVENT_ID + TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")), null);

                // Stack traces are keyed by event id so the second pass can attach each one to its
                // event row.
                Map<Long, String> stackTraceMap = new HashMap<>();
                // Zero means no row has been read yet, so nothing is flushed before the first
                // event. The query is ordered by event id, so all lines of one event arrive
                // together. For rows (5,a), (5,b), (7,c), reaching 7 stores a and b under 5 and
                // resets the buffer; c is stored under 7 after the loop.
                long prevEventId = 0;
                while (cursor.moveToNext()) {
                    // Column 0 is read as the event id because the query selects all columns of
                    // the exception table.
                    long eventId = cursor.getInt(0);
                    if ((prevEventId != 0) && (eventId != prevEventId)) {
                        stackTraceMap.put(prevEventId, sb.toString());
                        sb.setLength(0);
                    }
                    sb.append(cursor.getString(cursor.getColumnIndex(nameResolver.getColumnName(ColumnName.TRACE_LINE))) + TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")));
                    prevEventId = eventId;
                }
                // Don't forget to add that last stacktrace!
                if (prevEventId != 0) {
                    stackTraceMap.put(prevEventId, sb.toString());
                }
                // The buffer is reused for the output, so the last trace must be cleared before
                // event rows are appended.
                sb.setLength(0);
                cursor.close();

                // Make next Query.
                cursor = db.query(false,
                        nameResolver.getTableName(TableName.LOGGING_EVENT),
                        loggingEventColumns,
                        null, null,
                        null, null,
                        ColumnName.TIMESTMP + TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")),
                        null
                );

                while (cursor.moveToNext()) {
                    sb.append(DbLogExporter.formatRow(cursor, stackTraceMap));
                }
                cursor.close();

            } finally {
                // Closes a cursor left open when a query or formatRow throws; the database is
                // closed in every case.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
        }
        return sb.toString();
    }
    /**
     * Returns true when the event table delete reports a non-negative count.
     */
    public static boolean clearLogs() {
        SQLiteDatabase db = openDatabase(SQLiteDatabase.OPEN_READWRITE);
        if (!db.isOpen()) {
            TSLog.logger.error(TSLog.error(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt(""))));
            return false;
        }
        int result = 0;
        try {
            synchronized (db) {
                // The exception and property tables are emptied only after the event delete
                // succeeds.
                result = db.delete(nameResolver.getTableName(TableName.LOGGING_EVENT), null, null);
                if (result >= 0) {
                    db.delete(nameResolver.getTableName(TableName.LOGGING_EVENT_EXCEPTION), null, null);
                    db.delete(nameResolver.getTableName(TableName.LOGGING_EVENT_PROPERTY), null, null);
                    TSLog.logger.info(TSLog.ok(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt(""))));
                } else {
                    TSLog.logger.error(TSLog.error(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt(""))));
                }
            }
        } finally {
            db.close();
        }
        return (result >= 0);
    }

    /**
     * Builds one entry from the cursor's current row: timestamp, level, short caller class,
     * method, message and, if the map has one for this event, its stack trace. Every entry ends
     * with the same decoded terminator, even after an error.
     */
    private static String formatRow(Cursor cursor, Map<Long, String> stackTraceMap) {
        StringBuffer sb = new StringBuffer(0x400);
        try {
            long eventID = cursor.getInt(cursor.getColumnIndex(nameResolver.getColumnName(ColumnName.EVENT_ID)));
            sb.append(dateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex(nameResolver.getColumnName(ColumnName.TIMESTMP)))))).append(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")));
            sb.append(cursor.getString(cursor.getColumnIndex(nameResolver.getColumnName(ColumnName.LEVEL_STRING)))).append(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")));
            sb.append(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")));
            String className = cursor.getString(cursor.getColumnIndex(nameResolver.getColumnName(ColumnName.CALLER_CLASS)));
            String shortClassName = "";
            // Only the last piece of the split is kept; a class name that splits into three parts
            // yields the third.
            String[] classParts = className.split(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")));
            if (classParts.length > 0) {
                shortClassName = classParts[classParts.length - 1];
            }
            sb.append(shortClassName);
            sb.append(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")));
            sb.append(cursor.getString(cursor.getColumnIndex(nameResolver.getColumnName(ColumnName.CALLER_METHOD))));
            sb.append(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")));
            sb.append(cursor.getString(cursor.getColumnIndex(nameResolver.getColumnName(ColumnName.FORMATTED_MESSAGE))));
            if (stackTraceMap.containsKey(eventID)) {
                sb.append(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")));
                sb.append(stackTraceMap.get(eventID));
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            sb.append(TSLog.error(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")) + ex.getMessage()));
        }

        sb.append(TSLog$TSLog.decode(DbLogExporter$TSLog$TSLog.decrypt("")));
        return sb.toString();
    }

    private static SQLiteDatabase openDatabase(int mode) {
        // Each call opens a new connection to the log file, which the caller must close.
        return SQLiteDatabase.openDatabase(TSLog.getDatabaseFile().getPath(), null, mode);
    }
}
