/*
 * Lets the user build a pretend chat transcript and save it as a screenshot. onCreate reads the
 * room id, mode, member id list and sender flag from the launch extras and loads the members
 * through the data-access objects. For a new room it calls makeRoom, whose first saveMessage
 * inserts the Chat row and sets mMgid. Later edits (text, pictures, date lines, invites, removals)
 * go through saveMessage or msgDA and change the items list that MessageListAdapter shows. Hiding
 * or showing the sender radio group switches capture mode, which changes what the plus button
 * does.
 */
package cyvalor.msgeditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mocoplex.adlib.AdlibManager;

import eu.janmuller.android.simplecropimage.CropImage;

import cyvalor.msgeditor.ads.AdlibConstans;
import cyvalor.msgeditor.model.BTDbAdapter;
import cyvalor.msgeditor.model.Chat;
import cyvalor.msgeditor.model.ChatDA;
import cyvalor.msgeditor.model.Message;
import cyvalor.msgeditor.model.MessageDA;
import cyvalor.msgeditor.model.User;
import cyvalor.msgeditor.model.UserDA;
import cyvalor.util.DisplayUtils;
import cyvalor.util.SharedPreferenceHelper;
import cyvalor.util.StringUtils;
import cyvalor.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * mMode is either onechat or teamchat. It picks the header layout, the wording of the opening
 * invitation in makeRoom, and whether the adapter shows sender names and read counts. It becomes
 * teamchat once anyone is invited.
 */
public class EditActivity extends FragmentActivity {
	// for activity mode
	String mMode = "onechat";

	/**
	 * Gets the same items list object in its constructor, so the activity's changes to items show
	 * up after notifyDataSetChanged.
	 */
	private MessageListAdapter mAdapter;
	private ListView listView;
	/**
	 * Shared with mAdapter, so it must be changed in place with clear, addAll, add or remove and
	 * never reassigned. Click positions index into it.
	 */
	List<Message> items;
	/**
	 * Loaded with userDA.getMe(). An id above zero means a stored profile exists, and its name
	 * then labels the me button.
	 */
	User me = null;
	/**
	 * Null until the room exists. After onCreate it is set either from the database or by makeRoom
	 * through saveMessage, so the invite and removal handlers can update it.
	 */
	Chat chatInfo;

	UserDA userDA;
	ChatDA chatDA;
	MessageDA msgDA;

	/**
	 * Set by startActivityGallery. The crop result becomes a picture message only when this is 1.
	 */
	private int mGalleryType;
	String mTheme;
	
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP_DATA = 3;
	public static final int REQUEST_CODE_CROP_IMAGE = 4;
	public static final String TEMP_PHOTO_FILE_NAME = "temp.jpg.dat";
	/**
	 * mFile is the temporary copy of a picked picture in the disk cache dir. It is handed to the
	 * crop screen.
	 */
	private File mFile, mPhotoFile;
	
	RadioButton btnMe, btnOther;
	User selectedUser;
	
	BTDbAdapter mDb;
	String roomTitle;
	/**
	 * Comma-separated ids of the other members, never including me. It is parsed in onCreate and
	 * rebuilt by makeTitleAndUserString before being stored on the chat.
	 */
	String mList;
	/**
	 * Chat row id. Zero or less means no room yet; saveMessage fills it from addChat.
	 */
	long mMgid;
	/**
	 * Millisecond offset added to the current time when new messages are stamped. Zero means real
	 * time. Only changeBaseTime sets it, and stored messages keep their dates.
	 */
	long baseTimeDiff = 0;
	/**
	 * Other members only; the header count adds one for me. Dialog indexes in selectTeamUser,
	 * selectOutUser and selectInvitedUser map straight into this list.
	 */
	List<User> users;
	SharedPreferenceHelper pref;
	
	/**
	 * Launch flag read by makeRoom. It decides whether the opening team invitation comes from me
	 * or from selectedUser.
	 */
	boolean fromMe;
	/**
	 * Row to delete. deleteChat sets it just before its slide animation, and the animation-end
	 * listener reads it.
	 */
	int selectedRow;
	private AdlibManager _amanager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit);

		_amanager = new AdlibManager(AdlibConstans.ADLIB_API_KEY);
		_amanager.onCreate(this);
		_amanager.setAdsContainer(R.id.ads);
		
		// A recreated screen, as on rotation, reopens the room it had, in the mode it had.
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		// Keys read here are mode, mid (room id, 0 when new), uid (the member who started a team
		// chat), fromMe and list (comma-separated member ids). A missing mid defaults to 0, which
		// leads to makeRoom further down.
		mMode = extras.getString("mode");
		mMgid = extras.getLong("mid", 0);
		long fromUid = extras.getLong("uid");
		fromMe= extras.getBoolean("fromMe");
		mList = extras.getString("list");
		
		pref = new SharedPreferenceHelper(this);
		mTheme = pref.getTheme();

		applyTheme();

		mDb = new BTDbAdapter(this);
		msgDA = new MessageDA(mDb.getHelper());
		userDA = new UserDA(mDb.getHelper());
		chatDA = new ChatDA(mDb.getHelper());
		me = userDA.getMe();
		selectedUser = me;
		
		users = new ArrayList<User>();
		items = new ArrayList<Message>();

		btnOther = (RadioButton) findViewById(R.id.other);
		btnMe = (RadioButton) findViewById(R.id.me);
		btnMe.setChecked(true);
		// The me button shows the stored profile name only when a profile row exists. Otherwise it
		// keeps a fixed default label.
		if (me.getId() > 0) {
			btnMe.setText(me.getName());
		} else {
			btnMe.setText("나");
		}
		
		roomTitle = "";

		// An existing room rebuilds its members from the ids stored on the chat and overrides the
		// list extra. A new room uses the list extra. Example: ids "3, 7" for users named A and B
		// give users [A, B] and title A,B. Blank entries are skipped after trimming, and an id
		// with no stored user adds nothing.
		if (mMgid > 0) {
			chatInfo = chatDA.getChatById(mMgid);
			mList = chatInfo.getUsers();
			String fs[] = mList.split(",");
			for (String a : fs) {
				String u = a.trim();
				if (!StringUtils.isNullOrEmpty(u)) {
					User au = userDA.getUserById(Long.parseLong(u));
					if (au != null) {
						users.add(au);
						if (!StringUtils.isNullOrEmpty(roomTitle)) {
							roomTitle += ",";
						}
						roomTitle += au.getName();
					}
				}
			}

		} else {
			String fs[] = mList.split(",");
			for (String a : fs) {
				String u = a.trim();
				if (!StringUtils.isNullOrEmpty(u)) {
					User au = userDA.getUserById(Long.parseLong(u));
					if (au != null) {
						users.add(au);
						if (!StringUtils.isNullOrEmpty(roomTitle)) {
							roomTitle += ",";
						}
						roomTitle += au.getName();
					}
				}
			}

			// Only a new team chat started by someone else takes the launch uid as sender, so
			// makeRoom can word the invitation as coming from that member.
			if (mMode.equals("teamchat")) {
				if (!fromMe) {
					selectedUser = userDA.getUserById(fromUid);			
				}
			}
		}

		// A room whose ids resolve to no user still gets a fixed default title.
		if (StringUtils.isNullOrEmpty(roomTitle)) {
			roomTitle = "대화";
		}
		
		// One-to-one rooms show the title and the more icon. Team rooms also show a member count
		// of users plus one for me; two members show (3).
		if (mMode.equals("onechat")) {
			if (mTheme.equals("line")) {
				findViewById(R.id.header_left_button_img).setVisibility(View.VISIBLE);
				findViewById(R.id.header_left_button_img).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.showAlert(EditActivity.this, "안내", "메모 기능은 아직 없습니다.");						
					}
				});
			} 
			((TextView) findViewById(R.id.header_title)).setText(roomTitle);
			findViewById(R.id.header_more_icon).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.header_title_count).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.header_title_count)).setText("("+(users.size()+1)+")");
			((TextView) findViewById(R.id.header_title)).setText(roomTitle);
			findViewById(R.id.header_more_icon).setVisibility(View.GONE);
		}
		
		findViewById(R.id.header_right_button_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionMore();
			}
		});
		
		// The other button is labelled with the first member. In team mode selectTeamUser can
		// relabel it.
		if (users.size() > 0) {
			btnOther.setText(users.get(0).getName());
		}
		listView = (ListView) findViewById(R.id.list);
		// The layout given here is used only for date and system rows; the adapter inflates its
		// own layouts for the other row types.
		mAdapter = new MessageListAdapter(EditActivity.this, R.layout.chathistory_row_layout_system_msg, items, mMode);
		listView.setAdapter(mAdapter);
		listView.setSoundEffectsEnabled(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				clickChat(v, position);
			}
		});

		// Posted so the selection runs after the list has laid out its rows, which scrolls to the
		// last row.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getCount() - 1);
			}
		});

		btnOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTeamUser();
			}
		});

		btnMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.chathistory_send_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				writeMsg();
			}
		});

		findViewById(R.id.chathistory_attach_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPlus();
			}
		});
		
		final EditText et = (EditText) findViewById(R.id.chathistory_message_edit);
		et.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input turns transcript scrolling back on and leaves capture mode by
				// restoring the sender choice and the ads. Returning false lets the text field
				// still handle the touch and take focus.
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				returnNormal();
				return false;
			}
		});

		et.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Only the line theme swaps the send button image; it shows the send icon while
				// text is present and the other icon when the field is empty.
				if (mTheme.equals("line")) {
					if (s.toString().length() > 0) {
						((ImageView) findViewById(R.id.chathistory_send_button_image)).setImageResource(R.drawable.chatroom_ic_send);
					} else {
						((ImageView) findViewById(R.id.chathistory_send_button_image)).setImageResource(R.drawable.chatroom_ic_call);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// A new room gets its date line now, plus an invitation line in team mode. The first
		// saveMessage there creates the chat row and sets mMgid before the user can act.
		if (mMgid <= 0) {
			makeRoom();
		}
		
		Toast.makeText(EditActivity.this, "대화 후 메뉴 버튼을 눌러 캡쳐용으로 전환 하세요.", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item id, handled or not, is reported as consumed because the method returns true.
		switch (item.getItemId()) {
		case R.id.action_more:
			actionMore();
			return true;
		case R.id.action_prepare_capture:
			prepareCapture();
			return true;
		case android.R.id.home:
			finish();
			return true;
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.edit_activity_actions, menu);
	    return true;
	}
	
	@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean hasPermanentMenuKey(Context context) {
		ViewConfiguration vc = ViewConfiguration.get(context);
		return vc.hasPermanentMenuKey();
	}

	/**
	 * Reloads the room's messages from the database each time the screen returns and replaces the
	 * rows held in memory. clear and addAll keep the list object the adapter holds.
	 */
	protected void onResume() {

		List<Message> list = msgDA.getAllMessageByChat(mMgid);
		items.clear();
		items.addAll(list);
		mAdapter.notifyDataSetChanged();

		_amanager.onResume(this);
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		_amanager.onPause(this);
		super.onPause();
	}

	protected void onDestroy() {
		_amanager.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The original extras are copied first so the room id and mode written next take
		// precedence. After a new room is created or an invite switches to teamchat, recreation
		// reopens the saved room instead of making a new one.
		outState.putAll(getIntent().getExtras());
		outState.putLong("mid", mMgid);
		outState.putString("mode", mMode);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads the theme from preferences again rather than from mTheme. The line theme gets a
	 * wallpaper and an open icon; other themes get a solid background, the action bar colour and
	 * no send image.
	 */
	private void applyTheme() {
		if (pref.getTheme().equals("line")) {
			((ImageView) findViewById(R.id.header_right_button_img)).setImageResource(R.drawable.selector_header_icon_etc_open);
			findViewById(R.id.header_right_button_img).setVisibility(View.VISIBLE);
			
			getWindow().setBackgroundDrawableResource(R.drawable.default_wallpaper);
		} else {
			((ImageView) findViewById(R.id.header_right_button_img)).setImageResource(R.drawable.action_bar_more_icon);
			findViewById(R.id.header_right_button_img).setVisibility(View.VISIBLE);
			
			getWindow().setBackgroundDrawableResource(R.drawable.solid_d9d9d9);
			findViewById(R.id.header).setBackgroundResource(R.color.actionbar_background);

			findViewById(R.id.chathistory_send_button_image).setVisibility(View.GONE);
			
		}
	}

	/**
	 * In one-to-one mode this silently picks the single other member. In team mode it offers a
	 * choice when there are several members. Each path ends by marking every loaded message as
	 * read by the chosen member.
	 */
	private void selectTeamUser() {
		if (mMode.equals("onechat")) {
			if (users.size() > 0) {
				selectedUser = users.get(0);
				hasReadByUser(selectedUser.getId());
			}
		} else {
			// Names are listed in users order, so the dialog index maps directly back into users.
			String[] items = new String[users.size()];
			for (int i = 0; i < users.size(); i++) {
				items[i] = users.get(i).getName();
			}

			if (users.size() > 1) {
				new AlertDialog.Builder(EditActivity.this).setTitle("대화 상대자를 선택하세요. (선택시 대화 읽음)").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int whichButton) {
						User user = users.get(whichButton);
						selectedUser = user;
						btnOther.setText(selectedUser.getName());
						hasReadByUser(selectedUser.getId());
					}
				}).create().show();
			} else {
				// With exactly one member no dialog is shown, and that member becomes the sender.
				if (users.size() > 0) {
					selectedUser = users.get(0);
					btnOther.setText(selectedUser.getName());
				}
				hasReadByUser(selectedUser.getId());
			}
		}
	}

	/**
	 * Adds the given id to each loaded message's read list and skips messages that already contain
	 * it. Changed rows are written back in text form with ArrayList.toString, so ids 0 and 5 are
	 * stored as [0, 5]. The adapter shows the size of this list as the read count.
	 */
	private void hasReadByUser(Long uId) {
		for (int i = 0; i < items.size(); i++) {
			Message im = items.get(i);
			ArrayList<Long> ru = im.getRead_users();
			if (!ru.contains(uId)) {
				ru.add(uId);
				im.setRead_user_list(ru.toString());
				im.setRead_users(ru);
				msgDA.update(im);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The date separator is saved before the invitation so it sits above it. Both share the same
	 * real-time stamp, because baseTimeDiff is still 0 when onCreate runs this.
	 */
	private void makeRoom() {
		String date = StringUtils.convertToString(new Date(), "");
		Message des = new Message();
		des.setType(-1);
		des.setDate(date);
		saveMessage(des);

		if (mMode.equals("teamchat")) {
			Message msg = new Message();
			msg.setType(0);
			msg.setDate(date);

			String m = "";
			if (fromMe) {
				m = "회원님이 ";
				if (me.getName() != null) {
					m = me.getName() + " 님이 ";
				}

				int k = users.size();
				for (int h = 0; h < k; h++) {
					User user = users.get(h);
					if (h > 0) {
						m += ",";
					}
					m += user.getName();
				}
				m += " 님을 초대했습니다.";
				msg.setSubmemo(m);
			} else {
				// When a member invites: the text starts with that member's name, then my name or
				// a default, then each other member after a comma. The inviter is skipped by
				// comparing ids.
				m = selectedUser.getName() + " 님이 나";
				if (me.getName() != null) {
					m = selectedUser.getName() + " 님이 " + me.getName();
				}

				int h = 0;
				int k = users.size();
				for (; h < k; h++) {
					User user = users.get(h);
					if (selectedUser.getId() != user.getId()) {
						m += ",";
						m += user.getName();
					}
				}
				m += " 님을 초대했습니다.";
				msg.setSubmemo(m);
			}

			saveMessage(msg);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Index 3 only closes the dialog.
	 */
	public void actionMore() {
		String[] items = new String[4];

		items[0] = "대화상대 초대하기";
		items[1] = "대화상대 내보내기";
		items[2] = "캡쳐용으로 변경";
		items[3] = "취소";

		new AlertDialog.Builder(EditActivity.this).setTitle("옵션").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				if (whichButton == 0) {
					inviteUser();
				} else if (whichButton == 1) {
					selectOutUser();
				} else if (whichButton == 2) {
					prepareCapture();
				}
			}
		}).create().show();
	}

	/**
	 * Rows of type 1 and 2 (written text) also get edit and copy entries. Date and system rows get
	 * only date/time, delete and cancel. The list has either 3 or 5 entries, so the click is
	 * dispatched by comparing labels rather than indexes.
	 */
	private void clickChat(final View v, final int position) {
		List<String> fl = new ArrayList<String>();
		fl.add("날짜/시간 변경");

		Message item = items.get(position);

		if (item.getType() == 1 || item.getType() == 2) {
			fl.add(getString(R.string.modify_chat));
			fl.add(getString(R.string.copy_chat));
		}
		fl.add("삭제");
		fl.add("취소");

		final CharSequence[] sitems = fl.toArray(new String[fl.size()]);

		new AlertDialog.Builder(EditActivity.this).setTitle(R.string.chat_option).setItems(sitems, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(final DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				if (sitems[whichButton].equals("날짜/시간 변경")) {
					// Date separator rows (type -1) change their calendar day; every other row
					// changes its clock time.
					if (items.get(position).getType() == -1) {
						changeDate(position);
					} else {
						changeTime(position);
					}
				} else if (sitems[whichButton].equals(getString(R.string.modify_chat))) {
					modifyChat(v, position);
				} else if (sitems[whichButton].equals("삭제")) {
					deleteChat(v, position);
				} else if (sitems[whichButton].equals("취소")) {
				} else if (sitems[whichButton].equals("복사하기")) {
					Message om = items.get(position);
					if (!StringUtils.isNullOrEmpty(om.getMemo())) {
						// Devices before Honeycomb only have the text ClipboardManager. Later ones
						// use ClipData through the content ClipboardManager.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(om.getMemo());
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("chat", om.getMemo());
							clipboard.setPrimaryClip(clip);
						}

						Toast.makeText(EditActivity.this, "복사 되었습니다.", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EditActivity.this, "복사 할 수 없습니다.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).create().show();

	}

	/**
	 * The row slides out first. The database delete and the list removal happen only when the
	 * animation ends. The position is stored in selectedRow because the listener runs later.
	 */
	private void deleteChat(final View v, final int position) {
		Animation anim = AnimationUtils.loadAnimation(EditActivity.this, R.anim.slide_out_to_right);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				msgDA.delMessage(items.get(selectedRow));
				items.remove(selectedRow);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		selectedRow = position;
		v.startAnimation(anim);
	}

	/**
	 * Edits the memo on the Message already in items, so the row changes without a reload. Empty
	 * input shows an alert and leaves the message as it was.
	 */
	public void modifyChat(View v, int position) {
		final Message msg = items.get(position);
		final EditText input = new EditText(EditActivity.this);
		input.setText(msg.getMemo());
		new AlertDialog.Builder(EditActivity.this).setTitle(getString(R.string.modify_chat)).setMessage("대화를 수정할 수 있습니다.").setView(input).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String data = input.getText().toString();
				if (StringUtils.isNullOrEmpty(data)) {
					Utils.showAlert(EditActivity.this, "안내", "내용을 꼭 입력해주세요.");
					return;
				}
				msg.setMemo(data);
				msgDA.update(msg);
				mAdapter.notifyDataSetChanged();
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * The current date string goes to the picker fragment under the date argument. The picked hour
	 * and minute are written into the stored date and the row is saved.
	 */
	private void changeTime(int position) {
		final Message msg = items.get(position);
		DialogFragment newFragment = new TimePickerDialogFragment(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String f = String.format("2021-01-01 %2d:%2d:00", hourOfDay, minute);
				msg.setDate(f);
				msgDA.update(msg);
				mAdapter.notifyDataSetChanged();
			}
		});
		Bundle b = new Bundle();
		b.putString("date", msg.getDate());
		newFragment.setArguments(b);
		newFragment.show(getSupportFragmentManager(), "date_dialog");
	}

	/**
	 * The picked day is stored with a fixed 10:10 time. The picker's month is zero-based, hence
	 * the +1: month 0 is written as 1.
	 */
	private void changeDate(int position) {
		final Message msg = items.get(position);
		DialogFragment newFragment = new DatePickerDialogFragment(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				String date = String.format("%4d-%2d-%2d %2d:%2d:00", year, (month + 1), day, 10, 10);
				msg.setDate(date);
				msgDA.update(msg);
				mAdapter.notifyDataSetChanged();
			}
		});

		Bundle b = new Bundle();
		b.putString("date", msg.getDate());
		newFragment.setArguments(b);
		newFragment.show(getSupportFragmentManager(), "date_dialog");
	}
	
	/**
	 * When the sender radio group is hidden (capture mode), the plus button saves a screenshot
	 * instead of opening the menu.
	 */
	private void selectPlus() {
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		if (findViewById(R.id.who).getVisibility() == View.GONE) {
			screenCapture();
		} else {
			final String[] items = new String[3];
			items[0] = getString(R.string.get_gallery);
			items[1] = "날짜선 추가하기";
			items[2] = "기준시간 변경하기";

			new AlertDialog.Builder(EditActivity.this).setTitle("추가기능").setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					if (whichButton == 0) {
						startActivityGallery(1);
					} else if (whichButton == 1) {
						pickDate();
					} else if (whichButton == 2) {
						changeBaseTime();
					}
				}
			}).create().show();
		}
	}

	/**
	 * Asks any app that can supply an image. The result arrives under REQUEST_GALLERY, and type is
	 * remembered for the crop step.
	 */
	public void startActivityGallery(int type) {
		mGalleryType = type;

		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * The crop screen gets the file path and the scale flag. Its result comes back under
	 * REQUEST_CROP_DATA.
	 */
	public void startActivityCrop(File file) {
		final String filePath = file.getPath();
		Intent intent = new Intent(EditActivity.this, CropImage.class);
		intent.putExtra("image-path", filePath);
		intent.putExtra("scale", true);
		startActivityForResult(intent, REQUEST_CROP_DATA);
	}

	protected void onActivityResult(int requestCode, int resultCode, final Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);

		// Exceptions raised while handling any result, including those from a null data intent,
		// are caught here and logged.
		try {
			switch (requestCode) {
			case REQUEST_CAMERA: {
				try {
					startActivityCrop(mPhotoFile);
				} catch (Exception e) {
					if (e.getMessage() != null) {
						Log.e("Log", e.getMessage());
					}
				}
				break;
			}
			case REQUEST_GALLERY: {
				try {
					// The temporary copy lives in the disk cache dir. An existing file is deleted
					// first so the new picture replaces it; otherwise the parent directory is
					// created.
					if (mFile == null) {
						mFile = Utils.getDiskCacheDir(EditActivity.this.getApplicationContext(), TEMP_PHOTO_FILE_NAME);
					}

					if (mFile.isFile()) {
						mFile.delete();
						mFile = Utils.getDiskCacheDir(EditActivity.this.getApplicationContext(), TEMP_PHOTO_FILE_NAME);
					} else {
						if (!mFile.getParentFile().exists()) {
							mFile.getParentFile().mkdirs();
						}
					}

					// The picked content is copied into the temp file because startActivityCrop
					// takes a file path. Both streams are closed before cropping starts.
					try (InputStream inputStream = getContentResolver().openInputStream(dataIntent.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(mFile)) {
						Utils.copyStream(inputStream, fileOutputStream);
					}

					startActivityCrop(mFile);
				} catch (final Exception e) {
					Log.e("LOG", "Error while creating temp file", e);
				}
				break;
			}
			case REQUEST_CROP_DATA: {
				// The path returned by the cropper, the file the crop was started on, is checked for
				// null and then read, so a screen recreated meanwhile still finds the image.
				String path = dataIntent.getStringExtra("image-path");
				if (path == null) {
					Utils.showAlert(EditActivity.this, "오류", "죄송합니다. 이미지를 가져올 수 없습니다. 개발자에게 알려주세요. CUI001");
					return;
				}
				
				try {
					Bitmap b = BitmapFactory.decodeFile(path);
					// Only a gallery pick started with type 1 becomes a picture message.
					if (mGalleryType == 1) {
						getImageViewBitmap(b);
					}
				} catch (OutOfMemoryError e) {
					Toast.makeText(EditActivity.this, "메모리가 부족합니다. 다른 앱을 종료 후 시도해주세요.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("Log", e.getMessage());
			}
		}
	}
	
	/**
	 * Saves a scaled JPEG copy of the cropped picture in the app's img folder. It then stores a
	 * type 3 message pointing at that file, sent by selectedUser.
	 */
	private void getImageViewBitmap(Bitmap bitmap) {
		File f = Utils.getDiskFileDir(EditActivity.this.getApplicationContext(), "img");
		if (!f.exists()) {
			f.mkdirs();
		}
		// The name uses seconds since the epoch. Two pictures saved within the same second share a
		// file, and the second replaces the first.
		Long tsLong = System.currentTimeMillis() / 1000;
		String timestamp = tsLong.toString();

		File mFile = new File(f, "img_" + timestamp + ".jpeg");
		FileOutputStream out = null;

		try {
			if (mFile.isFile()) {
				mFile.delete();
				mFile.createNewFile();
			}
			out = new FileOutputStream(mFile, false);
			
			
			// Fits the longer side to 512 pixels and keeps the aspect ratio. Example: 2000x1000
			// gives 512x256 and 1000x2000 gives 256x512. Smaller pictures are scaled up in the
			// same way.
			int bh = bitmap.getHeight();
			int bw = bitmap.getWidth();
			int h = 512;
			int w = 512;
			if (bw >= bh) {
				h = (int) (bh * (512f / bw));
				w = 512;
			} else {
				w = (int) (bw * (512f / bh));
				h = 512;
			}
			
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, w, h, false);

			thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);

			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.who);

			Message msg = new Message();
			msg.setType(3);
			// Mine or received follows the checked sender button, which saveMessage reads again.
			if (radioGroup.getCheckedRadioButtonId() == R.id.me) {
				msg.setIs_me(true);
			} else {
				msg.setIs_me(false);
			}
			
			// The stamp is the current time plus baseTimeDiff, the same rule writeMsg uses.
			String date = StringUtils.convertToString(new Date(new Date().getTime() + baseTimeDiff), "");
			msg.setDate(date);
			msg.setMedia_image(mFile.getAbsolutePath());
			msg.setSent_user_id(selectedUser.getId());
			
			saveMessage(msg);
			
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("Log", "file create error : " + e.getMessage());
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed even when scaling or saving failed.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				Log.e("Log", "file create error : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens a time picker whose title comes from the title argument. Only the picked hour and
	 * minute are used.
	 */
	private void changeBaseTime() {
		DialogFragment newFragment = new TimePickerDialogFragment(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				long now = (new Date()).getTime();
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				
				Date newDate = calendar.getTime();
				long select = newDate.getTime();
				
				// This is the offset in milliseconds between the picked clock time today and the
				// moment of picking. writeMsg, pictures, invitations and removals add it to the current
				// time. Example: picking 09:30 at 14:00 gives -16,200,000, so a message written at
				// 14:10 is stamped 09:40. Seconds and milliseconds stay at the current time, so
				// the offset is exact only to within the moment between the two clock reads.
				baseTimeDiff = select - now;
			}
		});
		Bundle b = new Bundle();
		b.putString("title", "기준이 될 시간을 선택하세요.");
		newFragment.setArguments(b);
		newFragment.show(getSupportFragmentManager(), "date_dialog");
	}

	/**
	 * Adds a date separator row for the picked day at a fixed 10:10 time. fired turns a repeated
	 * onDateSet call from the same dialog into a no-op, so one pick adds at most one row.
	 */
	private void pickDate() {
		DialogFragment newFragment = new DatePickerDialogFragment(new DatePickerDialog.OnDateSetListener() {
			boolean fired = false;

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				if (fired) {
					return;
				}
				String date = String.format("%4d-%2d-%2d %2d:%2d:00", year, (month + 1), day, 10, 10);
				Message msg = new Message();
				msg.setType(-1);
				msg.setDate(date);
				saveMessage(msg);
				mAdapter.notifyDataSetChanged();
				fired = true;
			}
		});
		newFragment.show(getSupportFragmentManager(), "date_dialog");
	}
	
	/**
	 * Writes the screenshot as a full-quality JPEG to the file returned by
	 * Utils.getOutputMediaFile, then registers it with the media scanner. A null bitmap from
	 * takeScreenshot makes compress throw, which lands in the NullPointerException branch.
	 */
	private void screenCapture() {
		File mediaStorageDir = Utils.getOutputMediaFile("라인수정", "");
		
		if (mediaStorageDir == null) {
			Toast.makeText(EditActivity.this, "폴더를 생성할 수 없습니다. helpdesk@mail.example 으로 안드로이드 버전을 알려주세요.", Toast.LENGTH_LONG).show();
			return;
		}

		Bitmap v = takeScreenshot(EditActivity.this);
		try (FileOutputStream fos = new FileOutputStream(mediaStorageDir)) {
			v.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush(); 
			galleryAddPic(mediaStorageDir.getPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(EditActivity.this, "캡쳐를 할 수 없습니다.", Toast.LENGTH_LONG).show();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(EditActivity.this, "캡쳐를 할 수 없습니다.", Toast.LENGTH_LONG).show();
			return;
		} catch (NullPointerException e) {
			Toast.makeText(EditActivity.this, "캡쳐를 할 수 없습니다.", Toast.LENGTH_LONG).show();
			return;
		}

		Toast.makeText(EditActivity.this, "캡쳐 되었습니다. " + mediaStorageDir.getPath(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Broadcasts a media scan for the file so gallery apps list the new capture.
	 */
	private void galleryAddPic(String p) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(p);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Takes the decor view's drawing cache and cuts off the status bar, whose height is the top of
	 * the visible display frame. Example: a 1080x1920 display with a 75-pixel status bar gives a
	 * 1080x1845 bitmap starting at row 75. On OutOfMemoryError it shows a toast and returns null.
	 */
	public static Bitmap takeScreenshot(Activity activity) {
		View rootView = activity.getWindow().getDecorView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		Bitmap bitmap = rootView.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		try {
			Bitmap bm = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
			rootView.destroyDrawingCache();
			return bm;
		} catch (OutOfMemoryError e) {
			Toast.makeText(activity, "메모리가 부족합니다. 다른 앱 종료 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	
	/**
	 * A hidden sender radio group is the capture-mode flag that selectPlus and returnNormal read.
	 * Hiding the ads as well keeps them out of the screenshot.
	 */
	private void prepareCapture() {
		Toast.makeText(EditActivity.this, "+버튼을 누르면 앱에서 캡쳐가 됩니다. (또는 기기 자체 캡쳐를 하세요.)", Toast.LENGTH_SHORT).show();
		findViewById(R.id.who).setVisibility(View.GONE);
		findViewById(R.id.ads).setVisibility(View.GONE);
	}

	/**
	 * Does nothing unless capture mode is on, so every touch on the input field can call it.
	 */
	private void returnNormal() {
		if (findViewById(R.id.who).getVisibility() == View.GONE) {
			findViewById(R.id.who).setVisibility(View.VISIBLE);
			findViewById(R.id.ads).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removing a participant writes a system line, drops them from users, and stores the rebuilt
	 * title, id list and member count on the chat. The chat mode is left unchanged.
	 */
	private void selectOutUser() {
		// Dialog entries follow users order, so whichButton indexes users directly.
		final String[] items = new String[users.size()];
		for (int i = 0; i < users.size(); i++) {
			items[i] = users.get(i).getName();
		}

		new AlertDialog.Builder(EditActivity.this).setTitle("내보낼 친구를 선택하세요.").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int whichButton) {
				User user = users.get(whichButton);

				Date now = new Date();
				Date newDate = new Date(now.getTime() + baseTimeDiff);
				
				Message msg = new Message();
				msg.setType(0);
				String date = StringUtils.convertToString(newDate, "");
				msg.setDate(date);
				String m = user.getName() + "님이 대화방을 나갔습니다.";
				msg.setSubmemo(m);
				// The leave line is saved before the member is removed from users.
				saveMessage(msg);

				users.remove(whichButton);

				// Title and id list are rebuilt from the shorter users list. Removing A from [A
				// (id 3), B (id 7)] leaves title B and list 7.
				makeTitleAndUserString();
				findViewById(R.id.header_title_count).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.header_title_count)).setText("("+(users.size()+1)+")");
				((TextView) findViewById(R.id.header_title)).setText(roomTitle);
				chatInfo.setTitle(roomTitle);
				chatInfo.setUsers(mList);
				chatInfo.setNum_users(users.size()+1);
				chatDA.update(chatInfo);

				mAdapter.notifyDataSetChanged();
			}
		}).create().show();
	}

	/**
	 * Offers every stored user except me and the current members. If none are left, an alert shows
	 * and no dialog opens.
	 */
	private void inviteUser() {
		List<User> list = userDA.getAllUser();
		final ArrayList<User> items = new ArrayList<User>();
		boolean f = false;
		for (User u : list) {
			if (me != null && u.getId() == me.getId()) {
				continue;
			}

			f = false;
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getId() == u.getId()) {
					f = true;
					break;
				}
			}

			if (f == false) {
				items.add(u);
			}
		}

		if (items.size() == 0) {
			Utils.showAlert(EditActivity.this, "안내", "더이상 초대할 친구가 없습니다.");
			return;
		}

		final String[] sitems = new String[items.size()];
		// Checked state for each candidate, indexed like items. The dialog starts with nothing
		// checked, and each tap updates the entry.
		final boolean[] sselection = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			sitems[i] = items.get(i).getName();
		}

		new AlertDialog.Builder(EditActivity.this).setTitle("초대할 대화 상대를 선택하세요.").setMultiChoiceItems(sitems, null, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				sselection[which] = isChecked;
			}
		}).setNeutralButton("다른사람이초대", new DialogInterface.OnClickListener() {
			// When someone else invites, nobody is added here; selectInvitedUser adds the invitees
			// once a host has been picked.
			public void onClick(DialogInterface dialog, int whichButton) {
				ArrayList<User> selected = new ArrayList<User>();

				for (int i = 0; i < sselection.length; i++) {
					if (sselection[i] == true) {
						selected.add(items.get(i));
					}
				}

				if (selected.size() > 0) {
					selectInvitedUser(selected);
				} else {
					Toast.makeText(EditActivity.this, "1명 이상 선택해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		}).setPositiveButton("내가초대", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ArrayList<User> selected = new ArrayList<User>();

				for (int i = 0; i < sselection.length; i++) {
					if (sselection[i] == true) {
						User du = items.get(i);
						selected.add(du);
						users.add(du);
					}
				}

				if (selected.size() > 0) {
					mMode = "teamchat";
					String m = "";
					if (me.getName() != null) {
						m = me.getName() + "님이 ";
					} else {
						m = "회원님이 ";
					}

					int h = 0;
					int k = selected.size();
					for (; h < k; h++) {
						User user = selected.get(h);
						if (h > 0) {
							m += ",";
						}
						m += user.getName();
					}
					m += "님을 초대했습니다.";

					Date now = new Date();
					Date newDate = new Date(now.getTime() + baseTimeDiff);
					String date = StringUtils.convertToString(newDate, "");
					
					Message msg = new Message();
					msg.setType(0);
					msg.setDate(date);
					msg.setSubmemo(m);
					saveMessage(msg);

					makeTitleAndUserString();

					findViewById(R.id.header_title_count).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.header_title_count)).setText("("+(users.size()+1)+")");
					((TextView) findViewById(R.id.header_title)).setText(roomTitle);
					chatInfo.setTitle(roomTitle);
					chatInfo.setUsers(mList);
					chatInfo.setNum_users(users.size()+1);
					chatInfo.setMode("teamchat");
					// The adapter keeps its own copy of the mode, so it has to be updated here for
					// names and read counts to switch to team style.
					mAdapter.mMode = mMode;
					chatDA.update(chatInfo);
					
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(EditActivity.this, "1명 이상 선택해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("취소", null).create().show();

	}

	/**
	 * Joins names into roomTitle and ids into mList with commas and no spaces. Members A (id 3)
	 * and B (id 7) give A,B and 3,7. An empty users list leaves both empty.
	 */
	private void makeTitleAndUserString() {
		roomTitle = "";
		mList = "";
		for (User u : users) {
			if (!StringUtils.isNullOrEmpty(roomTitle)) {
				roomTitle += ",";
				mList += ",";
			}
			roomTitle += u.getName();
			mList += String.valueOf(u.getId());
		}
	}

	/**
	 * The host is chosen from the current members. The invitation line starts with the host's name
	 * and lists the invitees. The invitees are added to users only after that line is saved, and
	 * then the chat row is updated with the new title, ids, count and teamchat mode.
	 */
	public void selectInvitedUser(final ArrayList<User> teamList) {
		final String[] items = new String[users.size()];
		for (int i = 0; i < users.size(); i++) {
			items[i] = users.get(i).getName();
		}

		new AlertDialog.Builder(EditActivity.this).setTitle("초대를 할 사람(호스트)을 선택하세요.").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int whichButton) {
				String nU = items[whichButton];
				mMode = "teamchat";
				String msgTxt = nU + "님 ";
				int h = 0;
				int k = teamList.size();
				for (; h < k; h++) {
					User user = teamList.get(h);
					if (h > 0) {
						msgTxt += ",";
					}
					msgTxt += user.getName();
				}
				msgTxt += "님을 초대했습니다.";

				Date now = new Date();
				Date newDate = new Date(now.getTime() + baseTimeDiff);
				
				Message msg = new Message();
				msg.setType(0);
				String date = StringUtils.convertToString(newDate, "");
				msg.setDate(date);
				msg.setSubmemo(msgTxt);
				saveMessage(msg);

				for (int i = 0; i < teamList.size(); i++) {
					User u = teamList.get(i);
					users.add(u);
				}

				makeTitleAndUserString();
				findViewById(R.id.header_title_count).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.header_title_count)).setText("("+(users.size()+1)+")");
				((TextView) findViewById(R.id.header_title)).setText(roomTitle);
				chatInfo.setTitle(roomTitle);
				chatInfo.setUsers(mList);
				chatInfo.setNum_users(users.size()+1);
				chatInfo.setMode("teamchat");
				mAdapter.mMode = mMode;
				chatDA.update(chatInfo);
				mAdapter.notifyDataSetChanged();
			}
		}).create().show();
	}
	
	/**
	 * Needs a checked sender button and non-empty text, and each missing item shows an alert. The
	 * me button gives type 1 and the other button type 2. The sender id comes from selectedUser in
	 * both cases, and the input is cleared after saving.
	 */
	private void writeMsg() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.who);
		if (radioGroup.getCheckedRadioButtonId() == -1) {
			Utils.showAlert(EditActivity.this, "알림", "누가 메세지를 보내는지 선택해주세요. 상대방/나");
			return;
		}

		EditText et = (EditText) findViewById(R.id.chathistory_message_edit);
		String data = et.getText().toString();

		if (StringUtils.isNullOrEmpty(data)) {
			Utils.showAlert(EditActivity.this, "알림", "메세지를 입력해주세요.");
			return;
		}

		Message msg = new Message();
		if (radioGroup.getCheckedRadioButtonId() == R.id.me) {
			msg.setType(1);
		} else {
			msg.setType(2);
		}
		
		Date now = new Date();
		Date newDate = new Date(now.getTime() + baseTimeDiff);
		String date = StringUtils.convertToString(newDate, "");
		
		msg.setDate(date);
		msg.setMemo(data);
		msg.setSent_user_id(selectedUser.getId());
		saveMessage(msg);

		et.setText("");
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * On first use it creates and inserts the chat row from the current title, mode, member list
	 * and count (users plus one), then ties the message to mMgid. is_me follows the checked sender
	 * button at save time, which covers system and date rows too.
	 */
	public void saveMessage(Message msg) {
		if (chatInfo == null) {
			chatInfo = new Chat();
			chatInfo.setTitle(roomTitle);
			chatInfo.setMe(me.getId());
			chatInfo.setMode(mMode);
			chatInfo.setNum_users(users.size()+1);
			chatInfo.setUsers(mList);
			chatInfo.setDate(StringUtils.convertToString(new Date(), ""));
			mMgid = chatDA.addChat(chatInfo);
		}
		
		msg.setChat_id(mMgid);
		ArrayList<Long> uids = new ArrayList<Long>();
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.who);
		if (radioGroup.getCheckedRadioButtonId() == R.id.me) {
			msg.setIs_me(true);
			int k= users.size();
			for(int i=0; i<k; i++) {
				uids.add(users.get(i).getId());
			}
		} else {
			msg.setIs_me(false);
			uids.add(0L);
			int k= users.size();
			for(int i=0; i<k; i++) {
				User u = users.get(i);
				if (u.getId() == selectedUser.getId()) {
					continue;
				} else {
					uids.add(u.getId());
				}
			}
		}
		
		// The chat's last message date comes from every saved message. Its last message text
		// changes only for messages with a memo, so date, system and picture rows leave the
		// preview text alone.
		chatInfo.setLast_msg_date(msg.getDate());
		if (!StringUtils.isNullOrEmpty(msg.getMemo())) {
			chatInfo.setLast_msg(msg.getMemo());
		}
		chatDA.update(chatInfo);
		msgDA.addMessage(msg);		
		
		// The message is appended in memory after the database insert; onResume later reloads
		// everything in stored order.
		items.add(msg);

		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows Message rows from a list it shares with the activity. The superclass gets no data, so
	 * getCount reads the shared list directly. It opens its own database adapter to look up sender
	 * names and pictures.
	 */
	public static class MessageListAdapter extends ArrayAdapter<Message> {
		private List<Message> items = new ArrayList<Message>();
		int screenWidth;
		Context context;
		String mMode;
		int layout = 0;
		UserDA userDA;

		public MessageListAdapter(Context context, int layout, List<Message> items, String m) {
			super(context, layout);
			this.context = context;
			this.items = items;
			this.layout = layout;
			mMode = m;
			BTDbAdapter helper = new BTDbAdapter(context);
			userDA = new UserDA(helper.getHelper());
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Picture messages split into view type 3 (mine) and 4 (received), so recycled views match
		 * their layout. Other rows use their message type as the view type.
		 */
		@Override
		public int getItemViewType(int position) {
			Message item = items.get(position);
			if (item.getType() == 3) {
				if (item.getIs_me()) {
					return 3;					
				} else {
					return 4;					
				}
			} else {
				return item.getType();
			}
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		/**
		 * A new row's layout is picked from the message type, and its views are cached in a
		 * ViewHolder stored as the tag. Recycled rows reuse that holder. Layouts are inflated
		 * without a parent.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Message msg = items.get(position);

			ViewHolder holder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				if (msg.getType() == 0 || msg.getType() == -1) {
					v = vi.inflate(layout, null);
					holder.msg = (TextView) v.findViewById(R.id.chathistory_row_system_msg_date);
					holder.submemo = (TextView) v.findViewById(R.id.chathistory_row_system_msg_text);
				} else if (msg.getType() == 1) {
					v = vi.inflate(R.layout.chathistory_row_layout_send, null);
					holder.count = (TextView) v.findViewById(R.id.chathistory_row_read_count);
					holder.frameLayout = (FrameLayout) v.findViewById(R.id.chathistory_row_message_layout);
					holder.frameLayout.setBackgroundResource(R.drawable.chathistory_my_text_bg);
					View child = vi.inflate(R.layout.chathistory_row_send_msg_text, holder.frameLayout, false);
					holder.frameLayout.addView(child);
				} else if (msg.getType() == 2) {
					v = vi.inflate(R.layout.chathistory_row_layout_receive_horizontal, null);
					holder.imageProfile = (ImageView) v.findViewById(R.id.chathistory_row_thumbnail);
					holder.name = (TextView) v.findViewById(R.id.chathistory_row_sender);
					if (mMode.equals("onechat")) {
						holder.name.setVisibility(View.GONE);						
					}

					holder.frameLayout = (FrameLayout) v.findViewById(R.id.chathistory_row_message_layout);
					holder.frameLayout.setBackgroundResource(R.drawable.chathistory_other_text_bg);
					View child = vi.inflate(R.layout.chathistory_row_receive_msg_text, holder.frameLayout, false);
					holder.frameLayout.addView(child);
				} else if (msg.getType() == 3) {
					if (msg.getIs_me()) {
						v = vi.inflate(R.layout.chathistory_row_layout_send, null);
						holder.count = (TextView) v.findViewById(R.id.chathistory_row_read_count);
						holder.frameLayout = (FrameLayout) v.findViewById(R.id.chathistory_row_message_layout);
						View child = vi.inflate(R.layout.chathistory_row_send_msg_image, null);
						holder.frameLayout.addView(child);
						holder.image = (MaskedImageView) holder.frameLayout.findViewById(R.id.chathistory_row_send_image);
					} else {
						v = vi.inflate(R.layout.chathistory_row_layout_receive_horizontal, null);
						holder.frameLayout = (FrameLayout) v.findViewById(R.id.chathistory_row_message_layout);
						View child = vi.inflate(R.layout.chathistory_row_receive_msg_image, null);
						holder.frameLayout.addView(child);
						holder.imageProfile = (ImageView) v.findViewById(R.id.chathistory_row_thumbnail);
						holder.name = (TextView) v.findViewById(R.id.chathistory_row_sender);
						if (mMode.equals("onechat")) {
							holder.name.setVisibility(View.GONE);							
						}
						holder.image = (MaskedImageView) holder.frameLayout.findViewById(R.id.chathistory_row_receive_image);
					}
				}
				holder.textViewDate = (TextView) v.findViewById(R.id.chathistory_row_date);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			if (msg != null) {
				if (msg.getType() == 0 || msg.getType() == -1) {
					// Date separator rows have no submemo and show only the short date. System
					// lines show the time and their text.
					if (StringUtils.isNullOrEmpty(msg.getSubmemo())) {
						holder.msg.setText(StringUtils.convertDateShort(msg.getDate()));
						holder.submemo.setVisibility(View.GONE);
					} else {
						holder.msg.setText(StringUtils.convertTime(msg.getDate()));
						holder.submemo.setText(msg.getSubmemo());
						holder.submemo.setVisibility(View.VISIBLE);
					}
				} else if (msg.getType() == 1) {
					((TextView) holder.frameLayout.findViewById(R.id.chathistory_row_send_msg)).setText(msg.getMemo());
					holder.textViewDate.setText(StringUtils.convertTime(msg.getDate()));
					
					// The count is the number of ids in the message's read list. Team chats show
					// that number, one-to-one chats a plain read label, and zero hides the label.
					int k = msg.getRead_users().size();
					if (k > 0) {
						if (mMode.equals("teamchat")) {
							holder.count.setText(k + "명 읽음");
						} else {
							holder.count.setText("읽음");							
						}
						holder.count.setVisibility(View.VISIBLE);
					} else {
						holder.count.setVisibility(View.GONE);
					}
				} else if (msg.getType() == 2) {
					((TextView) holder.frameLayout.findViewById(R.id.chathistory_row_recv_msg)).setText(msg.getMemo());
					holder.textViewDate.setText(StringUtils.convertTime(msg.getDate()));
					// The sender is looked up by id on each bind. An unknown id leaves name and
					// picture untouched. A sender with no stored picture gets the default image.
					User u = userDA.getUserById(msg.getSent_user_id());
					if (u != null) {
						holder.name.setText(u.getName());
						if (u != null && !StringUtils.isNullOrEmpty(u.getImage())) {
							holder.imageProfile.setImageBitmap(BitmapFactory.decodeFile(u.getImage()));
						} else {
							holder.imageProfile.setImageResource(R.drawable.noimg_c2);
						}
					}
				} else if (msg.getType() == 3) {
					if (!StringUtils.isNullOrEmpty(msg.getMedia_image())) {
						try {
							File f = new File(msg.getMedia_image());
							Bitmap b = BitmapFactory.decodeFile(f.getPath());
							// 80 wide and 120 high are the fallback sizes when the file cannot be
							// decoded.
							int bh = 120;
							int bw = 80;
							if (b != null) {
								bw = b.getWidth();
								bh = b.getHeight();
							}
							
							// scale to a fixed height for portrait images, a fixed width otherwise
							if (bh > bw) {
								// Example at 2 pixels per dp: a 600x900 picture gets height 240
								// and width 600*240/900 = 160.
								int th = (int) DisplayUtils.convertDpToPixel(120.0F, context);
								bw = bw * th / bh;
								bh = th;
								
								holder.image.getLayoutParams().height = bh;
								holder.image.getLayoutParams().width = bw;
							} else {
								// Example at 2 pixels per dp: a 900x600 picture gets width 160 and
								// height 600*160/900 = 106 after integer division. Square pictures
								// take this branch too.
								int tw = (int) DisplayUtils.convertDpToPixel(80.0F, context);
								bh = bh * tw / bw;
								bw = tw;
								
								holder.image.getLayoutParams().height = bh;
								holder.image.getLayoutParams().width = bw;
							}
													
							if (msg.getIs_me()) {
								holder.image.setImageBitmap(b);
								holder.textViewDate.setText(StringUtils.convertTime(msg.getDate()));

								int k = msg.getRead_users().size();
								if (k > 0) {
									if (mMode.equals("teamchat")) {
										holder.count.setText(k + "명 읽음");
									} else {
										holder.count.setText("읽음");										
									}
									holder.count.setVisibility(View.VISIBLE);
								} else {
									holder.count.setVisibility(View.GONE);
								}
							} else {
								holder.image.setImageBitmap(b);
								holder.textViewDate.setText(StringUtils.convertTime(msg.getDate()));
								User u = userDA.getUserById(msg.getSent_user_id());
								if (u != null) {
									holder.name.setText(u.getName());
									if (u != null && !StringUtils.isNullOrEmpty(u.getImage())) {
										holder.imageProfile.setImageBitmap(BitmapFactory.decodeFile(u.getImage()));
									} else {
										holder.imageProfile.setImageResource(R.drawable.noimg);
									}
								}
							}
						} catch (OutOfMemoryError e) {
							Toast.makeText(context, "메모리가 부족합니다. 실행되는 다른 앱을 중지 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			return v;
		}

		/**
		 * Views cached for one row. Which fields are set depends on the row type, and binding
		 * reads only the fields its type filled.
		 */
		private static class ViewHolder {
			TextView msg;
			TextView count;
			TextView name;
					
			TextView mvoip_message_btn;
			ImageView sticker;
			ImageView imageProfile;
			
			FrameLayout frameLayout;		
			RelativeLayout mediaLayout;

			TextView textViewDate;
			View viewSending;
			
			TextView submemo;
			
			MaskedImageView image;
		}
	}

}
