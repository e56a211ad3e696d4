/*
 * Plain data holder for one row of the chat table, plus an in-memory list of User objects. The
 * Cursor constructor reads every column by name, so the cursor must sit on a row that includes all
 * eleven columns. users_obj is never read from the cursor; callers fill it through setUsers_obj.
 */
package cyvalor.msgeditor.model;

import android.database.Cursor;

import java.util.ArrayList;

public class Chat {
	private long _id;
	private String date;
	private String last_msg;
	private String last_msg_date;
	private int num_users;
	/**
	 * Participants as a single stored string, kept apart from the users_obj list.
	 */
	private String users;
	private long me;
	private String mode;
	private String title;
	private int bg_id;
	private String bg_path;
	/**
	 * Null until setUsers_obj is called; neither constructor fills it.
	 */
	private ArrayList<User> users_obj;
	
	/**
	 * Leaves every field at its default (_id 0) for building a new chat; ChatDA.addChat assigns
	 * _id after the insert.
	 */
	public Chat() {

	}
	
	/**
	 * Reads the row the cursor currently points at and does not move the cursor.
	 */
	public Chat(Cursor c) {
		this._id = c.getLong(c.getColumnIndex("_id"));
		this.date = c.getString(c.getColumnIndex("date"));
		this.last_msg = c.getString(c.getColumnIndex("last_msg"));
		this.last_msg_date = c.getString(c.getColumnIndex("last_msg_date"));
		this.num_users = c.getInt(c.getColumnIndex("num_users"));
		this.users = c.getString(c.getColumnIndex("users"));
		this.me = c.getLong(c.getColumnIndex("me"));
		this.mode = c.getString(c.getColumnIndex("mode"));
		this.title = c.getString(c.getColumnIndex("title"));
		this.bg_id = c.getInt(c.getColumnIndex("bg_id"));
		// ChatDA's addChat and update leave bg_path out of their values.
		this.bg_path = c.getString(c.getColumnIndex("bg_path"));
		
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLast_msg() {
		return last_msg;
	}

	public void setLast_msg(String last_msg) {
		this.last_msg = last_msg;
	}

	public String getLast_msg_date() {
		return last_msg_date;
	}

	public void setLast_msg_date(String last_msg_date) {
		this.last_msg_date = last_msg_date;
	}

	public int getNum_users() {
		return num_users;
	}

	public void setNum_users(int num_users) {
		this.num_users = num_users;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public long getMe() {
		return me;
	}

	public void setMe(long me) {
		this.me = me;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBg_id() {
		return bg_id;
	}

	public void setBg_id(int bg_id) {
		this.bg_id = bg_id;
	}

	public String getBg_path() {
		return bg_path;
	}

	public void setBg_path(String bg_path) {
		this.bg_path = bg_path;
	}

	public ArrayList<User> getUsers_obj() {
		return users_obj;
	}

	public void setUsers_obj(ArrayList<User> users_obj) {
		this.users_obj = users_obj;
	}
	
	

}
