// Stand-in for the ad service's banner view: no ad service is rebuilt here. It is a plain View that
// a layout can inflate, and loadAd(AdRequest) loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
	}
}
