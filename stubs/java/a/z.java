/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

/** Request. */
public class z {
    final okhttp3.Request request;

    z(okhttp3.Request request) {
        this.request = request;
    }

    /** Request.Builder. */
    public static class a_2 {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        /** url */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** addHeader */
        public a_2 b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** post */
        public a_2 a(aa body) {
            builder.post(body.body);
            return this;
        }

        /** build */
        public z a() {
            return new z(builder.build());
        }
    }
}
