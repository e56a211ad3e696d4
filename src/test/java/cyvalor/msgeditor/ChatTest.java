/*
 * Robolectric tests that drive the start screen and EditActivity through taps, dialogs and the
 * stored tables. They cover writing a one-to-one chat, starting group chats, reopening and
 * deleting chats from the chat list, and marking messages read. Each test starts from a fresh
 * MainActivity with two friends and one friend marked "me", which puts the friend rows at MINSU
 * and YOUNGHEE. EditTest also uses the static helpers write, text and row.
 */
package cyvalor.msgeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cyvalor.msgeditor.model.BTDbAdapter;
import cyvalor.msgeditor.model.Chat;
import cyvalor.msgeditor.model.ChatDA;
import cyvalor.msgeditor.model.Message;
import cyvalor.msgeditor.model.MessageDA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
    // Friends sort by name below the two headers and the "me" row.
    static final int MINSU = 3, YOUNGHEE = 4;

    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.addFriend(main, "영희", "", false);
        Screens.addFriend(main, "민수", "", false);
        Screens.addFriend(main, "나나", "", true);
    }

    private void choose(int friendRow, String option) {
        Screens.tapRow((ListView) main.get().findViewById(R.id.list), friendRow);
        Screens.pick(option);
    }

    private EditActivity opened() {
        return Screens.follow(main.get(), EditActivity.class).get();
    }

    private EditActivity chat() {
        choose(YOUNGHEE, "1:1 채팅하기");
        return opened();
    }

    /** A group with 민수 and 영희, started by me. */
    private EditActivity group() {
        // YOUNGHEE's row starts ticked, so picking MINSU as well gives a group of two friends plus
        // me.
        choose(YOUNGHEE, "단체 채팅하기");
        Screens.pick("민수");
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        return opened();
    }

    static void write(EditActivity edit, String text) {
        ((EditText) edit.findViewById(R.id.chathistory_message_edit)).setText(text);
        // Screens.idle is called after the click so that work posted by the send has run before
        // the caller checks.
        edit.findViewById(R.id.chathistory_send_button).performClick();
        Screens.idle();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static View row(EditActivity edit, int position) {
        ListView list = edit.findViewById(R.id.list);
        // Builds the row fresh from the adapter, so it shows the current data even when the
        // ListView has not been laid out again.
        return list.getAdapter().getView(position, null, list);
    }

    private List<Message> stored(EditActivity edit) {
        // Reads the messages back from the database by the screen's chat id, not from the screen's
        // in-memory items.
        return new MessageDA(new BTDbAdapter(edit).getHelper()).getAllMessageByChat(edit.mMgid);
    }

    @Test
    public void oneToOneChatIsWrittenAndListed() {
        EditActivity edit = chat();
        assertEquals("영희", text(edit.getWindow().getDecorView(), R.id.header_title));
        // A new chat opens with a date line of type -1 at position 0, so messages start at
        // position 1.
        assertEquals(-1, edit.items.get(0).getType());

        // An empty message is refused with a dialog and is not stored, which is why three rows are
        // counted below, not four.
        write(edit, "");
        assertEquals("메세지를 입력해주세요.", shadowOf(Screens.dialog()).getMessage());
        write(edit, "안녕");
        // Switches the speaker to the other person, so the next message is stored as type 2 with
        // the friend as its user.
        edit.findViewById(R.id.other).performClick();
        write(edit, "반가워");

        List<Message> messages = stored(edit);
        assertEquals(3, messages.size());
        assertEquals(1, messages.get(1).getType());
        assertEquals("안녕", text(row(edit, 1), R.id.chathistory_row_send_msg));
        assertEquals(2, messages.get(2).getType());
        assertEquals("영희", messages.get(2).getUser().getName());
        assertEquals("반가워", text(row(edit, 2), R.id.chathistory_row_recv_msg));

        main.get().findViewById(R.id.btnChats).performClick();
        Screens.idle();
        ListView chats = main.get().findViewById(R.id.chatlist);
        View chat = chats.getAdapter().getView(0, null, chats);
        assertEquals("영희", text(chat, R.id.chatlist_chatname));
        // The member count of a one-to-one chat is 2: me and the friend.
        assertEquals("2", text(chat, R.id.chatlist_member_count));
        assertEquals("반가워", text(chat, R.id.chatlist_last_message));
        assertEquals(messages.get(2).getDate(), text(chat, R.id.chatlist_last_created_time));
    }

    @Test
    public void groupChatIsStartedByMeOrByAnInvitedFriend() {
        choose(YOUNGHEE, "단체 채팅하기");
        // The tapped friend starts ticked.
        assertTrue(Screens.dialog().getListView().isItemChecked(1));
        // Picking the pre-ticked friend unticks it and leaves nobody chosen, so the positive
        // button only shows a toast.
        Screens.pick("영희");
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1명 이상 선택해주세요.", ShadowToast.getTextOfLatestToast());

        EditActivity mine = group();
        assertEquals("(3)", text(mine.getWindow().getDecorView(), R.id.header_title_count));
        // Position 1 holds the invite notice, after the date line; it names the "me" friend as the
        // inviter.
        assertEquals("나나 님이 민수,영희 님을 초대했습니다.", mine.items.get(1).getSubmemo());

        choose(YOUNGHEE, "단체 채팅하기");
        Screens.pick("민수");
        // The neutral button lets the inviter be chosen from the picked friends instead of me; the
        // chosen one is then left out of the invitee list.
        Screens.press(DialogInterface.BUTTON_NEUTRAL);
        Screens.pick("민수");
        EditActivity theirs = opened();
        assertEquals("민수 님이 나나,영희 님을 초대했습니다.", theirs.items.get(1).getSubmemo());
        // A group chat has mode "teamchat" whichever member started it.
        assertEquals("teamchat", theirs.chatInfo.getMode());
    }

    @Test
    public void chatListReopensAndDeletesChats() {
        EditActivity edit = chat();
        write(edit, "안녕");
        long id = edit.mMgid;
        main.get().findViewById(R.id.btnChats).performClick();
        Screens.idle();
        ListView chats = main.get().findViewById(R.id.chatlist);

        // Chat 0 is the only chat, so tapping it reopens the same chat id with its stored
        // messages.
        Screens.tapRow(chats, 0);
        EditActivity reopened = opened();
        assertEquals(id, reopened.mMgid);
        assertEquals("안녕", reopened.items.get(1).getMemo());

        // A handled long press keeps the row's tap from opening the chat as well.
        assertTrue(chats.getOnItemLongClickListener().onItemLongClick(chats, null, 0, 0));
        Screens.pick("대화하기");
        assertEquals(id, opened().mMgid);

        chats.getOnItemLongClickListener().onItemLongClick(chats, null, 0, 0);
        Screens.pick("삭제하기");
        // Deleting removes the row from the list, the chat row from the table and all of its
        // messages.
        assertEquals(0, chats.getAdapter().getCount());
        assertEquals(0, new ChatDA(new BTDbAdapter(edit).getHelper()).getAllChat().size());
        assertEquals(0, stored(edit).size());
    }

    @Test
    public void pickingTheOtherSpeakerMarksMessagesRead() {
        EditActivity one = chat();
        write(one, "안녕");
        // Before the other speaker is picked, a sent message shows no read mark.
        assertEquals(View.GONE, row(one, 1).findViewById(R.id.chathistory_row_read_count).getVisibility());
        one.findViewById(R.id.other).performClick();
        assertEquals("읽음", text(row(one, 1), R.id.chathistory_row_read_count));
        // The one-to-one read mark is stored as one reader on the message.
        assertEquals(1, stored(one).get(1).getRead_users().size());

        EditActivity group = group();
        write(group, "모두 안녕");
        // In a group the other speaker is picked from the members, and each one picked becomes a
        // reader of the message already sent.
        group.findViewById(R.id.other).performClick();
        Screens.pick("민수");
        // The row counts distinct readers: one after the first friend, two after the second.
        assertEquals("1명 읽음", text(row(group, 2), R.id.chathistory_row_read_count));
        group.findViewById(R.id.other).performClick();
        Screens.pick("영희");
        assertEquals("2명 읽음", text(row(group, 2), R.id.chathistory_row_read_count));
        // Marking the same reader again changes nothing.
        group.findViewById(R.id.other).performClick();
        Screens.pick("영희");
        assertEquals(2, stored(group).get(2).getRead_users().size());
    }
}
