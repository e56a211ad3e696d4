/*
 * Data holder for one row of the message table, decoding two stored columns into Java types. The
 * Cursor constructor maps columns by name. is_me becomes true only when the column text is exactly
 * "1", and is false for null or any other text. read_user_list, the JSON array text, is parsed
 * into the read_users list of Long ids. After construction the raw string and the parsed list are
 * separate fields that the setters don't keep in step.
 */
package cyvalor.msgeditor.model;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Message {
	private long _id;
	private long chat_id;
	private int type;
	private String memo;
	private String date;
	/**
	 * Boxed, so the no-arg constructor leaves it null until setIs_me is called.
	 */
	private Boolean is_me;
	private String status;
	private String submemo;
	private long sent_user_id;
	private String media_image = null;
	private String read_user_list;
	/**
	 * Starts as an empty list for the no-arg constructor too.
	 */
	private ArrayList<Long> read_users = new ArrayList<Long>();
	private User user;
	
	public Message() {
		
	}
	
	public Message(Cursor c) {
		this._id = c.getLong(c.getColumnIndex("_id"));
		this.chat_id = c.getLong(c.getColumnIndex("chat_id"));
		this.type = c.getInt(c.getColumnIndex("type"));
		this.memo = c.getString(c.getColumnIndex("memo"));
		this.date = c.getString(c.getColumnIndex("date"));
		// Examples: "1" becomes true, while "0", "true" or a null column all become false.
		if (c.getString(c.getColumnIndex("is_me")) == null) {
			this.is_me = false;
		} else {
			this.is_me = c.getString(c.getColumnIndex("is_me")).equals("1");
		}
		this.status = c.getString(c.getColumnIndex("status"));
		this.submemo = c.getString(c.getColumnIndex("submemo"));
		this.sent_user_id = c.getLong(c.getColumnIndex("sent_user_id"));
		this.media_image = c.getString(c.getColumnIndex("media_image"));
		this.read_user_list = c.getString(c.getColumnIndex("read_user_list")); 
		
		// read_user_list holds a JSON array of user ids
		this.read_users = new ArrayList<Long>();
		// A null column leaves read_users empty.
		if (read_user_list != null) {
			try {
				JSONArray jar = new JSONArray(read_user_list);
				for (int i=0; i<jar.length(); i++) {
					// Each element is read as a string and parsed as a Long; for example,
					// ["12","15"] becomes [12, 15].
					this.read_users.add(Long.valueOf(jar.getString(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getChat_id() {
		return chat_id;
	}

	public void setChat_id(long chat_id) {
		this.chat_id = chat_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * May return null for a Message built with the no-arg constructor.
	 */
	public Boolean getIs_me() {
		return is_me;
	}

	public void setIs_me(Boolean is_me) {
		this.is_me = is_me;
	}


	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubmemo() {
		return submemo;
	}

	public void setSubmemo(String submemo) {
		this.submemo = submemo;
	}

	public long getSent_user_id() {
		return sent_user_id;
	}

	public void setSent_user_id(long sent_user_id) {
		this.sent_user_id = sent_user_id;
	}

	public String getMedia_image() {
		return media_image;
	}

	public void setMedia_image(String media_image) {
		this.media_image = media_image;
	}

	public String getRead_user_list() {
		return read_user_list;
	}

	/**
	 * Sets only the raw string; read_users is not re-parsed.
	 */
	public void setRead_user_list(String read_user_list) {
		this.read_user_list = read_user_list;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<Long> getRead_users() {
		return read_users;
	}

	/**
	 * Replaces the list without updating read_user_list.
	 */
	public void setRead_users(ArrayList<Long> read_users) {
		this.read_users = read_users;
	}
	
	
	
	
}
