/*
 * Stores favorite channels as ID and name pairs in one SQLite table, Favorite, inside a database
 * file named after the channel list address, so each address keeps its own favorites. Each public
 * method opens the database, runs one query or write and closes it again. The methods are
 * synchronized on the helper, so calls on one instance never overlap.
 */
package hundred.app.cloudtvbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public class FavoriteChannelHelper extends SQLiteOpenHelper{

	public FavoriteChannelHelper(Context context,String channelListAddress){
		// The file name is the address plus ".db", so an address of "abc" opens "abc.db" at schema
		// version 1.
		super(context,channelListAddress+".db",null,1);
	}

	/**
	 * Returns the IDs boxed as Integer values, giving an empty set when the table has no rows.
	 */
	public synchronized Set getChannelIds() {
		SQLiteDatabase db=getReadableDatabase();
		Cursor cursor=null;
		try {
			Set set=new HashSet();
			cursor=db.rawQuery("SELECT * FROM Favorite",null);
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// The column is found by name, so the lookup keeps working whatever column
					// order SELECT * returns.
					int channelID=cursor.getInt(cursor.getColumnIndex("ChannelID"));
					set.add(channelID);
					cursor.moveToNext();
				}
			}
			return set;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The database is closed in finally, so it is released even when the query throws.
			db.close();
		}
	}	

	public synchronized void addFavorite(int channelID,String channelName){
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("ChannelID",channelID);
		values.put("ChannelName",channelName);
		// ChannelID is the primary key, so replace overwrites the stored name when an ID is added
		// again instead of failing on a duplicate.
		db.replace("Favorite",null,values);
		db.close();
	}

	public synchronized void clearFavorites(){
		SQLiteDatabase db=getWritableDatabase();
		db.delete("Favorite",null,null);
		db.close();
	}	

	public synchronized int countFavorites(){
		SQLiteDatabase db=getReadableDatabase();
		Cursor cursor=null;
		try{
			int count=0;
			cursor=db.rawQuery("SELECT COUNT(*) as count FROM Favorite",null);
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				// COUNT(*) always yields one row, and count stays 0 only if the cursor comes back
				// empty.
				count=cursor.getInt(cursor.getColumnIndex("count"));
			}
			return count;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			db.close();
		}
	}	

	@Override
	public void onCreate(SQLiteDatabase db){
		String sql="CREATE TABLE Favorite (ChannelID INTEGER PRIMARY KEY NOT NULL, ChannelName CHAR )";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// An upgrade discards every stored favorite and rebuilds the table empty.
		db.execSQL("DROP TABLE IF EXISTS Favorite");
		onCreate(db);
	}
}
