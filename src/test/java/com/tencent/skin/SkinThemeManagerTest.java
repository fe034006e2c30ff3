package com.tencent.skin;

import static org.junit.Assert.assertEquals;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.ui.main.SetActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start skins the app for the current game; choosing another game skins the screens after. */
@RunWith(RobolectricTestRunner.class)
public class SkinThemeManagerTest {

    @Test
    public void gameChoiceChangesTheSkinOfLaterScreens() {
        WelcomeActivity.isShowing = true;
        SkinThemeManager skins = SkinThemeManager.getInstance();
        assertEquals(SkinThemeResolver.getThemeStyle(GlobalConfig.gameId), skins.getThemeId());
        SetActivity first = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(skins.getThemeId(), SkinThemeManager.getActivityThemeResId(first));

        skins.changeTheme(first, 10014);   // as the game menu does on a game choice
        assertEquals(R.style.DnfTheme, skins.getThemeId());
        SetActivity next = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(R.style.DnfTheme, SkinThemeManager.getActivityThemeResId(next));

        skins.changeTheme(next, 99999);    // a game without its own skin gets the common one
        assertEquals(R.style.CommonTheme, skins.getThemeId());
    }
}
