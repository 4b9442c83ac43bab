/*
 * Stand-in for the ad network's view (its SDK and ad server are not to be had here). It keeps the
 * targeting the program hands it and shows it as the text of a plain banner; it fetches nothing.
 */
package com.qwapi.adclient.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qwapi.adclient.android.requestparams.Age;
import com.qwapi.adclient.android.requestparams.Gender;

public class QWAdView extends TextView {
	private Age age;
	private Gender gender;

	public QWAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAge(Age age) {
		this.age = age;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/** Shows the banner for the current targeting. */
	public void displayNextAd() {
		setText("Ad" + (age != null ? " " + age : "") + (gender != null ? " " + gender : ""));
	}
}
