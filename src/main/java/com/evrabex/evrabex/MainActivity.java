package com.evrabex.evrabex;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: a Cordova activity whose plug-ins are registered in res/xml/config.xml.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
