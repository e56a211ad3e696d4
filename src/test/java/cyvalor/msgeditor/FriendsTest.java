/*
 * Robolectric tests of the friends list on the start screen and of AddUserActivity, checked
 * against the list rows and what UserDA reads back. The list has a fixed shape: a profile header
 * at 0, the "me" row at 1, a friends header at 2, and the friends sorted by name from 3 on. The
 * tests cover adding friends, the guide shown while nobody is "me", choosing and cropping a
 * profile photo, editing a friend and moving the "me" mark, and deleting with confirmation.
 */
package cyvalor.msgeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cyvalor.msgeditor.model.BTDbAdapter;
import cyvalor.msgeditor.model.User;
import cyvalor.msgeditor.model.UserDA;
import cyvalor.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest {

    private ActivityController<MainActivity> main;
    private ListView list;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        list = main.get().findViewById(R.id.list);
    }

    private String rowName(int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Positions 0 and 2 are section headers with a title view; every other row shows a name.
        return ((TextView) row.findViewById(position == 0 || position == 2 ? R.id.friendlist_row_title : R.id.friend_name)).getText().toString();
    }

    private List<User> stored() {
        return new UserDA(new BTDbAdapter(main.get()).getHelper()).getAllUser();
    }

    @Test
    public void addingAFriendNeedsANameAndListsFriendsByName() {
        // The info view shows while there are no friends and hides once there are.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.info).getVisibility());
        main.get().findViewById(R.id.btnAddUser).performClick();
        AddUserActivity add = Screens.follow(main.get(), AddUserActivity.class).get();
        add.findViewById(R.id.btnStart).performClick();
        assertEquals("상대방 이름을 입력해 주세요.", shadowOf(Screens.dialog()).getMessage());
        // A missing name keeps the add screen open behind the dialog.
        assertFalse(add.isFinishing());

        Screens.addFriend(main, "영희", "안녕", false);
        Screens.addFriend(main, "민수", "", false);

        assertEquals(View.GONE, main.get().findViewById(R.id.info).getVisibility());
        // Five rows: two headers, the "me" row and two friends, with the friend added later listed
        // first because names are sorted.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("프로필", rowName(0));
        assertEquals("친구", rowName(2));
        assertEquals("민수", rowName(3));
        assertEquals("영희", rowName(4));
        View row = list.getAdapter().getView(4, null, list);
        // The friend's status line shows the text given when adding.
        assertEquals("안녕", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals(2, stored().size());
    }

    @Test
    public void meRowGuidesUntilAFriendIsMe() {
        Screens.addFriend(main, "영희", "", false);
        // Until some friend is "me", row 1 is a guide, and tapping it only shows instructions.
        assertEquals("친구중에서 '나'를 정하세요. (수정)", rowName(1));
        Screens.tapRow(list, 1);
        assertEquals("아래 친구 프로필을 수정해서 '나'를 설정하세요.", shadowOf(Screens.dialog()).getMessage());

        Screens.addFriend(main, "나나", "", true);
        assertEquals("나나", rowName(1));
        Screens.tapRow(list, 1);
        AlertDialog options = Screens.dialog();
        // The "me" row offers only editing the profile.
        assertEquals(1, options.getListView().getAdapter().getCount());
        Screens.pick("프로필 수정");
        AddUserActivity edit = Screens.follow(main.get(), AddUserActivity.class).get();
        assertEquals("나나", ((TextView) edit.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void profilePhotoIsCroppedSquareSavedAt200AndCanBeRemoved() {
        main.get().findViewById(R.id.btnAddUser).performClick();
        AddUserActivity add = Screens.follow(main.get(), AddUserActivity.class).get();
        add.findViewById(R.id.profilePhoto).performClick();
        // With no photo yet, the photo menu offers the gallery only; once there is a photo, a
        // remove option is offered too.
        assertEquals(1, Screens.dialog().getListView().getAdapter().getCount());
        Screens.pick(add.getString(R.string.get_gallery));
        Screens.pickPhoto(add, 300, 200);

        // The photo is saved in the "user" disk directory under the name prof_, then digits, then
        // .jpeg.
        File[] saved = Utils.getDiskFileDir(add, "user").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("prof_\\d+\\.jpeg"));
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        // The photo is saved at 200x200 whatever the size of the picked picture.
        assertEquals(200, photo.getWidth());
        assertEquals(200, photo.getHeight());
        Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.profilePhoto)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        // The cropper handed back the largest centred square of the 300x200 picture.
        Bitmap cropped = BitmapFactory.decodeFile(Utils.getDiskCacheDir(add, AddUserActivity.TEMP_PHOTO_FILE_NAME).getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());

        ((TextView) add.findViewById(R.id.name)).setText("영희");
        add.findViewById(R.id.btnStart).performClick();
        // The friend's stored image is the absolute path of the saved file.
        assertEquals(saved[0].getAbsolutePath(), stored().get(0).getImage());

        // Pauses and resumes the main screen before the list is read, since the stored friends
        // were changed from another screen.
        main.pause().resume();
        Screens.idle();
        Screens.tapRow(list, 3);
        Screens.pick("프로필 수정");
        AddUserActivity edit = Screens.follow(main.get(), AddUserActivity.class).get();
        edit.findViewById(R.id.profilePhoto).performClick();
        Screens.pick("삭제하기");
        edit.findViewById(R.id.btnStart).performClick();
        // Removing the photo and saving stores a null image.
        assertEquals(null, stored().get(0).getImage());
    }

    @Test
    public void editingAFriendUpdatesItAndMovesMe() {
        Screens.addFriend(main, "영희", "안녕", true);
        Screens.addFriend(main, "나나", "", true);
        // A new "me" takes the mark, and the former one is listed among the friends.
        assertEquals("나나", rowName(1));
        assertEquals("영희", rowName(3));
        // The former "me" is now at row 3 and opens in edit mode with its fields filled.
        Screens.tapRow(list, 3);
        Screens.pick("프로필 수정");
        AddUserActivity edit = Screens.follow(main.get(), AddUserActivity.class).get();
        assertEquals("영희", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("안녕", ((TextView) edit.findViewById(R.id.description)).getText().toString());
        assertEquals("수정하기", ((TextView) edit.findViewById(R.id.btnStart)).getText().toString());
        ((TextView) edit.findViewById(R.id.name)).setText("영희씨");
        ((CheckBox) edit.findViewById(R.id.select_me)).setChecked(true);
        edit.findViewById(R.id.btnStart).performClick();
        // Saving an edit finishes the screen.
        assertTrue(edit.isFinishing());

        List<User> users = stored();
        assertEquals(2, users.size());
        for (User user : users) {
            // Exactly the renamed friend is "me"; marking it clears the mark on the other friend.
            assertEquals(user.getName().equals("영희씨"), user.getIsMe());
        }
        main.pause().resume();
        Screens.idle();
        assertEquals("영희씨", rowName(1));
        assertEquals("나나", rowName(3));
    }

    @Test
    public void deletingAFriendAsksFirst() {
        Screens.addFriend(main, "영희", "", false);
        Screens.tapRow(list, 3);
        Screens.pick("삭제");
        // The negative button cancels the delete.
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stored().size());
        Screens.tapRow(list, 3);
        Screens.pick("삭제");
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored().size());
        // Three rows are left: the two headers and the "me" row.
        assertEquals(3, list.getAdapter().getCount());
    }
}
