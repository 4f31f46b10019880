// Stand-in for Audience Network's ad error (no ad SDK here).
package com.facebook.ads;

public class AdError {
}
