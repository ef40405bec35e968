/*
 * Request with no fields and an empty constructor, so Gson writes an empty object.
 */
package com.mivenix.android.network.request;

public class GetMedalsRequest {

    public GetMedalsRequest() {
    }
}
