/*
 * Builds the app-wide injection component at process start and hands it to screens needing their
 * fields filled.
 */
package com.alrero.eachword;

import androidx.multidex.MultiDexApplication;

import com.alrero.eachword.injection.AppComponent;
import com.alrero.eachword.injection.Injector;
import com.alrero.eachword.di.AppModule;

public class EachWordApp extends MultiDexApplication {

    /**
     * Stays null until onCreate assigns it, so callers must not read it earlier.
     */
    Injector appComponent;

    public Injector getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppComponent.ComponentBuilder builder = AppComponent.builder();

        builder.setModule(new AppModule(this));
        appComponent = builder.build();
    }
}
