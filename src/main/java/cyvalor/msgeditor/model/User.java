package cyvalor.msgeditor.model;

import android.database.Cursor;

/**
 * One row of the user table; isHeader is not a column and marks the section titles of the friends
 * list.
 */
public class User {
	private long id;
	private String name;
	private String image;
	private String status;
	/**
	 * A new User stands for "me" until told otherwise, because UserDA.getMe hands out an empty one
	 * when nobody is marked; rows read from the table take the column.
	 */
	private Boolean isMe = true;
	private Boolean isHeader = false;
	private int default_image_idx = 0;

	public User() {

	}

	/**
	 * Expects a cursor positioned on a row of the user table. is_me is true only for 1.
	 */
	public User(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("_id"));
		this.name = c.getString(c.getColumnIndex("name"));
		this.image = c.getString(c.getColumnIndex("image"));
		this.status = c.getString(c.getColumnIndex("status"));
		this.isMe = c.getInt(c.getColumnIndex("is_me")) == 1;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getIsMe() {
		return isMe;
	}

	public void setIsMe(Boolean isMe) {
		this.isMe = isMe;
	}

	public Boolean getIsHeader() {
		return isHeader;
	}

	public void setIsHeader(Boolean isHeader) {
		this.isHeader = isHeader;
	}

	public int getDefault_image_idx() {
		return default_image_idx;
	}
}
