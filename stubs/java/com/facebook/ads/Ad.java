// Stand-in for Facebook Audience Network's Ad (no ad service here).
package com.facebook.ads;

public interface Ad {
}
