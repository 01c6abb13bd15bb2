/*
 * Switches the pending-request screen to its problem state. When run, it hides the fragment's
 * loading bar and list if they are visible and shows the problem view if it is gone.
 */
package com.activity.Fragment;

import android.view.View;

final class HideViewsRunnable implements Runnable
{
	final PendingRequestFragment fragment;

	HideViewsRunnable(PendingRequestFragment pendingRequestFragment)
	{
		fragment = pendingRequestFragment;
	}
	
	@Override
	public final void run()
	{
		if (fragment.loadingBar.getVisibility() == View.VISIBLE)
		{
			fragment.loadingBar.setVisibility(View.GONE);
		}
		
		if (fragment.recyclerView.getVisibility() == View.VISIBLE)
		{
			fragment.recyclerView.setVisibility(View.GONE);
		}
		
		if (fragment.problemView.getVisibility() == View.GONE)
		{
			fragment.problemView.setVisibility(View.VISIBLE);
		}
	}
}
