/*
 * Hosts the print dialog page at PRINT_DIALOG_URL in a WebView with JavaScript enabled, a
 * PrintWebViewClient, and a PrintDialogCallback exposed to page script as "AndroidPrintDialog". It
 * also accepts scan results returned under request code 65743. A scanned https address on the
 * dialog page's host is loaded in the WebView, and any other address is handed to an ACTION_VIEW
 * intent.
 */
package com.almelin.android.listnote.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.almelin.android.listnotefree.R;

///////////////////////////////////////////////////////////////////////////////
//Activity Definition
///////////////////////////////////////////////////////////////////////////////
public class PrintDialogActivity extends BaseActivity {
  private static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";

  private WebView webView;
  Intent intent;

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only this request code with RESULT_OK is handled, and a missing SCAN_RESULT extra ends the
    // method.
    if (requestCode == 65743 && resultCode == RESULT_OK) {
      String scanned = data.getStringExtra("SCAN_RESULT");

      if (scanned == null) {
        return;
      }

      Uri uri = Uri.parse(scanned);

      if (isPrintDialogPage(uri)) {
        webView.loadUrl(scanned);
      } else {
        // If no app can view the address, the exception is caught and nothing else happens.
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
        }
      }
    }
  }

  /**
   * Matches an https scheme and the host of PRINT_DIALOG_URL, ignoring case. The path is not
   * compared, so any page on that host qualifies.
   */
  private boolean isPrintDialogPage(Uri uri) {
    String host = Uri.parse(PRINT_DIALOG_URL).getHost();
    return "https".equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getHost());
  }

  public void onConfigurationChanged(Configuration inNewConfig) {
    super.onConfigurationChanged(inNewConfig);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    this.setContentView(R.layout.print_dialog);

    webView = (WebView)findViewById(R.id.webview);

    intent = getIntent();
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webView.setWebViewClient(new PrintWebViewClient(this));
    webView.addJavascriptInterface(new PrintDialogCallback(this), "AndroidPrintDialog");
    webView.loadUrl(PRINT_DIALOG_URL);
  }
}
