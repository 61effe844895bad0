/*
 * Puts an ObroZoLayout bar into an activity and follows its title, subtitle, text size, colour,
 * thumbnail scale type, drawable and typeface through connecting, connected and disconnected. The
 * second test turns connectedStateEnabled off in castConfig and shows the bar keeps its connecting
 * text.
 */
package app.obrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;

import device.DeviceType;
import standin.StandInTv;
import testing.SdkTest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.R;

public class ObroZoLayoutTest extends SdkTest {
    @Test
    public void barFollowsTheConnection() {
        StandInTv tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        AppCompatActivity activity = activity();
        ObroZoLayout bar = new ObroZoLayout(activity);
        activity.setContentView(bar);
        // Idling lets the bar see the discovered TV, which its ready subtitle names.
        idle();
        TextView title = bar.findViewById(R.id.title_view);
        TextView subtitle = bar.findViewById(R.id.subtitle_view);
        assertEquals("Cast to your TV", title.getText().toString());
        assertEquals("Den TV is ready", subtitle.getText().toString());
        // A zero delta makes this an exact match on the size in pixels.
        assertEquals(16f, title.getTextSize(), 0f);
        assertEquals(0xFFE0E0E0, title.getCurrentTextColor());
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, ((ImageView) bar.findViewById(R.id.thumbnail_view)).getScaleType());

        connection.CardFactory.getInstance().connect(tv.getDeviceInfo());
        // runOneTask runs only the first queued main-looper task, so the passing "Connecting…"
        // text can be caught before idle runs the rest.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("Connecting…", title.getText().toString());
        idle();
        assertEquals("Connected", title.getText().toString());
        assertEquals("Casting to Den TV", subtitle.getText().toString());
        assertTrue(((ImageView) bar.findViewById(R.id.thumbnail_view)).getDrawable() != null);
        // The title is bold while connected and back to normal after disconnecting.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());

        // After disconnect(false) and idle the bar shows its starting title again.
        connection.CardFactory.getInstance().disconnect(false);
        idle();
        assertEquals("Cast to your TV", title.getText().toString());
        assertEquals(Typeface.NORMAL, title.getTypeface().getStyle());
    }

    @Test
    public void aDisabledStateKeepsThePreviousText() throws Exception {
        StandInTv tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        // Set before the bar is created, so the bar reads it from the start.
        ConfigManager.getInstance().getSection("castConfig").put("connectedStateEnabled", false);
        AppCompatActivity activity = activity();
        ObroZoLayout bar = new ObroZoLayout(activity);
        activity.setContentView(bar);
        connect(tv);
        // With the connected state turned off, the title stays at the connecting text even after
        // connect finishes.
        assertEquals("Connecting…", ((TextView) bar.findViewById(R.id.title_view)).getText().toString());
    }
}
