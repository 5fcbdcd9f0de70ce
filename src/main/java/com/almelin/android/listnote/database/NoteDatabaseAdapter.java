/*
 * Wraps the notes SQLite database. open() gets the database through NoteDatabaseHelper, makes sure
 * the "Uncategorized" category exists, and fills the note_search full-text table from note when
 * that table is empty. Methods that write note content (insertNote, createNote, updateNote,
 * lockNote, unlockNote, clearLock, deleteIfEmpty) also write the note_search row with the same
 * _id, so full-text search follows the note table. Query methods return cursors over one fixed
 * column set, which cursorToNote turns into Note objects. The starred-only and color filters kept
 * in fields apply only to queries called with flagFilter true. open() must run before the query
 * and write methods, since they use the database field it sets.
 */
package com.almelin.android.listnote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.almelin.android.listnote.CategoryCount;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.Note;

public final class NoteDatabaseAdapter {

    /**
     * When true, queries called with flagFilter add "starred = 1" to their WHERE clause.
     */
    private boolean starredOnly = false;

    /**
     * Gates colorFilter; while false, the stored color is ignored even with flagFilter true.
     */
    private boolean colorFilterEnabled = false;

    /**
     * Compared for equality with the color column; its default 0 is also the column default for
     * new notes.
     */
    private int colorFilter;

    private Context context;

    /**
     * Null until open() runs; setDatabase can replace it.
     */
    private SQLiteDatabase database;

    /**
     * Created in open(); close() closes it.
     */
    private NoteDatabaseHelper helper;

    public NoteDatabaseAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Inserts data into the full-text search
     */
    private long insertSearchEntry(final long id, final String content) {
        // The full-text row reuses the note's _id, so the update and delete calls below can find
        // it by that id.
        final ContentValues initialValues = new ContentValues();
        initialValues.put("_id", id);
        initialValues.put("content", content);
        return database.insert("note_search", null, initialValues);
    }

    /**
     * Shared by insertNote and createNote. The booleans are stored as 1/0 integers, which
     * cursorToNote reads back with a "> 0" test.
     */
    private static ContentValues buildNoteValues(final String category, final String content,
            final boolean starred, final boolean trashed, final long dateCreated, final long dateAltered) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put("category", category);
        initialValues.put("content", content);
        initialValues.put("starred", starred);
        initialValues.put("trashed", trashed);
        initialValues.put("timestamp_created", dateCreated);
        initialValues.put("timestamp_altered", dateAltered);
        return initialValues;
    }

    /**
     * Reads the current row by column name, so the cursor must carry the eleven columns used by
     * queryNotes and fetchNote, not only those of note_search.
     */
    public static Note cursorToNote(final Cursor cursor) {
        Note note = null;

        // StringUtils.isBlank is given the cursor's trimmed toString(); a note is built only when it
        // returns false, otherwise null is returned. The cursor must already sit on a row.
        if (cursor != null && !org.apache.commons.lang3.StringUtils.isBlank(cursor.toString().trim())) {
            // Each integer flag (starred, trashed, crossed, locked) becomes true for any value
            // above 0.
            final String category =
                    cursor.getString(cursor.getColumnIndex("category"));
            final String content = cursor.getString(cursor.getColumnIndex("content"));
            final int intStarred =
                    cursor.getInt(cursor.getColumnIndex("starred"));
            final int intTrashed =
                    cursor.getInt(cursor.getColumnIndex("trashed"));
            final long dateCreated =
                    cursor.getLong(cursor.getColumnIndex("timestamp_created"));
            final long dateAltered =
                    cursor.getLong(cursor.getColumnIndex("timestamp_altered"));
            final int color = cursor.getInt(cursor.getColumnIndex("color"));
            final int crossedInt = cursor.getInt(cursor.getColumnIndex("crossed"));
            final String encrypted =
                    cursor.getString(cursor.getColumnIndex("str_encrypted"));
            final int lock = cursor.getInt(cursor.getColumnIndex("locked"));
            final boolean locked = (lock > 0);

            note =
                    new Note(content, category, intStarred > 0, intTrashed > 0, dateCreated,
                            dateAltered, color, crossedInt > 0, encrypted, locked);
            // The id is set afterwards because the Note constructor takes none.
            note.setId(cursor.getLong(
                    cursor.getColumnIndex("_id")));
        }
        return note;
    }

    /**
     * Pairs a category name from the cursor's current row with its number of notes not in the
     * trash.
     */
    public static CategoryCount cursorToCategoryCount(final Cursor cursor) {
        CategoryCount count = null;
        if (cursor != null && cursor.toString().trim() != "") {

            final String categoryName =
                    cursor.getString(cursor.getColumnIndex("category"));
            int catCount = 0;
            /**
             * Uncategorized is special, as it isn't exactly a real category.
             */
            if ("Uncategorized".equals(categoryName)) {
                // The Uncategorized count has no category filter, so it covers every untrashed
                // note in every category. The query goes through Helper.getDatabase() rather than
                // this instance's connection.
                final Cursor tempCursor =
                        Helper.getDatabase().getDatabase().rawQuery(
                                "select _id from note WHERE trashed = 0;", null);
                catCount = tempCursor.getCount();
                tempCursor.close();
            } else {
                // For example, a category with 3 live notes and 2 trashed ones gets a count of 3.
                catCount = Helper.getDatabase().countNotesInCategory(categoryName);
            }

            count = new CategoryCount(categoryName, catCount);
        }
        return count;
    }

    /**
     * Refreshes the full-text search with new changes
     */
    private boolean updateSearchEntry(final long id, final String content) {
        // update changes nothing when no note_search row has this id, so the method then returns
        // false without adding one.
        final ContentValues searchUpdateValues = new ContentValues();
        searchUpdateValues.put("_id", id);
        searchUpdateValues.put("content", content);
        return database.update("note_search", searchUpdateValues,
                "_id=" + id, null) > 0;
    }

    /**
     * Writes a full Note as a new row. A locked note needs both passwords to be non-blank,
     * otherwise 0 is returned and nothing is written. When the passwords differ, the old one must
     * pass checkPasswordMatch and the new one isPasswordCorrect before the ciphertext is converted
     * from the old key to the new.
     */
    public final long insertNote(final Note note, final String oldPassword, String newPassword) {

        final String category = note.getCategory();
        // The stored and indexed content is whatever Note.toString() yields.
        final String content = note.toString();
        final boolean starred = note.isStarred();
        final boolean trashed = note.isTrashed();
        final long dateCreated = note.getDateCreated();
        final long dateAltered = note.getDateAltered();
        // Stored in str_encrypted; re-encrypted only when the passwords differ.
        String encrypted = note.getEncryptedText();
        final int color = note.getColor();
        final boolean crossed = note.isCompleted();
        final boolean locked = note.isLocked();
        if (locked) {
            if (Helper.isBlank(oldPassword) || Helper.isBlank(newPassword)) {
                Log.e("ListNoteDbAdapter", "Passwords needed");
                return 0;
            } else if (!oldPassword.equals(newPassword)) {
                if (!Helper.checkPasswordMatch(oldPassword, true)
                        || !Helper.isPasswordCorrect(newPassword)) {
                    Log.e("ListNoteDbAdapter", "Passwords not verified");
                    return 0;
                } else {
                    encrypted = Helper.reencrypt(encrypted, oldPassword, newPassword);
                }
            }
        }

        final ContentValues initialValues =
                buildNoteValues(category, content, starred, trashed, dateCreated, dateAltered);
        initialValues.put("str_encrypted", encrypted);
        initialValues.put("color", color);
        initialValues.put("crossed", crossed);
        initialValues.put("locked", locked);
        // The row id returned here is reused as the _id of the search row below.
        final long noteId = database.insert("note", null, initialValues);

        insertSearchEntry(noteId, content);

        return noteId;
    }

    public final long insertCategory(final String category) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put("category", category);
        // Stays 0 when insertOrThrow throws on the unique category constraint, so a duplicate name
        // yields 0 rather than a row id.
        long catId = 0;
        try {
            catId = database.insertOrThrow("cat", null, initialValues);
        } catch (final SQLException e) {
            // Silently Ignore if it already existed
        }
        return catId;
    }

    public final long createNote(final String category, final String content, final boolean starred) {

        // Created and altered times start equal. Columns not set here (color, crossed,
        // str_encrypted, locked) take the table defaults 0, 0, '' and 0.
        final long dateCreated = Helper.currentTimeMillis();
        final long dateAltered = dateCreated;
        final ContentValues initialValues =
                buildNoteValues(category, content, starred, false, dateCreated, dateAltered);

        final long noteId = database.insert("note", null, initialValues);
        insertSearchEntry(noteId, content);
        return noteId;
    }

    /**
     * Returns null for a null category. Otherwise it returns the untrashed notes of that category,
     * with the most recently altered first.
     */
    public final Cursor queryNotesByCategory(final String category, final boolean flagFilter) {
        Cursor noteCursor = null;
        if (category != null) {
            String filterSQL = "";
            // Example: starredOnly true and colorFilterEnabled with colorFilter 5 give "category =
            // ? AND trashed = 0 AND starred = 1  AND color = 5".
            if (flagFilter) {
                if (starredOnly) {
                    filterSQL = filterSQL + " AND starred = 1 ";
                }
                if (colorFilterEnabled) {
                    filterSQL = filterSQL + " AND color = " + String.valueOf(colorFilter);
                }
            }

            // Only the category is bound as a ? argument; the filter values are written into the
            // SQL text.
            noteCursor = database.query("note", new String[] { "_id",
                    "category", "content", "starred",
                    "trashed", "timestamp_created",
                    "timestamp_altered", "color", "crossed",
                    "str_encrypted", "locked" },
                    "category = ?"
                            + " AND trashed = 0" + filterSQL, new String[] { category }, null, null,
                    "timestamp_altered DESC");

        }

        return noteCursor;
    }

    /**
     * Returns a Cursor over all notes that are not in the trash
     *
     * @return Cursor over the notes not in the trash
     */
    public final Cursor queryNotes(final boolean flagFilter) {
        // Builds the same optional filter as queryNotesByCategory, without the category clause.
        String filterSQL = "";
        if (flagFilter) {
            if (starredOnly) {
                filterSQL = filterSQL + " AND starred = 1 ";
            }
            if (colorFilterEnabled) {
                filterSQL = filterSQL + " AND color = " + String.valueOf(colorFilter);
            }
        }
        return database.query("note", new String[] { "_id",
                "category", "content", "starred",
                "trashed", "timestamp_created",
                "timestamp_altered", "color", "crossed",
                "str_encrypted", "locked" }, "trashed"
                + " = 0" + filterSQL, null, null, null, "timestamp_altered DESC");
    }

    /**
     * Returns this so callers can chain calls; the order of steps below needs the database to be
     * open first.
     */
    public final NoteDatabaseAdapter open() {
        helper = new NoteDatabaseHelper(context);
        this.database = helper.getWritableDatabase();
        // Runs on every open. After the first, the unique constraint makes insertCategory return 0
        // and add nothing.
        insertCategory("Uncategorized");

        // The row count decides whether the full-text table needs filling from note.
        final Cursor searchCount = database.rawQuery("select content from note_search;", null);
        final int rcount = searchCount.getCount();
        searchCount.close();
        if (rcount <= 0) {
            // Copies every note's _id and content, trashed ones included, whenever note_search
            // holds no rows.
            database.execSQL("INSERT INTO note_search (_id,content) SELECT _id,content FROM note;");
        }

        return this;
    }

    /**
     * Has no effect on queries until setColorFilterEnabled(true).
     */
    public final void setColorFilter(final int colorFilter) {
        this.colorFilter = colorFilter;
    }

    public final void setDatabase(final SQLiteDatabase database) {
        // Closes the current connection before the swap, so open() must have run first.
        this.database.close();
        this.database = database;
    }

    /**
     * Changes only color; timestamp_altered and the search entry stay as they were.
     */
    public final boolean setNoteColor(final long id, final int color) {
        final ContentValues args = new ContentValues();
        args.put("color", color);
        return database.update("note", args, "_id=" + id,
                null) > 0;
    }

    /**
     * Writes category, content, starred and trashed, and sets timestamp_altered to now. Color,
     * crossed and the lock columns are left unchanged.
     */
    public final boolean updateNote(final Note note) {
        final long id = note.getId();
        final String category = note.getCategory();
        final String content = note.toString();
        final boolean starred = note.isStarred();
        final boolean trashed = note.isTrashed();
        final ContentValues args = new ContentValues();
        args.put("category", category);
        args.put("content", content);
        args.put("starred", starred);
        args.put("trashed", trashed);
        args.put("timestamp_altered",
                Helper.currentTimeMillis());

        // The search entry gets the same content as the note row updated below.
        updateSearchEntry(id, content);

        return database.update("note", args, "_id=" + id,
                null) > 0;
    }

    /**
     * Replaces the visible content with a truncated title and stores the full note encrypted with
     * key. If encryptNote returns null, or the key is blank, nothing is written and false is
     * returned.
     */
    public final boolean lockNote(final Note note, final String key) {
        boolean updated = false;
        if (Helper.isBlank(key)) {
            Log.e("ListNoteDbAdapter", "Did not lock: No Password Entered");
        } else {
            final ContentValues args = new ContentValues();
            args.put("locked", true);
            String concealed = Helper.truncateTitle(note.toString());
            final String encrypted = Helper.encryptNote(note, key);

            if (encrypted != null) {
                args.put("content", concealed);
                args.put("str_encrypted", encrypted);

                // Only the truncated title stays searchable while the note is locked.
                updateSearchEntry(note.getId(), concealed);

                updated =
                        database.update("note", args,
                                "_id=" + note.getId(), null) > 0;
            }
        }
        return updated;
    }

    /**
     * Renames the category in both cat and note. It returns true only when both updates changed a
     * row, so a category without notes is renamed in cat yet reported as false.
     */
    public final boolean renameCategory(final String oldCat, final String newCat) {
        /**
         * You can't rename Uncategorized, and cannot rename to an existing Category
         */
        if ("Uncategorized".equals(oldCat) || categoryExists(newCat)) {
            return false;
        }
        final ContentValues args = new ContentValues();
        args.put("category", newCat);
        final boolean catChanged =
                database.update("cat", args, "category= ?", new String[] { oldCat }) > 0;
        final boolean notesChanged =
                database.update("note", args, "category= ?", new String[] { oldCat }) > 0;
        return catChanged && notesChanged;
    }

    public final void close() {
        helper.close();
    }

    /**
     * Read by the query methods only when they are called with flagFilter true.
     */
    public final void setStarredOnly(final boolean starredOnly) {
        this.starredOnly = starredOnly;
    }

    /**
     * We hide the old note so it can be put back later
     *
     * @param id note to move to trash
     * @return true if the note was updated
     */
    public final boolean trashNote(final long id) {
        final ContentValues args = new ContentValues();
        args.put("trashed", true);
        // Bumping the altered time puts the note first in queryTrashed, which sorts by it in
        // descending order.
        args.put("timestamp_altered",
                Helper.currentTimeMillis());
        return database.update("note", args, "_id=" + id,
                null) > 0;
    }

    /**
     * Unlocks with the key Helper already holds: it writes the decrypted text back as content and
     * clears the ciphertext.
     */
    public final boolean clearLock(final Note note) {
        final ContentValues args = new ContentValues();
        args.put("locked", false);

        // Decrypts without a key argument, so Helper must already hold the key; a null result,
        // such as for a wrong key, leaves the note locked and returns false.
        String decrypted = Helper.decryptNote(note);
        if (decrypted == null) return false;

        args.put("content", decrypted);
        // An empty str_encrypted keeps the note out of hasLockedNotes, which requires
        // length(str_encrypted) > 0.
        args.put("str_encrypted", "");

        updateSearchEntry(note.getId(), decrypted);

        return database.update("note", args,
                "_id=" + note.getId(), null) > 0;
    }

    /**
     * Same as clearLock but with an explicit key. A blank key, or a null result from
     * decryptNoteWithKey, leaves the row unchanged and returns false.
     */
    public final boolean unlockNote(final Note note, final String key) {
        boolean updated = false;
        if (Helper.isBlank(key)) {
            Log.e("ListNoteDbAdapter", "Did not unlock: No Password Entered");
        } else {
            final ContentValues args = new ContentValues();
            args.put("locked", false);
            String decrypted = Helper.decryptNoteWithKey(note, key);
            if (decrypted != null) {
                args.put("content", decrypted);
                args.put("str_encrypted", "");
                updateSearchEntry(note.getId(), decrypted);
                updated =
                        database.update("note", args,
                                "_id=" + note.getId(), null) > 0;
            }
        }
        return updated;
    }

    /**
     * Trashes every note filed under the category, including ones already trashed, which get a new
     * altered time. The cat row itself is kept.
     */
    public final boolean trashCategoryNotes(final String category) {
        if (category == null) {
            return false;
        }
        final ContentValues args = new ContentValues();
        args.put("trashed", true);
        args.put("timestamp_altered",
                Helper.currentTimeMillis());
        final boolean notesChanged =
                database.update("note", args, "category= ?", new String[] { category }) > 0;
        return notesChanged;
    }

    /**
     * Both names must exist in cat (compared without case). The oldCat row stays in cat, and the
     * result is false when no note was filed under oldCat.
     */
    public final boolean moveNotesToCategory(final String oldCat, final String newCat) {
        if (!categoryExists(newCat) || !categoryExists(oldCat)) {
            return false;
        }
        final ContentValues args = new ContentValues();
        args.put("category", newCat);
        final boolean notesChanged =
                database.update("note", args, "category= ?", new String[] { oldCat }) > 0;
        return notesChanged;
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    public final void setColorFilterEnabled(final boolean colorFilterEnabled) {
        this.colorFilterEnabled = colorFilterEnabled;
    }

    /**
     * Clears trashed and bumps the altered time, so the note moves to the top of the normal lists.
     */
    public final boolean restoreNote(final long id) {
        final ContentValues args = new ContentValues();
        args.put("trashed", false);
        args.put("timestamp_altered",
                Helper.currentTimeMillis());
        return database.update("note", args, "_id=" + id,
                null) > 0;
    }

    /**
     * Removes only the cat row, matched without case. Notes keep their category text. The result
     * is true whenever the statement ran, even if no row matched, and the lowercase test also
     * refuses "UNCATEGORIZED".
     */
    public final boolean deleteCategory(final String categoryName) {
        // You cannot delete the Uncategorized category
        if (categoryName != null && !categoryName.toLowerCase().equals(
                "Uncategorized".toLowerCase())) {
            final SQLiteStatement stmt =
                    database
                            .compileStatement("delete from cat where category= ? COLLATE NOCASE");
            stmt.bindString(1, categoryName);
            stmt.execute();
            return true;
        }
        return false;
    }

    /**
     * No starred or color filter applies here, and locked notes are included.
     */
    public final Cursor queryTrashed() {
        return database.query("note", new String[] { "_id",
                "category", "content", "starred",
                "trashed", "timestamp_created",
                "timestamp_altered", "color", "crossed",
                "str_encrypted", "locked" }, "trashed"
                + " = 1", null, null, null, "timestamp_altered DESC");
    }

    public final Cursor searchNotes(final String query) {

        // The appended "*" turns the query into an FTS3 prefix match, so "gro" finds "grocery".
        // A double quote would leave an FTS phrase open (a malformed MATCH), so quotes are dropped.
        final String[] searchTerms = { query.replace("\"", "") + "*" };
        // rowid is the full-text table's own key; _id is the one that links back to a note row.
        final String[] projection =
                { "rowid", "_id", "content" };
        return database.query("note_search", projection, "content"
                + " MATCH ?", searchTerms, null, null, null);
    }

    /**
     * Deletes the note and its search entry when the note's content is blank.
     */
    public final boolean deleteIfEmpty(final long id) {
        final String[] args = { String.valueOf(id) };
        final boolean deleted =
                database.delete("note", "_id = ? AND trim(ifnull(content, ''), ' ' || char(9, 10, 13)) = ''", args) > 0;
        if (deleted) {
            // note_search (FTS3) keeps _id as a number, so the id is bound as one.
            database.execSQL("DELETE FROM note_search WHERE _id = ?;", new Object[] { id });
        }
        return deleted;
    }

    /**
     * Changes only starred; the altered time is not bumped.
     */
    public final boolean starNote(final long id) {
        final ContentValues args = new ContentValues();
        args.put("starred", true);
        return database.update("note", args, "_id=" + id,
                null) > 0;
    }

    /**
     * Trashed notes are included, since only locked = 1 is tested.
     */
    public final Cursor queryLocked() {
        return database.query("note", new String[] { "_id",
                "category", "content", "starred",
                "trashed", "timestamp_created",
                "timestamp_altered", "color", "crossed",
                "str_encrypted", "locked" }, "locked"
                + " = 1", null, null, null, "timestamp_altered DESC");
    }

    public final Cursor searchSuggestions(final String query) {
        // The appended "*" makes each term a prefix match, as in searchNotes.
        final String[] suggestions = new String[] { query + "*" };

        // The aliases follow Android's search-suggestion column names. The WHERE clause names the
        // alias suggest_text_1, which SQLite resolves to content.
        final Cursor cursor =
                database.rawQuery("SELECT _id,_id AS suggest_intent_data_id,content AS suggest_text_1 FROM note_search WHERE suggest_text_1 MATCH ? ;", suggestions);

        return cursor;
    }

    public final boolean unstarNote(final long id) {
        final ContentValues args = new ContentValues();
        args.put("starred", false);
        return database.update("note", args, "_id=" + id,
                null) > 0;
    }

    /**
     * Returns every cat row, including the Uncategorized row added by open(), with no ORDER BY
     * clause.
     */
    public final Cursor queryCategories() {
        return database.query("cat", new String[] { "_id",
                "category" }, null, null, null, null, null);
    }

    /**
     * Sets the crossed column, which insertNote fills from Note.isCompleted(); the altered time is
     * left as it is.
     */
    public final boolean crossNote(final long id) {
        final ContentValues args = new ContentValues();
        args.put("crossed", true);
        return database.update("note", args, "_id=" + id,
                null) > 0;
    }

    /**
     * Blank names return false without a query. Otherwise the match ignores case and stops at the
     * first row.
     */
    public final boolean categoryExists(final String category) {
        if (!Helper.isBlank(category)) {
            final Cursor catCount =
                    database.rawQuery("select _id from cat where category= ? COLLATE NOCASE LIMIT 1;",
                            new String[] { category });
            if (catCount.getCount() > 0) {
                catCount.close();
                return true;
            }
            catCount.close();
        }
        return false;
    }

    /**
     * Counts every row, trashed and locked ones included.
     */
    public final int countAllNotes() {
        final Cursor catCount = database.rawQuery("select _id from note;", null);
        final int rcount = catCount.getCount();
        catCount.close();
        return rcount;
    }

    /**
     * A null category returns 0. Otherwise it counts only notes that are both untrashed and
     * locked.
     */
    public final int countLockedNotesInCategory(final String category) {
        if (category != null) {
            final Cursor catCount =
                    database.rawQuery("select _id from note where category= ? AND trashed = 0 AND locked = 1;",
                            new String[] { category });
            final int rcount = catCount.getCount();
            catCount.close();
            return rcount;
        }
        return 0;
    }

    public final boolean uncrossNote(final long id) {
        final ContentValues args = new ContentValues();
        args.put("crossed", false);
        return database.update("note", args, "_id=" + id,
                null) > 0;
    }

    public final int countAllLockedNotes() {
        final Cursor catCount = database.rawQuery("select _id from note where trashed = 0 AND locked = 1;", null);
        final int rcount = catCount.getCount();
        catCount.close();
        return rcount;
    }

    public final int countNotesInCategory(final String category) {
        Cursor catCount = null;
        try {
            // A null category makes the bind fail with IllegalArgumentException, which is caught
            // below and yields 0.
            catCount =
                    database.rawQuery("select _id from note where category= ? AND trashed = 0;",
                            new String[] { category });
            final int rcount = catCount.getCount();
            catCount.close();
            return rcount;
        } catch (final IllegalArgumentException e) {
            if (catCount != null) {
                catCount.close();
            }
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null when no cat row has this id.
     */
    public final String getCategoryName(final long id) {
        String category = null;
        final Cursor cat =
                database.rawQuery("select _id,category from cat where _id= ? LIMIT 1;",
                        new String[] { String.valueOf(id) });
        if (cat != null) {
            if (!cat.moveToFirst()) {
                cat.close();
            } else {
                category =
                        cat.getString(cat.getColumnIndex("category"));
                cat.close();
            }
        }
        return category;
    }

    public final Cursor fetchNote(final long id) {
        // The cursor is moved to its first row so it can go straight to cursorToNote; the caller
        // must close it.
        final Cursor note =
                database.query(true, "note", new String[] { "_id",
                        "category", "content", "starred",
                        "trashed", "timestamp_created",
                        "timestamp_altered", "color",
                        "crossed", "str_encrypted",
                        "locked" }, "_id=" + id, null,
                        null, null, null, null);
        if (note != null) {
            note.moveToFirst();
        }
        return note;
    }

    /**
     * Picks one locked note that holds ciphertext and decrypts it with the key Helper currently
     * holds. The result is true only when that gives non-blank text, and false when no such note
     * exists.
     */
    public final boolean hasLockedNotes() {
        final Cursor lockedNotes = database.rawQuery("select _id from note where locked = 1 and length(str_encrypted) > 0 LIMIT 1;", null);
        if (lockedNotes == null) {
            return false;
        }
        final int rcount = lockedNotes.getCount();
        if (rcount <= 0) {
            lockedNotes.close();
            return false;
        } else {
            lockedNotes.moveToFirst();
            final long id = lockedNotes.getLong(lockedNotes.getColumnIndex("_id"));
            lockedNotes.close();
            final Cursor lockedNote = fetchNote(id);
            final Note note = cursorToNote(lockedNote);
            final String decrypted = Helper.decryptNote(note);
            lockedNote.close();
            return !Helper.isBlank(decrypted);
        }
    }

    public final boolean isStarredOnly() {
        return starredOnly;
    }

    public final boolean isColorFilterEnabled() {
        return colorFilterEnabled;
    }

    public final int getColorFilter() {
        return colorFilter;
    }

}
