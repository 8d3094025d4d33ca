/*
 * On click, makes the hang-up video button visible. It then schedules a HideViewRunnable, built
 * with this listener, to run 4000 ms later on a new Handler.
 */
package com.dravetor.GUI;

import android.os.Handler;
import android.view.View;

final class VideoOnCreateListener implements View.OnClickListener {

	final Call call;
	
	VideoOnCreateListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call VideoOnCreate onclick");
		call.hangupVideoButton.setVisibility(View.VISIBLE);
		
		new Handler().postDelayed(new HideViewRunnable(this), 4000);
	}
}
