package com.dorbefen.locationmanager.logger;

/**
 * The outer hidden-string decoder DbLogExporter calls, joined to the one this package holds.
 */
class TSLog$TSLog {
    static String decode(String text) {
        return DbLogExporter$TSLog$TSLog.decrypt(text);
    }
}
