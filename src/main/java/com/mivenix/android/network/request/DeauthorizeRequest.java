/*
 * Request type with no fields, which Gson serializes as an empty object.
 */
package com.mivenix.android.network.request;

public class DeauthorizeRequest {
}
