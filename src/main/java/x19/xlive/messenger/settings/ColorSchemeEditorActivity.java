/*
 * Lets the user edit the color scheme as a list of swatches, one row per ColorScheme element, each
 * showing its color over a transparent background with the element's string resource as its label.
 * Tapping a row opens a ColorDialog, and confirming writes the color to that row and to
 * ColorScheme at the same index. The options menu saves the scheme under a typed name or loads one
 * chosen from Utils.loadListFiles("ICQLive"), after which fillAdapter rebuilds every row. The
 * Accept button calls Settings.saveColorScheme and closes the screen.
 */
package x19.xlive.messenger.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.Vector;

import x19.xlive.GUI;
import x19.xlive.R;
import x19.xlive.Utils;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.messenger.dialogs.ColorDialog;
import x19.xlive.messenger.dialogs.ColorDialog.OnColorDialogListener;
import x19.xlive.messenger.dialogs.SelectedDialog;
import x19.xlive.messenger.dialogs.TextEntryDialog;

public class ColorSchemeEditorActivity extends Activity
{
	private final static String		TAG	= "ColorSchemeEditorActivity";

	public static Vector<ColorElement> listColor = new Vector<ColorElement>();
	ListView listView;
	Button btnSelectTheme;

	Context context;
	ListImageTextAdapter adapter;
	SelectedDialog dialog;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Set first, because fillAdapter and the dialogs below read context.
		context = this;

		// Android requires window features to be requested before setContentView, which throws
		// otherwise.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_scheme);

		GUI.setTheme(this);

		listView = (ListView) this.findViewById(R.id.idListView);

		// The adapter must exist and be attached before fillAdapter, which clears and refills it.
		adapter = new ListImageTextAdapter(context, ListImageTextAdapter.TypeAdapter.PARE_DRAWABLE_TEXT);
		listView.setAdapter(adapter);
		fillAdapter();

		Button btnAccept = GUI.findButtonById(this, R.id.idBtnAccept);

		btnAccept.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only this button calls Settings.saveColorScheme; leaving the screen any other
				// way skips this call.
				Settings.saveColorScheme(context);
				finish();
			}
		});

		// The onItemClick field is set by its initializer when the object is constructed, so it is
		// not null by the time onCreate runs.
		setOnItemClickListener(onItemClick);
	}

	private OnItemClickListener onItemClick = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView parent, View v, final int position, long id)
		{
			// A row position is also a ColorScheme index, because fillAdapter adds rows in index
			// order from 0.
			final ColorElement elem = ColorScheme.getColorElement(position);
			ColorDialog dialog = new ColorDialog(context, elem.color, new OnColorDialogListener()
			{
				@Override
				public void onOk(ColorDialog dialog, int color)
				{
					// The new color goes to the element, to the row image and to ColorScheme at
					// the same position, so all three agree.
					elem.color = color;

					// This builds the same two layers as fillAdapter, with the color drawn on top
					// of transparent_background, so an edited row looks like a loaded one.
					Drawable[] array = { context.getResources().getDrawable(R.drawable.transparent_background), new ColorDrawable(elem.color) };
					LayerDrawable layer = new LayerDrawable(array);
					adapter.setImageDrawable(layer, position);

					ColorScheme.setColorAt(position, color);
				}

				// Cancelling leaves the element, the row and ColorScheme unchanged.
				@Override
				public void onCancel(ColorDialog dialog)
				{
				}
			});
			dialog.show();
		}
	};

	public void fillAdapter()
	{
		// Cleared first so that a refill after loading a scheme replaces the rows instead of
		// adding a second copy of them.
		adapter.clear();
		for (int i = 0; i < ColorScheme.getNumColor(); i++)
		{
			ColorElement elem = ColorScheme.getColorElement(i);
			// LayerDrawable draws index 0 first, so the transparent background shows through
			// wherever the color is not fully opaque.
			Drawable[] array = { context.getResources().getDrawable(R.drawable.transparent_background), new ColorDrawable(elem.color) };
			LayerDrawable layer = new LayerDrawable(array);

			// elem.resName is a string resource id, turned into the row's label here.
			adapter.addImageText(layer, context.getString(elem.resName));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.color_scheme_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		// Only the two scheme items report true; any other item returns false and is left to
		// default handling.
		switch (item.getItemId())
		{
		case R.id.load_scheme:
			loadScheme(this);
			result = true;
			break;
		case R.id.save_scheme:
			saveScheme(this);
			result = true;
			break;
		}

		return result;
	}

	public void saveScheme(Context context)
	{
		TextEntryDialog dialog = new TextEntryDialog(context, getString(R.string.save_color_scheme), getString(R.string.enter_name_scheme),
				new TextEntryDialog.OnSetTextListener()
				{
					@Override
					public void onSetText(String text)
					{
						// For example, the text "night" sets NAME to "night" and saves to
						// "night.json".
						ColorScheme.NAME = text;
						ColorScheme.saveScheme(ColorSchemeEditorActivity.this, text+".json");
					}
				});
		
		dialog.show();
	}
	
	public void loadScheme(Context context)
	{
		// Row i of the dialog is files[i], because rows are added in array order. An empty array
		// gives an empty dialog, and so does a folder that does not exist yet.
		File[] found = Utils.loadListFiles("ICQLive");
		final File[] files = (found != null) ? found : new File[0];

		ListImageTextAdapter adapter = new ListImageTextAdapter(context, ListImageTextAdapter.TypeAdapter.TEXT);
		for (int i = 0; i < files.length; i++)
			adapter.addText(files[i].getName());

		// Kept in the field so that the click listener can dismiss it; inside the listener, dialog
		// refers to this field.
		this.dialog = new SelectedDialog(context, adapter, new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
			{
				// The order matters: ColorScheme is loaded first, then fillAdapter (the field
				// adapter, not the local list adapter) redraws the rows from it, then the dialog
				// closes.
				ColorScheme.loadScheme(ColorSchemeEditorActivity.this, files[position].getPath());
				fillAdapter();
				dialog.dismiss();
			}
		});
		dialog.setTitle(context.getResources().getString(R.string.select_color_scheme));
		this.dialog.show();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClick)
	{
		listView.setOnItemClickListener(onItemClick);
	}
}
