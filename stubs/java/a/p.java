/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

/** FormBody. */
public class p extends aa {
    p(okhttp3.FormBody body) {
        super(body);
    }

    /** FormBody.Builder. */
    public static class a_2 {
        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        /** add */
        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** build */
        public p a() {
            return new p(builder.build());
        }
    }
}
