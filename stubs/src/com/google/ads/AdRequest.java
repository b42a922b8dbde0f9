package com.google.ads;

/**
 * Stand-in for the Google ads request (the ad SDK can't be had here); it carries nothing.
 */
public class AdRequest {
}
