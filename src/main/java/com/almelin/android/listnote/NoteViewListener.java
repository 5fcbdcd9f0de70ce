/*
 * Method-less marker type; rows only store the reference they are given.
 */
package com.almelin.android.listnote;

public interface NoteViewListener
{
}
