package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the support library's alert dialog and its builder under the short names the app
 * calls; the dialog is an android.app.AlertDialog.
 */
public class c extends AlertDialog
{
	c(Context context)
	{
		super(context);
	}

	/** The dialog's parameters: a context, f title, k and l the negative button. */
	public static class Params
	{
		public Context a;
		public CharSequence f;
		public CharSequence message;
		public DialogInterface.OnClickListener positive;
		public CharSequence k;
		public DialogInterface.OnClickListener l;
		public DialogInterface.OnCancelListener cancel;
		public View view;
	}

	/** The builder. */
	public static class a
	{
		public final Params a = new Params();

		public a(Context context)
		{
			a.a = context;
		}

		/** Sets the message. */
		public a b(CharSequence message)
		{
			a.message = message;
			return this;
		}

		/** Sets the positive (OK) button. */
		public a a(DialogInterface.OnClickListener listener)
		{
			a.positive = listener;
			return this;
		}

		public a a(DialogInterface.OnCancelListener listener)
		{
			a.cancel = listener;
			return this;
		}

		public a a(View view)
		{
			a.view = view;
			return this;
		}

		/** Creates the dialog. */
		public c a()
		{
			c dialog = new c(a.a);
			dialog.setTitle(a.f);
			if (a.message != null)
				dialog.setMessage(a.message);
			if (a.view != null)
				dialog.setView(a.view);
			dialog.setButton(BUTTON_POSITIVE, a.a.getText(android.R.string.ok), a.positive);
			if (a.k != null)
				dialog.setButton(BUTTON_NEGATIVE, a.k, a.l);
			dialog.setOnCancelListener(a.cancel);
			return dialog;
		}
	}
}
