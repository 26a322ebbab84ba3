/*
 * Uploads the crash records stored in the local SQLite database to the server, one at a time. Each
 * pass reads the first stored record and enqueues a Retrofit upload. On success it deletes that
 * record and reads again, chaining through callbacks until none remain; then finishedSync is set
 * and the service stops itself. If the service is destroyed before that, onDestroy starts it
 * again.
 */
package hindi.cricket.score.Helpers.Service;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.squareup.okhttp.ResponseBody;

import hindi.cricket.score.API.SKRequest;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.Utils.ServiceUtils;
import hindi.cricket.score.Model.CrashReporting.AppCrashData;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/*
    SendCrashReportsService sends AppCrashData to the server
 */

public class SendCrashReportsService extends BaseService{

    /**
     * True only once the database read comes back empty; onDestroy checks it to decide on a
     * restart.
     */
    private boolean finishedSync = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startDataSync();
        // START_STICKY asks the system to recreate the service if it is killed, and each start
        // command begins a new pass from the first stored record.
        return START_STICKY;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /*if this service is destroyed before finishing uploading the crashes to the server,
         then restart the service*/
        if (!finishedSync){
            ServiceUtils.startServiceWithRunCheck(this, SendCrashReportsService.class);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startDataSync(){
        syncAppCrashData();
    }

    private void syncAppCrashData(){

        AppCrashData appCrashData = getSqliteHelper().readFirstAppCrashData();
        if (appCrashData != null){
            sendAppCrashDataToServer(appCrashData);
        }else {
            //no more crash data left to sync, session over
            invalidateSyncSession();
        }
    }

    private void sendAppCrashDataToServer(final AppCrashData appCrashData){

        Retrofit retrofit = KeedaApp.getInstance().getRetrofitInstance();

        SKRequest skRequest = retrofit.create(SKRequest.class);

        Call<ResponseBody> call = skRequest.uploadCrashReports(appCrashData.getAppVersion(),
                appCrashData.getAppVersionCode(),
                appCrashData.getPhone(),
                appCrashData.getPhoneOS(),
                appCrashData.getPhoneRAM(),
                appCrashData.getErrorCause(),
                appCrashData.getErrorTrace(),
                appCrashData.getTimestamp());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response response, Retrofit retrofit) {

                if (response.isSuccess()){

                    Log.w(TAG, "APP CRASH DATA SENT TO SERVER: " + appCrashData.getErrorCause());
                    sendNextAppCrashDataToServer(appCrashData);

                } else {
                    // A non-success response goes through onFailure, which only logs, so the
                    // record is kept, the chain stops and the service stays running until it is
                    // destroyed.
                    onFailure(new Throwable("Crash Db Down"));
                }

            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "FAILED TO UPLOAD CRASH TO SERVER");
                t.printStackTrace();
            }
        });
    }

    private void sendNextAppCrashDataToServer(AppCrashData appCrashData){
        //deleting data that was last sent
        getSqliteHelper().deleteAppCrashData(appCrashData.getTimestamp());
        syncAppCrashData();
    }

    private void invalidateSyncSession(){
        finishedSync = true;
        stopSelf();
    }
}
