/*
 * Backs a list of installed apps, with one row per app showing its label, package name and icon,
 * plus a checkbox that disables or enables the package through a root shell. Rows are built in
 * getView, which colours the label by install location and bloatware status and colours the
 * package by enabled state; the checkbox is hidden when the cached root check fails. Toggling a
 * checkbox starts a background task running "pm" through "su" and then messages the owner's
 * Handler. Text search goes through AppFilter, which keeps its own snapshot of the list and
 * refills the adapter with the matches.
 */
package com.sybebex.pmanagerinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybebex.pmanagerinfo.app.AppController;
import com.sybebex.pmanagerinfo.data.BloatwareChecker;
import com.sybebex.pmanagerinfo.startup.DeviceController;
import com.sybebex.pmanagerinfo.utils.DeviceInfo;
import com.scottyab.rootbeer.RootBeer;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends ArrayAdapter {

	private final Context context;
	/**
	 * The same list is handed to the ArrayAdapter superclass, so the clear and add calls made
	 * while filtering change this list too.
	 */
	private List<ApplicationInfo> apps    = null;
	private DeviceController deviceController = null;
	
	private final PackageManager packageManager;
	private final Handler handler;
	private Filter filter;

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		TextView  nameView;
		TextView  packageView;
		ImageView iconView;
		CheckBox  checkBox;
     }
	
	public AppListAdapter(Context context, int resource,
			List<ApplicationInfo> apps, Handler handler) {
		super(context, resource, apps);

		this.context = context;
		this.apps    = apps;
		
		packageManager = context.getPackageManager();
		deviceController = DeviceController.getInstance();

		this.handler = handler;
	}

	/**
	 * Returns null rather than throwing when no list was given; a position out of range still
	 * throws from List.get.
	 */
	public ApplicationInfo getApp( int position ) {
		if( apps != null ) {
			return apps.get(position);
		}
		else {
			return null;
		}
	}

	/**
	 * A sourceDir without "/system/" (for example under /data/app) gives teal; a system app found
	 * by BloatwareChecker gives magenta; any other system app stays black.
	 */
	private int getNameColor(ApplicationInfo appInfo) {
		
		int color = Color.BLACK;
		
		   if( !appInfo.sourceDir.contains("/system/")) {
			   color =  Color.parseColor("#00bfa5");
		   }
		   else if(BloatwareChecker.isBloatware(appInfo.packageName)){
               color = Color.MAGENTA ;
		   }
          
          return color ;
		
	}
	
	/**
	 * The root result is worked out once and cached in preferences: ROOT_CHECKED marks that
	 * RootBeer has run and IS_DEVICE_ROOTED holds its answer, which later calls read back.
	 */
	boolean isDeviceRooted(Context context) {

		boolean isRooted = false;
		
		if( AppController.getBooleanPreference(context, "ROOT_CHECKED") ){
			isRooted = AppController.getBooleanPreference(context, "IS_DEVICE_ROOTED");
		}
		else {
			AppController.putBooleanPreference(context, "ROOT_CHECKED", true);
			isRooted = false;
			// If RootBeer throws, isRooted stays false and false is what gets cached.
			try {
				isRooted = new RootBeer(context).isRooted();
			} catch (Exception e) { }
			
			AppController.putBooleanPreference(context, "IS_DEVICE_ROOTED", isRooted);
		}
		
		return isRooted;
	}

	/**
	 * Returns true as soon as the task is queued, so true means the command was started, not that
	 * it succeeded; only this app's own package is refused.
	 */
	boolean disablePackage(String packageName) {

		boolean success = true;

		if (packageName.contentEquals(context.getPackageName())) {
			Toast.makeText(context, "You cannot disable me :)", Toast.LENGTH_LONG).show();
			success = false;
		} else {
			new PackageToggleTask().execute(packageName, "disable");
		}

		return success;
	}
	
	/**
	 * Always returns true, because the enable command runs in the background and its outcome is
	 * not reported back here.
	 */
	boolean enablePackage( String packageName ) {
		
		boolean success = true;
		new PackageToggleTask().execute(packageName, "enable");
		
		return success;
	}
	
	// Runs "pm enable" or "pm disable" for a package through su
	private class PackageToggleTask extends
			AsyncTask<String, Void, String> {

		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... command) {
            try {

				String packageName = command[0];
				boolean enable     = command[1].contentEquals("enable");
				Process process    = Runtime.getRuntime().exec("su");

				DataOutputStream os = new DataOutputStream( process.getOutputStream());
				os.writeBytes("pm "+(enable ? "enable":"disable")+" " + packageName + "\n");
				os.writeBytes("exit\n");
				os.flush();
				os.close();
				process.waitFor();

			} catch ( Exception iE) {
				AppController.putBooleanPreference(context, "IS_DEVICE_ROOTED", false);
				DeviceInfo.showNotRootedError( context, "su command missing", "Device is not rooted, please check below link if you like to root your phone, check below link");
			}

			// The same string is returned whether or not the command worked.
			return "Executed";
		}


		/**
		 * Empty hooks reached from onProgressUpdate and onPostExecute.
		 */
		protected void onProgressDone(Void... values) {
		}

		protected void onCommandDone(String res) {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			onProgressDone( values );
		}

		@Override
		protected void onPostExecute(final String success) {
			onCommandDone(success);
		}

	}

	@Override
	public int getCount() {
		if( apps != null ){
			return apps.size();
		}
		else {
			return 0 ;
		}	
	}

	@Override
	public Filter getFilter() {
		// Built lazily on first use, so AppFilter copies whatever the list holds at that moment
		// and keeps it as the full set for every later search.
		if (filter == null){
			filter = new AppFilter<ApplicationInfo>(apps);
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return getApp(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change whenever filtering reorders or removes
		// rows.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		ViewHolder viewHolder  = null;
		
		if( view == null ) {
			
		  LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          view = inflater.inflate(R.layout.snippet_list_row, null);
  		
          viewHolder = new ViewHolder();

          viewHolder.nameView    = (TextView) view.findViewById(R.id.app_name);
          viewHolder.packageView = (TextView) view.findViewById(R.id.app_paackage);
          viewHolder.iconView    = (ImageView) view.findViewById(R.id.app_icon);
          viewHolder.checkBox    = (CheckBox) view.findViewById(R.id.checkBox);
                 
    	  // Only newly inflated rows check root; recycled rows keep the visibility their checkbox
    	  // got when they were first created.
    	  if(!isDeviceRooted(context)) {
    		  viewHolder.checkBox.setVisibility(View.GONE);
    	  }
          
          view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		 final ViewHolder vwHolder = viewHolder;
		 
		 // The listener is replaced on every bind so it captures this call's position rather than
		 // the position of the row's earlier use.
		 vwHolder.checkBox.setOnClickListener( new View.OnClickListener() {
			
			 
			@Override
			public void onClick(View view) {
				 
				 ApplicationInfo appInfo = apps.get(position) ;
				 AppController.putBooleanPreference(context, "disable_tost", false);
				 
				 // isChecked is read after the click has toggled it, so checked means the user
				 // asked to disable the package.
				 if( vwHolder.checkBox.isChecked() ) {
					
					  if(disablePackage(appInfo.packageName)) {
						         vwHolder.packageView.setTextColor(Color.RED);
					    }
					    else {
					    	// Reached only when the target is this app itself, since
					    	// disablePackage refuses nothing else; the checkbox is unticked again.
					    	Toast.makeText(context, "Check root", Toast.LENGTH_SHORT).show();
					    	vwHolder.checkBox.setChecked(false);
					    }
					 
				 }
				 else {
					 if( enablePackage(appInfo.packageName)) {
					   vwHolder.packageView.setTextColor(Color.BLUE);
					 }
				 }
				 
		         // Tells the owning screen that a toggle was requested, whatever the result.
		         handler.sendEmptyMessage(0);
			}
		});
		
		
		
		final ApplicationInfo appInfo = apps.get(position);
		
        if (appInfo != null) {
            viewHolder.nameView.setText(appInfo.loadLabel(packageManager));
            viewHolder.nameView.setTextColor(getNameColor(appInfo));
            
            // A checked box stands for a disabled package, so the checkbox is set to the inverse
            // of the enabled state.
            if (deviceController.isAppEnabled( appInfo.packageName, context)) {
            	viewHolder.packageView.setTextColor(Color.BLUE);
            	viewHolder.checkBox.setChecked(false);
            } else {
            	viewHolder.checkBox.setChecked(true);
            	viewHolder.packageView.setTextColor(Color.RED);	
            }

            viewHolder.packageView.setText(appInfo.packageName);
            viewHolder.iconView.setImageDrawable(appInfo.loadIcon(packageManager));

        }
        return view;
		
	}

	
	private class AppFilter<T> extends Filter {

        private final ArrayList<T> items = new ArrayList<T>();

        public AppFilter (List<T> objects) {
        	
            synchronized (this) {
                items.addAll(objects);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            
        	// Matching is case-insensitive and looks for the text anywhere, not only at the start:
        	// "cam" matches a label such as "Camera".
        	String prefix = chars.toString().toLowerCase();
            FilterResults result = new FilterResults();

            if (prefix.length() > 0) {
                ArrayList<T> matched = new ArrayList<T>();

                for (T obj: items) {
                	
                   ApplicationInfo appItem = (ApplicationInfo) obj ;
                   boolean found = false;
                   
                   if( appItem.loadLabel(packageManager).toString().toLowerCase().contains(prefix)) {
                	   found = true;
                   }
                   else {
                	    // Items whose label does not match are tried again against their toString
                	    // text.
                	    if( obj.toString().toLowerCase().contains( prefix ) ){
                	    	found = true;
                	    }
                   }
                   
                   if( found ) {
                	   matched.add( obj );
                   }
                }

                result.count = matched.size();
                result.values = matched;
            } else {
                // Empty text returns the full snapshot, which undoes an earlier search.
                synchronized (this) {
                    result.values = items;
                    result.count = items.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	
             // Empties the adapter and adds back each match, so the adapter's list (and apps) now
             // holds only the filtered items until the next search.
             ArrayList<T> filtered = (ArrayList<T>) results.values;

            
    		AppListAdapter.this.notifyDataSetChanged();
    		AppListAdapter.this.clear();
    		
            int count = filtered.size();
            for (int i = 0; i < count; i++) {                
            	AppListAdapter.this.add((ApplicationInfo) filtered.get(i));
            }
            
            AppListAdapter.this.notifyDataSetInvalidated();
        }
    }
	
}
