/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

/** MultipartBody. */
public class v extends aa {
    /** FORM */
    public static final u e = new u(okhttp3.MultipartBody.FORM);

    v(okhttp3.MultipartBody body) {
        super(body);
    }

    /** MultipartBody.Builder. */
    public static class a_2 {
        private final okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();

        /** setType */
        public a_2 a(u type) {
            builder.setType(type.type);
            return this;
        }

        /** addFormDataPart(name, value) */
        public a_2 a(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        /** addFormDataPart(name, filename, body) */
        public a_2 a(String name, String filename, aa body) {
            builder.addFormDataPart(name, filename, body.body);
            return this;
        }

        /** build */
        public v a() {
            return new v(builder.build());
        }
    }
}
