package master.flame.danmaku.danmaku.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Styled text segments joined into one text, as the chat and sign-in screens build them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextParserTest {

    @Test
    public void segmentsKeepTheirOrderAndStyles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);

        new TextParser()
                .append("Lv.", 20, Color.RED, Color.TRANSPARENT)
                .append(null, 20, Color.RED, Color.TRANSPARENT)
                .append("30", 24, Color.BLUE, v -> { })
                .parse(view);

        Spanned text = (Spanned) view.getText();
        assertEquals("Lv.30", text.toString());
        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, colors.length);
        assertEquals(Color.RED, colors[0].getForegroundColor());
        assertEquals(3, text.getSpanStart(colors[1]));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(3, text.getSpanStart(links[0]));
    }
}
