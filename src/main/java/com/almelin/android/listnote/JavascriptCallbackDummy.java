package com.almelin.android.listnote;

// empty marker interface for javascript interface callbacks
public interface JavascriptCallbackDummy {

}
