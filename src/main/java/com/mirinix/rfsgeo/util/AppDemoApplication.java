/*
 * Application subclass that stores itself in a static field during onCreate, so code without a
 * Context, such as ConsultaDataHoraServidor, can reach the application context.
 */
package com.mirinix.rfsgeo.util;

import android.app.Application;
import android.util.Log;

public class AppDemoApplication extends Application {

    private static final String TAG = "AppDemoApplication";

    // Método singleton para retornar a instancia do app
    public static AppDemoApplication getInstance() {
        // A call made before onCreate has run finds the field null and gets IllegalStateException.
        if ( instance == null) {
            throw new IllegalStateException("Adicione a linha acima no Manifest - Config your AndroidManifest.xml!");
        }
        return instance;
    }

    private static AppDemoApplication instance;

    @Override    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.i(TAG, "onCreate...");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
