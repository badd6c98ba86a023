package com.torrarel.appbase.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Schema version plus the ordered SQL statements LocalDatabase runs on create and upgrade.
 */
public class DBConfig
{
    private int dbversion = 1;
    private ArrayList<DBQuery> queries = new ArrayList<>();

    public int Version()
    {
        return this.dbversion;
    }

    public void setVersion(int v)
    {
        this.dbversion = v;
    }

    public ArrayList<DBQuery> getQueries()
    {
        return  this.queries;
    }

    /**
     * After this the list is null, so getQueries and AddQuery throw NullPointerException.
     */
    public void Clear()
    {
        this.queries.clear();
        this.queries = null;
    }

    public class DBQuery
    {
        private String query;
        private boolean onlyUpgrade;
        private int version;

        public DBQuery(String query)
        {
            define(query, false, -1);
        }

        public DBQuery(String query, boolean onlyUpgrade)
        {
            define(query, onlyUpgrade, -1);
        }

        public DBQuery(String query, boolean onlyUpgrade, int version)
        {
            define(query, onlyUpgrade, version);
        }

        private void define(String query, boolean onlyUpgrade, int version)
        {
            this.query = query;
            this.onlyUpgrade = onlyUpgrade;
            this.version = version;
        }

        /**
         * A statement with a version belongs to that schema version: a new database runs it, and an
         * upgrade runs it only when coming from an older version. Inside SQLiteOpenHelper callbacks
         * db.getVersion() still reports the old version, because the helper stores the new version
         * only after the callback returns. Example: upgrading 2 to 3, a statement with version 3
         * runs and one with version 2 is skipped. A version of -1 disables this check.
         */
        public void exec(SQLiteDatabase db, boolean isUpgrade)
        {
            if(this.onlyUpgrade && !isUpgrade)
                return;

            if(this.version >= 0)
            {
                if(isUpgrade && db.getVersion() >= this.version)
                    return;
            }

            db.execSQL(this.query);
        }
    }

    public void AddQuery(String query)
    {
        this.queries.add(new DBQuery(query));
    }

    public void AddQuery(String query, boolean upgradeOnly)
    {
        this.queries.add(new DBQuery(query, upgradeOnly));
    }

    public void AddQuery(String query, boolean upgradeOnly, int version)
    {
        this.queries.add(new DBQuery(query, upgradeOnly, version));
    }

    public DBConfig(Context context)
    {
        this.dbversion = 1;
    }
}
