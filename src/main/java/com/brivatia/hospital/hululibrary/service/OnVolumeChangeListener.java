/*
 * Callback that receives the decibel value Recorder's polling thread computes every 100 ms.
 */
package com.brivatia.hospital.hululibrary.service;

public interface OnVolumeChangeListener {
	public void onVolumeChange(int value);
}
