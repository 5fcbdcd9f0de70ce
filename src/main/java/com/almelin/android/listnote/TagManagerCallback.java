package com.almelin.android.listnote;

import android.util.Log;

import com.almelin.analytics.TagManagerHolder;

/**
 * Implements the callback invoked when the GTM container
 * has been loaded.
 */
final class TagManagerCallback implements 
	com.google.android.gms.common.api.t {
	TagManagerCallback(Helper helper) {
		this.helper = helper;
	}
	@Override
	public void a(com.google.android.gms.common.api.s result) {
		com.google.android.gms.tagmanager.f containerHolder =
	          (com.google.android.gms.tagmanager.f) result;
	      TagManagerHolder.setContainerHolder(containerHolder);
	      com.google.android.gms.tagmanager.a_2 container = containerHolder.c();
	      if (!containerHolder.b().e()) {
	    	  final String failMsg = "failure loading container";
	    	  Log.e("Helper",failMsg);
	      } else {
		      TagManagerHolder.setContainerHolder(containerHolder);
		      final String GTM_ID = "ga_tracking_id_prod";
		      final String gaId = container.a(GTM_ID);
		      String trace = "GA Tracking ID: ";
		      trace += gaId;
	      }
	      return;
	}
    final Helper helper;
}
