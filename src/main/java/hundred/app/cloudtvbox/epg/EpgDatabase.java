/*
 * Caches the programme guide in SQLite in two tables, channel and program, behind one shared
 * helper instance. An update borrows a writable database and, inside its own transaction, calls
 * markChannelsInactive, then saveChannel and saveProgram for each parsed record, then
 * deleteInactiveChannels, so channels missing from the new feed are removed. The synchronized read
 * methods open the database, turn rows into Channel or Program objects and close it before
 * returning. Raising the schema version drops both tables, so the next update rebuilds all cached
 * guide data.
 */
package hundred.app.cloudtvbox.epg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import hundred.app.cloudtvbox.model.Channel;
import hundred.app.cloudtvbox.model.ChannelProperty;
import hundred.app.cloudtvbox.model.Program;

public class EpgDatabase extends SQLiteOpenHelper {

	/**
	 * Created lazily by getInstance and reused afterwards.
	 */
	private static EpgDatabase instance = null;
	
	private EpgDatabase(Context context) {
		super(context, "IPTVEpg.db", null, 2);		
	}
	
	public static EpgDatabase getInstance(Context context) {
		if (instance == null) {
			// The helper keeps the application context, so it doesn't hold on to an activity.
			instance = new EpgDatabase(context.getApplicationContext());
		}
		
		return instance;
	}

	public synchronized List getChannels() {
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * FROM channel", null);
		try {
			List chans = new ArrayList();
			
			// An empty table, or a null cursor, yields an empty list rather than null.
			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			        Channel chan = new Channel();
			        chan.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
			        chan.setName(cursor.getString(cursor.getColumnIndex("_NAME")));
			        chan.setIconUrl(cursor.getString(cursor.getColumnIndex("_ICONURL")));			        
			        String propStr = cursor.getString(cursor.getColumnIndex("_PROPERTY"));
			        try {
						// If the _PROPERTY text isn't valid JSON the channel is still added, with
						// no property set. Missing keys fall back to id -1 and to null name and
						// type.
						JSONObject propJson = new JSONObject(propStr);
						ChannelProperty prop = new ChannelProperty();
						prop.setId(propJson.optInt("id", -1));
						prop.setName(propJson.optString("name", null));
						prop.setType(propJson.optString("type", null));
						chan.setProperty(prop);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			        chans.add(chan);
			    }
			}
			
			return chans;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		
			db.close();
		}
	}
	
	public synchronized List getPrograms(int channelId) {
		// The pattern must match the stored _TIME text. A row whose time doesn't parse is still
		// returned, with a null time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM program WHERE _CHANNELID = ?", new String[] {String.valueOf(channelId)});
		try {			
			List programs = new ArrayList();
			
			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					Program program = new Program();
			        program.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
			        program.setChannelId(cursor.getInt(cursor.getColumnIndex("_CHANNELID")));
			        program.setName(cursor.getString(cursor.getColumnIndex("_NAME")));
			        program.setEpisode(cursor.getString(cursor.getColumnIndex("_EPISODE")));
			        try {
						program.setTime(sdf.parse(cursor.getString(cursor.getColumnIndex("_TIME"))));
					} catch (ParseException e) {			
						e.printStackTrace();
					}
					programs.add(program);
			    }				
			}
			
			return programs;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			db.close();
		}
	}
	
	/**
	 * Works on the caller's database and transaction and does not close it. Each channel row is
	 * rewritten with the same columns and _ACTIVE false, so a later saveChannel can reactivate it
	 * by id.
	 */
	public void markChannelsInactive(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT * FROM channel", null);
		if (cursor != null) {
			try {
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			        ContentValues values = new ContentValues();
			        values.put("_ID", cursor.getInt(cursor.getColumnIndex("_ID")));
			        values.put("_PROPERTY", cursor.getString(cursor.getColumnIndex("_PROPERTY")));
			        values.put("_ICONURL", cursor.getString(cursor.getColumnIndex("_ICONURL")));
			        values.put("_NAME", cursor.getString(cursor.getColumnIndex("_NAME")));
			        values.put("_ACTIVE", false);
			        // replace keys on the _ID primary key, so this overwrites the existing row
			        // instead of adding one.
			        db.replace("channel", null, values);
			    }				
			}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Because replace keys on the primary key, a programme id seen again overwrites its earlier
	 * row, channel id included.
	 */
	public synchronized void saveProgram(SQLiteDatabase db, int chanId, int id, String time, String name, String episode) {
		ContentValues values = new ContentValues();
        values.put("_CHANNELID", chanId);
        values.put("_ID", id);
        values.put("_TIME", time);
        values.put("_NAME", name);
        values.put("_EPISODE", episode);
        db.replace("program", null, values);
	}
	
	/**
	 * prop must not be null, since its text form is stored. The row is written with _ACTIVE true
	 * and replaces any row with the same id.
	 */
	public synchronized void saveChannel(SQLiteDatabase db, int chanId, JSONObject prop, String iconUrl, String name) {
		ContentValues values = new ContentValues();
        values.put("_ID", chanId);
        values.put("_PROPERTY", prop.toString());
        values.put("_ICONURL", iconUrl);
        values.put("_NAME", name);
        values.put("_ACTIVE", true);
        db.replace("channel", null, values);
	}
	
	public synchronized void deleteProgramsBefore(String time) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// datetime() turns 'yyyy-MM-dd HH:mm' into 'yyyy-MM-dd HH:mm:00', and the result is
			// compared as text. With a cutoff of today 00:00, a row at 23:30 the day before sorts
			// below it and is deleted. A row at exactly today 00:00 becomes today 00:00:00, which
			// sorts above the shorter cutoff, so it is kept. A _TIME that datetime() can't read
			// gives NULL and is never deleted.
			db.delete("program", "datetime(_TIME) < ?", new String[] { time });
		} finally {
			db.close();
		}
	}
	
	public synchronized Channel getChannel(int channelId) {
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * FROM channel WHERE _ID = ?", new String[] { String.valueOf(channelId) });
		try {
			Channel chan = null;
			// Only the first matching row is read, and null is returned when the id isn't stored.
			if (cursor != null && cursor.getCount() > 0) {
				chan = new Channel();
				cursor.moveToFirst();
		        chan.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
		        chan.setName(cursor.getString(cursor.getColumnIndex("_NAME")));
		        chan.setIconUrl(cursor.getString(cursor.getColumnIndex("_ICONURL")));			        
		        String propStr = cursor.getString(cursor.getColumnIndex("_PROPERTY"));
		        try {
					JSONObject propJson = new JSONObject(propStr);
					ChannelProperty prop = new ChannelProperty();
					prop.setId(propJson.optInt("id", -1));
					prop.setName(propJson.optString("name", null));
					prop.setType(propJson.optString("type", null));
					chan.setProperty(prop);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			return chan;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		
			db.close();
		}
	}
	
	/**
	 * Like markChannelsInactive, this uses the caller's database and leaves it open. _ACTIVE false
	 * is stored as 0, so this removes every channel the current update didn't save again. Their
	 * program rows are left in place.
	 */
	public void deleteInactiveChannels(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT * FROM channel WHERE _ACTIVE < 1", null);
		if (cursor != null) {
			try {
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					int chanId = cursor.getInt(cursor.getColumnIndex("_ID"));
					db.delete("channel", "_ID = ?", new String[] { String.valueOf(chanId) });
			    }				
			}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ACTIVE holds 0 or 1, and deleteInactiveChannels filters on it.
		String SQL_TABLE_CHAN = "CREATE TABLE channel(_ID INTEGER PRIMARY KEY NOT NULL, _PROPERTY CHAR, _ICONURL CHAR, _NAME CHAR, _ACTIVE BOOLEAN)";
		db.execSQL(SQL_TABLE_CHAN);
		
		String SQL_TABLE_PROG = "CREATE TABLE program(_ID INTEGER PRIMARY KEY NOT NULL, _CHANNELID INTEGER NOT NULL, _TIME DateTime NOT NULL, _NAME CHAR, _EPISODE CHAR)";		    
        db.execSQL(SQL_TABLE_PROG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String SQL_DROP_CHAN = "DROP TABLE IF EXISTS channel";
	    db.execSQL(SQL_DROP_CHAN);
	    String SQL_DROP_PROG = "DROP TABLE IF EXISTS program";
	    db.execSQL(SQL_DROP_PROG);
	    onCreate(db);
	}

}
