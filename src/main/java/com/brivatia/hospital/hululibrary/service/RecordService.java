/*
 * Service with no behaviour of its own. onBind returns null, so clients cannot bind to it and can
 * only start it.
 */
package com.brivatia.hospital.hululibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.androidannotations.annotations.EService;

@EService
public class RecordService extends Service {


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
