// Stand-in (own code) for the AndroidVideoCache library's HttpProxyCacheServer (com.danikula.videocache).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpProxyCacheServer {
    private final File cacheRoot;

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    // A video already in the cache directory (file named by the MD5 hex of its URL) is answered
    // as a file URL; anything else as the original URL.
    public String getProxyUrl(String url) {
        // No local proxy runs in this stub, so nothing is downloaded or cached, unlike the
        // library.
        File cached = new File(cacheRoot, md5(url));
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        return url;
    }

    public void shutdown() {
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private File cacheRoot;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        /**
         * The size limit is ignored here.
         */
        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
