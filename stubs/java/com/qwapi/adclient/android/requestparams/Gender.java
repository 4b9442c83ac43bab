/* Stand-in for the ad network's genders (see view/QWAdView). */
package com.qwapi.adclient.android.requestparams;

public enum Gender {
	female, male
}
