/*
 * Reads and writes rows of the message table through a shared SQLiteOpenHelper, and pairs each
 * loaded message with its sender through UserDA. Each method gets its own database handle for a
 * single operation. Listing matches rows by chat_id, while update and delete match them by the _id
 * column.
 */
package cyvalor.msgeditor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDA {
	/**
	 * Primary-key column used in the where clause of update and delete.
	 */
	public static final String KEY_ID = "_id";
	
	private SQLiteOpenHelper sqlHelper;
	
	public MessageDA(SQLiteOpenHelper sqlHelper) {
		this.sqlHelper = sqlHelper;
	}
	
	/**
	 * 해당 채팅방에 있는 메시지들을 전부 가져온다
	 * @param chat_id
	 * @return
	 */
    public List<Message> getAllMessageByChat(long chat_id) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        UserDA userDA = new UserDA(sqlHelper);
 
        List<Message> messageList = new ArrayList<Message>();
        // No ORDER BY is given, so rows come back in the order the query yields them; a chat with
        // no rows gives an empty list, not null.
        Cursor cursor = db.rawQuery("SELECT * FROM message WHERE chat_id='" + chat_id + "'", null);
        
        if (cursor.moveToFirst()) {
            do {
            	Message message = new Message(cursor);
            	// The sender comes from a separate query for each row. If no user row has that id,
            	// getUserById returns null and the message keeps a null user.
            	message.setUser(userDA.getUserById(message.getSent_user_id()));
                messageList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        db.close();
 
        return messageList;
    }
 
    public long addMessage(Message message) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
 
        // _id is left out so the database assigns it, and the returned id is then copied into the
        // message. SQLiteDatabase.insert returns -1 on failure, and that value is written back and
        // returned as well.
        ContentValues values = new ContentValues();
        values.put("chat_id", message.getChat_id());
        values.put("type", message.getType());
        values.put("memo", message.getMemo());
        values.put("date", message.getDate());
        values.put("is_me", message.getIs_me());
        values.put("status", message.getStatus());
        values.put("submemo", message.getSubmemo());
        values.put("sent_user_id", message.getSent_user_id());
        values.put("media_image", message.getMedia_image());
        values.put("read_user_list", message.getRead_user_list());
        
 
        long id = db.insert("message", null, values);
 
        message.set_id(id); 
        db.close();
        
        return id;
    }
    
    
    public int update(Message message) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        
        // chat_id is not written, so update keeps a message in its original chat. The call returns
        // the number of rows changed, which is 0 when no row has the message's _id.
        ContentValues values = new ContentValues();
        values.put("type", message.getType());
        values.put("memo", message.getMemo());
        values.put("date", message.getDate());
        values.put("is_me", message.getIs_me());
        values.put("status", message.getStatus());
        values.put("submemo", message.getSubmemo());
        values.put("sent_user_id", message.getSent_user_id());
        values.put("media_image", message.getMedia_image());
        values.put("read_user_list", message.getRead_user_list());
 
        return db.update("message", values, KEY_ID + " = ?", new String[] { String.valueOf(message.get_id()) });
    }
    
    
    public void delMessage(Message message) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete("message",  KEY_ID + "=?", new String[] { String.valueOf(message.get_id()) });
        db.close();
    }
}
