package com.fentaro.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode lets the screenshot be drawn and compressed as a real bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAboutTest extends StubTest {
    AirQuality activity;

    @Before
    public void launch() {
        activity = Host.launch().get();
    }

    /**
     * Takes the next started activity, which must be the chooser, and returns the send intent it
     * wraps. Taking it removes it from Robolectric's queue of started activities.
     */
    private static Intent sent() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTheReadingWithAScreenshot() throws Exception {
        Host.firstFetch();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent send = sent();
        assertEquals("image/png", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text holds the hour of the reading, two spaces, the city, AQI 89, the AQI mode in
        // brackets, the level word and a closing via part.
        assertTrue(text, text.matches("2026-12-1\\d \\d\\d:00  Beijing AQI: 89 \\(Max of selected stations\\), Moderate, via .+"));
        byte[] png = Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        // Bytes 1 to 3 of every PNG file spell PNG, after a first byte that is not ASCII.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void shareNeedsAReadingAndFallsBackToText() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Before any fetch there is no reading, so Share starts nothing at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Host.firstFetch();
        // A folder where the picture goes makes it unwritable.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "airquality.png").mkdirs();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The failed write gives a toast, yet a text-only send intent still goes out.
        assertEquals(activity.getString(R.string.screenshot_error), ShadowToast.getTextOfLatestToast());
        Intent send = sent();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Beijing AQI: 89"));
    }

    @Test
    public void aboutShowsNameLogoVersionLinkAndCopyright() {
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Air Quality", shadowOf(about).getTitle());
        ImageView logo = about.findViewById(android.R.id.icon);
        assertEquals(R.drawable.ic_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals("http://aqi-app.example", ((TextView) about.findViewById(R.id.link)).getText().toString());
        assertEquals(activity.getString(R.string.copyright), ((TextView) about.findViewById(R.id.copyright)).getText().toString());
    }
}
