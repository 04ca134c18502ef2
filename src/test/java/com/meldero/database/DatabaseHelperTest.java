/*
 * Checks DatabaseHelper on Robolectric's SQLite. A fresh database and a version-1 file upgraded on
 * first open must both store seek positions through VideoSeekDetails, and DownloadDetails rows
 * must be found by media URL plus quality. The helper is a static singleton reached through
 * getInstance, so forgetInstance runs after each test to close it and clear the field. The upgrade
 * test writes the old file before its first getInstance call, so the helper meets a version-1
 * database when it opens.
 */
package com.meldero.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldero.dao.DownloadDetails;
import com.meldero.dao.VideoSeekDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local database as the app uses it: schema from DatabaseScript, rows through the dao classes.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetInstance() throws Exception {
        // The singleton sits in a private static field, read here by reflection; clearing it makes
        // the next getInstance build a new helper instead of returning the one closed here.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((DatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
    }

    /** Saves a position, updates it and reads it back. */
    private void assertSeekRoundTrip(DatabaseHelper helper) {
        VideoSeekDetails dao = new VideoSeekDetails();
        // Both writes use show 5 and user 7, so the second must update the saved row; the read
        // below then sees seek 120000, window 2 and duration 3600000.
        assertTrue(dao.insertOrUpdate(helper, new VideoSeekDetails(5, 7, 90000L, 1, 3600000L)));
        assertTrue(dao.insertOrUpdate(helper, new VideoSeekDetails(5, 7, 120000L, 2, 3600000L)));
        VideoSeekDetails saved = dao.getByShowIDUserID(helper, 5, 7);
        assertEquals(120000L, saved.seekValue);
        assertEquals(2, saved.seekWindow);
        assertEquals(3600000L, saved.duration);
        // A show with no saved row comes back as an object whose showId is 0, not as null.
        assertEquals(0, dao.getByShowIDUserID(helper, 6, 7).showId);
    }

    @Test
    public void freshInstallStoresSeekPositions() {
        assertSeekRoundTrip(DatabaseHelper.getInstance(context));
    }

    @Test
    public void findsTheDownloadOfAMediaUrlAndQuality() {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        DownloadDetails dao = new DownloadDetails();
        // Both rows share 720p and differ only by URL, so a match needs both columns; the same URL
        // at 240p gives null, unlike the seek lookup, which returns an empty object.
        for (int id = 1; id <= 2; id++) {
            DownloadDetails row = new DownloadDetails();
            row.setDownloadId(id);
            row.setMediaURL("movie" + id);
            row.setVideoQuality("720p");
            assertTrue(dao.insertOrUpdate(helper, row));
        }
        assertEquals(2, dao.getByMediaUrlAndQuality(helper, "movie2", "720p").getDownloadId());
        assertNull(dao.getByMediaUrlAndQuality(helper, "movie2", "240p"));
    }

    @Test
    public void upgradesVersionOneDatabase() {
        File file = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Hand-written version-1 schema: DownloadDetails lacks TransactionEndDate and a
        // TransactionDetails table exists, so the checks below can see the upgrade add the one and
        // drop the other.
        old.execSQL("CREATE TABLE DownloadDetails (Name TEXT, MediaURL TEXT, PreviewImageUrl TEXT, ShowID INTEGER,"
                + " DownloadId INTEGER PRIMARY KEY, DownloadStatus TEXT, VideoQuality TEXT, DownloadUrl TEXT, UserID TEXT)");
        old.execSQL("CREATE TABLE TransactionDetails (ShowID INTEGER, UserID INTEGER)");
        old.execSQL("INSERT INTO DownloadDetails (DownloadId, Name) VALUES (42, 'Old movie')");
        old.setVersion(1);
        old.close();

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Version 4 is what the helper must leave after upgrading from 1, and row 42 must survive
        // the change to its table.
        assertEquals(4, helper.getReadableDatabase().getVersion());
        assertTrue(helper.checkIfAlreadyExist("DownloadDetails", "DownloadId", "42"));
        Cursor cursor = helper.getAllrecords("SELECT * FROM DownloadDetails");
        // getColumnIndex gives -1 for a column the cursor lacks.
        assertNotEquals(-1, cursor.getColumnIndex("TransactionEndDate"));
        cursor.close();
        assertFalse(helper.isTableExists(helper.getReadableDatabase(), "TransactionDetails"));
        assertSeekRoundTrip(helper);
    }
}
