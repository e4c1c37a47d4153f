package cln.bestclean.optimize.virus.call.blacker.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.base.UnLockActivity;
import cln.bestclean.optimize.virus.call.blacker.adapter.CallLogAdapter;
import cln.bestclean.optimize.virus.call.blacker.database.BlockListDb;

import java.util.ArrayList;
import java.util.Date;

/**
 * Call log Activity - It will read and show the call log of the device.
 */
public class CallLogActivity extends UnLockActivity {

    //ArrayList to store call details.
    ArrayList<Integer> iconIds = new ArrayList<>();
    /**
     * The lists are index-aligned: entry i of each describes the same call. iconIds and colors are
     * filled only by assignColors.
     */
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> numbers = new ArrayList<>();
    ArrayList<String> callTypes = new ArrayList<>();
    ArrayList<String> colors = new ArrayList<>();

    //BlockListDb to store data on phone.
    BlockListDb store = new BlockListDb(this);

    String selectedName, selectedNumber, normalizedNumber;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);

        //loadCallLog() - Will read call log into respective array lists.
        loadCallLog();

        // Must follow loadCallLog, because the icon and colour lists are sized from names.
        assignColors();

        //Populate the list with the details of each call of the call log.
        final ListView list = (ListView) findViewById(R.id.callloglistView);
        list.setAdapter(new CallLogAdapter(
                this, names, numbers, callTypes, iconIds, colors));

        //onItemClick - If user clicks on any item , that number will be saved to Blocklist.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same lists that were handed to the adapter.
                selectedName = names.get(position);
                selectedNumber = numbers.get(position);
                // Works on the selectedNumber field, so that field must be set first. It also
                // strips spaces and dashes from selectedNumber itself. A number too short for it
                // (an empty one for a private caller) is kept as it is; insert rejects an empty one.
                try {
                    normalizeNumber();
                } catch (RuntimeException e) {
                    normalizedNumber = selectedNumber;
                }
                //saveCall() - will add data to Blocklist Database.
                saveCall(selectedName, selectedNumber, normalizedNumber);

                // Closes whether or not the insert succeeded; a failure only shows the toast.
                finish();
            }
        });

        //ToolBar set up
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Call Log");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Needs at least two characters, since a shorter number makes substring throw. Example: "+44
     * 20-1234" gives normalizedNumber "0201234" and selectedNumber "+44201234". "0123" is kept as
     * it is.
     */
    public void normalizeNumber() {
        //Replace a leading "+" or "00" prefix and the two characters after it with "0", then strip spaces and dashes.
        if (selectedNumber.substring(0,1).matches("0") && !selectedNumber.substring(0,2).matches("00")){
            normalizedNumber=selectedNumber;
        }
        else if (selectedNumber.substring(0,1).matches("\\+") || selectedNumber.substring(0,2).matches("00")) {
            normalizedNumber = "0" + selectedNumber.substring(selectedNumber.startsWith("00") ? 4 : 3);
        }
        else {
            normalizedNumber=selectedNumber;
        }
        if (!selectedNumber.matches("") || normalizedNumber.matches("")) {
            selectedNumber = selectedNumber.replaceAll("\\s+", "");
            normalizedNumber = normalizedNumber.replaceAll("\\s+", "");
            selectedNumber = selectedNumber.replaceAll("-", "");
            normalizedNumber = normalizedNumber.replaceAll("-", "");
        }
    }

    //saveCall(String, String, String) - This will save name, Number, Normalized Number to Database
    public void saveCall(String name, String number, String normalizedNumber) {
        if (!store.insert(name, number, normalizedNumber)) {
            Toast.makeText(this, "Data Already Exist or not Valid!", Toast.LENGTH_SHORT).show();
        }
    }
    public void assignColors() {

        /*Gives each entry an icon and colour by its position in the list*/
        int index;
        // The rules are checked in order, so 9 and 15 get the fourth colour, 25 the fifth, and 7
        // and 11 the sixth.
        for (index = 0; index < names.size(); index++) {
            if (index == 0) {
                iconIds.add(R.drawable.firstcolor);
                colors.add("#" + "673AB7");
            } else if (index == 1) {
                iconIds.add(R.drawable.secondcolor);
                colors.add("#" + "E91E63");
            } else if (index % 2 == 0) {
                iconIds.add(R.drawable.thirdcolor);
                colors.add("#" + "009688");
            } else if (index % 3 == 0) {
                iconIds.add(R.drawable.fourthcolor);
                colors.add("#" + "FF5722");
            } else if (index % 5 == 0) {
                iconIds.add(R.drawable.fifthcolor);
                colors.add("#" + "4285F4");
            } else {
                iconIds.add(R.drawable.sixcolor);
                colors.add("#" + "757575");
            }
        }
    }

    private void loadCallLog() {
        ContentResolver resolver = this.getContentResolver();
        Cursor callCursor = resolver.query(CallLog.Calls.CONTENT_URI,
                null, null, null, null);

        int nameColumn = callCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int numberColumn = callCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int dateColumn = callCursor.getColumnIndex(CallLog.Calls.DATE);
        int typeColumn = callCursor.getColumnIndex(CallLog.Calls.TYPE);

        // Rows are read in the provider's order, newest first. The size check lets in at most 31
        // distinct numbers.
        while (callCursor.moveToNext() && numbers.size() <= 30) {
            String name = callCursor.getString(nameColumn);
            if (name == null) {
                name = "Unknown";
            }
            String number = callCursor.getString(numberColumn);
            String date = callCursor.getString(dateColumn);
            String type = callCursor.getString(typeColumn);
            Date callDate = new Date(Long.valueOf(date));
            // Stays null for any type other than outgoing, incoming or missed.
            String callType = null;
            switch (Integer.parseInt(type)) {
                case CallLog.Calls.OUTGOING_TYPE:
                    callType = "OUTGOING";
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    callType = "INCOMING";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    callType = "MISSED";
                    break;

            }
            // Only the first row read for each number is kept, so names, numbers and callTypes
            // stay the same length.
            if (!numbers.contains(number)) {
                names.add(name);
                numbers.add(number);
                callTypes.add(callType);
            }

        }
        callCursor.close();
    }
}
