/**
 * Stand-in for the Rx2AndroidNetworking client (not served): the entry point of a form POST
 * request, see Rx2ANRequest.
 */
package com.rx2androidnetworking;

public class Rx2AndroidNetworking {

    public static Rx2ANRequest.PostRequestBuilder post(String url) {
        return new Rx2ANRequest.PostRequestBuilder(url);
    }
}
