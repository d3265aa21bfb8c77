/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

/** MediaType. */
public class u {
    final okhttp3.MediaType type;

    u(okhttp3.MediaType type) {
        this.type = type;
    }

    /** parse */
    public static u a(String text) {
        return new u(okhttp3.MediaType.parse(text));
    }
}
