package com.jaldevio.cough;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AndromoAboutActivity extends AppCompatActivity
{
	/**
	 * Stays null when the layout has no toolbar view, and the activity then keeps whatever action
	 * bar its theme supplies.
	 */
	protected Toolbar toolbar; 


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);

		//-- support for ActionBar (Toolbar)
		this.toolbar = (Toolbar)findViewById(R.id.toolbar);
		if (this.toolbar != null)
			setSupportActionBar(this.toolbar);


	  //-- ActionBar parameters
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			actionbar.show();
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.isShowing();
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeButtonEnabled(true);
			actionbar.setTitle(getString(R.string.about_dialog_title, getString(R.string.app_name)));
		}

		View view;
		
		TextView tv = (TextView)findViewById(R.id.app_version);
		if (tv != null)
			tv.setText(Html.fromHtml(getString(R.string.about_dialog_app_version, AppUtils.getVersionName(this))));
		
		tv = (TextView)findViewById(R.id.app_developer);
		if (tv != null)
		{
			tv.setText(Html.fromHtml(getString(R.string.about_dialog_developed_by, "<b>" + "exampledev" + "</b>")));
			tv.setVisibility(View.VISIBLE);
		}

		tv = (TextView)findViewById(R.id.build_version);
		if (tv != null)
			tv.setText(getString(R.string.about_dialog_build_version, "5.0.8/428"));

		tv = (TextView)findViewById(R.id.copyright);
		if (tv != null)
			tv.setText(getString(R.string.about_dialog_copyright, "2017"));


		//--  find these collapsible controls in case view was inflated from main_layout
		view = findViewById(R.id.analytics_notice);
		if (view != null)
			view.setVisibility(View.GONE);

		view = findViewById(R.id.about_separator);
		if (view != null)
			view.setVisibility(View.VISIBLE);

		view = findViewById(R.id.about_andromo);
		if (view != null)
			view.setVisibility(View.GONE);

		view = findViewById(R.id.andromo_logo);
		if (view != null)
			view.setVisibility(View.GONE);

		view = findViewById(R.id.andromo_banner);
		if (view != null)
			view.setVisibility(View.GONE);

		tv = (TextView)findViewById(R.id.custom_text);
		if (tv != null)
			tv.setVisibility(View.GONE);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem menu_item)
	{

	  //-- the Back (Up) button of the Action Bar was clicked
		if (menu_item.getItemId() == android.R.id.home)
			finish();

		// Up finishes the activity, and the item is still passed to the superclass, whose return
		// value is reported.
		return super.onOptionsItemSelected(menu_item);
	}


	@Override
	protected void onStart()
	{
		super.onStart();
	}


	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
