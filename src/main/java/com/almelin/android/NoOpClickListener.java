/*
 * A click listener that does nothing, used by DialogButton when no listener is given.
 */
package com.almelin.android;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {

    final DialogButton button;

    NoOpClickListener(DialogButton dialogButton) {
        button = dialogButton;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

}
