/*
 * Single-method callback that receives a string result.
 */
package com.almelin.android.listnote;

public interface ResultCallback
{
	void onResult(String result);
}
