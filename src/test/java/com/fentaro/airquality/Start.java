/*
 * Shows the app once by hand. It starts a stub with the chosen readings and runs the main screen
 * through its first fetch. It then prints the screen's six text fields and saves a picture of the
 * window.
 */
package com.fentaro.airquality;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: mvn -q test -Dtest=Start [-Dreadings=FILE]. Runs stubs/AirDataServer.java with
 * the bundled city list and the readings (stubs/readings.txt unless named), launches AirQuality
 * under Robolectric, prints the main screen after the service's first fetch and writes its picture
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The readings file comes from the readings system property, or else the bundled sample.
        Host.startStub(Host.CITY_LIST, System.getProperty("readings", "stubs/readings.txt"));
        try {
            AirQuality activity = Host.launch().get();
            Host.firstFetch();
            int[] fields = {R.id.city_name, R.id.aqi_mode, R.id.last_time, R.id.aqi_value, R.id.aqi_text, R.id.aqi_detail};
            for (int id : fields) {
                System.out.println(((TextView) activity.findViewById(id)).getText());
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. Native graphics mode is what makes
            // the drawn pixels real.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/screen.png");
        } finally {
            // The stub is stopped in finally, so a failed launch or fetch still stops it.
            Host.stopStub();
        }
    }
}
