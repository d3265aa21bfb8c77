/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

import java.io.File;

/** RequestBody. */
public class aa {
    final okhttp3.RequestBody body;

    aa(okhttp3.RequestBody body) {
        this.body = body;
    }

    /** create(MediaType, String) */
    public static aa a(u type, String content) {
        return new aa(okhttp3.RequestBody.create(type == null ? null : type.type, content));
    }

    /** create(MediaType, File), with no media type */
    public static aa a(File file) {
        return new aa(okhttp3.RequestBody.create(null, file));
    }
}
