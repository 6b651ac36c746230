/*
 * Calls the activity makes into the recording presenter: start, stop and activity results.
 */
package com.quarero.carnet.mr.a.p;

import android.content.Intent;

public interface IRecordPresenter {
	public void doActivityResult(int requestCode, int resultCode, Intent data);
	public void doStart();
	public void doStop();
}
