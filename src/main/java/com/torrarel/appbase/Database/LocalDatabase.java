/*
 * Opens the app's SQLite database, named after the package, and keeps the most recently
 * constructed helper in a static field. Construction opens the writable database at once, which
 * makes SQLiteOpenHelper run onCreate or onUpgrade. Both run every DBConfig statement in list
 * order and leave the filtering by version and upgrade flag to each statement. The config is then
 * cleared. After that, query, Count and get run SQL on the stored handle.
 */
package com.torrarel.appbase.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalDatabase extends SQLiteOpenHelper
{
    /**
     * Overwritten by every constructor, and getInstance returns it once it is set.
     */
    private static LocalDatabase instance;
    private SQLiteDatabase DB;
    public SQLiteDatabase getDB()
    {
        return DB;
    }
    private DBConfig config;
    public LocalDatabase(Context context, DBConfig config)
    {
        super(context, context.getPackageName(), null, config.Version());

        this.config = config;
        // config must be assigned before this call, because opening the database can run onCreate
        // or onUpgrade, and both skip all work when config is null.
        this.DB = this.getWritableDatabase();

        instance = this;
    }
    public LocalDatabase(Context context, int version)
    {
        super(context, context.getPackageName(), null, version);

        this.DB = this.getWritableDatabase();
        instance = this;
    }
    public LocalDatabase(Context context)
    {
        super(context, context.getPackageName(), null, 1);

        this.DB = this.getWritableDatabase();
        instance = this;
    }

    public static LocalDatabase getInstance(Context c)
    {
        return getInstance(c, 1);
    }
    public static LocalDatabase getInstance(Context c, int version)
    {
        // The version argument is ignored once an instance exists. Example: after a version 1
        // helper is built, getInstance(c, 2) returns that same helper and no upgrade runs.
        if(instance != null)
            return instance;

        return new LocalDatabase(c, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        if(this.config != null)
        {
            for(int i = 0; i < this.config.getQueries().size(); i++)
            {
                DBConfig.DBQuery dbq = this.config.getQueries().get(i);

                dbq.exec(db, false);
            }

            this.config.Clear();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(this.config != null)
        {
            // oldVersion and newVersion are not used here; each DBQuery checks db.getVersion()
            // itself to decide whether to run.
            for(int i = 0; i < this.config.getQueries().size(); i++)
            {
                DBConfig.DBQuery dbq = this.config.getQueries().get(i);

                dbq.exec(db, true);
            }

            this.config.Clear();
        }
    }

    public void query(String sql)
    {
        DB.execSQL(sql);
    }

    private Cursor getquery(String sql)
    {
        return DB.rawQuery(sql, null);
    }
    public int Count(String sql)
    {
        Cursor c = getquery(sql);
        // The row count is found by running the whole query.
        int result = c.getCount();
        c.close();

        return result;
    }
    public ArrayList<HashMap<String, String>> get(String sql)
    {
        Cursor c = getquery(sql);

        // With no rows, getCount() is 0 and the loop never reads the cursor, so an empty list
        // comes back.
        c.moveToFirst();

        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        int columns = c.getColumnCount();

        for(int i = 0; i < c.getCount(); i++)
        {
            HashMap<String, String> reg = new HashMap<String, String>();
            for(int col = 0; col < columns; col++)
            {
                // All values come back as strings keyed by column name; two result columns with
                // the same name collapse into one key holding the later value.
                reg.put(c.getColumnName(col), c.getString(col));
            }

            result.add(reg);
            c.moveToNext();
        }
        c.close();
        return result;
    }
}
