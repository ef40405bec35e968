/*
 * Request body wrapping one signed attestation string, sent as given under the JSON key
 * "signedAttestation".
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JwsRequest {
    @SerializedName("signedAttestation")
    @Expose
    private String signedAttestation;

    public JwsRequest(String signedAttestation) {
        this.signedAttestation = signedAttestation;
    }
}
