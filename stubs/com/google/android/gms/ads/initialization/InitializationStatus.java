// Stand-in for the Google Mobile Ads SDK's initialization status, handed to the completion listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
