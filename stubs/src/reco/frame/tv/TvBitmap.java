// Stand-in for the reco.frame.tv image loader, which no registry serves: loads a URL into an ImageView.
package reco.frame.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TvBitmap {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(4);
    /** Last URL asked for each view (main thread only), so a late load never lands on a reused view. */
    private static final Map<ImageView, String> REQUESTED = new WeakHashMap<>();

    public static TvBitmap create(Context context) {
        return new TvBitmap();
    }

    /** Downloads url off the main thread and sets it on the view; a failed load leaves the view as is. */
    public void display(final ImageView imageView, final String url) {
        REQUESTED.put(imageView, url);
        if (url == null || url.isEmpty()) {
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(REQUESTED.get(imageView))) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
