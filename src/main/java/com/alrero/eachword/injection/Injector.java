/*
 * Declares one inject overload for each of the four activity types; AppComponent implements it and
 * fills the fields of whichever activity is passed.
 */
package com.alrero.eachword.injection;

import com.alrero.eachword.SplashScreen;
import com.alrero.eachword.presentation.ui.activity.BaseActivity;
import com.alrero.eachword.presentation.ui.activity.GamePlayActivity;
import com.alrero.eachword.presentation.ui.activity.MainMenuActivity;

public interface Injector {
    public void inject(BaseActivity activity);
    public void inject(GamePlayActivity activity);
    public void inject(MainMenuActivity activity);
    public void inject(SplashScreen activity);
}
