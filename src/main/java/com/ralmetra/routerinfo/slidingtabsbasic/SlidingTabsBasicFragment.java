package com.ralmetra.routerinfo.slidingtabsbasic;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmetra.routerinfo.R;
import com.ralmetra.routerinfo.common.view.SlidingTabLayout;

import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * Shows the router information in the pages of a {@link ViewPager}, with a
 * {@link SlidingTabLayout} as the tab strip.
 */
public class SlidingTabsBasicFragment extends Fragment {

    private static Context context = null;
    static final String filename = "dataUsageFile";
    /**
     * Keeps at most two fraction digits and drops trailing zeros. For example, 1.5 prints as "1.5"
     * and 2.0 as "2".
     */
    static final DecimalFormat decimalFromat = new DecimalFormat("#.##");
    /**
     * Indexed by the fourth "wlanPara" field on the Device Info tab.
     */
    static final String[] modeArr = {"11g only","11n only","11bg mixed","11bgn mixed"};

    /*
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    /*
     * A custom {@link ViewPager} title strip which looks much like Tabs present in Android v4.0 and
     * above, but is designed to give continuous feedback to the user when scrolling.
     */
    private SlidingTabLayout mSlidingTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        /**
         * Inflate the layout for this fragment
         */
    	return inflater.inflate(R.layout.fragment_sample, container, false);
    }

    // BEGIN_INCLUDE (fragment_onviewcreated)
    /**
     * This is called after the {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has finished.
     * Here we can pick out the {@link View}s we need to configure from the content view.
     *
     * We set the {@link ViewPager}'s adapter to be an instance of {@link SamplePagerAdapter}. The
     * {@link SlidingTabLayout} is then given the {@link ViewPager} so that it can populate itself.
     *
     * @param view View created in {@link #onCreateView}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // BEGIN_INCLUDE (setup_viewpager)
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SamplePagerAdapter());
        // END_INCLUDE (setup_viewpager)

        // BEGIN_INCLUDE (setup_slidingtablayout)
        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        // END_INCLUDE (setup_slidingtablayout)
    }
    // END_INCLUDE (fragment_onviewcreated)

    /**
     * The {@link PagerAdapter} used to display the router information pages. The
     * {@link #getPageTitle(int)} method controls what is displayed in the {@link SlidingTabLayout}.
     */
    class SamplePagerAdapter extends PagerAdapter {

        /**
         * @return the number of pages to display
         */
        @Override
        public int getCount() {
            // Only positions 0 to 2 are ever requested. The "LTE Status" title and the fourth
            // layout are reached only if this count rises to 4.
            return 3;
        }

        /**
         * @return true if the value returned from {@link #instantiateItem(ViewGroup, int)} is the
         * same object as the {@link View} added to the {@link ViewPager}.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so reference equality identifies the
            // page.
            return o == view;
        }

        // BEGIN_INCLUDE (pageradapter_getpagetitle)
        /**
         * Return the title of the item at {@code position}. This is important as what this method
         * returns is what is displayed in the {@link SlidingTabLayout}.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 3 return null as the title.
            CharSequence tabTitle = null;
           
            switch(position) {
            
            case 0:
            	tabTitle = "Data Usage";
            	break;
            case 1:
            	tabTitle = "Device Info";
            	break;
            case 2:
            	tabTitle = "Connected Devices";
            	break;
            case 3:
            	tabTitle = "LTE Status";
            	break;

            }
            return tabTitle;
        }
        // END_INCLUDE (pageradapter_getpagetitle)

        /**
         * Instantiate the {@link View} which should be displayed at {@code position}. Here we
         * inflate a layout from the apps resources and fill it with the values parsed from the
         * router responses passed in the fragment arguments.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getView();
            Bundle b = getArguments();
            String respStatus=null;
            String respDhcpList=null;
            boolean connected = false;
            
            // Values are parsed only when a non-blank "respStatus" argument exists. Otherwise
            // every tab shows its bare layout. Newlines are stripped so that multi-line responses
            // can be parsed as one string.
            if(b!= null && b.getString("respStatus")!= null && !(b.getString("respStatus").trim().equals(""))) {
            	respStatus = b.getString("respStatus").replace("\n", "");
            	// The DHCP list is read only inside this check, so respDhcpList is null whenever
            	// respStatus is null.
            	respDhcpList = b.getString("respDhcpList").replace("\n", "");
            }
            float d = getContext().getResources().getDisplayMetrics().density;
            // Converts 140 dp to pixels, rounding to nearest. At density 2.0 this is 280 px, and
            // at 1.5 it is 210.5, which truncates to 210 px.
            int pixels = (int) (140 * d + 0.5f);

            // Inflate a new layout from our resources
            switch(position+1) {
            
            case 1:
            	// Data Usage tab
            	view = getActivity().getLayoutInflater().inflate(R.layout.pager_itemfirst,
		                container, false);
            	
            	
            	if(view!= null && respStatus!=null && !(respStatus.trim().equals(""))) {
            		
            		TextView tv = (TextView) view.findViewById(R.id.downloadedText);
            		if (tv != null) {
            			// The first "statistList" field is divided by 1,000,000 and rounded half
            			// up. For example, 2500000 becomes "3 MB". A missing or non-numeric field shows
            			// "NA".
            			try {
            				tv.setText(""+Math.round(Double.parseDouble(HttpCall.getValueVarName(respStatus, "statistList").split(",")[0])/1000000)+" MB");
            			} catch (Exception e) {
            				tv.setText("NA");
            			}
            		}
            		tv = (TextView) view.findViewById(R.id.uploadedText);
            		if (tv != null) {
            			// The second "statistList" field, converted the same way as the downloaded
            			// value.
            			try {
            				tv.setText(""+Math.round(Double.parseDouble(HttpCall.getValueVarName(respStatus, "statistList").split(",")[1])/1000000)+" MB");	
            			} catch (Exception e) {
            				tv.setText("NA");
            			}
            		}	
            		// A non-blank third "wanPara" field is what marks the router as connected.
            		// This block must run before the connectedText block below, which reads the
            		// flag. The -1 limit keeps the empty fields that a disconnected router ends with.
            		tv = (TextView) view.findViewById(R.id.ipText);
            		if (tv != null && HttpCall.getValueVarName(respStatus, "wanPara").split(",", -1)[2]!=null && 
            				!(HttpCall.getValueVarName(respStatus, "wanPara").split(",", -1)[2].trim().equals(""))) {
            			tv.setText(HttpCall.getValueVarName(respStatus, "wanPara").split(",", -1)[2]);
            			connected = true;
            		}
            		tv = (TextView) view.findViewById(R.id.dnsText);
            		if (tv != null && HttpCall.getValueVarName(respStatus, "wanPara")!= null && 
            				!(HttpCall.getValueVarName(respStatus, "wanPara").trim().equals("")))
            		{
            			// The twelfth "wanPara" field is shown as the DNS value.
            			tv.setText(HttpCall.getValueVarName(respStatus, "wanPara").split(",", -1)[11]);
            		}
            		tv = (TextView) view.findViewById(R.id.connectedText);
            		if (tv != null) {
            			
            			if(connected)
            				tv.setText("connected");
            			else
            				tv.setText("disconnected");
            		}
            		tv = (TextView) view.findViewById(R.id.dataSinceText);
            		if (tv != null) {
            			tv.setText(MainActivity.formatTime(HttpCall.getValueVarName(respStatus, "statusPara"), true));
            		}
            		tv = (TextView) view.findViewById(R.id.downlinkText);
            		if (tv != null) {
            			// b is non-null here, because respStatus is set only when the arguments
            			// exist.
            			tv.setText(""+b.getString("dlSpeed")+" MBPS");
            		}
            			
            	}
            	
            	break;

            case 2:
            	// Device Info tab
            	view = getActivity().getLayoutInflater().inflate(R.layout.pager_itemsecond,
		                container, false);
            	if(view!= null && respStatus!=null && !(respStatus.trim().equals(""))) {
            		
            		TextView tv = (TextView) view.findViewById(R.id.batteryText);
            		if (tv != null) {
            			// The seventh "statusPara" field is shown as the battery value.
            			tv.setText(HttpCall.getValueVarName(respStatus, "statusPara").split(",")[6]);
            		}
            		tv = null;
            		if (tv != null) {
            			tv.setText(HttpCall.getValueVarName(respStatus, "lanPara").split(",")[0]);	
            		}
            		tv = (TextView) view.findViewById(R.id.macText);
            		if (tv != null) {
            			tv.setText(HttpCall.getValueVarName(respStatus, "lanPara").split(",")[0]);	
            		}
            		tv = (TextView) view.findViewById(R.id.bandsText);
            		if (tv != null) {
            			// The fourth "wlanPara" field is an index into modeArr and must be 0 to 3.
            			// For example, "2" shows "11bg mixed".
            			tv.setText(modeArr[Integer.parseInt(HttpCall.getValueVarName(respStatus, "wlanPara").split(",")[3])]);	
            		}
            		tv = (TextView) view.findViewById(R.id.cpuMaxText);
            		if (tv != null) {
            			tv.setText(HttpCall.getValueVarName(respStatus, "wlanPara").split(",")[1]);	
            		}
            		tv = null;
            		if (tv != null && HttpCall.getValueVarName(respStatus, "cpu").split(",").length > 0) {
            			tv.setText(HttpCall.getValueVarName(respStatus, "cpu").split(",")[0]);
            		}
            		String memUse = HttpCall.getValueVarName(respStatus, "mem");
            		tv = null;
            		if (tv != null && ((memUse.split(",").length) > 1)) {
            			try {
            				tv.setText(String.valueOf(decimalFromat.format(Double.valueOf(memUse.split(",")[1])/1024)));
            			} catch (Exception e) {
            				tv.setText("NA");
            			}
            		}
            		tv = null;
            		if (tv != null && (HttpCall.getValueVarName(respStatus, "mem").split(",").length) > 0) {
            			try {
            				tv.setText(String.valueOf(decimalFromat.format(Double.valueOf(memUse.split(",")[0])/1024)));
            			} catch (Exception e) {
            				tv.setText("NA");
            			}
            		}
            			
            	}
            	break;
            case 3:
            	// Connected Devices tab
            	view = getActivity().getLayoutInflater().inflate(R.layout.pager_itemthird,
		                container, false);
            	if(view!= null && respStatus!=null && !(respStatus.trim().equals(""))) {
            		
            		TextView tv = (TextView) view.findViewById(R.id.deviceCountText);
            		if (tv != null) {
            			tv.setText(HttpCall.getValueVarName(respStatus, "user_cnt"));
            		}
            		String[] userArray = HttpCall.getValueVarName(respDhcpList, "DHCPDynList").split(",");
            		StringBuffer devList = new StringBuffer();
            		LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.devListLayout);
            		
            		
            		// Each DHCP entry takes four fields; the first two are shown as a row
            		for(int i = 0; i < (userArray.length/4); i++) {
            			// Inflated without a parent, so the row gets its layout parameters when it
            			// is added to containerLayout.
            			LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.textvw, null, false);
            			TextView ntv = (TextView) ll.getChildAt(0);
            			ntv.setText(userArray[i*4]);
            			// Only the first column gets the fixed width, which keeps the rows
            			// aligned.
            			ntv.setWidth(pixels);
            			ntv.setBackgroundResource(R.drawable.border);
            			ntv.setTypeface(null, Typeface.BOLD);
            			
            			ntv = (TextView) ll.getChildAt(1);
            			ntv.setText(userArray[i*4+1]);
            			ntv.setBackgroundResource(R.drawable.border);
            			ntv.setTypeface(null, Typeface.BOLD);
            			containerLayout.addView(ll);
            		}
            		tv = null;
            		if (tv != null) {
            			tv.setText(devList.toString());
            		}
            	}
            	break;
            case 4:
            	// LTE Status tab
            	view = getActivity().getLayoutInflater().inflate(R.layout.pager_itemfourth,
		                container, false);
            	break;
            }
            	
            // Add the newly created View to the ViewPager
            container.addView(view);

            return view;
        }

        /**
         * Destroy the item from the {@link ViewPager}. In our case this is simply removing the
         * {@link View}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view added in instantiateItem, so the cast holds.
            container.removeView((View) object);
        }

    }
    
    public void writeUsageToFile(String data) {

        
        try {
            // MODE_APPEND keeps earlier contents, so each call adds one newline-terminated line to
            // the app's private file.
            FileOutputStream fos = getContext().openFileOutput(filename, Context.MODE_APPEND);
            fos.write((data+"\n").getBytes());
            fos.close();
        }
        catch (Exception e) {
        	// Write errors are printed and not rethrown, so callers are not told when a line was
        	// not stored.
        	e.printStackTrace();
        }
    }
    

}
