/*
 * Keeps several named favorite lists in one "Favorite.db" file: FavoriteListName maps list IDs to
 * display names and Favorite holds (list, channel) pairs. getInstance hands out one shared helper
 * built on the application context. When the database is first created, five lists with IDs 0 to 4
 * are seeded. getChannelIds reads one list's channel IDs and opens and closes the database on each
 * call.
 */
package hundred.app.cloudtvbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cloudtvbox.lvideo.R;

import java.util.HashSet;
import java.util.Set;

public class FavoriteListHelper extends SQLiteOpenHelper{

	private Context context;
	private static FavoriteListHelper instance;
	
	public FavoriteListHelper(Context context){
		super(context,"Favorite.db",null,2);
		this.context=context;
	}
	
	public static FavoriteListHelper getInstance(Context context){
		if(instance==null){
			// The application context is stored rather than the caller's context, because the
			// shared instance outlives any single screen.
			instance=new FavoriteListHelper(context.getApplicationContext());
		}
		return instance;
	}

	private void insertListName(SQLiteDatabase db,int listID,String listName) {
		ContentValues values=new ContentValues();
		values.put("_LISTID",listID);
		values.put("_LISTNAME",listName);
		// replace keys on _LISTID, so inserting an existing list ID overwrites its name.
		db.replace("FavoriteListName",null,values);
	}

	public synchronized Set getChannelIds(int listID) {
		SQLiteDatabase db=getReadableDatabase();
		Cursor cursor=null;
		try {
			Set set=new HashSet();
			String[] args=new String[]{
				String.valueOf(listID)
			};
			// listID is passed as a bound argument rather than concatenated into the SQL text.
			cursor=db.rawQuery("SELECT * FROM Favorite WHERE _LISTID = ?",args);
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					int channelID=cursor.getInt(cursor.getColumnIndex("_CHANNELID"));
					set.add(channelID);
					cursor.moveToNext();
				}
			}
			return set;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		String sql="CREATE TABLE FavoriteListName(_LISTID INTEGER PRIMARY KEY NOT NULL ,_LISTNAME TEXT  NOT NULL)";
		db.execSQL(sql);
		// The composite key lets a channel appear at most once per list but in any number of
		// lists.
		sql="CREATE TABLE Favorite(_LISTID INTEGER NOT NULL ,_CHANNELID INTEGER NOT NULL ,PRIMARY KEY (_LISTID,_CHANNELID))";
		db.execSQL(sql);
		// The int is appended to the string, so a default name of "List" yields "List1" through
		// "List5" for IDs 0 to 4.
		insertListName(db,0,context.getString(R.string.default_list_name)+1);
		insertListName(db,1,context.getString(R.string.default_list_name)+2);
		insertListName(db,2,context.getString(R.string.default_list_name)+3);
		insertListName(db,3,context.getString(R.string.default_list_name)+4);
		insertListName(db,4,context.getString(R.string.default_list_name)+5);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Moving to version 2 drops both tables, losing all lists and favorites, then reseeds the
		// five default lists.
		db.execSQL("DROP TABLE IF EXISTS Favorite");
		db.execSQL("DROP TABLE IF EXISTS FavoriteListName");
		onCreate(db);
	}
}
