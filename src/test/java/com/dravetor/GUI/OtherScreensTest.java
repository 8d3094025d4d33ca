package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void logViewerShowsALineTheAppLogged() {
        AppHelper.getInstance().log(1, "EVENT, screens test line");
        LogViewer viewer = Robolectric.buildActivity(LogViewer.class).setup().get();
        assertTrue(((TextView) viewer.findViewById(R.id.textarealog)).getText().toString().contains("screens test line"));
    }

    @Test
    public void nativeOutgoingCallIsOfferedThroughTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.getInstance().setSetting("dialerintegration", "true");
        app.registerReceiver(new NativeCallReceiver(), new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(NativeCall.class.getName(), offer.getComponent().getClassName());

        NativeCall nativeCall = Robolectric.buildActivity(NativeCall.class, offer).setup().get();
        nativeCall.findViewById(R.id.layout_call_android).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("5551", call.getStringExtra("number"));
    }
}
