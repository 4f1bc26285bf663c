/*
 * Configures, at class load, one logback logger that sends each event at DEBUG and above both to
 * an SQLite database file and to logcat as the bare message. The SQLite appender is held
 * statically so getDatabaseFile can return the same file it writes. setLogLevel maps a small
 * integer onto logback levels, and the static string helpers only tag or box text for callers to
 * log themselves.
 */
package com.dorbefen.locationmanager.logger;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.android.SQLiteAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

/**
 * The library's log: logback-android writes it to logcat and to an SQLite database, which
 * DbLogExporter reads back. The static formatters mark up one log line.
 */
public class TSLog {
    private static final String DATABASE = "locationmanager_log.db";
    private static final String RULE = "════════════════════════════════════════════\n";
    /**
     * Declared before log because static fields initialize in text order and start() configures
     * this appender.
     */
    private static final SQLiteAppender database = new SQLiteAppender();
    private static final ch.qos.logback.classic.Logger log = start();

    public static final Logger logger = log;

    private static ch.qos.logback.classic.Logger start() {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        database.setContext(context);
        // The appender resolves the plain database name to a full file path, which it is then told
        // to use.
        database.setFilename(database.getDatabaseFile(DATABASE).getPath());
        database.start();
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        // Logcat gets only the message text, no timestamp or level.
        encoder.setPattern("%msg");
        encoder.start();
        LogcatAppender logcat = new LogcatAppender();
        logcat.setContext(context);
        logcat.setEncoder(encoder);
        logcat.start();
        // All appenders hang off this named logger; the public logger field is this same object.
        ch.qos.logback.classic.Logger result = context.getLogger("TSLocationManager");
        result.addAppender(database);
        result.addAppender(logcat);
        result.setLevel(Level.DEBUG);
        return result;
    }

    /** 0 off, 1 error, 2 warn, 3 info, 4 debug, 5 everything. */
    public static void setLogLevel(int level) {
        Level[] levels = {Level.OFF, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG, Level.ALL};
        // The argument is clamped into the table, so -3 gives OFF and 9 gives ALL.
        log.setLevel(levels[Math.max(0, Math.min(level, levels.length - 1))]);
    }

    public static File getDatabaseFile() {
        return database.getDatabaseFile(DATABASE);
    }

    public static String header(String text) {
        // header("X") yields a blank line, a rule, "║ X" and a second rule, each ending in a
        // newline.
        return "\n" + RULE + "║ " + text + "\n" + RULE;
    }

    public static String boxRow(String text) {
        // A single bordered line to sit under a header; the caller appends any closing rule.
        return "║ " + text + "\n";
    }

    public static String info(String text) {
        // Like the other tag helpers below, this only returns the prefixed text and logs nothing.
        return "[info] " + text;
    }

    public static String notice(String text) {
        return "[notice] " + text;
    }

    public static String ok(String text) {
        return "[ok] " + text;
    }

    public static String on(String text) {
        return "[on] " + text;
    }

    public static String off(String text) {
        return "[off] " + text;
    }

    public static String warn(String text) {
        return "[warn] " + text;
    }

    public static String error(String text) {
        return "[error] " + text;
    }

    public static String calendar(String text) {
        return "[calendar] " + text;
    }
}
