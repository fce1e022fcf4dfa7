// Stand-in for Umeng feedback's UMFeedbackService: Umeng's feedback screen is not available here, so nothing opens.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
	public static void setGoBackButtonVisible() {
	}

	public static void openUmengFeedbackSDK(Context context) {
	}
}
