/*
 * Resolves the URL through Utils.resolveURL before handing it to Volley's ImageRequest. The image
 * is scaled to fit within maxWidth and maxHeight.
 */
package com.drarinex.tracker.network;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.drarinex.tracker.utils.Utils;

/** An image request of CachedImageLoader, decoded in the given config, from the server setting's host. */
public class CachedImageRequest extends ImageRequest {

    public CachedImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                              Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        // CENTER_INSIDE keeps the aspect ratio inside the bounds, and decodeConfig sets the bitmap
        // format.
        super(Utils.resolveURL(url), listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, decodeConfig, errorListener);
    }
}
