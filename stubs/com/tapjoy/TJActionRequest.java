// Stand-in for the Tapjoy SDK: no ad network here; requests fill locally.
package com.tapjoy;

/** Purchase and reward requests are never made here; only the type is used. */
public interface TJActionRequest {
}
