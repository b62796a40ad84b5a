/*
 * Abstract activity base that adds list item-click handling to AndromoActivity; it declares no
 * members.
 */
package com.jaldevio.cough;

import android.widget.AdapterView;

public abstract class ActionBarListActivity extends AndromoActivity implements AdapterView.OnItemClickListener
{
}
