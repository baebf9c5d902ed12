/* Stand-in for the ad service's request object; it carries nothing. */
package com.google.ads;

public class AdRequest {
}
