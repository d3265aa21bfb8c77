/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

import java.io.IOException;

/** Call. */
public class e {
    private final okhttp3.Call call;

    e(okhttp3.Call call) {
        this.call = call;
    }

    /** execute */
    public ab a() throws IOException {
        return new ab(call.execute());
    }

    /** enqueue; the Call is not handed to the callback */
    public void a(final f callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException ex) {
                callback.a(ex);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                callback.a(new ab(response));
            }
        });
    }

    /** cancel */
    public void b() {
        call.cancel();
    }
}
