/*
 * Robolectric tests of EditActivity's menus and screens, each run on a fresh one-to-one chat
 * opened from the friends list. They cover changing the dates of date lines and messages, also
 * across screen recreation, and editing, copying and deleting messages. They also test the plus
 * menu's base time, image and date line, inviting and removing members, capture mode and its
 * screenshot file, and the two chat themes. Results are checked on the screen's items and rows and
 * on what MessageDA and ChatDA read back from the database.
 */
package cyvalor.msgeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cyvalor.msgeditor.model.BTDbAdapter;
import cyvalor.msgeditor.model.ChatDA;
import cyvalor.msgeditor.model.Message;
import cyvalor.msgeditor.model.MessageDA;
import cyvalor.util.DisplayUtils;
import cyvalor.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A one-to-one chat with 영희, 민수 being the other friend and nobody marked "me". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {

    private ActivityController<MainActivity> main;
    private ActivityController<EditActivity> editScreen;
    private EditActivity edit;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.addFriend(main, "영희", "", false);
        Screens.addFriend(main, "민수", "", false);
        // With no "me" friend, the guide row still takes position 1, so the friend rows match
        // ChatTest's constants.
        Screens.tapRow((ListView) main.get().findViewById(R.id.list), ChatTest.YOUNGHEE);
        Screens.pick("1:1 채팅하기");
        // Both the controller and the activity are kept, because recreate() needs the controller
        // and replaces the activity.
        editScreen = Screens.follow(main.get(), EditActivity.class);
        edit = editScreen.get();
    }

    private void tapMessage(int position) {
        Screens.tapRow((ListView) edit.findViewById(R.id.list), position);
    }

    private List<Message> stored() {
        return new MessageDA(new BTDbAdapter(edit).getHelper()).getAllMessageByChat(edit.mMgid);
    }

    private Message last() {
        return edit.items.get(edit.items.size() - 1);
    }

    private void more(String option) {
        edit.findViewById(R.id.header_right_button_img).performClick();
        Screens.pick(option);
    }

    private String header(int id) {
        return ChatTest.text(edit.getWindow().getDecorView(), id);
    }

    /** The member count stored on the chat, as the chat list shows it. */
    private int storedCount() {
        return new ChatDA(new BTDbAdapter(edit).getHelper()).getChatById(edit.mMgid).getNum_users();
    }

    @Test
    public void dateLinesTakeADateAndMessagesATime() {
        tapMessage(0);
        // A date line can't be modified or copied.
        assertEquals(3, Screens.dialog().getListView().getAdapter().getCount());
        Screens.pick("날짜/시간 변경");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: 2 is March, which is stored as month 3.
        date.updateDate(2020, 2, 5);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Day and month are padded with spaces, not zeros, and the date line keeps its time of
        // 10:10:00.
        assertEquals("2020- 3- 5 10:10:00", stored().get(0).getDate());
        // The row text equals convertDateShort of the zero-padded form, so the space-padded stored
        // date displays the same.
        assertEquals(StringUtils.convertDateShort("2020-03-05 10:10:00"),
                ChatTest.text(ChatTest.row(edit, 0), R.id.chathistory_row_system_msg_date));

        ChatTest.write(edit, "안녕");
        // Sets the in-memory date only; the time picker then opens on its hour and minute, 15:20,
        // which shows the picker is fed the item's date.
        edit.items.get(1).setDate("2024-06-01 15:20:00");
        tapMessage(1);
        Screens.pick("날짜/시간 변경");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(15, shadowOf(time).getHourOfDay());
        assertEquals(20, shadowOf(time).getMinute());
        time.updateTime(9, 5);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // With %2d, 9 and 5 become " 9" and " 5", so the stored time is space-padded like the
        // dates above.
        assertEquals(String.format("2021-01-01 %2d:%2d:00", 9, 5), stored().get(1).getDate());
        assertEquals(StringUtils.convertTime("2021-01-01 09:05:00"),
                ChatTest.text(ChatTest.row(edit, 1), R.id.chathistory_row_date));

        // A picker open while the screen is recreated, as on rotation, still stores the choice.
        tapMessage(0);
        Screens.pick("날짜/시간 변경");
        // Recreating while the picker is open checks that the choice still reaches the new screen
        // and the database.
        editScreen.recreate();
        edit = editScreen.get();
        Screens.idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2022, 6, 7);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Month index 6 is July.
        assertEquals("2022- 7- 7 10:10:00", stored().get(0).getDate());
        tapMessage(1);
        Screens.pick("날짜/시간 변경");
        editScreen.recreate();
        edit = editScreen.get();
        Screens.idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(11, 30);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Two-digit values need no padding, so this time reads like an ordinary zero-padded one.
        assertEquals("2021-01-01 11:30:00", stored().get(1).getDate());
    }

    @Test
    public void messagesAreModifiedCopiedAndDeleted() {
        ChatTest.write(edit, "안녕");
        tapMessage(1);
        Screens.pick(edit.getString(R.string.modify_chat));
        AlertDialog modify = Screens.dialog();
        ((EditText) shadowOf(modify).getView()).setText("");
        // An empty edit is refused with a dialog, and the stored memo stays as it was.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("내용을 꼭 입력해주세요.", shadowOf(Screens.dialog()).getMessage());
        assertEquals("안녕", stored().get(1).getMemo());

        tapMessage(1);
        Screens.pick(edit.getString(R.string.modify_chat));
        ((EditText) shadowOf(Screens.dialog()).getView()).setText("안녕하세요");
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("안녕하세요", stored().get(1).getMemo());

        tapMessage(1);
        Screens.pick("복사하기");
        ClipboardManager clipboard = (ClipboardManager) edit.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("안녕하세요", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("복사 되었습니다.", ShadowToast.getTextOfLatestToast());

        tapMessage(1);
        Screens.pick("삭제");
        // The looper is run one second ahead before checking, so any work posted by the delete has
        // run.
        shadowOf(edit.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Only the date line is left, both on screen and in the table.
        assertEquals(1, edit.items.size());
        assertEquals(1, stored().size());
    }

    @Test
    public void plusMenuAddsAnImageADateLineAndABaseTime() {
        edit.findViewById(R.id.chathistory_attach_button).performClick();
        Screens.pick("기준시간 변경하기");
        TimePickerDialog base = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("기준이 될 시간을 선택하세요.", shadowOf(base).getTitle());
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.HOUR_OF_DAY, -2);
        base.updateTime(picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Expected is the current day with the picked hour and minute, two hours before now.
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, picked.get(Calendar.HOUR_OF_DAY));
        expected.set(Calendar.MINUTE, picked.get(Calendar.MINUTE));

        edit.findViewById(R.id.chathistory_attach_button).performClick();
        Screens.pick(edit.getString(R.string.get_gallery));
        // A 1024x600 picture is picked from the gallery and stored at half size, 512x300.
        Screens.pickPhoto(edit, 1024, 600);
        Message image = last();
        // Type 3 is an image message, sent as me by default.
        assertEquals(3, image.getType());
        assertTrue(image.getIs_me());
        Bitmap saved = BitmapFactory.decodeFile(image.getMedia_image());
        assertEquals(512, saved.getWidth());
        assertEquals(300, saved.getHeight());
        ImageView shown = ChatTest.row(edit, 1).findViewById(R.id.chathistory_row_send_image);
        // The image row uses MaskedImageView, so it is drawn rounded, at a fixed width of 80 dp.
        assertTrue(shown instanceof MaskedImageView);
        assertNotNull(shown.getDrawable());
        assertEquals((int) DisplayUtils.convertDpToPixel(80.0F, edit), shown.getLayoutParams().width);

        // Pictures and text alike are stamped at the base time.
        ChatTest.write(edit, "두 시간 전");
        for (Message message : new Message[] { image, last() }) {
            Date stamped = StringUtils.convertToDate(message.getDate(), "yyyy-MM-dd HH:mm:ss");
            // Both stamps must fall within 5 seconds of the base time, which allows for the time
            // that passes during the test.
            assertTrue(Math.abs(stamped.getTime() - expected.getTimeInMillis()) < 5000);
        }

        edit.findViewById(R.id.chathistory_attach_button).performClick();
        Screens.pick("날짜선 추가하기");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2021, 0, 2);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // The new date line goes to the end of the items, with the chosen date and the fixed time
        // 10:10:00.
        assertEquals(-1, last().getType());
        assertEquals("2021- 1- 2 10:10:00", last().getDate());
    }

    @Test
    public void moreMenuInvitesAndRemovesFriendsAndPreparesCapture() {
        more("대화상대 초대하기");
        Screens.pick("민수");
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Nobody is marked "me", so the inviter is named plainly.
        assertEquals("회원님이 민수님을 초대했습니다.", last().getSubmemo());
        // Inviting one friend into a one-to-one chat gives three members, a title of the friend
        // names joined by a comma, and mode "teamchat".
        assertEquals("(3)", header(R.id.header_title_count));
        assertEquals("영희,민수", header(R.id.header_title));
        assertEquals("teamchat", edit.chatInfo.getMode());
        // The chat row in the table is updated too, not only the screen.
        assertEquals(3, storedCount());
        // The room shows as a group at once: a friend's message carries the sender's name.
        edit.findViewById(R.id.other).performClick();
        Screens.pick("민수");
        ChatTest.write(edit, "안녕");
        View sender = ChatTest.row(edit, edit.items.size() - 1).findViewById(R.id.chathistory_row_sender);
        assertEquals(View.VISIBLE, sender.getVisibility());

        more("대화상대 초대하기");
        // Every friend is already a member, so the invite menu shows a dialog instead of a list.
        assertEquals("더이상 초대할 친구가 없습니다.", shadowOf(Screens.dialog()).getMessage());

        more("대화상대 내보내기");
        Screens.pick("민수");
        // Removing a member posts a leave notice and takes the name out of the title and the
        // count, both on screen and in the table.
        assertEquals("민수님이 대화방을 나갔습니다.", last().getSubmemo());
        assertEquals("(2)", header(R.id.header_title_count));
        assertEquals("영희", edit.chatInfo.getTitle());
        assertEquals(2, storedCount());

        more("대화상대 초대하기");
        Screens.pick("민수");
        // The neutral button picks an inviter other than me, and that inviter is named in the
        // notice.
        Screens.press(DialogInterface.BUTTON_NEUTRAL);
        Screens.pick("영희");
        assertEquals("영희님 민수님을 초대했습니다.", last().getSubmemo());
        assertEquals("영희,민수", edit.chatInfo.getTitle());
        assertEquals(3, storedCount());

        // Capture preparation hides the speaker switch and the ad container.
        shadowOf(edit).clickMenuItem(R.id.action_prepare_capture);
        assertEquals(View.GONE, edit.findViewById(R.id.who).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.ads).getVisibility());
        edit.findViewById(R.id.chathistory_message_edit)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.who).getVisibility());
        more("캡쳐용으로 변경");
        assertEquals(View.GONE, edit.findViewById(R.id.who).getVisibility());
    }

    @Test
    public void captureModeSavesAScreenshotAndAnnouncesIt() {
        more("캡쳐용으로 변경");
        edit.findViewById(R.id.chathistory_attach_button).performClick();
        // In capture mode the plus button takes a screenshot, and exactly one file lands in a
        // folder under the public Pictures directory.
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "라인수정").listFiles();
        assertEquals(1, shots.length);
        // The name is Capture_, then eight digits, an underscore and six digits, ending in .jpg.
        assertTrue(shots[0].getName().matches("Capture_\\d{8}_\\d{6}\\.jpg"));
        assertNotNull(BitmapFactory.decodeFile(shots[0].getPath()));
        assertEquals("캡쳐 되었습니다. " + shots[0].getPath(), ShadowToast.getTextOfLatestToast());
        // The saved file is announced to the media scanner with a broadcast that carries its file
        // URI.
        Intent scan = shadowOf(edit.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(shots[0]), scan.getData());
    }

    @Test
    public void themesChangeTheChatLook() {
        // Default theme: no send image, no left header button, and the solid_d9d9d9 background.
        assertEquals(View.GONE, edit.findViewById(R.id.chathistory_send_button_image).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.header_left_button_img).getVisibility());
        assertEquals(R.drawable.solid_d9d9d9, shadowOf(edit.getWindow().getDecorView().getBackground()).getCreatedFromResId());

        // Ticking the theme box on the main screen changes only chats opened after that; the chat
        // already open is not checked again.
        main.get().findViewById(R.id.lineTheme).performClick();
        Screens.tapRow((ListView) main.get().findViewById(R.id.list), ChatTest.YOUNGHEE);
        Screens.pick("1:1 채팅하기");
        EditActivity line = Screens.follow(main.get(), EditActivity.class).get();
        ImageView send = line.findViewById(R.id.chathistory_send_button_image);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(R.drawable.default_wallpaper, shadowOf(line.getWindow().getDecorView().getBackground()).getCreatedFromResId());
        ((EditText) line.findViewById(R.id.chathistory_message_edit)).setText("안");
        // With text in the box the send icon shows; when the box is empty, the call icon returns.
        assertEquals(R.drawable.chatroom_ic_send, shadowOf(send.getDrawable()).getCreatedFromResId());
        ((EditText) line.findViewById(R.id.chathistory_message_edit)).setText("");
        assertEquals(R.drawable.chatroom_ic_call, shadowOf(send.getDrawable()).getCreatedFromResId());
        line.findViewById(R.id.header_left_button_img).performClick();
        // In this theme the left header button only shows a notice dialog.
        assertEquals("메모 기능은 아직 없습니다.", shadowOf(Screens.dialog()).getMessage());
    }
}
