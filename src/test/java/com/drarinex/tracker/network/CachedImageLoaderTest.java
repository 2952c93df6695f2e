package com.drarinex.tracker.network;

import static com.drarinex.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drarinex.stubserver.StubServer;
import com.drarinex.tracker.TestSupport;
import com.drarinex.tracker.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CachedImageLoaderTest {

    @Test
    public void loadsAPostImageFromTheServerAsRgb565IntoTheMemoryCache() throws Exception {
        StubServer server = TestSupport.startServer();
        String url = "https://www.tracker.example/community/images/" + server.community.addPost("1", "ann", "x", true).id + ".png";
        ImageLoader loader = ((MyApplication) MyApplication.getContext()).getImageLoader();
        assertTrue(loader instanceof CachedImageLoader);
        Bitmap[] bitmap = new Bitmap[1];
        loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                bitmap[0] = response.getBitmap();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        waitFor(() -> bitmap[0] != null);
        server.stop();
        assertEquals(Bitmap.Config.RGB_565, bitmap[0].getConfig());
        assertEquals(8, bitmap[0].getWidth());
        assertTrue(loader.isCached(url, 0, 0));
    }
}
