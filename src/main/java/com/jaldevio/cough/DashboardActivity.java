package com.jaldevio.cough;

/**
 * Dashboard variant of the screen base: a dashboard is the top of its screens, so it has no parent.
 */
public abstract class DashboardActivity extends AndromoActivity
{
	@Override
	protected boolean isParentReachable()
	{
		return false;
	}
}
