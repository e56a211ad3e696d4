/*
 * Reads and writes chat table rows through a SQLiteOpenHelper passed in by the caller. Each method
 * opens a handle from the helper, and getAllChat, addChat, getChatById and delChat close it before
 * returning. Rows map to Chat through its Cursor constructor for reads and through ContentValues
 * built from its getters for writes. Deleting a chat also removes the rows in the message table
 * that carry its id.
 */
package cyvalor.msgeditor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatDA {
	public static final String KEY_ID = "_id";
	private SQLiteOpenHelper sqlHelper ;
	
	public ChatDA(SQLiteOpenHelper sqlHelper) {
		this.sqlHelper = sqlHelper;
	}
	
	/**
	 * Sorted in SQL by last_msg_date, descending. An empty table gives an empty list, not null.
	 */
	public List<Chat> getAllChat() {
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		List<Chat> list = new ArrayList<Chat>();
		Cursor cr = db.rawQuery("SELECT * FROM chat ORDER BY last_msg_date DESC", null);
		if (cr.moveToFirst()) {
			do {
				Chat ch = new Chat(cr);
				list.add(ch);
			} while (cr.moveToNext());
		} 
		cr.close();
		db.close();
		return list;
	}
	
	/**
	 * Writes every column except _id and bg_path, then stores the new row id back on the passed
	 * Chat.
	 */
	public long addChat(Chat ch) {
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		long _id = 0;
		ContentValues values = new ContentValues();
        values.put("date", ch.getDate());
        values.put("last_msg", ch.getLast_msg());
        values.put("last_msg_date", ch.getLast_msg_date());
        values.put("num_users", ch.getNum_users());
        values.put("users", ch.getUsers());
        values.put("me", ch.getMe());
        values.put("mode", ch.getMode());
        values.put("title", ch.getTitle());
        values.put("bg_id", ch.getBg_id());
        // SQLiteDatabase.insert returns -1 on failure, and that value is then set as the chat's
        // _id.
        _id = db.insert("chat", null, values);
        ch.set_id(_id);
        db.close();
		return _id;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public Chat getChatById(long id) {
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM chat WHERE _id='"+id+"'", null);	
		Chat ch;
		if (c != null && c.moveToFirst()) {
			ch = new Chat(c);
		} else {
			ch = null;
		}
		c.close();
		db.close();
		return ch;
	}

	/**
	 * Matches on _id and returns the number of rows changed, which is 0 when the id is not in the
	 * table.
	 */
	public int update(Chat ch) {
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("date", ch.getDate());
        values.put("last_msg", ch.getLast_msg());
        values.put("last_msg_date", ch.getLast_msg_date());
        values.put("num_users", ch.getNum_users());
        values.put("users", ch.getUsers());
        values.put("me", ch.getMe());
        values.put("mode", ch.getMode());
        values.put("title", ch.getTitle());
        values.put("bg_id", ch.getBg_id());
        
        // updating row
        return db.update("chat", values, KEY_ID + " = ?",
                new String[] { String.valueOf(ch.get_id()) });
		
	}

	/**
	 * Deletes the chat row, then every message whose chat_id equals its id.
	 */
	public void delChat(Chat ch) {
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.delete("chat", KEY_ID + "=?", new String[] { String.valueOf(ch.get_id()) });
		db.delete("message", "chat_id" + "=?", new String[] { String.valueOf(ch.get_id()) });
		db.close();
	}

}
