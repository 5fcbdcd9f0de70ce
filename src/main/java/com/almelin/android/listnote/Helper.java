package com.almelin.android.listnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.WindowManager;

import com.almelin.analytics.Analytics;
import com.almelin.android.ChoiceAdapter;
import com.almelin.android.ClientIdentity;
import com.almelin.android.DialogHelper;
import com.almelin.android.listnote.activity.ListNote;
import com.almelin.android.listnote.activity.MyPreferencesActivity;
import com.almelin.android.listnote.activity.PrintDialogActivity;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;
import com.google.android.gms.tagmanager.TagManager;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The application: holds the open note database, the preferences and the state the screens
 * share, and the text, speech, password and file helpers they call.
 */
public final class Helper extends Application {

	/**
	 * The password in force while no verifier is stored; getEncryptionKey and isPasswordCorrect
	 * fall back to it.
	 */
	public static final String DEFAULT_PASSWORD = "password";

	/** Backups and their info record are encrypted with the app's own key so another install opens them. */
	private static final String FILE_KEY = PackageNames.listNotePackage;

	/**
	 * Set in onCreate. Every static helper that uses instance needs onCreate to have run first.
	 */
	private static Helper instance;

	/**
	 * The screen the password change dialog opens on; while it is null, no dialog is shown.
	 */
	public static Activity currentActivity;
	public static NoteDatabaseAdapter noteDatabase;
	public static SharedPreferences listNotePrefs;
	public static SharedPreferences.Editor listNoteEditor;
	public static String speechReplacement;
	public static String selectedChoice;
	public static String marketLink = "market://details?id=" + PackageNames.listNoteFreePackage;
	public static String marketPurchaseLink = "market://details?id=" + PackageNames.listNotePackage;

	/** Note id the list shows expanded. */
	public static long expandedNoteId;
	/** Note id waiting to open in the full view once its row is laid out. */
	public static long pendingViewNoteId;
	/** List position restored after the list reloads. */
	public static int listPosition;

	private static long unlockedNoteId;
	private static boolean importing;
	private static boolean inputScreenOpen;
	private static boolean passwordRemembered;
	private static ArrayList<String> speechOptions;
	private static String undoText;
	private static String encryptionKey;
	/**
	 * Starts empty, and setBackupVerifier empties it again for each backup read.
	 */
	private static String sessionKey = "";
	private static String backupVerifier;
	private static ProgressDialog passwordChangeDialog;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before applyLocale and openDatabase, which both read instance.
		instance = this;
		listNotePrefs = PreferenceManager.getDefaultSharedPreferences(this);
		listNoteEditor = listNotePrefs.edit();
		// The language is applied before the first screen loads any strings.
		applyLocale(getLocale());
		openDatabase();
		Analytics.getInstance().setClientId(ClientIdentity.getClientId());
		TagManager.getInstance(this).loadContainerPreferNonDefault("GTM-LISTNOTE", 0).setResultCallback(new TagManagerCallback(this));
		// A value still held in the old "pcode" setting starts the password change task on every
		// launch until the setting is empty.
		if (!isBlank(listNotePrefs.getString("pcode", ""))) {
			new PasswordChangeTask(this).execute();
		}
	}

	public static Helper getInstance() {
		return instance;
	}

	// ----- database -----

	public static NoteDatabaseAdapter getDatabase() {
		return noteDatabase;
	}

	public static SQLiteDatabase getSqlDatabase() {
		return noteDatabase.getDatabase();
	}

	public static void openDatabase() {
		noteDatabase = new NoteDatabaseAdapter(instance).open();
	}

	public static void closeDatabase() {
		noteDatabase.close();
	}

	public static int getNoteCount() {
		return noteDatabase.countAllNotes();
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	// ----- text -----

	public static boolean isBlank(CharSequence text) {
		return StringUtils.isBlank(text);
	}

	public static int dpToPx(int dp) {
		// Rounded to whole pixels, so 8 dp at density 1.5 gives 12 px.
		return Math.round(dp * instance.getResources().getDisplayMetrics().density);
	}

	/** The first line of a text, cut to 30 characters. */
	public static String truncateTitle(String text) {
		// Null gives "". For "  Milk\neggs" the title is "Milk"; a 40-character first line keeps
		// 30 characters plus "...".
		if (text == null) return "";
		String title = text.trim();
		int newline = title.indexOf('\n');
		if (newline >= 0) title = title.substring(0, newline).trim();
		return title.length() > 30 ? title.substring(0, 30) + "..." : title;
	}

	/** Spoken text without the spaces around it. */
	public static String fixSpokenText(String spoken) {
		return spoken == null ? "" : spoken.trim();
	}

	/**
	 * The part to add after the text before the cursor: the spoken text, spaced from it and with a
	 * capital letter where a sentence starts.
	 */
	public static String joinWithSpacing(String before, String spoken) {
		String end = before == null ? "" : before.trim();
		// The trimmed text decides the capital, so "Done. " still counts as ending a sentence;
		// empty or null text also capitalizes.
		if (end.isEmpty() || ".!?".indexOf(end.charAt(end.length() - 1)) >= 0) spoken = StringUtils.capitalize(spoken);
		// The untrimmed text decides the space: "Hi." with "there" gives " There", while "Hi. "
		// gives "There".
		if (isBlank(before) || Character.isWhitespace(before.charAt(before.length() - 1))) return spoken;
		return " " + spoken;
	}

	/** Joins the tail after the text, with a space between words. */
	public static String appendWord(String text, String tail) {
		// "milk" and "eggs" give "milk eggs"; when either side is blank or already has whitespace
		// at the seam, they join as they are.
		if (isBlank(text) || isBlank(tail) || Character.isWhitespace(text.charAt(text.length() - 1))
				|| Character.isWhitespace(tail.charAt(0))) return text + tail;
		return text + " " + tail;
	}

	public static String getLocaleDisplayName(String code) {
		// Stored codes such as "en_US" use '_', but forLanguageTag splits only on '-'. The name is
		// in that language's own words.
		Locale locale = Locale.forLanguageTag(code.replace('_', '-'));
		return locale.getDisplayLanguage(locale);
	}

	public static String getLocaleCountryName(String code) {
		Locale locale = Locale.forLanguageTag(code.replace('_', '-'));
		return locale.getDisplayCountry(locale);
	}

	public static String getDefaultCategoryAlias() {
		return instance.getString(R.string.category_uncategorized);
	}

	// ----- settings -----

	public static boolean isLightTheme() {
		return listNotePrefs.getBoolean("pref_theme_light", false);
	}

	public static void useLightTheme() {
		listNoteEditor.putBoolean("pref_theme_light", true).commit();
	}

	public static void useDefaultTheme() {
		listNoteEditor.putBoolean("pref_theme_light", false).commit();
	}

	public static boolean isSpeechContinuous() {
		return listNotePrefs.getBoolean("pref_speech_continuous", false);
	}

	/** The long silence at its maximum waits without end. */
	public static boolean isLongSilence() {
		// 30000 ms or more counts as the maximum.
		return getSilenceDurationLong() >= 30000;
	}

	public static int getSilenceDurationQuick() {
		return listNotePrefs.getInt("pref_silence_duration_quick", 1500);
	}

	public static int getSilenceDurationLong() {
		return listNotePrefs.getInt("pref_silence_duration_long", 10000);
	}

	public static boolean isLinesMode() {
		return listNotePrefs.getBoolean("pref_lines", true);
	}

	public static boolean isNumNotes() {
		return listNotePrefs.getBoolean("pref_num_notes", true);
	}

	public static boolean isRememberPassword() {
		return listNotePrefs.getBoolean("pref_remember_password", true);
	}

	public static String getSpeechLocale() {
		// The speech default is a full tag such as "en-US", whereas the app language below
		// defaults to the language code alone.
		return listNotePrefs.getString("pref_locale_speech", Locale.getDefault().toLanguageTag());
	}

	public static String getLocale() {
		return listNotePrefs.getString("pref_locale", Locale.getDefault().getLanguage());
	}

	public static void setLocale(String code) {
		listNoteEditor.putString("pref_locale", code).commit();
		applyLocale(code);
	}

	private static void applyLocale(String code) {
		Locale locale = Locale.forLanguageTag(code);
		// Also changes the default locale of the whole process, which formatting elsewhere uses.
		Locale.setDefault(locale);
		Configuration config = new Configuration(instance.getResources().getConfiguration());
		config.setLocale(locale);
		instance.getResources().updateConfiguration(config, instance.getResources().getDisplayMetrics());
	}

	/** "Show ads": a pro setting, so it stays on in this edition. */
	public static boolean isRateReminder() {
		return listNotePrefs.getBoolean("pref_ads", true);
	}

	/** Holo themes are there from API 11 on. */
	public static boolean isHoloAvailable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** This is the free edition: nothing here buys or grants the pro features. */
	public static boolean isPremium() {
		return false;
	}

	public static String getBackupDir() {
		// Defaults to the root of the primary external storage; backups go into its data/listnote.
		return listNotePrefs.getString("backup_dir", Environment.getExternalStorageDirectory().getPath());
	}

	public static void setBackupDir(String dir) {
		listNoteEditor.putString("backup_dir", dir).commit();
	}

	/** Reopens the settings screen so it shows the new language. */
	public static void openPreferences() {
		Intent intent = new Intent(instance, MyPreferencesActivity.class);
		// NEW_TASK is needed because the start comes from the application, not from an activity.
		// CLEAR_TOP replaces an open settings screen so it is built again.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		instance.startActivity(intent);
	}

	// ----- speech -----

	public static boolean isSpeechAvailable() {
		// With no activity to take the recognize intent, speech input is not offered.
		return !instance.getPackageManager().queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
	}

	/** Starts the recognizer; its result comes back to the activity under request code 5468. */
	public static void startSpeechForNote(Activity activity, String prompt, boolean freeForm) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, freeForm
				? RecognizerIntent.LANGUAGE_MODEL_FREE_FORM : RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getSpeechLocale());
		// Up to 10 hypotheses come back; they are what setSpeechOptions later holds for the
		// replace dialog.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,
				(long) listNotePrefs.getInt("pref_silence_duration", 1500));
		if (prompt != null) intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
		activity.startActivityForResult(intent, 5468);
	}

	public static void setSpeechOptions(ArrayList<String> options) {
		speechOptions = options;
	}

	public static ArrayList<String> getSpeechOptions() {
		return speechOptions;
	}

	public static void setInputScreenOpen(boolean value) {
		inputScreenOpen = value;
	}

	public static boolean isInputScreenOpen() {
		return inputScreenOpen;
	}

	/** Remembers the password for the rest of the session. */
	public static void setPasswordRemembered(boolean value) {
		passwordRemembered = value;
	}

	public static boolean isPasswordRemembered() {
		return passwordRemembered;
	}

	public static void setUndoText(String text) {
		undoText = text;
	}

	public static String getUndoText() {
		return undoText;
	}

	/** Lets the user pick one of the speech options; the callback gets the choice. */
	public static void showReplaceDialog(Activity activity, String text, ResultCallback callback) {
		// Cleared first, so a cancelled dialog leaves no choice from an earlier one.
		speechReplacement = null;
		// With no options, the dialog opens with an empty list.
		ArrayList<String> options = speechOptions == null ? new ArrayList<String>() : speechOptions;
		CharSequence[] choices = options.toArray(new CharSequence[options.size()]);
		DialogHelper.createBuilder(activity)
				.setTitle(truncateTitle(text))
				.setSingleChoiceItems(new ChoiceAdapter(activity, options), -1, new ChoiceClickListener(choices))
				.setPositiveButton(activity.getString(R.string.text_button_done), new ConfirmClickListener(callback))
				.setNegativeButton(activity.getString(R.string.text_button_cancel), new NoOpClickListener())
				.show();
	}

	// ----- notes and screens -----

	public static void updateNote(Context context, Note note) {
		// A locked note is stored encrypted with the current key; any other note is stored as it
		// is.
		if (note.isLocked()) noteDatabase.lockNote(note, getEncryptionKey());
		else noteDatabase.updateNote(note);
	}

	/**
	 * The context must be a ListNote, or the cast throws ClassCastException.
	 */
	public static void editNote(Context context, Note note) {
		((ListNote) context).openEditNote(note, true, false);
	}

	public static void shareText(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, null));
	}

	public static void printNote(Activity activity, String text) {
		printNoteWithTitle(activity, text, truncateTitle(text));
	}

	/** Opens the print dialog with the text, saved to a temp file, as its document. */
	public static void printNoteWithTitle(Activity activity, String text, String title) {
		// The same cache file is rewritten for each print, so it always holds the latest text.
		writeTempFile("print.txt", text);
		Intent intent = new Intent(activity, PrintDialogActivity.class);
		intent.setDataAndType(Uri.fromFile(new File(getTempFilePath("print.txt"))), "text/plain");
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	/** The text of every note of a category ("Uncategorized": all notes), one after another. */
	public static String buildCategoryText(String category, String separator) {
		// Only the literal "Uncategorized" selects all notes; any other value is matched as a
		// category name.
		Cursor cursor = "Uncategorized".equals(category)
				? noteDatabase.queryNotes(false) : noteDatabase.queryNotesByCategory(category, false);
		StringBuilder text = new StringBuilder();
		while (cursor.moveToNext()) {
			Note note = NoteDatabaseAdapter.cursorToNote(cursor);
			// A locked note that fails to decrypt, for instance under a wrong key, falls back to
			// note.toString() below.
			String body = note.isLocked() ? decryptNote(note) : note.toString();
			// The separator goes only between notes, "\n\n" when none is given; no notes give "".
			if (text.length() > 0) text.append(separator == null ? "\n\n" : separator);
			text.append(body == null ? note.toString() : body);
		}
		cursor.close();
		return text.toString();
	}

	public static void setKeepScreenOn(Activity activity, boolean on) {
		if (on) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static long getUnlockedNoteId() {
		return unlockedNoteId;
	}

	public static void setUnlockedNoteId(long id) {
		unlockedNoteId = id;
	}

	public static long getExpandedNoteId() {
		return expandedNoteId;
	}

	public static long getPendingViewNoteId() {
		return pendingViewNoteId;
	}

	public static int getListPosition() {
		return listPosition;
	}

	public static boolean isImporting() {
		return importing;
	}

	public static void setImporting(boolean value) {
		importing = value;
	}

	public static void showPasswordChangeProgressDialog(boolean show) {
		// Hiding always drops the reference, and dismisses the dialog only while it is still
		// showing.
		if (show && currentActivity != null) {
			passwordChangeDialog = ProgressDialog.show(currentActivity, null,
					currentActivity.getString(R.string.msg_pwd_change_pre), true);
		} else if (!show && passwordChangeDialog != null) {
			if (passwordChangeDialog.isShowing()) passwordChangeDialog.dismiss();
			passwordChangeDialog = null;
		}
	}

	// ----- passwords and crypto -----

	public static String encryptNote(Note note, String key) {
		try {
			return AesCipher.encrypt(key, note.toString());
		} catch (Exception e) {
			Log.e("Helper", "Could not encrypt note: " + e);
			return null;
		}
	}

	public static String decryptNote(Note note) {
		return decryptNoteWithKey(note, getEncryptionKey());
	}

	/** Null when the key is missing or wrong. */
	public static String decryptNoteWithKey(Note note, String key) {
		// A null note, a blank key or blank stored text returns null without calling the cipher.
		if (note == null || isBlank(key) || isBlank(note.getEncryptedText())) return null;
		try {
			return AesCipher.decrypt(key, note.getEncryptedText());
		} catch (Exception e) {
			return null;
		}
	}

	public static String reencrypt(String encrypted, String oldKey, String newKey) {
		try {
			// Null when either the decrypt or the encrypt fails; the caller keeps the old text.
			return AesCipher.encrypt(newKey, AesCipher.decrypt(oldKey, encrypted));
		} catch (Exception e) {
			Log.e("Helper", "Could not re-encrypt: " + e);
			return null;
		}
	}

	public static String encryptText(String text) {
		try {
			// FILE_KEY is fixed, so every install can read text written by another.
			return AesCipher.encrypt(FILE_KEY, text);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptText(String text) {
		try {
			return AesCipher.decrypt(FILE_KEY, text);
		} catch (Exception e) {
			return null;
		}
	}

	public static void encryptFile(String source, String target) throws IOException {
		try {
			AesCipher.encryptFile(FILE_KEY, new FileInputStream(source), new FileOutputStream(target));
		} catch (IOException e) {
			// An IOException passes through unchanged; any other cipher failure is wrapped, so
			// callers catch one type.
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public static void decryptFile(String source, String target) throws IOException {
		try {
			AesCipher.decryptFile(FILE_KEY, new FileInputStream(source), new FileOutputStream(target));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The key for locked notes when the old "pcode" setting is carried over. */
	public static String newAuthKey() {
		// The old value becomes the key for this session; an empty setting gives "".
		String legacy = listNotePrefs.getString("pcode", "");
		setEncryptionKey(legacy);
		return legacy;
	}

	/** The verifier of a password: the password encrypted with itself. */
	private static String verifierOf(String password) {
		try {
			// Verifiers are compared as strings, so checking works only while the same password
			// always encrypts to the same text. Null on failure.
			return AesCipher.encrypt(password, password);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setPasswordVerifier(String password) {
		listNoteEditor.putString("pcode_verifier", verifierOf(password)).commit();
	}

	public static String getPcodeVerifier() {
		return listNotePrefs.getString("pcode_verifier", "");
	}

	public static String getDefaultVerifier() {
		return verifierOf(DEFAULT_PASSWORD);
	}

	/** Checks a password against the current one, the default password while none is set. */
	public static boolean isPasswordCorrect(String input) {
		String verifier = getPcodeVerifier();
		// No stored verifier means the default password is still in force.
		if (isBlank(verifier)) verifier = getDefaultVerifier();
		// Blank input never matches.
		return !isBlank(input) && verifier.equals(verifierOf(input));
	}

	/** Checks a password against the one read from a backup (backup true) or the current one. */
	public static boolean checkPasswordMatch(String input, boolean backup) {
		if (!backup) return isPasswordCorrect(input);
		// False until a backup verifier has been read.
		return !isBlank(input) && backupVerifier != null && backupVerifier.equals(verifierOf(input));
	}

	/** True when the backup was made under the current password. */
	public static boolean checkPassword() {
		String verifier = getPcodeVerifier();
		if (isBlank(verifier)) verifier = getDefaultVerifier();
		// A null backup verifier gives false.
		return verifier.equals(backupVerifier);
	}

	/** Takes in the verifier read from a backup; a session key left from an earlier backup goes. */
	public static void setBackupVerifier(String verifier) {
		backupVerifier = verifier;
		sessionKey = "";
	}

	public static String getBackupVerifier() {
		return backupVerifier;
	}

	public static void setEncryptionKey(String key) {
		encryptionKey = key;
	}

	/** The entered password, or the default one while no password is set. */
	public static String getEncryptionKey() {
		// Without an entered key, the default password is used only while it is still the current
		// one; otherwise null comes back.
		if (encryptionKey == null && isPasswordCorrect(DEFAULT_PASSWORD)) return DEFAULT_PASSWORD;
		return encryptionKey;
	}

	public static void setSessionKey(String key) {
		sessionKey = key;
	}

	public static String getSessionKey() {
		return sessionKey;
	}

	// ----- files -----

	public static String getTempFilePath(String name) {
		// Temp files live in the cache folder, which the system may clear.
		return new File(instance.getCacheDir(), name).getPath();
	}

	public static boolean writeTempFile(String name, String text) {
		try {
			// Written in the platform's default charset.
			FileWriter writer = new FileWriter(getTempFilePath(name));
			writer.write(text);
			writer.close();
			return true;
		} catch (IOException e) {
			Log.e("Helper", "Could not write " + name + ": " + e.getMessage());
			return false;
		}
	}

	public static boolean deleteTempFile(String name) {
		return new File(getTempFilePath(name)).delete();
	}

	/** Zips the files, each under its own name, into zip. */
	public static void zipFiles(String[] paths, String zip) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String path : paths) {
			// Only the file name is kept, so two paths with the same name make ZipOutputStream
			// throw ZipException.
			out.putNextEntry(new ZipEntry(new File(path).getName()));
			copyStream(new FileInputStream(path), out);
			out.closeEntry();
		}
		out.close();
	}

	/** Unpacks the zip into the folder. */
	public static void unzipFile(String zip, String dir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			// Only the last name part of each entry is kept, so every file lands directly in dir,
			// and later entries overwrite earlier ones of the same name.
			FileOutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
			copyStream(in, out);
			out.close();
		}
		in.close();
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end. On a ZipInputStream, the end is the end of the current
		// entry.
		for (int read = in.read(buffer); read > 0; read = in.read(buffer)) out.write(buffer, 0, read);
		// A ZipInputStream stays open because unzipFile goes on reading entries from it; any other
		// input is closed here.
		if (!(in instanceof ZipInputStream)) in.close();
	}

	/** Deletes a backup file and the .id file that goes with it. */
	public static boolean deleteNoteFile(String path) {
		// Only a trailing ".bak" is replaced: "x.bak" gives "x.id". A path without it is deleted
		// by this call, and the result below is then false.
		new File(path.replaceAll("\\.bak$", ".id")).delete();
		return new File(path).delete();
	}
}
