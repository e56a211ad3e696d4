/*
 * Checks the start screen under Robolectric: which list fragment fills the container as the tab
 * buttons are tapped, that the add button sends an intent for AddUserActivity, that the theme view
 * toggles the stored theme, and that the ad container holds one AdMixer sub-view that is hidden
 * after three seconds on the main looper.
 */
package cyvalor.msgeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cyvalor.msgeditor.ads.SubAdlibAdViewAdmixer;
import cyvalor.util.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnFriendsAndSwitchesListsAddsFriendAndSetsTheme() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Fragment transactions are applied only when the main looper runs, so each tap is
        // followed by an idle before the container's fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserListFragment);

        main.findViewById(R.id.btnChats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatListFragment);

        main.findViewById(R.id.btnFriends).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserListFragment);

        main.findViewById(R.id.btnAddUser).performClick();
        // The shadow only records the intent and does not launch the screen, so only the target
        // class name is compared.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddUserActivity.class.getName(), next.getComponent().getClassName());

        // Each tap toggles the setting: the first stores "line", the second clears it to an empty
        // string, and a new helper reads each value back from preferences.
        main.findViewById(R.id.lineTheme).performClick();
        assertEquals("line", new SharedPreferenceHelper(main).getTheme());
        main.findViewById(R.id.lineTheme).performClick();
        assertEquals("", new SharedPreferenceHelper(main).getTheme());
    }

    @Test
    public void adContainerHostsTheAdMixerSubViewThatFailsAfterThreeSeconds() {
        // Unlike setupActivity, this keeps the controller, so the activity can be paused, stopped
        // and destroyed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup ads = controller.get().findViewById(R.id.ads);
        assertEquals(1, ads.getChildCount());
        View sub = ads.getChildAt(0);
        assertTrue(sub instanceof SubAdlibAdViewAdmixer);
        assertEquals(View.VISIBLE, sub.getVisibility());

        // idleFor moves the looper clock three seconds ahead and runs the messages that fall due
        // by then, which is when the sub-view must have turned GONE.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, sub.getVisibility());
        controller.pause().stop().destroy();
    }
}
