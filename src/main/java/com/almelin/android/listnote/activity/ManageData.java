package com.almelin.android.listnote.activity;

import android.os.Bundle;
import android.os.Environment;

import com.almelin.android.listnotefree.R;

/**
 * Exports the note database, or a copy of it as example data, to external storage.
 */
public class ManageData extends BaseActivity {

  /**
   * Only MEDIA_MOUNTED counts. A card mounted read-only, removed or shared is treated as
   * unavailable.
   */
  static boolean isExternalStorageAvailable() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.manage_data);
    setTitle(getString(R.string.manage_data_title));

    // Both listeners get this activity, which they use to reach its context.
    findViewById(R.id.buttonExportData).setOnClickListener(new ExportDataClickListener(this));
    findViewById(R.id.buttonExportExampleData).setOnClickListener(new ExportExampleDataClickListener(this));
  }
}
