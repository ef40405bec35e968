/*
 * Request type without fields; its serialized form is an empty JSON object.
 */
package com.mivenix.android.network.request;

public class GetAccountRequest {
}
