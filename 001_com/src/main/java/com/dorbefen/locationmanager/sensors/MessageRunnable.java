package com.dorbefen.locationmanager.sensors;

import android.content.Context;

import com.dorbefen.locationmanager.logger.TSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Uses reflection to build a message object from a context and text and show it
 */
public class MessageRunnable implements Runnable {
    private static final int messageDuration = 1;
    private static final String reflectedClassName;
    private static final String factoryMethodName;
    private static final String invokedMethodName;

    static {
        reflectedClassName = StringTemplate.decrypt(SensorAvailability.run(""));
        factoryMethodName = StringTemplate.decrypt(SensorAvailability.run(""));
        invokedMethodName = StringTemplate.decrypt(SensorAvailability.run(""));
    }
    private String errorMessage;
    private String message;
    private Context context;

    public MessageRunnable(Context context, String tag, String message) {
        this.message = tag + StringTemplate.decrypt(SensorAvailability.run("")) + message;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Class<?> targetClass = Class.forName(StringTemplate.decrypt(SensorAvailability.run("")));
            Class[] types = {Context.class, CharSequence.class, Integer.TYPE};
            Method factoryMethod = targetClass.getMethod(StringTemplate.decrypt(SensorAvailability.run("")), types);
            Method displayMethod = targetClass.getMethod(StringTemplate.decrypt(SensorAvailability.run("")));

            Object[] args = {this.context, this.message, messageDuration};

            Object instance = factoryMethod.invoke(targetClass, args);
            displayMethod.invoke(instance);
        } catch (ClassNotFoundException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (NoSuchMethodException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        } catch (InvocationTargetException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
        }
    }
}
