/*
 * Shows the log of blocked-call records from CallLogDb, newest first, and deletes a record by its
 * id after a confirmation dialog. It also listens for an "update.record.action" broadcast,
 * registered in onCreate and unregistered in onDestroy. On each broadcast it reloads the records,
 * recomputes colours and refreshes the adapter. loadCallLog fills five parallel lists from the
 * database cursor, and assignColors sizes the colour lists from names, so it must run after
 * loadCallLog.
 */
package cln.bestclean.optimize.virus.call.blacker.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.call.blacker.adapter.AttemptAdapter;
import cln.bestclean.optimize.virus.call.blacker.data.CallLogDb;

import java.util.ArrayList;

public class SocialFragment extends Fragment {
    CallLogDb callLogDb;
    AttemptAdapter callLogAdapter;
    ListView listView;
    /**
     * Position of the tapped row, read later by the Ok handler to look up the record id.
     */
    int selectedIndex;

    /**
     * Parallel lists: index i of each belongs to the same record, and ids holds that record's _id
     * for deletion.
     */
    ArrayList<String> attempts = new ArrayList<>();
    ArrayList<Integer> colors = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> numbers = new ArrayList<>();
    ArrayList<String> colorHexes = new ArrayList<>();
    ArrayList<String> dates = new ArrayList<>();
    ArrayList<Integer> ids = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerUpdateReceiver();
    }

    IntentFilter filter = null;

    private void registerUpdateReceiver() {
        filter = new IntentFilter();
        filter.addAction("update.record.action");
        // Registered on the hosting activity, so the unregister in onDestroy goes through the
        // activity with the same receiver object.
        getActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updateReceiver);
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action added to the filter is handled; loading comes before assignColors so
            // the colour count matches the new row count.
            if (intent.getAction().equals("update.record.action")) {
                loadCallLog();
                assignColors();
                // The adapter is only notified once onCreateView has created it.
                if(callLogAdapter != null) {
                    callLogAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callLogDb = new CallLogDb(getActivity());
        final View view = inflater.inflate(R.layout.social_layout_call, container, false);
        listView = (ListView) view.findViewById(R.id.callloglistView);
        loadCallLog();
        assignColors();
        // The adapter is given these same list instances, which loadCallLog and assignColors later
        // refill in place.
        callLogAdapter = new AttemptAdapter(getActivity(), names, numbers, dates, attempts, colors, colorHexes);
        listView.setAdapter(callLogAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CallBlackerAppCompatAlertDialogStyle);
                builder.setMessage("Are you sure?").setTitle("Delete Record");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ids is in the same newest-first order as the shown rows, so the tapped
                        // position maps to that record's _id.
                        callLogDb.deleteRecord(ids.get(selectedIndex));
                        loadCallLog();
                        callLogAdapter.notifyDataSetChanged();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            }
        });
        return view;
    }

    /**
     * Same scheme as the block list: 0 and 1 are fixed, other even indexes get the third colour,
     * odd multiples of 3 the fourth, other multiples of 5 the fifth, and the rest the sixth.
     * The lists are cleared first, so after a reload each row's colour still matches its index.
     */
    public void assignColors(){
        colors.clear();
        colorHexes.clear();
        for(int i = 0 ; i< names.size(); i++){
            if(i == 0){
                colors.add(R.drawable.firstcolor);
                colorHexes.add("#673AB7");
            }
            else if(i == 1){
                colors.add(R.drawable.secondcolor);
                colorHexes.add("#E91E63");
            }
            else if(i %2 == 0){
                colors.add(R.drawable.thirdcolor);
                colorHexes.add("#009688");
            }
            else if(i %3 == 0){
                colors.add(R.drawable.fourthcolor);
                colorHexes.add("#FF5722");
            }
            else if(i %5 == 0){
                colors.add(R.drawable.fifthcolor);
                colorHexes.add("#4285F4");
            }
            else{
                colors.add(R.drawable.sixcolor);
                colorHexes.add("#757575");
            }
        }
    }

    public void loadCallLog(){
        // Every list is cleared so that each load replaces the previous records.
        names.clear();
        numbers.clear();
        dates.clear();
        attempts.clear();
        ids.clear();
        Cursor cursor = callLogDb.queryCallLog();
        // newest records first
        for(int i = cursor.getCount()-1 ; i >= 0 ; i--){
            // With 3 rows the positions visited are 2, 1, 0, so the cursor's last row becomes list
            // index 0; an empty cursor starts at -1 and the loop body never runs.
            cursor.moveToPosition(i);
            // Columns are found by name, not by position, and each record adds one entry to all
            // five lists.
            names.add(cursor.getString(cursor.getColumnIndex("name")));
            numbers.add(cursor.getString(cursor.getColumnIndex("number")));
            dates.add(cursor.getString(cursor.getColumnIndex("date")));
            attempts.add(cursor.getString(cursor.getColumnIndex("attempt")));
            ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
        }
        cursor.close();
    }

}
