/*
 * Shows the stored users as a list: a header row, the "me" user, a second header, then every other
 * user sorted by name. onCreate opens BTDbAdapter and builds UserDA from its helper; onCreateView
 * binds an empty list to UserListAdapter; onResume rebuilds the rows from the database each time
 * the fragment resumes, so edits made in other activities appear. Tapping a row opens a dialog
 * whose choices start EditActivity for one-to-one or group chat, open AddUserActivity to edit, or
 * delete the user. Every action turns the tapped position back into a User through the shared
 * items list.
 */
package cyvalor.msgeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cyvalor.msgeditor.model.BTDbAdapter;
import cyvalor.msgeditor.model.User;
import cyvalor.msgeditor.model.UserDA;
import cyvalor.util.StringUtils;
import cyvalor.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserListFragment extends Fragment {

	private ListView listView;
	BTDbAdapter mDb;
	/**
	 * Built in onCreate from mDb's helper and used for every read and delete in this fragment.
	 */
	UserDA userDA;
	/**
	 * After onResume this is the same list object the adapter holds, so click positions from the
	 * ListView index straight into it, header rows included.
	 */
	List<User> items; // data source of list
	private UserListAdapter mAdapter = null;
	View convertView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDb = new BTDbAdapter(this.getActivity());
		userDA = new UserDA(mDb.getHelper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		convertView = inflater.inflate(R.layout.activity_friendlist, container,
				false);
		// Starts empty so the adapter has a list to count before onResume fills it.
		items = new ArrayList<User>();
		listView = (ListView) convertView.findViewById(R.id.list);
		mAdapter = new UserListAdapter(getActivity(), R.layout.friendlist_item,
				items);
		listView.setAdapter(mAdapter);
		listView.setSoundEffectsEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				selectUser(position);
			}
		});
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter stays null until onCreateView has run, so the rebuild is skipped before the
		// view exists.
		if (mAdapter != null) {
			items = new ArrayList<User>();
			List<User> friends = userDA.getAllUser();
			// Sorted in place by name before the rows are built, so friends appear in that order.
			sortList(friends);
			// Header rows are plain User objects flagged isHeader; the adapter draws them with the
			// title layout.
			User friends_header = new User();
			friends_header.setIsHeader(true);
			friends_header.setName("프로필");
			items.add(friends_header);
			// The me user always lands at index 1, which getView treats as the profile row.
			User me_user = userDA.getMe();
			items.add(me_user);
			User friendlist_header = new User();
			friendlist_header.setIsHeader(true);
			friendlist_header.setName("친구");
			items.add(friendlist_header);
			// Users flagged isMe are skipped here because me was already added at index 1.
			for (User user : friends) {
				if (!user.getIsMe()) {
					items.add(user);
				}
			}
			// changeItem only swaps the reference, so notifyDataSetChanged is what makes the
			// ListView redraw.
			mAdapter.changeItem(items);
			mAdapter.notifyDataSetChanged();
			// friends.size() counts every user getAllUser returned, before isMe users are filtered
			// out.
			if (friends.size() > 0) {
				this.getActivity().findViewById(R.id.info).setVisibility(View.GONE);
			} else {
				this.getActivity().findViewById(R.id.info).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Orders by String.compareTo on names, so every name must be non-null and the order is by
	 * UTF-16 code units.
	 */
	private final static Comparator<User> myComparator = new Comparator<User>() {
		@Override
		public int compare(User o1, User o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

	public void sortList(List<User> friends) {
		Collections.sort(friends, myComparator);
	}

	private void selectUser(final int idx) {
		User user = items.get(idx);
		if (user.getIsMe()) {
			// A me user with no name gets an info alert instead of a menu.
			if (user.getName() == null) {
				Utils.showAlert(this.getActivity(), "안내", "아래 친구 프로필을 수정해서 '나'를 설정하세요.");
			} else {
				// This local array hides the items field inside this block; openEditUser still
				// reads the field by idx.
				String[] items = { "프로필 수정" };
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
						.setTitle(user.getName())
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								if (which == 0) {
									openEditUser(idx);
								}
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			// The dialog's which index follows this order: 0 one-to-one chat, 1 group chat, 2
			// edit, 3 delete, and 4 only closes the dialog.
			String[] items = { "1:1 채팅하기", "단체 채팅하기", "프로필 수정", "삭제", "취소" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
					.setTitle(user.getName())
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								startOneChat(idx);
							} else if (which == 1) {
								startTeamChat(idx);
							} else if (which == 2) {
								openEditUser(idx);
							} else if (which == 3) {
								deleteUser(idx);
							} else if (which == 4) {
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Sends mode onechat plus the user id both as uid and as the list string, e.g. id 7 gives list
	 * "7".
	 */
	private void startOneChat(int idx) {
		User user = items.get(idx);
		Bundle b = new Bundle();
		b.putString("mode", "onechat");
		b.putInt("idx",idx);
		b.putLong("uid", user.getId());
		b.putString("list", "" + user.getId());
		Intent intent = new Intent(this.getActivity(), EditActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * open list of friends
	 * @param idx
	 */
	private void startTeamChat(int idx) {
		User user = items.get(idx);
		final ArrayList<User> tmp = new ArrayList<User>();
		// Candidates are rows with a name that are not me (a null isMe counts as not me) and whose
		// isHeader is set and false, so both header rows drop out.
		for (int i = 0; i < items.size(); i++) {
			User u = items.get(i);
			if (u.getName() != null) {
				if (u.getIsMe() == null || !u.getIsMe() == true) {
					if (u.getIsHeader() != null && !u.getIsHeader() == true) {
						tmp.add(u);
					}
				}
			}
		}
		// Labels are built in the same order as tmp, so dialog index i always means tmp.get(i).
		String[] items = new String[tmp.size()];
		final boolean[] checkedItems = new boolean[tmp.size()];
		for (int i = 0; i < tmp.size(); i++) {
			User u = tmp.get(i);
			items[i] = u.getName();
			// Only the tapped user starts checked: tapped id 5 with tmp ids 3, 5, 9 gives false,
			// true, false.
			if (u.getId() == user.getId()) {
				checkedItems[i] = true;
			} else {
				checkedItems[i] = false;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
				.setTitle("단톡할 대화 상대를 선택하세요.")
				.setMultiChoiceItems(items, checkedItems,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Both button handlers read this same final array, so they see
								// every toggle the user made.
								checkedItems[which] = isChecked;
							}
						})
				.setPositiveButton("초대하기",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ArrayList<User> teamList = new ArrayList<User>();
								for (int i = 0; i < checkedItems.length; i++) {
									if (checkedItems[i] == true) {
										teamList.add(tmp.get(i));

									}
								}
								// With nothing checked a toast is shown and no chat is started.
								if (teamList.size() <= 0) {
									Toast.makeText(getActivity(),
											"1명 이상 선택해주세요.",
											Toast.LENGTH_SHORT).show();
									return;
								}
								// The positive button treats me as the inviter; the neutral button
								// below asks which selected user invited.
								invitedFromMe(teamList);
							}
						})
				.setNeutralButton("초대받기",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ArrayList<User> teamList = new ArrayList<User>();
								for (int i = 0; i < checkedItems.length; i++) {
									if (checkedItems[i] == true) {
										teamList.add(tmp.get(i));

									}
								}
								if (teamList.size() <= 0) {
									Toast.makeText(getActivity(),
											"1명 이상을 선택해주세요.",
											Toast.LENGTH_SHORT).show();
									return;
								}
								invitedFrom(teamList);
							}
						}).setNegativeButton("취소", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void invitedFrom(final ArrayList<User> teamList) {
		// Ids are joined with commas in selection order, e.g. ids 3 and 9 give "3,9".
		final StringBuilder strList = new StringBuilder();

		String[] items = new String[teamList.size()];
		for (int i = 0; i < teamList.size(); i++) {
			User u = teamList.get(i);
			items[i] = u.getName();
			if (i > 0) {
				strList.append(",");
			}
			strList.append("" + u.getId());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
				.setTitle("초대자를 선택하세요.")
				.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which indexes teamList because the labels were built in its
								// order; the chosen inviter becomes uid while list keeps every
								// selected id.
								User u = teamList.get(which);
								Bundle b = new Bundle();
								b.putString("mode", "teamchat");
								b.putBoolean("fromMe", false);
								b.putLong("uid", u.getId());
								b.putString("list", strList.toString());
								Intent intent = new Intent(getActivity(),
										EditActivity.class);
								intent.putExtras(b);
								startActivity(intent);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void invitedFromMe(final ArrayList<User> teamList) {
		final StringBuilder strList = new StringBuilder();
		for (int i = 0; i < teamList.size(); i++) {
			User u = teamList.get(i);
			if (i > 0) {
				strList.append(",");
			}
			strList.append("" + u.getId());
		}
		// uid is me's id here, and the list holds only the selected friends, since me was excluded
		// from the picker.
		User user = userDA.getMe();
		Bundle b = new Bundle();
		b.putString("mode", "teamchat");
		b.putBoolean("fromMe", true);
		b.putLong("uid", user.getId());
		b.putString("list", strList.toString());
		Intent intent = new Intent(getActivity(), EditActivity.class);
		intent.putExtras(b);
		startActivity(intent);

	}

	/**
	 * AddUserActivity gets mode edit and the user's id under the key id.
	 */
	private void openEditUser(int idx) {
		User user = items.get(idx);
		Bundle b = new Bundle();
		b.putString("mode", "edit");
		b.putLong("id", user.getId());
		Intent intent = new Intent(this.getActivity(), AddUserActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	private void deleteUser(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
				.setTitle("삭제하기").setMessage("정말로 삭제하시겠습니까?")
				.setNegativeButton("취소", null)
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The row is read at confirmation time, then removed from the database and
						// from the shared list, so notifyDataSetChanged drops it from the screen.
						User user = items.get(pos);
						userDA.delUser(user);
						items.remove(pos);
						mAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The list is not passed to the ArrayAdapter constructor; row count and rows come only from
	 * the overridden getCount and getView reading this.items.
	 */
	public static class UserListAdapter extends ArrayAdapter<User> {

		Context context;
		private List<User> items = new ArrayList<User>(); // data source of list
		int layout = 0;
		int screenWidth;

		public UserListAdapter(Context c, int layoutResourceId, List<User> items) {
			super(c, layoutResourceId);
			this.context = c;
			this.items = items;
			this.layout = layoutResourceId;
		}

		/**
		 * Callers must call notifyDataSetChanged afterwards for the ListView to pick up the new
		 * list.
		 */
		public void changeItem(List<User> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is a header row and type 1 a user row, so the ListView recycles views only
			// within the same kind.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			User user = items.get(position);
			// A null isHeader is also reported as type 0.
			if (user.getIsHeader() != null) {
				if (user.getIsHeader()) {
					return 0;
				} else {
					return 1;
				}
			}
			return 0;
		};

		// rows 0 and 2 are section headers, the others are user rows
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;

			// A view is inflated only when none is recycled; the title layout is chosen for
			// positions 0 and 2, where onResume puts the headers.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();

				if (position == 0 || position == 2) {
					view = inflater.inflate(R.layout.friendlist_rowtitle, null);
					// Listeners are cleared so the header view does not react to clicks, long
					// clicks or touches itself.
					view.setOnClickListener(null);
					view.setOnLongClickListener(null);
					view.setOnTouchListener(null);
					holder.name = (TextView) view
							.findViewById(R.id.friendlist_row_title);
				} else {
					view = inflater.inflate(layout, null);

					holder.imageProfile = (ImageView) view
							.findViewById(R.id.profile_image);
					holder.name = (TextView) view.findViewById(R.id.friend_name);
					holder.message = (TextView) view.findViewById(R.id.message);
					// The status line starts hidden; INVISIBLE keeps its space, so row heights
					// stay equal.
					holder.message.setVisibility(View.INVISIBLE);
				}
				// The holder is stored as the tag so recycled views skip findViewById.
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();

			}

			final User item = items.get(position);
			// A null item leaves the view as it was last bound.
			if (item == null) {

			} else if (item.getIsHeader()) {
				// Header rows only get their title text.
				holder.name.setText(item.getName());
			} else if (position == 1) {
				// The me row without a name shows a fixed prompt instead of the profile.
				if (item.getName() == null) {
					holder.name.setText("친구중에서 '나'를 정하세요. (수정)");
				} else {
					try {
						// A stored image path is decoded from file; otherwise noimg is used when
						// default_image_idx is zero or more, and if neither holds the image view
						// keeps what it showed before.
						if (!StringUtils.isNullOrEmpty(item.getImage())) {
							holder.imageProfile
									.setImageBitmap(BitmapFactory
											.decodeFile(item.getImage()));
						} else if (item.getDefault_image_idx() >= 0) {
							holder.imageProfile
									.setImageResource(R.drawable.noimg);
						}
					} catch (OutOfMemoryError e) {
						Toast.makeText(
								context,
								"메모리가 부족합니다. 실행되는 다른 앱을 중지 후 다시 시도해주세요.",
								Toast.LENGTH_SHORT).show();
					}
					holder.name.setText(item.getName());
					if (!StringUtils.isNullOrEmpty(item.getStatus())) {
						holder.message.setVisibility(View.VISIBLE);
						holder.message.setText(item.getStatus());
					} else {
						holder.message.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				// Friend rows follow the same image, name and status steps as the me row.
				try {
					if (!StringUtils.isNullOrEmpty(item.getImage())) {
						holder.imageProfile.setImageBitmap(BitmapFactory
								.decodeFile(item.getImage()));
					} else if (item.getDefault_image_idx() >= 0) {
						holder.imageProfile.setImageResource(R.drawable.noimg);
					}
				} catch (OutOfMemoryError e) {
					Toast.makeText(context,
							"메모리가 부족합니다. 실행되는 다른 앱을 중지 후 다시 시도해주세요.",
							Toast.LENGTH_SHORT).show();
				}
				holder.name.setText(item.getName());
				if (!StringUtils.isNullOrEmpty(item.getStatus())) {
					holder.message.setVisibility(View.VISIBLE);
					holder.message.setText(item.getStatus());
				} else {
					holder.message.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}

		/**
		 * Caches the row's child views; header rows fill only name, leaving imageProfile and
		 * message null.
		 */
		private static class ViewHolder {
			ImageView imageProfile;
			TextView name;
			TextView message;
		}
	} // class
}
