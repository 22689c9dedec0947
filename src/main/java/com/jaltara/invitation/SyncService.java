package com.jaltara.invitation;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.synenix.metadatainfo.LDRCaptureTask;
import com.jaltara.invitation.entities.ShopEntity;
import com.jaltara.invitation.entities.VillageEntity;
import com.jaltara.invitation.internetTask.FetchShopByTownTask;
import com.jaltara.invitation.internetTask.GetSettingsTask;
import com.jaltara.invitation.internetTask.GetTalukaTask;
import com.jaltara.invitation.logreports.Logger;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;

/**
 * Each start runs a chain: settings, then taluka, then shops for each village. Every request waits
 * for an LDRCaptureTask and receives its result. A step starts only if the previous one reported
 * success. The service stops itself when the chain ends: offline, after a failed settings or taluka
 * step, with no village to fetch shops for, or once every shop fetch has answered.
 */
public class SyncService extends Service {

    private static final String TAG = "SyncService";

    private int  metaData = 0 ;
    private int  count = 0 ;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            // Log trimming runs on a background thread so it does not hold up onStartCommand on
            // the main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.removeLines(TAG,"removing lines from async");
                }
            });
        Logger.d(TAG, "inside start command");
        // When offline nothing is fetched, and the service stops at once.
        if (ContextCommons.isOnline(this))
            getSettings();
        else
            stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    public void getSettings() {

        new LDRCaptureTask(getBaseContext()) {
            @Override
            public void afterExecution(String ldr) {
                new GetSettingsTask(getBaseContext(), ldr) {
                    @Override
                    protected void afterExecution(boolean status, String result) {
                        if (status) {
                            Logger.d(TAG, "call getTaluka");
                            getTaluka();
                        } else
                            stopSelf();
                    }
                }.execute();
            }
        }.execute();
    }

    private void getTaluka() {

        Logger.d(TAG, "inside getTaluka");

        new LDRCaptureTask(getBaseContext()) {
            @Override
            public void afterExecution(String ldr) {
                new GetTalukaTask(getBaseContext(), ldr) {
                    @Override
                    protected void afterExecution(boolean status, String result) {
                        if (status) {
                            Logger.d(TAG, "call getShops");
                            getShops();
                        } else
                            stopSelf();
                    }
                }.execute();
            }
        }.execute();
    }

    int checkCount=0;
    int currentCount=0;
    private void getShops() {
        Logger.d(TAG, "inside getShops");

        // Reset per run. checkCount is the number of villages that have at least one shop.
        checkCount=0;
        currentCount=0;
        ArrayList<VillageEntity> villageEntityArrayList = SelectQueries.getVillage(this);
        for (int i = 0; i < villageEntityArrayList.size(); i++) {
            ArrayList<ShopEntity> shopEntityArrayList = SelectQueries.getScrShopImpl(this, villageEntityArrayList.get(i).villageId);
            if(shopEntityArrayList.size()>0){
                checkCount++;
            }
        }
        if (checkCount==0)
            stopSelf();
        // One shop fetch runs per counted village. Example: 5 villages, 3 with shops gives
        // checkCount 3, and stopSelf follows the third answer, success or failure.
        for ( int i = 0; i < villageEntityArrayList.size(); i++) {

            final VillageEntity villageEntity = villageEntityArrayList.get(i);
            ArrayList<ShopEntity> shopEntityArrayList = SelectQueries.getScrShopImpl(this, villageEntityArrayList.get(i).villageId);
            if(shopEntityArrayList.size()>0){

                new LDRCaptureTask(getBaseContext()) {
                    @Override
                    public void afterExecution(String ldr) {
                        // villageEntity is final so the callback sees this iteration's village.
                        new FetchShopByTownTask(getBaseContext(), villageEntity.district, ldr) {
                            @Override
                            protected void afterExecution(boolean status, String result) {
                                // Every answer counts, a failure too, so no fetch is cut short.
                                currentCount++;
                                if (currentCount==checkCount)
                                stopSelf();
                            }
                        }.execute();
                    }
                }.execute();
            }
        }
    }


}
