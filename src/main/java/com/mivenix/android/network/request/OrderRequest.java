/*
 * Empty base class with no fields or methods; OrderTitleRequest extends it.
 */
package com.mivenix.android.network.request;

public class OrderRequest {
}
