/*
 * Lists and manages note backups, each a .bak file with a properties .id file beside it.
 * loadStorageRoot builds the folder path and fills the list. A tap or long press stores the chosen
 * row in selectedBackup, which the context menu and confirm dialog then act on. A restore runs in
 * stages: initRestore either sends the user to PasswordEntry or starts BackupRestoreTask at once,
 * and onActivityResult resumes the restore after a good password.
 */
package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.almelin.android.DialogHelper;
import com.almelin.android.StorageVolumes;
import com.almelin.android.listnote.BackupListAdapter;
import com.almelin.android.listnote.DatedCategory;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.TimestampComparator;
import com.almelin.android.listnotefree.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the backups in the backup folder's data/listnote, newest first. A tap offers to view,
 * restore or delete one; the buttons create a backup and change the backup folder.
 */
public class BackupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  /**
   * Request code for PasswordEntry; onActivityResult continues a restore only when this code comes
   * back with RESULT_OK.
   */
  private static final int REQUEST_PASSWORD = 1;

  String backupPath;
  String lastPath;
  /**
   * Set in onCreateContextMenu; names the backup that view, restore and delete act on.
   */
  DatedCategory selectedBackup;
  private boolean passwordRequired;
  private ListView backupList;
  private BackupListAdapter adapter;
  private TextView locationText;

  static boolean isExternalStorageAvailable() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Reads the "enc" verifier from the info record that BackupCreateTask zipped into the backup and
   * the prepare or view task unpacked into the temp folder. Empty when it cannot be read.
   */
  static String readEncKey() {
    String encKey = "";
    try {
      File info = new File(Helper.getTempFilePath("temp.inf"));
      // The whole record is read at once, sized from the file length; a missing file throws
      // FileNotFoundException, which is logged and leaves encKey empty.
      byte[] bytes = new byte[(int)info.length()];
      DataInputStream in = new DataInputStream(new FileInputStream(info));
      try {
        in.readFully(bytes);
      } finally {
        in.close();
      }

      // The record is encrypted with the app's file key, so a null from decryptText also leaves
      // the result empty; a record without "enc" throws JSONException and is logged.
      String record = Helper.decryptText(new String(bytes, "UTF-8").trim());
      if (record != null) {
        encKey = new JSONObject(record).getString("enc");
      }
    } catch (IOException | JSONException e) {
      Log.e("BackupActivity", "Could not read backup info: " + e.getMessage());
    }
    return encKey;
  }

  final void setPasswordRequired(boolean required) {
    passwordRequired = required;
  }

  final boolean isPasswordRequired() {
    return passwordRequired;
  }

  /**
   * Called once the chosen backup is unpacked; a backup protected by its own password asks for it
   * first.
   */
  final void initRestore() {
    if (isPasswordRequired()) {
      Intent intent = new Intent(this, PasswordEntry.class);
      intent.putExtra("class_name", BackupActivity.class.getSimpleName());
      startActivityForResult(intent, REQUEST_PASSWORD);
    } else {
      new BackupRestoreTask(this).execute();
    }
  }

  final void loadStorageRoot() {
    // Example: a backup dir of /sdcard gives /sdcard/data/listnote.
    backupPath = new File(Helper.getBackupDir(), "data/listnote").getPath();
    locationText.setText(backupPath);
    loadBackupList(backupPath);
  }

  /**
   * Reloads the list from the .bak files in path; each one's date and note count come from the .id
   * file beside it, or from the file itself when that is missing.
   */
  final void loadBackupList(String path) {
    List<DatedCategory> backups = new ArrayList<DatedCategory>();
    // listFiles returns null when the folder is missing or is not a directory, which leaves an
    // empty list so the empty view shows.
    File[] files = new File(path).listFiles();

    if (files != null) {
      for (File file : files) {
        String name = file.getName();
        if (!name.endsWith(".bak")) {
          continue;
        }

        // Example: notes1.bak gives baseName notes1, whose info is read from notes1.id in the same
        // folder.
        String baseName = name.substring(0, name.length() - ".bak".length());
        long timestamp = file.lastModified();
        int notes = 0;
        try {
          Properties info = new Properties();
          FileInputStream in = new FileInputStream(new File(path, baseName + ".id"));
          try {
            info.load(in);
          } finally {
            in.close();
          }
          // A missing property makes the parse throw NumberFormatException, and the catch keeps
          // what was already set, so a readable timestamp with a bad count still shows that
          // timestamp with 0 notes.
          timestamp = Long.parseLong(info.getProperty("timestamp"));
          notes = Integer.parseInt(info.getProperty("notes"));
        } catch (IOException | NumberFormatException e) {
          Log.e("BackupActivity", "Could not read id file of " + name + ": " + e.getMessage());
        }

        DatedCategory backup = new DatedCategory(baseName, file.getPath(), null, timestamp, notes);
        backup.setFilePath(file.getPath());
        backups.add(backup);
      }
    }

    // Reverses the order TimestampComparator gives; each reload replaces the adapter with a new
    // one.
    Collections.sort(backups, Collections.reverseOrder(new TimestampComparator()));
    adapter = new BackupListAdapter(this, backups);
    backupList.setAdapter(adapter);
  }

  /**
   * Offers the default folder, every mounted volume and the current folder.
   */
  private void showLocationDialog() {
    String current = String.valueOf(Helper.getBackupDir());
    List<String> paths = new ArrayList<String>();
    // The default storage path always comes first. Volumes already listed are skipped by their
    // string form, and the current folder is added when missing, so indexOf below never returns -1
    // and a row is always preselected.
    paths.add(Environment.getExternalStorageDirectory().getPath());
    for (Object volume : StorageVolumes.listMountedVolumes()) {
      if (!paths.contains(volume.toString())) {
        paths.add(volume.toString());
      }
    }
    if (!paths.contains(current)) {
      paths.add(current);
    }

    CharSequence[] choices = paths.toArray(new CharSequence[paths.size()]);
    int selected = paths.indexOf(current);
    // Cleared each time the dialog opens, so a path chosen in an earlier dialog does not carry
    // into this one.
    lastPath = null;

    DialogHelper.createBuilder(this)
        .setTitle(getString(R.string.backup_screen_location))
        .setSingleChoiceItems(choices, selected, new BackupLocationChoiceListener(this, selected, current, choices))
        .setPositiveButton(getString(R.string.text_button_done), new BackupLocationChangedListener(this, current))
        .setNegativeButton(getString(R.string.text_button_cancel), new NoOpClickListener(this))
        .show();
  }

  private void confirm(int messageId, DialogInterface.OnClickListener listener) {
    DialogHelper.createBuilder(this)
        .setIcon(R.drawable.ic_dialog_alert)
        .setTitle(selectedBackup.getFormattedDate())
        .setMessage(getString(messageId))
        .setPositiveButton(getString(R.string.text_button_yes), listener)
        .setNegativeButton(getString(R.string.text_button_cancel), new NoOpClickListener(this))
        .show();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled password entry, or any other request code, only reaches super, so the restore
    // does not run.
    if (requestCode == REQUEST_PASSWORD && resultCode == Activity.RESULT_OK) {
      new BackupRestoreTask(this).execute();
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * A restore closed the note list, so it is opened again with the restored notes.
   */
  @Override
  public void onBackPressed() {
    if (Helper.isImporting()) {
      // The flag is cleared first, so a later back press does not open the note list again.
      Helper.setImporting(false);
      startActivity(new Intent(this, ListNote.class));
    }

    super.onBackPressed();
  }

  public void onClick(View v) {
    // Only the location button uses this listener; the create button has its own.
    showLocationDialog();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.backup_activity);
    setTitle(getString(R.string.backup_screen_title));

    // These views are found before loadStorageRoot runs, because it writes the path into
    // locationText and sets the adapter on backupList.
    locationText = (TextView)findViewById(R.id.backupLocation);
    backupList = (ListView)findViewById(R.id.backupList);
    backupList.setEmptyView(findViewById(R.id.backupEmpty));
    backupList.setOnItemClickListener(this);
    registerForContextMenu(backupList);

    findViewById(R.id.buttonBackupCreate).setOnClickListener(new BackupCreateClickListener(this));
    findViewById(R.id.buttonBackupLocation).setOnClickListener(this);

    loadStorageRoot();
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // The position indexes the sorted list of the adapter that loadBackupList set last.
    selectedBackup = adapter.getBackup(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
    menu.setHeaderTitle(selectedBackup.getFormattedDate());
    getMenuInflater().inflate(R.menu.backup_context, menu);
  }

  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.backup_view : {
        new BackupViewTask(this).execute(selectedBackup);
        return true;
      }

      case R.id.backup_restore : {
        confirm(R.string.backup_screen_msg_restore, new BackupStartClickListener(this));
        return true;
      }

      case R.id.backup_delete : {
        confirm(R.string.backup_screen_msg_delete, new DeleteBackupFileClickListener(this));
        return true;
      }

      default: {
        return super.onContextItemSelected(item);
      }
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A plain tap opens the same context menu as a long press, so both set selectedBackup.
    view.showContextMenu();
  }
}
