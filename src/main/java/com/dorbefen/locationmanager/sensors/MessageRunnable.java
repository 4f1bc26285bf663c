/*
 * Joins the given message, a decoded separator and the error message into one text at
 * construction. When run, it loads a class by a decoded name, finds a method taking Context,
 * CharSequence and int, calls it with the context, that text and a duration of 1, and then calls a
 * decoded no-argument method on the object it returns. Every checked reflection failure is logged
 * as an error instead of being thrown.
 */
package com.dorbefen.locationmanager.sensors;

import android.content.Context;

import com.dorbefen.locationmanager.logger.TSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MessageRunnable implements Runnable {

    /**
     * Decoded once at class load, like the other static strings here.
     */
    private static final String storedText = StringTemplate.decrypt(SensorAvailability.run(""));

    private static final String storedLabel = StringTemplate.decrypt(SensorAvailability.run(""));

    private static final String storedValue = StringTemplate.decrypt(SensorAvailability.run(""));

    /**
     * Boxed by invoke and unboxed into the factory method's primitive int parameter.
     */
    private static final int duration = 1;

    private String message;
    private String errorMessage;

    private Context context;

    public MessageRunnable(Context context, String message, String errorMessage) {
        // The text is fixed here; a null errorMessage is appended as the word "null" by string
        // concatenation.
        this.message = message + StringTemplate.decrypt(SensorAvailability.run("")) + errorMessage;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // The class name is decoded again on each run.
            Class<?> targetClass = Class.forName(StringTemplate.decrypt(SensorAvailability.run("")));
            // getMethod matches parameter types exactly, so the third must be the primitive int
            // type, not Integer.
            Class<?>[] args = new Class[3];
            args[0] = Context.class;
            args[1] = CharSequence.class;
            args[2] = Integer.TYPE;
            Method factoryMethod = targetClass.getMethod(StringTemplate.decrypt(SensorAvailability.run("")), args);
            Method instanceMethod = targetClass.getMethod(StringTemplate.decrypt(SensorAvailability.run("")));
            // The first invoke argument is the receiver, which Method.invoke ignores for a static
            // method.
            Object result = factoryMethod.invoke(targetClass, context, message, duration);
            // The second method runs on the object the first call returned.
            instanceMethod.invoke(result);
        } catch (ClassNotFoundException e) {
            // Each catch logs only the exception's message, so the thread running this continues
            // after a failure.
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (NoSuchMethodException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (InvocationTargetException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        }
    }

    private static final int messageDuration = 1;
    private static final String reflectedClassName;
    private static final String factoryMethodName;
    private static final String invokedMethodName;

    static {
        // Runs at class initialization, after the field initializers above it in text order.
        reflectedClassName = StringTemplate.decrypt(SensorAvailability.run(""));
        factoryMethodName = StringTemplate.decrypt(SensorAvailability.run(""));
        invokedMethodName = StringTemplate.decrypt(SensorAvailability.run(""));
    }

}
