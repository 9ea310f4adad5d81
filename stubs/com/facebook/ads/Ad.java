// Stand-in for Facebook Audience Network's Ad: no ad network here; only the type the listeners receive.
package com.facebook.ads;

public interface Ad {
}
