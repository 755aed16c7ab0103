/*
 * Appends one usage reading to a history map that is kept on disk, off the main thread. Building
 * an instance starts the task at once. The background step reads the serialized map from the app's
 * "data" directory, falls back to a new map capped at 70 entries, puts dateTime → dataUse, writes
 * the whole map back, and leaves the result in MainActivity.history.
 */
package com.ralmetra.routerinfo.slidingtabsbasic;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ManageHistory extends AsyncTask{
        String dataUse;
        String dateTime;
        Context context;

        public ManageHistory(String dateTime, String dataUse, Context context){
        this.dataUse=dataUse;
            this.dateTime=dateTime;
            this.context=context;
            // Each instance executes itself at once and can't be executed again, so every reading
            // needs a new instance.
            this.execute();
    }

    @Override
    protected Object doInBackground(Object[] params) {

        try {
            MainActivity.history=readHistFromFile();
            if(MainActivity.history==null){
                MainActivity.history=createLRUMap(70);

            }
            // A repeated dateTime key overwrites its earlier value.
            MainActivity.history.put(dateTime,dataUse);
            saveHistToFile();
        }catch(Exception e){}
        return true;
    }

    private void saveHistToFile() {
        File f = new File(context.getDir("data", Context.MODE_PRIVATE),"map");
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(f));
        }
        catch (IOException e){}
        try {
            oos.writeObject(MainActivity.history);
        } catch (IOException e) {        }
        try {
            oos.flush();
        } catch (IOException e) {        }
        try {
            oos.close();
        } catch (IOException e) {        }

    }

    public Map<String,String> readHistFromFile() {
        Map<String,String> returnMap=null;
        File f = new File(context.getDir("data", Context.MODE_PRIVATE),"map");
        try (FileInputStream in = new FileInputStream(f);
             ObjectInputStream fInput = new ObjectInputStream(in)) {

            // Any read failure leaves returnMap null, so the caller starts a new capped map.
            returnMap = (Map<String,String>) fInput.readObject();
        } catch (StreamCorruptedException e) {

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } catch (ClassNotFoundException e) {

        }
        return returnMap;
    }

    /**
     * The map is kept in access order, so removeEldestEntry drops the least recently used entry
     * once the size passes maxEntries. For 70 entries the initial capacity is 100, and with a 0.7
     * load factor all 70 fit without resizing.
     */
    public static <K, V> Map<K, V> createLRUMap(final int maxEntries) {
        return new LinkedHashMap<K, V>(maxEntries * 10 / 7, 0.7f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxEntries;
            }
        };
    }
    }
