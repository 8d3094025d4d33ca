package com.dravetor.GUI;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in Robolectric (skipped unless start.seconds is given):
 * mvn -B -ntp -q test -Dtest=StartMain -Dstart.seconds=20 [-Dstart.try=licensed]
 * TabWidget starts PhoneService, whose timer starts the SIP stack; once the screen shows "Registered"
 * (or the seconds pass) the status line is printed and the screen is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void run() throws Exception {
        String seconds = System.getProperty("start.seconds");
        Assume.assumeTrue(seconds != null);
        StartTest.kamailio();
        // A try, behind the licence gate: only -Dstart.try=licensed sets the licensed state, by this program's own call.
        SipSettings.licenseLevel = "licensed".equals(System.getProperty("start.try")) ? 50 : 0;
        TabWidget tabs = StartTest.start("Registered", Long.parseLong(seconds) * 1000L);
        System.out.println("status line: " + tabs.statusView.getText());
        View screen = tabs.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        StartTest.service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
