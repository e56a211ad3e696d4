/*
 * Exercises the data-access classes against the database that BTDbAdapter prepares in the app's
 * database directory. The first test checks that lineeditor.db appears once a helper is obtained,
 * that users round-trip with their is-me flag, and that a second adapter reuses the written file.
 * The second checks that chats are ordered by last message date, that messages are stored per chat
 * with their read-user list, and that deleting a chat removes its messages. The first assertion
 * relies on the file being absent when the test begins.
 */
package cyvalor.msgeditor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shippedDatabaseIsCopiedOnFirstUseAndKeepsWhatIsWritten() {
        assertFalse(context.getDatabasePath("lineeditor.db").exists());
        // The file must exist as soon as getHelper returns, so it is put in place while the
        // adapter or its helper is built, before any query runs.
        UserDA users = new UserDA(new BTDbAdapter(context).getHelper());
        assertTrue(context.getDatabasePath("lineeditor.db").exists());

        // With nobody marked, getMe hands out an empty user instead of null.
        assertNull(users.getMe().getName());
        User friend = new User();
        friend.setName("영희");
        friend.setIsMe(false);
        users.addUser(friend);
        User me = new User();
        me.setName("나나");
        me.setIsMe(true);
        users.addUser(me);
        assertEquals("나나", users.getMe().getName());
        // friend.getId() is read after addUser, so addUser must store the generated id on the
        // object it was passed.
        assertFalse(users.getUserById(friend.getId()).getIsMe());
        // An unknown id gives null, unlike getMe, which gives an empty user.
        assertNull(users.getUserById(99));
        // A new database file is not copied over once it exists.
        assertEquals(2, new UserDA(new BTDbAdapter(context).getHelper()).getAllUser().size());
    }

    @Test
    public void chatsComeNewestFirstAndTakeTheirMessagesWithThem() {
        BTDbAdapter db = new BTDbAdapter(context);
        ChatDA chats = new ChatDA(db.getHelper());
        MessageDA messages = new MessageDA(db.getHelper());
        Chat old = new Chat();
        old.setLast_msg_date("2024-01-01 10:00:00");
        chats.addChat(old);
        Chat recent = new Chat();
        recent.setLast_msg_date("2024-02-01 10:00:00");
        chats.addChat(recent);
        // The newer chat is added last yet must come first, so getAllChat orders by last message
        // date rather than by insertion.
        assertEquals(recent.get_id(), chats.getAllChat().get(0).get_id());

        Message read = new Message();
        read.setChat_id(old.get_id());
        read.setIs_me(true);
        // The read list is stored as the List's toString text, "[3, 5]", and getRead_users must
        // turn it back into a list of longs.
        read.setRead_user_list(Arrays.asList(3L, 5L).toString());
        messages.addMessage(read);
        Message other = new Message();
        other.setChat_id(recent.get_id());
        other.setIs_me(false);
        messages.addMessage(other);

        List<Message> stored = messages.getAllMessageByChat(old.get_id());
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getIs_me());
        assertEquals(Arrays.asList(3L, 5L), stored.get(0).getRead_users());
        assertFalse(messages.getAllMessageByChat(recent.get_id()).get(0).getIs_me());
        // A message saved without a read list must give an empty list rather than null.
        assertTrue(messages.getAllMessageByChat(recent.get_id()).get(0).getRead_users().isEmpty());

        // Deleting the old chat must also remove its one message, while the other chat keeps its
        // single message.
        chats.delChat(old);
        assertNull(chats.getChatById(old.get_id()));
        assertTrue(messages.getAllMessageByChat(old.get_id()).isEmpty());
        assertEquals(1, messages.getAllMessageByChat(recent.get_id()).size());
    }
}
