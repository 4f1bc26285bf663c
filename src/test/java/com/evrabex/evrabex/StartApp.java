package com.evrabex.evrabex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): starts the app under Robolectric and plays the web side's
 * part. Each line of the calls file (-Dcalls=FILE) is "Feature action [json arguments]", or a
 * host event: "!broadcast ACTION", "!service CLASS",
 * "!tap NOTIFICATION_ID". Prints every reply and what the app
 * showed. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        try (AppHost host = new AppHost()) {
            print(host);
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println(">> " + line);
                String[] part = line.split("\\s+", 3);
                try {
                    if (part[0].equals("!broadcast")) {
                        host.broadcast(part[1]);
                    } else if (part[0].equals("!service")) {
                        host.startService(part[1]);
                    } else if (part[0].equals("!tap")) {
                        host.tap(Integer.parseInt(part[1]));
                    } else {
                        for (String m : host.exec(part[0], part[1], part.length > 2 ? part[2] : "[]")) {
                            System.out.println("   reply: " + m);
                        }
                    }
                } catch (Throwable e) {
                    print(host);
                    System.out.println("   threw: " + e);
                    for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                        System.out.println("     caused by: " + cause);
                    }
                    StackTraceElement[] at = (e.getCause() != null ? e.getCause() : e).getStackTrace();
                    for (int i = 0; i < Math.min(3, at.length); i++) System.out.println("       at " + at[i]);
                }
                print(host);
            }
        }
    }

    private static void print(AppHost host) {
        for (String s : host.shown) System.out.println("   " + s);
        host.shown.clear();
    }
}
