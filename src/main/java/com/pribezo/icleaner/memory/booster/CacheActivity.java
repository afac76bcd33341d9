/*
 * Scans every installed package for its cache size, shows a running total while results arrive,
 * then lets the user free cache and opens a result screen. onCreate binds the views, starts
 * AnimThread to slide in the progress strip and calls getTotalSize, which resets the per-app lists
 * and counters and starts ScanThread. ScanThread asks for each package's stats through a reflected
 * call. Each reply appends to five parallel lists, adds to total and totalCacheGet, and posts to
 * HeaderUpdateHandler; once every package has reported, ColorThread wakes ColorHandler to show the
 * list. A short tap on the clean button runs clearCachTask, which calls clearCache off the UI
 * thread and then opens CleanedCacheDisplay with the total text taken at the tap.
 */
package com.pribezo.icleaner.memory.booster;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class CacheActivity extends Activity{

	/**
	 * Gets its adapter only in ColorHandler, so the list stays empty until the scan has finished.
	 */
	ListView lstFriends;
	Button btnClear;
	PackageManager packageManager;
	List<ApplicationInfo> packages;
	/**
	 * Passed as the long argument to freeStorageAndNotify in clearCache.
	 */
	private static final long ALL_YOUR_CACHE_ARE_BELONG_TO_US = Long.MAX_VALUE;
	private CachePackageDataObserver mClearCacheObserver;
	TextView txtTotalCache,txtPkgName;

	/**
	 * The five lists are parallel: index i in each describes the same package. They are appended
	 * together under the activity lock, and AppListAdapter reads them by position. appName is also
	 * the adapter's backing list, so its size is the row count.
	 */
	private ArrayList<String> appName = new ArrayList<String>();
	private ArrayList<String> appPkgName = new ArrayList<String>();
	private ArrayList<Double> appSize = new ArrayList<Double>();
	private ArrayList<Boolean> appSelect = new ArrayList<Boolean>();
	private ArrayList<Drawable> appIcon = new ArrayList<Drawable>();
	AppListAdapter adapter;
	/**
	 * Set on the first short tap so that clearCachTask starts at most once; nothing in this class
	 * sets it back to false.
	 */
	boolean btnClicked=false;
	LinearLayout leytop,leyTopOver,leyList,leyTopProcess;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views even though AnimThread sends the message.
	 */
	Handler AnimationHandler=new Handler(){
		   @Override
		    public void handleMessage(Message msg) {
		    		try{		    	
		    			
		    			leyTopProcess.setVisibility(View.VISIBLE);
		    			leyTopProcess.bringToFront();
		    			Animation animTranslate=AnimationUtils.loadAnimation(CacheActivity.this, R.anim.anim_right_top);
		    			leyTopProcess.startAnimation(animTranslate);
		    			
		    		}
		            catch(Exception ex)
		            {
		            	ex.printStackTrace();
		            }
		   }
	};

	Handler handler;
	//Timer
	Timer timer;
	/**
	 * Sum in bytes of every nonzero cache reported so far; getTotalSize sets it back to zero
	 * before each scan.
	 */
	static long total = 0l;
	
	/**
	 * pkgSize is the number of packages asked, totalCacheGet counts replies and failed requests,
	 * and pkgCounter is the count last drawn in the header.
	 */
	int pkgSize=0;
	int pkgCounter=0;
	int totalCacheGet = 0;
	/**
	 * Label of the most recently reported package, shown under the total while the scan runs.
	 */
	static String processName="";
	Handler HeaderUpdateHandler=new Handler(){
		   @Override
		    public void handleMessage(Message msg) {
		    		try{
		    			
		    			// Several messages can queue for one count, so only the first one that
		    			// sees a new count redraws. Example: two replies arrive before the handler
		    			// runs, so totalCacheGet is 2; the first message draws and sets pkgCounter
		    			// to 2, and the second is skipped.
		    			if(pkgCounter!=totalCacheGet)
		    			{
		    				pkgCounter=totalCacheGet;
		    				double tsize=total;
		    				// Divides by 1024 until the value is 1024 or less. Example: 5,242,880
		    				// bytes gives 5120 KB, which is above 1024, then 5.00 MB. Exactly 1024
		    				// bytes stays in the first branch as 1024.00 Byte.
		    				if (tsize <= 1024) { //Byte
		    					
		    					txtTotalCache.setText(String.format("%.2f Byte", tsize));
		    				} else if (tsize > 1024) { //KB
		    					tsize = tsize / 1024;
		    					if (tsize <= 1024) {
		    						txtTotalCache.setText(String.format("%.2f KB", tsize));
		    						
		    					} else if (tsize > 1024) { //MB
		    						
		    						tsize = tsize / 1024;
		    						if (tsize <= 1024) {
		    							txtTotalCache.setText(String.format("%.2f MB", tsize));
		    							
		    						} else if (tsize > 1024) { //GB
		    							
		    							tsize = tsize / 1024;
		    							txtTotalCache.setText(String.format("%.2f GB", tsize));
		    						}
		    					}	
		    					
		    				}
		    				txtPkgName.setText(processName);
		    				
		    				// Matches only when every requested package has reported. Because the
		    				// check above then keeps pkgCounter equal to the final count,
		    				// ColorThread starts once per scan. With zero packages no reply
		    				// arrives, so this branch is never reached.
		    				if(pkgSize==totalCacheGet)
		    				{
		    					Log.v("animation", "stop");
		    					new ColorThread().start();
		    				}
		    			}
		    		}
		            catch(Exception ex)
		            {
		            	ex.printStackTrace();
		            }
		   }
	};
	/**
	 * Runs once after the scan: it attaches the list, slides the progress strip away, shrinks the
	 * header and its text, enables the clean button and shakes it.
	 */
	Handler ColorHandler = new Handler(){
		   @Override
		    public void handleMessage(Message msg) {
		    		try{
		    			lstFriends.setAdapter(adapter);
		    			RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)leyTopProcess.getLayoutParams();

		    			// 30dp in pixels, restored as the strip's right margin when its slide
		    			// ends.
		    			int margin  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,getResources().getDisplayMetrics());
		    			
		    			int tmargin=params1.rightMargin;
		    			
		    			params1.rightMargin=0;
		    			leyTopProcess.setLayoutParams(params1);
		    			
		    			
		    			
		    			
		    			Display display = getWindowManager().getDefaultDisplay();
		    			DisplayMetrics outMetrics = new DisplayMetrics ();
						display.getMetrics(outMetrics);
					    float density  = getResources().getDisplayMetrics().density;
					    float dpWidth  = outMetrics.widthPixels / density;
					    //calculate %
					    float per=(tmargin*100)/dpWidth;
					    final AnimationSet showanim = new AnimationSet(true);
		    			Animation trans = new TranslateAnimation(- 1f *per, 0.0f, 0.0f, 0.0f);
		    			trans.setDuration(500); 
		    			showanim.addAnimation(trans); 
		    			showanim.setAnimationListener(new Animation.AnimationListener() {
		    				public void onAnimationStart(Animation animation) {} 
		    	            public void onAnimationEnd(Animation animation)
		    	            {
		    	            	// Puts the 30dp margin back and hides the strip, because the
		    	            	// margin was set to 0 just before the slide.
		    	            	params1.rightMargin = margin;
		    	                leyTopProcess.setLayoutParams(params1);
		    	                leyTopProcess.setVisibility(View.GONE);
		    	            }
		    	  
		    	            public void onAnimationRepeat(Animation animation) {}
		    				});
		    		   leyTopProcess.startAnimation(showanim);
		    			
		    			if(btnClear.getAnimation()!=null)
			    		{
			    			Log.v("not null", "true");
			    			btnClear.clearAnimation();
			    		}
		    			btnClear.setEnabled(true);
		    		   leytop.setBackgroundColor(Color.TRANSPARENT);
		    		   leyTopOver.setBackgroundColor(Color.parseColor(getResources().getString(R.color.back_main)));
		    		    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)leytop.getLayoutParams();
			    		// The 110dp height is written into params here, but it is committed only
			    		// by setLayoutParams when animShake ends.
			    		int height  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,110,getResources().getDisplayMetrics());
			            params.height = height;
			            
			            Animation animShake=AnimationUtils.loadAnimation(CacheActivity.this, R.anim.anim_up);
			           
			            leyTopOver.setVisibility(View.VISIBLE);
			            txtPkgName.setVisibility(View.GONE);
			            leyList.setVisibility(View.GONE);
			            float sizefrom=pixelsToSp(getApplicationContext(),txtTotalCache.getTextSize());
			            // Target size is two thirds of the current size in sp, which undoes the
			            // ×1.5 from getTotalSize. Example: 48 sp shrinks to 32 sp.
			            final float sizeto=(float) (sizefrom/1.5d);
			            
			            animShake.setAnimationListener(new Animation.AnimationListener() {
			            	
			    		    public void onAnimationStart(Animation animation) {}
			    		    public void onAnimationRepeat(Animation animation) {}
			    		    public void onAnimationEnd(Animation animation) {
			    		       
			    		    	
			    		    	leytop.setLayoutParams(params);  			    		    	
			    		    	pixelsToSp(getApplicationContext(),txtTotalCache.getTextSize());
			    		    	txtTotalCache.setTextSize(sizeto);

			    		    	leytop.setBackgroundColor(Color.parseColor(getResources().getString(R.color.back_main)));
			    		    	leyTopOver.setVisibility(View.GONE);
			    		    	leyList.setVisibility(View.VISIBLE);
			    		    }
			    		  });  
			            
			          //shrink the total size text once over one second
			             va = ObjectAnimator.ofFloat(findViewById(R.id.txtTotalCache), "textSize", sizefrom, sizeto);
			            // ObjectAnimator calls setTextSize(float) on each frame, and that setter
			            // takes sp, so the sp values from pixelsToSp match it.
			            va.setDuration(1000);

			            va.setRepeatCount(0);
			            va.setRepeatMode(ValueAnimator.REVERSE);
			             va.start();

			    		   
			    		   leyTopOver.startAnimation(animShake);
			    		   
			    		   
			    		   Animation animShake1=AnimationUtils.loadAnimation(CacheActivity.this, R.anim.shaker);
			    		   btnClear.startAnimation(animShake1);
			    		   
		    		   
		    	    
		    			
		    			
		    		}
		    		catch(Exception ex)
		            {
		            	ex.printStackTrace();
		            }
		   }
	};
	
	/**
	 * Text-size animator created and started in ColorHandler.
	 */
	ValueAnimator va;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.nothing, R.anim.anim_activity_top_corner);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Set to false while this screen is paused and to true while it is resumed.
		ShakeService.isShake=false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		ShakeService.isShake=true;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the default uncaught-exception handler for every thread in the process, with
		// the tag "MainActivity" as given.
		Thread.setDefaultUncaughtExceptionHandler(
 			   new GlobalExceptionHandler(CacheActivity.this,"MainActivity"));
		
		setContentView(R.layout.cache_activity);
		
		
		txtTotalCache=(TextView)findViewById(R.id.txtTotalCache);
		txtPkgName=(TextView)findViewById(R.id.txtpkgName);
		btnClear=(Button)findViewById(R.id.btnClean);
		lstFriends=(ListView)findViewById(R.id.lstFriends);
		leyList=(LinearLayout)findViewById(R.id.leyList);
		leytop=(LinearLayout)findViewById(R.id.leyTop);
		
		leyTopOver=(LinearLayout)findViewById(R.id.leyTopOver);
		
		leyTopProcess=(LinearLayout)findViewById(R.id.leyTopProcess);
		
		adapter=new AppListAdapter(this);
		
		// Runs after all views and the adapter exist, because getTotalSize reads layout params,
		// changes view state and calls adapter.notifyDataSetChanged.
		new AnimThread().start();
		getTotalSize();
		
		// Tells a tap apart from a drag. A press released within 200 ms starts the clean, and move
		// events drag the button by changing its margins.
		btnClear.setOnTouchListener(new View.OnTouchListener() {

	        private final static int MAX_CLICK_DURATION = 200;
	        private long startClickTime;
	        
	        int k=0;
	        int x=0;
	        int y=0;
	        int prevX,prevY;
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            boolean flag = true;
	            LinearLayout.LayoutParams  par=(LinearLayout.LayoutParams)v.getLayoutParams();
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                startClickTime = Calendar.getInstance().getTimeInMillis();
	                k=0;
	                flag = false;
	                break;
	            case MotionEvent.ACTION_UP: {
	                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
	                // Example: released 150 ms after the press, this starts the clean; released
	                // after 350 ms, it does nothing. A fast drag shorter than 200 ms also counts
	                // as a tap.
	                if (clickDuration < MAX_CLICK_DURATION)
	                {
	                	cleanSize=txtTotalCache.getText().toString();
	                	if (!btnClicked) {
	        				btnClicked = true;
	        				new clearCachTask().execute();
	        			}
	                }
	                break;
	                
	            }
	            case MotionEvent.ACTION_MOVE:
	            	// The first move event of each press seeds the previous coordinates. Without
	            	// this, the first delta would be measured from (0, 0) or the last press.
	            	if(k==0)
	                {
	            		//first touch
	                	prevY=(int) event.getRawY();
	                	prevX=(int) event.getRawX();
	                }
	                                
	                
	                int currentY=(int) event.getRawY();
	                // y adds upward movement (previous minus current raw Y), because a larger
	                // bottom margin lifts the button. x adds rightward movement. Both keep their
	                // values across presses, so the button stays where it was dropped.
	                y=y+(prevY-currentY);
	                prevY=(int) event.getRawY();
	                
	                par.bottomMargin=y;
	                
	                
	            	
	                int currentX=(int) event.getRawX();
	                x=x+(currentX-prevX);
	                prevX=(int) event.getRawX();
	                
	                par.leftMargin=x;
	                
	                
	                Log.i("LOG","x: "+x+", y: "+y);
	                k++;
	                v.setLayoutParams(par);
	                break;
	            default:
	                flag = false;
	                break;
	            }
	            // Returning false on ACTION_DOWN lets the Button's own touch handling take the
	            // gesture, so the listener still receives the move and up events that follow.
	            return flag;
	        }
	    });
		
	}
	/**
	 * Only posts to ColorHandler, whose work then runs on the main thread.
	 */
	private class ColorThread extends Thread {
		public ColorThread() {
		}
		
		@Override
		public void run() {
			ColorHandler.sendMessage(ColorHandler.obtainMessage());
		}
	}
	class AnimThread extends Thread
	{
		
		@Override
		public void run() {
			AnimationHandler.sendMessage(AnimationHandler.obtainMessage());
		}
	}
	/**
	 * Only logs when removal completes; nothing reads the result.
	 */
	private class CachePackageDataObserver extends IPackageDataObserver.Stub {

		public void onRemoveCompleted(final String packageName,
				final boolean succeeded) {
			Log.v("cache", "clear proces");
		}

	};
	int count=0;
	String cleanSize="";
	/**
	 * Must run on the UI thread because it changes views before starting the background scan. It
	 * clears every list and counter first, so a repeat scan does not mix with old results.
	 */
	public void getTotalSize()
	{
		try
		{
			totalCacheGet=0;
			pkgCounter=0;
			total=0;
			appName.clear();
			appPkgName.clear();
			appSize.clear();
			appSelect.clear();
			appIcon.clear();
			
			timer = new Timer();
			handler = new Handler();
			// While the button is disabled, its touch listener is not called, so no tap can start
			// a clean before the scan has finished.
			btnClear.setEnabled(false);
			txtPkgName.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			
			 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)leytop.getLayoutParams();
			 // The header is 160dp during the scan; ColorHandler brings it down to 110dp.
			 int height  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
	            params.height = height;
	            
	           
	            txtPkgName.setVisibility(View.VISIBLE);
	            float sizefrom=pixelsToSp(getApplicationContext(),txtTotalCache.getTextSize());
	            // Enlarges the total text by 1.5 for the scan. Example: 32 sp grows to 48 sp, and
	            // ColorHandler later shrinks it back to 32 sp.
	            final float sizeto=(float) (sizefrom*1.5d);
	            
	            leytop.setLayoutParams(params);  			    		    	
        	pixelsToSp(getApplicationContext(),txtTotalCache.getTextSize());
        	txtTotalCache.setTextSize(sizeto);

        	leytop.setBackgroundColor(Color.parseColor(getResources().getString(R.color.back_main)));
        	leyTopOver.setVisibility(View.GONE);
        
        try {
			new ScanThread().start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
	/**
	 * Turns a pixel size into sp by dividing by scaledDensity. Example: 96 px at a scaledDensity
	 * of 3 gives 32 sp, which setTextSize(float) takes directly.
	 */
	public static float pixelsToSp(Context context, float px) {
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return px/scaledDensity;
	}
	
	private class ScanThread extends Thread {
		public ScanThread() {
		}

		@Override
		public void run() {

			try
			{
				packageManager = getPackageManager();
				final List<PackageInfo> packs=packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
				
				
				// Set before any request is made, so the completion check in HeaderUpdateHandler
				// compares against the full count.
				pkgSize=packs.size();
				for(int i=0;i<packs.size();i++){
					PackageInfo p=packs.get(i);
					final PackageManager packageManager = getPackageManager();
					// getPackageSizeInfo is called by reflection once per package. Each result
					// arrives in onGetStatsCompleted on a binder thread, not the UI thread, so
					// view updates go through HeaderUpdateHandler. Several can arrive at once, so
					// one at a time updates the lists and counters.
					try {
						Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
						getPackageSizeInfo.invoke(packageManager, p.packageName, new IPackageStatsObserver.Stub() {									

											@Override
											public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
													throws RemoteException {
												synchronized (CacheActivity.this) {
													// Packages with an empty cache are counted below but
													// get no row.
													if(pStats.cacheSize!=0)
													{
														try
														{
															appName.add(packageManager.getApplicationLabel(packageManager.getApplicationInfo(pStats.packageName, 0)).toString());
															appPkgName.add(pStats.packageName);
													
														}
														catch(PackageManager.NameNotFoundException nme)
														{
															// Empty placeholders keep the parallel lists the
															// same length even when the package can't be found.
															appName.add("");
															appPkgName.add("");
															nme.printStackTrace();
														}
														appSize.add((double)pStats.cacheSize);
														appSelect.add(false);
														try
														{
															appIcon.add(packageManager.getApplicationIcon(pStats.packageName));
														}
														catch(PackageManager.NameNotFoundException nme)
														{
															nme.printStackTrace();
															appIcon.add(null);
														}
												
														total=total+pStats.cacheSize;
													}
													// Counted whether or not the package got a row, so
													// the count reaches pkgSize.
													totalCacheGet=totalCacheGet+1;
											
													try
													{
														// If the label lookup fails, processName keeps the
														// previous package's label.
														processName=packageManager.getApplicationLabel(packageManager.getApplicationInfo(pStats.packageName, 0)).toString();
													}
													catch(Exception ex)
													{
												
													}
													HeaderUpdateHandler.sendMessage(HeaderUpdateHandler.obtainMessage());
												}
											}
										});
					} catch (Exception ex) {
						// A package whose size can't be asked for counts as reported, with
						// nothing listed, so the scan still ends.
						ex.printStackTrace();
						synchronized (CacheActivity.this) {
							totalCacheGet=totalCacheGet+1;
						}
						HeaderUpdateHandler.sendMessage(HeaderUpdateHandler.obtainMessage());
					}
					
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}	
	
	/**
	 * Builds one observer the first time and reuses it on later calls.
	 */
	private final void clearCache() {
		  if (mClearCacheObserver == null) {
		   mClearCacheObserver = new CachePackageDataObserver();
		   }
		  PackageManager pm = getPackageManager();
		  Class[] classes = { long.class, IPackageDataObserver.class };
		  try {
		  	// freeStorageAndNotify is looked up by reflection with the exact parameter types
		  	// (long, IPackageDataObserver). If the method is absent or the call fails, the error
		  	// is printed, nothing is freed and the result screen shows 0.00 Byte.
		  	Method m1 = pm.getClass().getMethod("freeStorageAndNotify", classes);
		  	try {
		  		m1.invoke(pm, ALL_YOUR_CACHE_ARE_BELONG_TO_US,
		  				mClearCacheObserver);
		  	} catch (final IllegalArgumentException e) {
		  		e.printStackTrace();
		  		// On failure cleanSize is replaced; on success it keeps the total text taken when
		  		// the button was tapped.
		  		cleanSize="0.00 Byte";
		  	} catch (final IllegalAccessException e) {
		  		e.printStackTrace();
		  		cleanSize="0.00 Byte";
		  	} catch (final InvocationTargetException e) {
		  		e.printStackTrace();
		  		cleanSize="0.00 Byte";
		  	}
		  } catch (final NoSuchMethodException e1) {
		  	e1.printStackTrace();
		  	cleanSize="0.00 Byte";
		  }
		 }
	
	/**
	 * Backed by appName, so getCount follows appName's size; the sizes and icons are read at the
	 * same position.
	 */
	public class AppListAdapter extends ArrayAdapter<String> {
		Context context;
		public AppListAdapter(Context context) {
			super(context, R.layout.row_score, appName);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				// Reuses a recycled row when the ListView supplies one and inflates a new one only
				// otherwise.
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.row_score, null);
				}
				//get application name
				TextView txtApp=(TextView)view.findViewById(R.id.txtName);
				txtApp.setText(appName.get(position));
				TextView txtSize=(TextView)view.findViewById(R.id.txtSize);
				double tsize=appSize.get(position);
				if (tsize <= 1024) { //Byte
					
					txtSize.setText(String.format("%.2f Byte", tsize));
				} else if (tsize > 1024) { //KB
					tsize = tsize / 1024;
					if (tsize <= 1024) {
						txtSize.setText(String.format("%.2f KB", tsize));
						
					} else if (tsize > 1024) { //MB
						
						tsize = tsize / 1024;
						if (tsize <= 1024) {
							txtSize.setText(String.format("%.2f MB", tsize));
							
						} else if (tsize > 1024) { //GB
							
							tsize = tsize / 1024;
							txtSize.setText(String.format("%.2f GB", tsize));
						}
					}	
					
				}				
				
				ImageView imgIcon=(ImageView)view.findViewById(R.id.row_icon);
				// Sets an icon only when the icon list reaches this position.
				if((position+1)<=appIcon.size())
				{
					imgIcon.setImageDrawable(appIcon.get(position));		
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * Builds an indeterminate, cancelable progress dialog; id 3 gets the short message and any
	 * other id the longer one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pd = new ProgressDialog(this);
		if (id == 3) {
			pd.setMessage("Please wait...");
		} else {
			pd.setMessage("Please wait while we get installed applications...");
		}
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		return pd;
	}
	
	class clearCachTask extends AsyncTask<Void, Integer, Void> {

		private ProgressDialog progressDialog;

		/**
		 * Runs on the UI thread before the work and fills the packages field with the installed
		 * applications.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			packageManager = getPackageManager();
			packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
				

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
					// Runs on the AsyncTask worker thread; a failure is logged, and onPostExecute
					// still opens the result screen.
					CacheActivity.this.clearCache();
				

				}catch(Exception e){

					Log.v("Warning : ", e.getMessage()+"");
				}
			return null ;
		}
		
		/**
		 * Back on the UI thread, it passes cleanSize and the type "CACHE" to CleanedCacheDisplay,
		 * then finishes so that Back does not return to this screen.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent intent=new Intent(CacheActivity.this,CleanedCacheDisplay.class);
			intent.putExtra("clean", cleanSize);
			intent.putExtra("cleanType","CACHE");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.nothing, R.anim.anim_activity_top_corner);

		}
	}
}
