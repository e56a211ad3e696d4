/*
 * Posts a notification through Utils.showNotification and reads it back from Robolectric's shadow
 * of the notification manager. The lookup uses id 1, so showNotification must post under that id.
 * The title must be the app name string and the text must be the passed message, and a content
 * intent must be set so that a tap does something.
 */
package cyvalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aNotificationCarriesTheAppNameTheMessageAndATapAction() {
        Context context = RuntimeEnvironment.getApplication();
        Utils.showNotification(context, "새 메시지");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals(context.getString(cyvalor.msgeditor.R.string.app_name),
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("새 메시지", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.contentIntent);
    }
}
