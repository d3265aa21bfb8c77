/*
 * Stand-in: OkHttp 3 under the obfuscated names the SDK calls (see README).
 * A thin adapter handing on to the real okhttp3 library.
 */
package a;

/** Response. */
public class ab {
    private final okhttp3.Response response;

    ab(okhttp3.Response response) {
        this.response = response;
    }

    /** isSuccessful */
    public boolean c() {
        return response.isSuccessful();
    }

    /** body */
    public ac f() {
        return response.body() == null ? null : new ac(response.body());
    }
}
