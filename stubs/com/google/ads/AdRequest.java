// Stand-in for the AdMob SDK: a request for an ad, and why one can fail.
package com.google.ads;

public class AdRequest {
    /**
     * Only INVALID_REQUEST exists here. AdMob's ErrorCode also has NO_FILL, NETWORK_ERROR and
     * INTERNAL_ERROR.
     */
    public enum ErrorCode {
        INVALID_REQUEST
    }
}
