/*
 * Abstract activity base that adds list item-click handling to DashboardActivity; it declares no
 * members.
 */
package com.jaldevio.cough;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity extends DashboardActivity implements AdapterView.OnItemClickListener
{
}
