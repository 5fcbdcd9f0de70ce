package com.almelin.android.listnote.activity;

import android.view.View;
import android.widget.Toast;

/**
 * Starts an ExportExampleDataTask with the two names "exampledb" and "exampledata" when external
 * storage is available; otherwise it only shows a short toast.
 */
final class ExportExampleDataClickListener implements View.OnClickListener {

    final ManageData manageData;

    ExportExampleDataClickListener(ManageData manageDataIn) {
        manageData = manageDataIn;
    }

    @Override
    public final void onClick(View view) {

        // Check that the SDCard is mounted
        if (ManageData.isExternalStorageAvailable()) {

            (new ExportExampleDataTask(manageData)).execute("exampledb", "exampledata");

        } else {

            Toast.makeText(manageData, "External storage is not available, unable to export data.", Toast.LENGTH_SHORT).show();

        }

    }

}
