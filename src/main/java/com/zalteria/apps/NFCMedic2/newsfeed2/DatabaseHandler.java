/*
 * Stores two tables in SQLite. "categories" holds named values grouped by type; the languages use
 * the type "Language". "sites" holds articles keyed by a unique link. Rows are read back in
 * insertion order. Saving marks an article with isSaved = 1, and getSavedSites filters on that
 * flag.
 */
package com.zalteria.apps.NFCMedic2.newsfeed2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalteria.apps.NFCMedic2.newsfeed2.model.WebSite;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the feed's languages and the articles saved for reading offline.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "newsfeed";
    /**
     * Raising this number runs onUpgrade, which drops both tables and loses every saved article.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String LANGUAGE = "Language";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With the UNIQUE pair, a second addData of the same language is ignored and leaves no
        // duplicate row.
        db.execSQL("CREATE TABLE categories (type TEXT NOT NULL, name TEXT NOT NULL, UNIQUE (type, name))");
        // Because link is UNIQUE, CONFLICT_REPLACE in saveSite deletes the old row and inserts a
        // new one with a new AUTOINCREMENT id. A re-saved article therefore moves to the end of
        // the id order.
        db.execSQL("CREATE TABLE sites (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE,"
                + " category TEXT, language TEXT, description TEXT, pubDate TEXT, imageUrl TEXT, isSaved INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS sites");
        onCreate(db);
    }

    /**
     * Stores a language name of the feed once.
     */
    public void addData(String language) {
        ContentValues values = new ContentValues();
        values.put("type", LANGUAGE);
        values.put("name", language);
        getWritableDatabase().insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<String> getCategories(String type) {
        List<String> names = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("categories", new String[]{"name"}, "type = ?",
                new String[]{type}, null, null, "rowid");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    /**
     * Stores the article as saved; saving the same link again replaces it.
     */
    public void saveSite(WebSite site) {
        ContentValues values = new ContentValues();
        values.put("title", site.getTitle());
        values.put("link", site.getLink());
        values.put("category", site.getRSSCategory());
        values.put("language", site.getRSSLanguage());
        values.put("description", site.getDescription());
        values.put("pubDate", site.getPubDate());
        values.put("imageUrl", site.getImageUrl());
        // getSavedSites selects on this flag.
        values.put("isSaved", 1);
        getWritableDatabase().insertWithOnConflict("sites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<WebSite> getAllSites() {
        return getSites(null, null);
    }

    public List<WebSite> getSavedSites() {
        // The flag is bound as the text "1" because query arguments are Strings; SQLite compares
        // it with the stored integer 1.
        return getSites("isSaved = ?", new String[]{"1"});
    }

    private List<WebSite> getSites(String selection, String[] args) {
        List<WebSite> sites = new ArrayList<>();
        // The getString and getInt indexes below follow this column order; change both together.
        Cursor cursor = getReadableDatabase().query("sites", new String[]{"id", "title", "link", "category",
                "language", "description", "pubDate", "imageUrl", "isSaved"}, selection, args, null, null, "id");
        while (cursor.moveToNext()) {
            WebSite site = new WebSite(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getInt(8));
            // The id is set after construction because the constructor does not take it.
            site.setId(cursor.getInt(0));
            sites.add(site);
        }
        // Closes the cursor after the last row to free its database resources.
        cursor.close();
        return sites;
    }
}
