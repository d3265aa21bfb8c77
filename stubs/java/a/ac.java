/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

import java.io.IOException;

/** ResponseBody. */
public class ac {
    private final okhttp3.ResponseBody body;

    ac(okhttp3.ResponseBody body) {
        this.body = body;
    }

    /** string */
    public String d() throws IOException {
        return body.string();
    }

    /** close */
    public void close() {
        body.close();
    }
}
