// A plain stand-in written for this project (not the library's code): Facebook Audience Network's Ad.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
