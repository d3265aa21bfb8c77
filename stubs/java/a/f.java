/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

import java.io.IOException;

/** Callback. */
public interface f {
    /** onResponse */
    void a(ab response) throws IOException;

    /** onFailure */
    void a(IOException ex);
}
