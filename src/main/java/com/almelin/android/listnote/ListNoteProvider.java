/*
 * A read-only content provider over NoteDatabaseAdapter that serves note searches, single notes,
 * and search-box suggestions and shortcuts. A static UriMatcher maps paths under the authority to
 * codes, and both getType and query switch on that code. insert, update and delete throw
 * UnsupportedOperationException. onCreate opens the database, and the dbclose and dbopen paths of
 * query close and reopen it, leaving the database field null between those two calls.
 */
package com.almelin.android.listnote;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.almelin.android.listnote.database.NoteDatabaseAdapter;

public class ListNoteProvider extends ContentProvider {

	/**
	 * Authority of this content provider
	 */
	public static String authority = "com.almelin.android.listnotefree" + ".ListNoteProvider";

	/**
	 * URI definitions
	 */
	public static final Uri rootUri = Uri.parse("content://" + authority + "/");
	/**
	 * A query on this URI searches notes using selectionArgs[0] as the text.
	 */
	public static final Uri notesUri = Uri.parse("content://" + authority + "/notes");

	private static final int NOTES = 0;
	private static final int NOTE_ID = 1;

	/**
	 * These codes have no case in getType, so getType throws for the dbclose and dbopen paths.
	 */
	private static final int DB_CLOSE = 8;
	private static final int DB_OPEN = 9;

	private static final int SEARCH_SUGGESTION = 2;
	private static final int SEARCH_SHORTCUT = 3;

	private static final UriMatcher uriMatcher;
	private NoteDatabaseAdapter database;

	String TAG = "ListNoteProvider";

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "notes", NOTES);
		// "#" matches only a numeric segment. For example, notes/42 maps to NOTE_ID, while
		// notes/abc matches nothing.
		uriMatcher.addURI(authority, "notes/#", NOTE_ID);
		uriMatcher.addURI(authority, "dbclose", DB_CLOSE);
		uriMatcher.addURI(authority, "dbopen", DB_OPEN);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGESTION);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGESTION);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SEARCH_SHORTCUT);
		uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SEARCH_SHORTCUT);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
        String type;
		// Any path not registered above, including dbopen and dbclose, reaches the default case
		// and throws IllegalArgumentException.
		switch (uriMatcher.match(uri)) {
		case SEARCH_SUGGESTION: // handles suggestion requests
			type = SearchManager.SUGGEST_MIME_TYPE;
			break;
		case NOTES:
			type = "vnd.android.cursor.dir/vnd.almelin.android.voicepad";
			break;
		case NOTE_ID:
			type = "vnd.android.cursor.item/vnd.almelin.android.voicepad";
			break;
		case SEARCH_SHORTCUT:
			type = SearchManager.SHORTCUT_MIME_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		database = new NoteDatabaseAdapter(getContext());
		database.open();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String lastPathSegment;
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case SEARCH_SUGGESTION:
			// The suggestion text comes from selectionArgs[0], not from the path. An empty array
			// throws ArrayIndexOutOfBoundsException.
			if (selectionArgs == null)
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			// toLowerCase() uses the device's default locale, so the search text is case-folded
			// before it reaches the database.
			String data = selectionArgs[0].toLowerCase();
			cursor = database.searchSuggestions(data);
			break;

		case SEARCH_SHORTCUT:
			// The last path segment is parsed as a note id. For example,
			// ".../search_suggest_shortcut/17" fetches note 17, but the bare shortcut path parses
			// "search_suggest_shortcut" and throws NumberFormatException.
			lastPathSegment = uri.getLastPathSegment();
			cursor = database.fetchNote(Long.valueOf(lastPathSegment).longValue());
			break;

		case NOTE_ID:
			lastPathSegment = uri.getLastPathSegment();
			cursor = database.fetchNote(Long.valueOf(lastPathSegment).longValue());
			break;

		case NOTES:
			if (selectionArgs == null)
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			String text = selectionArgs[0].toLowerCase();
			cursor = database.searchNotes(text);
			break;

        // Builds and opens a fresh adapter in place of the current field. It returns a null
        // cursor.
        case DB_OPEN:
			database = new NoteDatabaseAdapter(this.getContext());
			database.open();
			break;

        case DB_CLOSE:
            // Closes the underlying database, then the adapter, and clears the field. Until dbopen
            // is queried again, any query that touches the database throws NullPointerException.
            this.database.getDatabase().close();
            this.database.close();
            this.database = null;
            break;

        default:
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
		// The cursor is null for dbopen and dbclose, since those paths only change the database
		// state.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
