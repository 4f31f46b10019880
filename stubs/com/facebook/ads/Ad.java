// Stand-in for Audience Network's ad type (no ad SDK here).
package com.facebook.ads;

public interface Ad {
}
