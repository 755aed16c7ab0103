/*
 * Hosts the sliding-tab status screen and keeps it filled with router data. onCreate reads the
 * "router_settings" preferences, installs a process-wide HTTP authenticator, schedules the
 * notification job or alarm, and adds the tab fragment once. updateImageTextWithRouterInfo takes a
 * Bundle of router responses. It writes totals, client count, uptime and download speed into the
 * text views, records the usage in the hourly history, and passes the bundle on to the fragment.
 * Refreshes come from the menu, the error dialog, each resume and a 5-second handler loop, and
 * refreshMethod counts them to decide when to show an interstitial ad. onPause stops the loop and
 * closes the error dialog.
 */
package com.ralmetra.routerinfo.slidingtabsbasic;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralmetra.routerinfo.R;
import com.ralmetra.routerinfo.common.activities.SampleActivityBase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * Activity that hosts the sliding tabs and refreshes the router status.
 */
public class MainActivity extends SampleActivityBase {

    public static final String TAG = "MainActivity";
    /**
     * Name of an app-private file: writeUsageToFile appends to it and readFileDataUse reads it
     * back.
     */
    final static String filename="dataUsageFile";
    /**
     * The auto-refresh period in ms.
     */
    private static final int autoRefreshDelay = 5000;
    /**
     * Created on first resume and used to make history keys. Its "dd/MM/yyyy h a" pattern is only
     * as fine as the hour, so every refresh between 3:00 and 3:59 PM on one day shares one key and
     * the last one wins.
     */
    static SimpleDateFormat sdf;
    static final DecimalFormat decimalFromat = new DecimalFormat("#.##");
    /**
     * Running download totals in MB from the previous and current refresh, and when they were read.
     */
    Double oldMb = 0.0;
    Double newMb = 0.0;
    long oldMbTime = 0;
    long newMbTime = 0;
    /**
     * Replaced by ManageHistory on its background thread with the map it has just read and
     * updated.
     */
    static Map<String,String> history;
    static int kJobId = 0;
    private SharedPreferences preferences;
    private Handler autoRefreshHandler;
    private AlertDialog alertDialog2;
    /**
     * Refreshes since the last reset, checked together with firstInterstital in refreshMethod.
     * Both are static, so every instance of this activity shares them.
     */
    private static int refreshCount;
    private SharedPreferences.Editor edit;
    private boolean mLogShown;
    InterstitialAd mInterstitialAd;
    private static boolean firstInterstital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        preferences =getSharedPreferences("router_settings", Context.MODE_PRIVATE);
        edit=preferences.edit();
        // Any scheduling failure is swallowed so that the screen still gets built.
        try{
            enableNotifications();
        }
        catch (Exception e){}
        // The fragment is added only on first creation, because afterwards the fragment manager
        // restores it under the same tag.
        if (savedInstanceState == null) {
            // Authenticator.setDefault is process-wide, so any HTTP request that asks for
            // credentials gets the settings as they are then. When the settings are unset, both
            // default to "admin".
            Authenticator.setDefault(
                    new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            final String user = preferences.getString("user", "admin");
                            final String pwd = preferences.getString("pwd", "admin");
                            return new PasswordAuthentication(
                                    user, pwd.toCharArray());
                        }
                    });
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            Fragment f1 = new SlidingTabsBasicFragment();
            Bundle bundle = new Bundle();
            f1.setArguments(bundle);
            transaction.replace(R.id.sample_content_fragment, f1, "fragmentTagMain");
            transaction.commit();
        }
        // Starts the interstitial gating afresh for this activity.
        refreshCount=1;
        MainActivity.firstInterstital=true;
    }

    private void enableNotifications() {
        Calendar currentDate = Calendar.getInstance();
       // Both preferences default to true, so with unset settings the notification check is
       // scheduled.
       if(preferences.getBoolean("battery_notif",true)||preferences.getBoolean("data_notif",true)){
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName mServiceComponent = new ComponentName(this,NotificationServiceApi21.class);
            // kJobId stays the same, so scheduling again replaces the job rather than adding one.
            JobInfo.Builder builder = new JobInfo.Builder(kJobId, mServiceComponent);
            // The job is periodic every 2,400,000 ms (40 minutes), persisted, and runs on any
            // network whether or not the device is charging.
            builder.setPersisted(true);
            builder.setPeriodic(40 * 60 * 1000);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setRequiresCharging(false);
            JobScheduler jobScheduler = (JobScheduler)getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);

            jobScheduler.schedule(builder.build());
       }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
           Intent intentNotification = new Intent(this.getApplicationContext(), NotificationService.class);
           // Request code 0 and no flags give the same PendingIntent each time, so a new alarm
           // replaces the earlier one instead of adding a second.
           PendingIntent piNotification = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intentNotification, 0);
           alarmManager.setExact(AlarmManager.RTC_WAKEUP,Calendar.getInstance().getTimeInMillis()+40 * 60 * 1000,piNotification);

       }
        }
    }

    private void showError1() {
        final MainActivity activity = this;
        // "Re-try" repeats the same steps as a resume: refresh, EnableAutoRefresh and ads.
        // "Settings" opens SettingsActivity so the user can change the credentials the
        // authenticator reads.
        alertDialog2=new AlertDialog.Builder(MainActivity.this)
                .setPositiveButton("Re-try", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            refreshMethod(false);
                            new EnableAutoRefresh(HttpCall.routerUrl(activity, "/userRpm/StatusRpm.htm"),activity);
                            loadAds();
                        } catch (Exception ex) {
                        }
                    }
                })
                .setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(MainActivity.this, SettingsActivity.class);
                        MainActivity.this.startActivity(myIntent);
                    }
                })
                .create();
        alertDialog2.setTitle("Error");
        alertDialog2.setMessage("Unable to detect a compatible router, please retry.\nHINT: Try changing username and password from settings");
        alertDialog2.show();
    }

    void updateImageTextWithRouterInfo(Bundle bundle){

        String respStatus = bundle.getString("respStatus");
        String respDhcpList = bundle.getString("respDhcpList");
        // A missing or blank status response only shows the error dialog. No view, speed reading
        // or fragment changes.
        if(respStatus==null||(respStatus!=null&&respStatus.trim().equals(""))){
            showError1();
        }
        else{
             String dataUse="";
             TextView title = (TextView) findViewById(R.id.belowDownload);
             if(title!=null){
                 // With speed false this gives the rounded "MB"/"GB" total, which is shown here
                 // and also stored as the history value.
                 dataUse= formatUsage(HttpCall.getValueVarName(respStatus,"statistList"),HttpCall.getValueVarName(respStatus, "statistList"),false);
                 title.setText(dataUse);
             }
             TextView title1 = (TextView) findViewById(R.id.belowUsers);
             if(title1!=null) {
                 // Counts clients as the number of comma-separated DHCP fields divided by four.
                 // For example, 12 fields give 3, and 14 fields also give 3 because of integer
                 // division.
                 title1.setText(String.valueOf(HttpCall.getValueVarName(respDhcpList,"DHCPDynList").split(",").length / 4));
             }
             TextView title2 = (TextView) findViewById(R.id.belowConnection);

             if(title2!=null) {
                 // Short form, showing only the largest non-zero uptime unit, for example "1 D".
                 title2.setText(formatTime(HttpCall.getValueVarName(respStatus, "statusPara"),false));
             }

            TextView title3 = (TextView) findViewById(R.id.belowDownlink);
            // The current reading becomes the previous one before the new reading is parsed, so
            // the speed always spans two successive refreshes.
            oldMb=newMb;
            oldMbTime=newMbTime;
            try {
                // With speed true formatUsage returns the download MB alone. Its "NA" result
                // throws NumberFormatException here, which leaves newMb and newMbTime unchanged.
                newMb=Double.valueOf(formatUsage(HttpCall.getValueVarName(respStatus,"statistList"), HttpCall.getValueVarName(respStatus, "statistList"),true));
                newMbTime=System.currentTimeMillis();
            } catch (NumberFormatException e) {}
            if(oldMb==0) oldMb=newMb;
            // Converts the change in downloaded MB since the previous reading into megabits per
            // second, rounded to two decimals. For example, 2.5 MB more 5 seconds later gives
            // 2.5*8*1000/5000 = 4.0. On the first refresh there is no earlier total, and when the
            // usage can't be read the total and its time stay (0/0, which rounds to 0), so the
            // speed shows 0.
            String dlSpeed=String.valueOf(Math.round(((newMb-oldMb)*8*1000/(newMbTime-oldMbTime) )*100)/100.0);
            // Stored in the bundle so the fragment receives the speed along with the responses.
            bundle.putString("dlSpeed", dlSpeed);
            if(title3!=null) {
                title3.setText(dlSpeed);
            }

            try {
                // Runs in the background. If sdf is still null because no resume has happened yet,
                // the exception is swallowed and no history entry is written.
                new ManageHistory(MainActivity.sdf.format(Calendar.getInstance().getTime()), dataUse, getBaseContext());

            } catch (Exception e) {
            }
            this.updateFragmentsAsync(bundle);
        }
    }

    private void updateFragmentsAsync(Bundle bundle) {
        Fragment f1 = getSupportFragmentManager().findFragmentByTag("fragmentTagMain");
        String check = bundle.getString("respStatus");
        // With no tagged fragment, one is created from this bundle only when the status response
        // is non-blank. Otherwise the error dialog appears.
        if(f1==null){
            if(check!=null&&!check.trim().equals("")) {
                Fragment f2 = new SlidingTabsBasicFragment();
                f2.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.sample_content_fragment, f2, "fragmentTagMain");
                transaction.commit();
            }
            else{
                showError1();
            }
        }
        else{
            try {
                // putAll merges, so keys missing from the new bundle keep their earlier values in
                // the fragment's arguments. Exceptions here are printed, not thrown.
                if (f1.getArguments() == null) {
                    f1.setArguments(bundle);
                } else {
                    f1.getArguments().putAll(bundle);
                }

                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();

                // Re-attach so the fragment redraws with the new arguments
                transaction.detach(f1);
                transaction.attach(f1);
                transaction.commit();
            }catch (Exception e){e.printStackTrace();}

        }
    }

    /**
     * "Mbps" and "Kbps" are checked before "bps" because "bps" is their suffix. For example, "12.6
     * Mbps" gives "13 M/s" and "850 bps" gives "850 b/s". A null input gives "", and a non-numeric
     * number part throws NumberFormatException to the caller.
     */
    static String formatSpeed(String curr_tx){
        String s;
        if(curr_tx!=null){
            if(curr_tx.contains("Mbps")){
                String speed = curr_tx.replace("Mbps", "").trim();
                s = String.valueOf(Math.round(Double.parseDouble(speed))) + " M/s";
            }
            else if(curr_tx.contains("Kbps")){
                String speed=curr_tx.replace("Kbps","").trim();
                s=String.valueOf(Math.round(Double.parseDouble(speed)))+" K/s";
            }
            else if(curr_tx.contains("bps")){
                String speed=curr_tx.replace("bps","").trim();
                s=String.valueOf(Math.round(Double.parseDouble(speed)))+" b/s";
            }
            else {
                // Reached only when "bps" does not appear, so the string comes back as given.
                s=curr_tx.replace("bps","b/s").replace("Kbps","K/s").replace("Mbps","M/s");
            }
        }
        else{
            s="";
        }
        return s;
    }

    /**
     * Parses the first two comma fields of dlByte as byte counts and divides them by 1,000,000.
     * Missing fields or parse errors give "NA". For example, "1500000000,600000000" gives 1500 +
     * 600 = 2100 MB, which is shown as "2.1 GB". With speed true the result is "1500.0".
     */
    static String formatUsage(String dlByte, String ulByte, boolean speed){
        String s="NA";
        Double dlDataMB;
        Double ulDataMB;

        try{
            dlDataMB = Double.parseDouble(dlByte.split(",")[0]) /1000000;
            ulDataMB=  Double.parseDouble(dlByte.split(",")[1]) / 1000000;

        }
        catch (Exception e){return s;}
            dlDataMB = dlDataMB == null ? 0 : dlDataMB;
            ulDataMB = ulDataMB == null ? 0 : ulDataMB;
            Double total=dlDataMB+ulDataMB;
            if (speed) {
                s=dlDataMB.toString();
            }
            else if(total>999){
                total=total/1000;
                total = Math.round(total * 100)/100.0;
                s = total + " GB";
            }
            else {
                total = Math.round(total * 100)/100.0;
                s = total+" MB";
            }
        return s;
    }

    /**
     * Field 4 of the comma-separated status is uptime in seconds. 93784 gives 1 day, 2 hours, 3
     * minutes and 4 seconds: "1 Days 2H 3M 4S" in full form, or "1 D" in short form. Zero, a
     * missing field or an unparseable field gives "NA". The split runs outside the try, so a null
     * time throws.
     */
    static String formatTime(String time, boolean fullTime){
        String[] statusPara = time.replace("\n", "").split(",");
        String s="NA";

        try {
            Integer unDays = Integer.parseInt(statusPara[4]) / 86400;
            Integer unHours = Integer.parseInt(statusPara[4]) % 86400 / 3600;
            Integer unMinutes = Integer.parseInt(statusPara[4]) % 86400 % 3600 / 60;
            Integer unSeconds = Integer.parseInt(statusPara[4]) % 86400 % 3600 % 60;
            if(fullTime){
                s=unDays+" Days "+unHours+"H "+unMinutes+"M "+unSeconds+"S";
            }
            else
            if (unDays > 0) {
                s=unDays+" D";
            } else if (unHours > 0) {
                s = unHours+" H";
            } else if (unMinutes > 0) {
                s = unMinutes+" M.";
            } else if (unSeconds > 0) {
                s=unSeconds+" S";
            }
        }catch(Exception e){}

        return s;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists from API 21, which is why it sits behind the version check.
            getActionBar().setElevation(0);
        }
        getActionBar().setIcon(android.R.color.transparent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.btn_history:
                Intent historyIntent = new Intent(this, HistoryActivity.class);
                this.startActivity(historyIntent);
                break;
            case R.id.btn_refresh:
                try {
                    // A manual refresh passes autoMode false, and it counts toward the
                    // interstitial like any other refresh.
                    refreshMethod(false);

                }catch(Exception ex){
                }
                break;
            case R.id.btn_settings:
                Intent myIntent = new Intent(this, SettingsActivity.class);
                this.startActivity(myIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * After a reset to 1, each call checks the count and then increments it, so the eighth call is
     * the first that can show the ad. If the ad hasn't loaded yet, the check repeats on later
     * calls. After the ad is shown, firstInterstital blocks further ads until the next onCreate or
     * resume.
     */
    public void refreshMethod(boolean autoMode){
        try {
            GetRouterInfoAsync getRouterInfoAsync=new GetRouterInfoAsync(this,null,autoMode);
            if(refreshCount>7&&firstInterstital&&mInterstitialAd!=null&& mInterstitialAd.isLoaded()){
                firstInterstital=false;
                refreshCount=1;
                mInterstitialAd.show();
            }
            refreshCount++;
        }catch(Exception ex){}
    }


    @Override
    public void initializeLogging() {

    }

    /**
     * Returns the file's lines, each ending in '\n'. If the file is missing or unreadable, the
     * exception is printed and the text read so far, or "", is returned.
     */
    public String readFileDataUse() {
        StringBuffer text = new StringBuffer();
        try {

            FileInputStream fis = getApplicationContext().openFileInput(filename);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    public void writeUsageToFile(String data) {
        try {
            FileOutputStream outputStream;
            // MODE_APPEND makes each call add one line and keeps earlier lines.
            outputStream = getApplicationContext().openFileOutput(MainActivity.filename, Context.MODE_APPEND);
            outputStream.write((data + "\n").getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if(MainActivity.sdf==null) {
            MainActivity.sdf= new SimpleDateFormat("dd/MM/yyyy h a");
        }
        // A new EnableAutoRefresh is constructed on every resume.
        new EnableAutoRefresh(HttpCall.routerUrl(this, "/userRpm/StatusRpm.htm"),this);
        try{
            refreshMethod(false);
        }
        catch (Exception ex){}
        // The reset comes after this resume's own refresh, so that refresh doesn't count toward
        // the ad.
        MainActivity.refreshCount=1;
        MainActivity.firstInterstital=true;
        try {
            loadAds();
        }
        catch (Exception ex){}

    }

    /**
     * When "auto_refresh" is on (the default is true), refreshMethod(true) first runs 5 s after
     * this call and then reposts itself every 5 s until onPause clears the handler.
     */
    void enableAutoRefresh(){
        if(preferences.getBoolean("auto_refresh",true)){
            autoRefreshHandler = new Handler();
            autoRefreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshMethod(true);
                    autoRefreshHandler.postDelayed(this, autoRefreshDelay);
                }
            }, autoRefreshDelay);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(autoRefreshHandler !=null) {
            try {
                // Removes every queued callback on the handler, which ends the repeating refresh.
                autoRefreshHandler.removeCallbacksAndMessages(null);
            }
            catch (Exception ex){}
        }
        // The dialog is dismissed here so that it doesn't outlive the visible activity.
        if(alertDialog2!=null&&alertDialog2.isShowing())
            alertDialog2.dismiss();
    }

    private void loadAds(){
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Each call replaces the interstitial with a new unloaded one, so refreshMethod must wait
        // for this one to load.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        requestNewInterstitial();
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
