/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

import java.util.concurrent.TimeUnit;

/** OkHttpClient. */
public class w {
    final okhttp3.OkHttpClient client;

    public w() {
        this(new okhttp3.OkHttpClient());
    }

    w(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    /** newBuilder */
    public a_2 x() {
        return new a_2(client.newBuilder());
    }

    /** newCall */
    public e a(z request) {
        return new e(client.newCall(request.request));
    }

    /** OkHttpClient.Builder. */
    public static class a_2 {
        private final okhttp3.OkHttpClient.Builder builder;
        private long lastTimeout = 10;

        a_2(okhttp3.OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** connectTimeout */
        public a_2 a(long timeout, TimeUnit unit) {
            lastTimeout = timeout;
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 b(long timeout, TimeUnit unit) {
            lastTimeout = timeout;
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout, with the amount of the timeout set before it */
        public a_2 a(TimeUnit unit) {
            builder.writeTimeout(lastTimeout, unit);
            return this;
        }

        /** build */
        public w a() {
            return new w(builder.build());
        }
    }
}
