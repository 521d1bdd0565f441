/**
 * Stand-in for the hidden networking entry point (not served): the same form POST builder as
 * Rx2AndroidNetworking, which does the work.
 */
package d.c;

import com.rx2androidnetworking.Rx2ANRequest;
import com.rx2androidnetworking.Rx2AndroidNetworking;

public class b_2 {

    public static Rx2ANRequest.PostRequestBuilder post(String url) {
        return Rx2AndroidNetworking.post(url);
    }
}
