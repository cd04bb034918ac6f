package com.talreto.keepsecrets;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view: the fragments themselves are put into realtabcontent.
 */
public class TabContent implements TabHost.TabContentFactory
{
	private Context mContext;

	public TabContent(Context context)
	{
		mContext = context;
	}

	@Override
	public View createTabContent(String tag)
	{
		return new View(mContext);
	}
}
