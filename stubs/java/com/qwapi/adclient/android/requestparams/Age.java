/* Stand-in for the ad network's age ranges (see view/QWAdView). */
package com.qwapi.adclient.android.requestparams;

public enum Age {
	age_12_to_17, age_18_24, age_25_34, age_35_49, age_50_54, ageE_55_over
}
