package cln.bestclean.optimize.virus.call.blacker.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import cln.bestclean.optimize.virus.call.blacker.data.BlockListDb;
import cln.bestclean.optimize.virus.call.blacker.data.BlockManager;
import cln.bestclean.optimize.virus.call.blacker.data.CallLogDb;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CallDetectService extends Service {

    private BlockManager blockManager;
    /**
     * These helpers get the service as their context before onCreate has run.
     */
    BlockListDb blockListDb = new BlockListDb(this);
    CallLogDb callLogDb = new CallLogDb(this);
    Cursor contactCursor;
    String currentNumber;
    String normalizedNumber;
    ArrayList<String> numbers = new ArrayList<>();
    ArrayList<String> normalizedNumbers = new ArrayList<>();
    ContentResolver contentResolver;
    Timer timer;
    Handler handler;

    public CallDetectService() {
    }
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        blockManager = new BlockManager(this);
        // The manager is given these exact list objects; readContacts clears and refills them in
        // place, so the manager always sees the latest contents.
        blockManager.attach(blockListDb, callLogDb, numbers, normalizedNumbers);
        // Created in onCreate, so the handler is bound to the main thread and postToHandler runs
        // its work there.
        handler = new Handler() ;
        if (timer != null){
            timer.cancel();
        }
        timer = new Timer() ;

        // The Timer thread only posts the job. The contacts query then runs on the main thread,
        // and the rows are read in a background task. It starts at once and repeats every 60000
        // ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                postToHandler(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadContacts();
                        }catch (Exception e){
                            Log.e("CallDetectService", "contacts not loaded", e);
                        }
                    }
                });
            }
            //every minute
        }, 0, 60000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Needs a non-null currentNumber; the number must have at least 2 characters, or 3 (4 after
     * "00") when the else branch runs, or substring throws. A number starting with "+" or "00" has
     * that prefix and the two raw characters after it replaced by "0", counted before spaces and
     * dashes are removed. For example "+4420 7946" and "004420 7946" become "020 7946" and then
     * "0207946".
     */
    public void normalizeNumber() {

        if (currentNumber.substring(0, 1).matches("0") && !currentNumber.substring(0, 2).matches("00"))
            normalizedNumber = currentNumber;
        else if (!currentNumber.substring(0, 1).matches("\\+") && !currentNumber.substring(0, 2).matches("00"))
            normalizedNumber = currentNumber;
        else
            normalizedNumber = "0" + currentNumber.substring(currentNumber.startsWith("00") ? 4 : 3);
        // Spaces and dashes are removed from both strings only after the prefix check.
        if (!currentNumber.matches("") || normalizedNumber.matches("")) {
            currentNumber = currentNumber.replaceAll("\\s+", "");
            normalizedNumber = normalizedNumber.replaceAll("\\s+", "");
            currentNumber = currentNumber.replaceAll("-", "");
            normalizedNumber = normalizedNumber.replaceAll("-", "");
        }
    }


    public void loadContacts() {
        contentResolver = getContentResolver();
        // This replaces the cursor on every timer run; each task reads whichever cursor is current
        // when it runs.
        contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        new ContactLoadTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            timer.cancel();
            timer= null ;
            // Any exception here is swallowed, so a failed cancel does not stop onDestroy from
            // finishing.
            blockManager.detach();
        }
        catch (Exception e){

        }
    }

    private void postToHandler(Runnable runnable) {
        // execute on the thread, the handler belongs to : Main (UI) thread in this case
        handler.post(runnable);
    }

    class ContactLoadTask extends AsyncTask<Void, Void, Void> {

        public ContactLoadTask() {
        }
        @Override
        protected void onPostExecute(Void result) {
            finishLoad(result);
        }

        private void finishLoad(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return readContacts(params);
        }

        protected Void readContacts(Void... params){
            // Runs on the background thread. The lists are emptied first, so while the cursor is
            // read the manager may see a partly filled list.
            numbers.clear();
            normalizedNumbers.clear();

            if (contactCursor != null) {
                Log.e("count", contactCursor.getCount() + "");
                if (contactCursor.getCount() == 0) {
                    uiHandler.sendEmptyMessage(0);
                }
                try {
                    // A cursor closed elsewhere ends the loop. Any exception is swallowed and
                    // leaves the rows read so far. The cursor is closed once read.
                    while (!contactCursor.isClosed()) {
                        if (!contactCursor.moveToNext())break;

                        // currentNumber and normalizedNumber are fields that normalizeNumber reads
                        // and writes, so each row passes through them. A number too short for it
                        // (or missing) is kept as it is, and the rows after it are still read.
                        currentNumber = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        try {
                            normalizeNumber();
                        } catch (RuntimeException e) {
                            normalizedNumber = currentNumber;
                        }
                        numbers.add(currentNumber);
                        normalizedNumbers.add(normalizedNumber);
                    }

                }
                catch (Exception e){

                }
                contactCursor.close();
            }
            else{
                Log.e("Cursor close 1", "----------------");
            }
            return null;
        }
    }
}
