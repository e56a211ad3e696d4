/*
 * Lists stored chats and reloads them from the database each time the fragment resumes. The
 * fragment and its adapter share one List instance: onResume refills it and notifies the adapter,
 * and delChat removes from it. A tap opens EditActivity for the chat, and a long press offers
 * open, delete or cancel. Each row shows title, member count, last message and date, with a
 * thumbnail from the first user id in the chat's user list.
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
import cyvalor.msgeditor.model.Chat;
import cyvalor.msgeditor.model.ChatDA;
import cyvalor.msgeditor.model.User;
import cyvalor.msgeditor.model.UserDA;
import cyvalor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends Fragment {
    View convertView;
    private ListView listView;
    private ChatListAdapter mAdapter;
    /**
     * This is the same instance handed to the adapter, so changes here are what the adapter counts
     * and draws after notifyDataSetChanged.
     */
    List<Chat> items;

    BTDbAdapter mDb;
    ChatDA chatDA;

    @Override
    public void onAttach(Activity activity) {


        super.onAttach(activity);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The data access objects are built in onCreate, before onResume needs chatDA.
        mDb = new BTDbAdapter(getActivity());
        chatDA = new ChatDA(mDb.getHelper());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        convertView = inflater.inflate(R.layout.chatlist, container, false);

        // The list starts empty and is filled in onResume, which runs after the view exists.
        items = new ArrayList<Chat>();
        listView = (ListView) convertView.findViewById(R.id.chatlist);

        // Initializing a new ChatListAdapter instance
        mAdapter = new ChatListAdapter(getActivity(), R.layout.chatlist_row, items);

        // Making the ListView in the layout point to our ChatListAdapter instance
        listView.setAdapter(mAdapter);
        listView.setSoundEffectsEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                startChat(position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {

                selectChatRoom(position);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });


        return convertView;
    }

    @Override
    public void onResume() {
        // Clearing and refilling on every resume shows changes made in EditActivity when the user
        // returns.
        items.clear();
        for (Chat item : chatDA.getAllChat()) {
            items.add(item);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * idx is the row position captured at the long press. Choices 0, 1 and 2 map to open, delete
     * and cancel.
     */
    private void selectChatRoom(final int idx) {
        String opt1 = "대화하기", opt2 = "삭제하기", cancel = "취소";
        String[] items = new String[]{opt1, opt2, cancel};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("옵션").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    startChat(idx);
                } else if (which == 1) {
                    delChat(idx);
                } else if (which == 2) {
                    return;
                }

            }
        });

        builder.create().show();

    }

    private void startChat(int position) {

        // The position indexes the shared list, which is the same list the adapter draws row by
        // row.
        Chat cChat = items.get(position);

        Bundle bundle = new Bundle();
        // The chat's id and mode go to EditActivity as the "mid" and "mode" extras.
        bundle.putLong("mid", cChat.get_id());

        bundle.putString("mode", cChat.getMode());

        Intent intent = new Intent(getActivity(), EditActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The database delete runs before the list removal, so if it throws, the list keeps the row
     * and a toast says so. The list is always refreshed.
     */
    private void delChat(int position) {
        try {
            Chat cChat = items.get(position);
            chatDA.delChat(cChat);

            items.remove(position);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "대화를 삭제할 수 없습니다.", Toast.LENGTH_SHORT).show();
        }

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Custom listview adapter
     */
    public static class ChatListAdapter extends ArrayAdapter<Chat> {

        Context context;
        private List<Chat> items = new ArrayList<>();
        int layout = 0;
        int screenWidth;
        UserDA userDA;

        public ChatListAdapter(Context context, int layout, List<Chat> items) {
            // The superclass gets no list, so ArrayAdapter's own storage stays empty, and getCount
            // and getView are overridden to read items instead.
            super(context, layout);
            this.context = context;
            this.items = items;
            this.layout = layout;

            BTDbAdapter mDb = new BTDbAdapter(context);
            userDA = new UserDA(mDb.getHelper());
        }

        // Creating a viewholder so we can scroll through the list smoothly


        private static class ViewHolder {
            ImageView imageProfile;
            TextView name;
            TextView numUser;
            TextView message;
            TextView txtDate;
        }


        /**
         * This swaps the list reference without notifying, so the caller must call
         * notifyDataSetChanged for rows to update.
         */
        public void changeItem(List<Chat> chats) {

            this.items = chats;
        }

        @Override
        public int getCount() {
            return items.size();
        }


        /**
         * There is a single row layout, so any recycled view fits any position.
         */
        @Override
        public int getItemViewType(int position) {

            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            User profile = null;
            final ViewHolder mViewHolder;
            // A row is inflated only when no recycled view is given. Its holder is filled once and
            // stored as the tag, so findViewById is not repeated on each bind.
            if (convertView == null) {

                // Creating a view holder here we declare our views
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mViewHolder = new ViewHolder();

                convertView = inflater.inflate(layout, null);
                mViewHolder.imageProfile = (ImageView) convertView.findViewById(R.id.chatlist_thumbnail);
                mViewHolder.name = (TextView) convertView.findViewById(R.id.chatlist_chatname);
                mViewHolder.numUser = (TextView) convertView.findViewById(R.id.chatlist_member_count);
                mViewHolder.message = (TextView) convertView.findViewById(R.id.chatlist_last_message);
                mViewHolder.txtDate = (TextView) convertView.findViewById(R.id.chatlist_last_created_time);

                // Tags are to identify the view together with their viewholders
                convertView.setTag(mViewHolder);
            } else {
                // Here we attach the tag of the view to its viewholder.
                mViewHolder = (ViewHolder) convertView.getTag();

            }
            Chat cChat = items.get(position);


            if (cChat != null) {

                mViewHolder.name.setText(cChat.getTitle());
                mViewHolder.numUser.setText(String.valueOf(cChat.getNum_users()));
                mViewHolder.txtDate.setText(cChat.getLast_msg_date());
                mViewHolder.message.setText(cChat.getLast_msg());

                // The first user id in the list supplies the thumbnail
                String users = cChat.getUsers();
                if (users != null) {
                    // For example, users "12, 7" gives profId "12" and getUserById(12). An empty
                    // string splits to one empty element, which isNullOrEmpty skips.
                    String[] profiles = users.split(",");
                    if (profiles.length > 0) {
                        String profId = profiles[0].trim();

                        if (!StringUtils.isNullOrEmpty(profId)) {
                            profile = userDA.getUserById(Long.valueOf(profId));
                        }

                    }

                }
                // Both branches set the image, so a recycled row never keeps another chat's
                // picture. No matching user, or a user with no image path, shows the placeholder.
                if (profile != null && !StringUtils.isNullOrEmpty(profile.getImage())) {
                    mViewHolder.imageProfile.setImageBitmap(BitmapFactory.decodeFile(profile.getImage()));
                } else {
                    mViewHolder.imageProfile.setImageResource(R.drawable.noimg);
                }

            }

            return convertView;
        }

    }

}
