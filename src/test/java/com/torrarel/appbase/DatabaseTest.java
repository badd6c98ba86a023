/*
 * Checks that LocalDatabase runs the statements a DBConfig holds, both on creation and on upgrade,
 * according to each statement's upgrade flag and version. values reads column v in insertion
 * order, so each assertion can compare the whole table as a list.
 */
package com.torrarel.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.torrarel.appbase.Database.DBConfig;
import com.torrarel.appbase.Database.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static List<String> values(LocalDatabase db) {
        List<String> values = new ArrayList<>();
        // ORDER BY rowid gives insertion order, and the list assertions depend on it.
        for (HashMap<String, String> row : db.get("SELECT v FROM t ORDER BY rowid"))
            values.add(row.get("v"));
        return values;
    }

    @Test
    public void createAndUpgradeRunTheStatementsTheirFlagsAndVersionsAllow() {
        Context context = RuntimeEnvironment.getApplication();
        DBConfig first = new DBConfig(context);
        first.AddQuery("CREATE TABLE t (v TEXT)");
        first.AddQuery("INSERT INTO t VALUES ('always')");
        first.AddQuery("INSERT INTO t VALUES ('upgrade only')", true);
        first.AddQuery("INSERT INTO t VALUES ('version 1')", false, 1);
        LocalDatabase created = new LocalDatabase(context, first);
        // On creation the upgrade-only statement is skipped, while the one tagged version 1 runs.
        assertEquals(List.of("always", "version 1"), values(created));
        created.close();

        DBConfig second = new DBConfig(context);
        second.setVersion(2);
        second.AddQuery("INSERT INTO t VALUES ('upgrade')", true);
        second.AddQuery("INSERT INTO t VALUES ('version 1 again')", true, 1);
        second.AddQuery("INSERT INTO t VALUES ('version 2')", true, 2);
        LocalDatabase upgraded = new LocalDatabase(context, second);
        // Upgrading to version 2 runs the untagged upgrade statement and the one tagged 2. The
        // version 1 statement is skipped, because that version is already in place.
        assertEquals(List.of("always", "version 1", "upgrade", "version 2"), values(upgraded));
        assertEquals(4, upgraded.Count("SELECT * FROM t"));
        // getInstance returns the instance just opened, even when it is passed 7.
        assertSame(upgraded, LocalDatabase.getInstance(context, 7));

        upgraded.query("DELETE FROM t WHERE v = 'always'");
        assertEquals(0, upgraded.Count("SELECT * FROM t WHERE v = 'always'"));
        // A query with no matching rows returns an empty list.
        assertEquals(0, upgraded.get("SELECT v FROM t WHERE v = 'none'").size());
    }
}
