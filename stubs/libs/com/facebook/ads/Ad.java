// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// Ad: the marker type handed to listener callbacks. No ad is ever loaded by these stand-ins.
package com.facebook.ads;

public interface Ad {
}
