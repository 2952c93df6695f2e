/*
 * Robolectric test of the application's Volley ImageLoader. It adds a community post with a 12×9
 * PNG on the stub server, loads the post's image URL into an ImageView and waits for the drawable.
 * It then checks that the bitmap is in the memory cache and decoded as RGB_565.
 */
package com.drarinex.tracker.network;

import static com.drarinex.community.CommunityTestSupport.png;
import static com.drarinex.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedImageLoaderTest {

    @Test
    public void loadsAPostImageFromTheServerAsRgb565IntoTheMemoryCache() throws Exception {
        StubServer server = TestSupport.startServer();
        // The URL is built from the new post's id, and the server serves that post's image at this
        // path.
        String url = "https://www.tracker.example/community/images/" + server.community.addPost("1", "ann", "x", png(12, 9)).id + ".png";
        ImageLoader loader = ((MyApplication) MyApplication.getContext()).getImageLoader();
        ImageView view = new ImageView(MyApplication.getContext());
        // The listener sets the loaded bitmap on the view, and the default images are left as 0.
        loader.get(url, ImageLoader.getImageListener(view, 0, 0));
        waitFor(() -> view.getDrawable() != null);
        server.stop();
        // The cache key includes the requested size, so this check uses the same 0, 0 as the get()
        // call.
        assertTrue(loader.isCached(url, 0, 0));
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
        // A width of 12 shows the bitmap is the post's own image.
        assertEquals(12, bitmap.getWidth());  // the image given with the post
    }
}
