/*
 * Loads Android typefaces through the downloadable-fonts API, caches successful ones by
 * "identifier-style" key, and reports each outcome as a FontResult status code. The async path
 * merges concurrent requests for one key: the first caller registers a callback list and starts a
 * single fetch, later callers only append to that list, and the completion hands the one result to
 * every waiter. The sync path either fetches on the calling thread or submits to the shared
 * executor and waits. Both paths answer from the cache first and call the callback before
 * returning.
 */
package app.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.ArrayMap;
import androidx.collection.LruCache;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

class FontLoader {
    /**
     * Guards pendingCallbacks; typefaceCache needs no such lock because androidx LruCache
     * synchronizes its own methods.
     */
    static final Object cacheLock = new Object();
    /**
     * A key is present only while a fetch for it is in flight; its list holds every callback
     * waiting on that fetch.
     */
    static final ArrayMap<String, ArrayList<Consumer<FontResult>>> pendingCallbacks = new ArrayMap<>();
    private static final ExecutorService fetchExecutor = RequestExecutor.createExecutor("fonts-androidx", 10, 10000);
    /**
     * LruCache counts each entry as size 1 by default, so this keeps at most 16 typefaces and
     * evicts the least recently used.
     */
    static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

    /**
     * Status 0 means success with a typeface; any other code comes from the failure constructor,
     * with a null typeface.
     */
    final static class FontResult {
        final Typeface typeface;
        final int statusCode;

        @SuppressLint("WrongConstant")
        FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }

        FontResult(int statusCode) {
            this.typeface = null;
            this.statusCode = statusCode;
        }

        @SuppressLint("WrongConstant")
        boolean isSuccess() {
            return this.statusCode == 0;
        }
    }

    /**
     * For example, identifier "abc" with style 2 gives "abc-2", so one request in different styles
     * gets separate cache entries.
     */
    private static String createCacheKey(FontRequest request, int style) {
        return request.getIdentifier() + "-" + style;
    }

    /**
     * Checks the cache again because another thread may have stored this key since the caller's
     * own check.
     */
    static FontResult fetchTypeface(String cacheKey, Context context, FontRequest request, int style) {
        Typeface cached = FontLoader.typefaceCache.get(cacheKey);
        if (cached != null) {
            return new FontResult(cached);
        }
        FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(-1);
        }
        int statusCode = FontLoader.resultCodeOf(result);
        if (statusCode != 0) {
            return new FontResult(statusCode);
        }
        // Only a built typeface is cached; failures are not cached, so a later request retries the
        // fetch.
        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, result.getFonts(), style);
        if (typeface != null) {
            FontLoader.typefaceCache.put(cacheKey, typeface);
            return new FontResult(typeface);
        }
        return new FontResult(-3);
    }

    /**
     * Family status 1 becomes -2 and other nonzero family statuses become -3; with status 0, an
     * empty font list gives 1 and the first font with a nonzero code decides. For example, fonts
     * with codes [0, 2] return 2, and [0, -5] returns -3.
     */
    @SuppressLint("WrongConstant")
    private static int resultCodeOf(FontsContractCompat.FontFamilyResult result) {
        if (result.getStatusCode() != 0) {
            if (result.getStatusCode() == 1) {
                return -2;
            }
            return -3;
        }
        FontsContractCompat.FontInfo[] entries = result.getFonts();
        if (entries == null || entries.length == 0) {
            return 1;
        }
        for (FontsContractCompat.FontInfo entry : entries) {
            int entryCode = entry.getResultCode();
            if (entryCode != 0) {
                if (entryCode < 0) {
                    return -3;
                }
                return entryCode;
            }
        }
        return 0;
    }

    static Typeface requestFontAsync(Context context, FontRequest request, int style, Executor executor, FontCallback callback) {
        final String cacheKey = FontLoader.createCacheKey(request, style);
        Typeface cached = FontLoader.typefaceCache.get(cacheKey);
        if (cached != null) {
            callback.onResult(new FontResult(cached));
            return cached;
        }
        Consumer<FontResult> internalCallback = new Consumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                // A null result is replaced by -3, so the caller's callback never receives null.
                FontResult usedResult = result == null ? new FontResult(-3) : result;
                callback.onResult(usedResult);
            }
        };
        // Registering under the lock means only the first caller for a key starts a fetch; later
        // callers return null and are served by that fetch's completion.
        synchronized (FontLoader.cacheLock) {
            ArrayList<Consumer<FontResult>> pending = FontLoader.pendingCallbacks.get(cacheKey);
            if (pending != null) {
                pending.add(internalCallback);
                return null;
            }
            ArrayList<Consumer<FontResult>> callbacks = new ArrayList<>();
            callbacks.add(internalCallback);
            FontLoader.pendingCallbacks.put(cacheKey, callbacks);
        }
        Callable<FontResult> callable = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                try {
                    return FontLoader.fetchTypeface(cacheKey, context, request, style);
                } catch (Throwable e) {
                    return new FontResult(-3);
                }
            }
        };
        Consumer<FontResult> completion = new Consumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                ArrayList<Consumer<FontResult>> completed;
                // Taking the list out under the lock and running the callbacks after releasing it
                // keeps user code outside the lock; a request that arrives after the removal
                // starts a new fetch.
                synchronized (FontLoader.cacheLock) {
                    completed = FontLoader.pendingCallbacks.get(cacheKey);
                    if (completed == null) {
                        return;
                    }
                    FontLoader.pendingCallbacks.remove(cacheKey);
                }
                for (int i = 0; i < completed.size(); i++) {
                    completed.get(i).accept(result);
                }
            }
        };
        // Without a caller-supplied executor, the shared fonts executor is used.
        Executor executorUsed = executor == null ? FontLoader.fetchExecutor : executor;
        RequestExecutor.execute(executorUsed, callable, completion);
        return null;
    }

    static Typeface requestFontSync(Context context, FontRequest request, FontCallback callback, int style, int maxWaitMs) {
        final String cacheKey = FontLoader.createCacheKey(request, style);
        Typeface cached = FontLoader.typefaceCache.get(cacheKey);
        if (cached != null) {
            callback.onResult(new FontResult(cached));
            return cached;
        }
        // -1 means no timeout, and the fetch runs directly on the calling thread.
        if (maxWaitMs == -1) {
            FontResult syncResult = FontLoader.fetchTypeface(cacheKey, context, request, style);
            callback.onResult(syncResult);
            return syncResult.typeface;
        }
        Callable<FontResult> syncCallable = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return FontLoader.fetchTypeface(cacheKey, context, request, style);
            }
        };
        try {
            // The fetch runs on the shared executor while this thread waits up to maxWaitMs; an
            // interrupt reports -3 and returns null.
            FontResult timedResult = RequestExecutor.submitAndWait(FontLoader.fetchExecutor, syncCallable, maxWaitMs);
            callback.onResult(timedResult);
            return timedResult.typeface;
        } catch (InterruptedException e) {
            callback.onResult(new FontResult(-3));
            return null;
        }
    }
}
