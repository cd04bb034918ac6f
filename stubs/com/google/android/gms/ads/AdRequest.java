// Stand-in for the ad service's request: no ad service is rebuilt here. It only carries the
// Builder that MainActivity calls.
package com.google.android.gms.ads;

public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
