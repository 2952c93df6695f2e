/*
 * Helpers for Robolectric tests of the community screens: polling for a condition while driving
 * the main looper, reading the shown RecyclerView rows and their text, and making PNG bytes for
 * posts.
 */
package com.drarinex.community;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Community test helpers: waiting for the stand-in's answers, list rows, post images. */
public final class CommunityTestSupport {

    private CommunityTestSupport() {
    }

    /** Runs the main looper (and its frames) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 1000 rounds. Each round advances the looper by 20 ms of simulated time and
        // then sleeps 5 ms of real time so background work can finish. The test fails when the
        // condition never holds.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    /** Scrolls down, as a user would, until the list holds count rows. */
    public static void scrollUntil(RecyclerView list, int count) throws InterruptedException {
        waitFor(() -> {
            // Each round scrolls 5000 px toward the end before the item count is compared.
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() == count;
        });
    }

    /** The shown row at position, or null. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when that position is not laid out, for instance when it is scrolled off screen.
        return holder == null ? null : holder.itemView;
    }

    /** The text of a view of the shown row at position, or null. */
    public static String text(RecyclerView list, int position, int id) {
        View row = row(list, position);
        TextView view = row == null ? null : (TextView) row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** A black PNG of that size, as a post's image. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all pixels zero, hence black, and ImageIO encodes it in
        // memory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
