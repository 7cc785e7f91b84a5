/*
 * Hands out the Application as the Context and a private SharedPreferences file named by
 * GamePrefs.GAME_NAME; ContextProvider and PreferencesProvider call these two methods.
 */
package com.alrero.eachword.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alrero.eachword.preferences.GamePrefs;

public class AppModule {
    private Application application;

    public AppModule(Application application){
        this.application=application;
    }

    Context provideContext(){
        return this.application;
    }

    SharedPreferences provideSharedPreferences(Context context){
            // Opens the file with whatever Context is passed in, not the stored application.
            return context.getSharedPreferences(GamePrefs.GAME_NAME, Context.MODE_PRIVATE);
    }
}
