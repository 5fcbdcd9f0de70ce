/*
 * Receives the result of loading a Tag Manager container, stores its holder in TagManagerHolder,
 * and logs when loading failed.
 */
package com.almelin.android.listnote;

import android.util.Log;

import com.almelin.analytics.TagManagerHolder;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Implements the callback invoked when the GTM container
 * has been loaded.
 */
final class TagManagerCallback implements 
	com.google.android.gms.common.api.ResultCallback {
	TagManagerCallback(Helper helper) {
		this.helper = helper;
	}
	@Override
	public void onResult(Result result) {
		// The result must be a ContainerHolder, so this callback only fits a container load
		// request; any other result throws ClassCastException.
		ContainerHolder containerHolder = (ContainerHolder) result;
	      // The holder is stored before the status check, so a failed load is kept too.
	      TagManagerHolder.setContainerHolder(containerHolder);
	      Container container = containerHolder.getContainer();
	      if (!containerHolder.getStatus().isSuccess()) {
	    	  final String failMsg = "failure loading container";
	    	  Log.e("Helper",failMsg);
	      } else {
		      TagManagerHolder.setContainerHolder(containerHolder);
		      final String GTM_ID = "ga_tracking_id_prod";
		      final String gaId = container.getString(GTM_ID);
	      }
	}
    final Helper helper;
}
