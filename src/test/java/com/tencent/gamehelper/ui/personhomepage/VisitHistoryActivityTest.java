package com.tencent.gamehelper.ui.personhomepage;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.tencent.gamehelper.codol.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Visitors of a user's home page, opened as the side menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class VisitHistoryActivityTest {

    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void opensTheVisitorListOfTheUser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitHistoryActivity.class);
        intent.putExtra("followed_or_visited", 1);
        intent.putExtra("userId", 10001L);
        intent.putExtra("gameId", 20001);
        VisitHistoryActivity activity = Robolectric.buildActivity(VisitHistoryActivity.class, intent).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VisitHistoryFragment);
        // the list asks the backend for the user's visitors
        SignedIn.request("/user/getbevisits");
    }
}
