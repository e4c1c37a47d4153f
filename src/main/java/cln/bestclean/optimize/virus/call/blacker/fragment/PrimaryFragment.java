/*
 * Shows the block list stored in BlockListDb with a colour per row, and deletes an entry after the
 * user confirms in a dialog. onCreateView opens the database, fills the parallel names and numbers
 * lists through loadContacts, derives colours from the row count with assignColors, and hands all
 * four lists to ContactAdapter. A confirmed delete removes the name and number pair from the
 * database, reloads the lists in place and notifies the adapter.
 */
package cln.bestclean.optimize.virus.call.blacker.fragment;

import android.content.DialogInterface;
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
import cln.bestclean.optimize.virus.call.blacker.adapter.ContactAdapter;
import cln.bestclean.optimize.virus.call.blacker.data.BlockListDb;

import java.util.ArrayList;

public class PrimaryFragment extends Fragment {

    ListView listView;
    BlockListDb blockListDb;
    /**
     * Position of the last tapped row; the dialog's Ok handler runs later and reads it from here
     * to pick the entry to remove.
     */
    int selectedIndex;

    /**
     * Parallel lists: index i in each describes the same row, and the adapter is given these same
     * list instances.
     */
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> numbers = new ArrayList<>();
    ArrayList<Integer> colors = new ArrayList<>();
    ArrayList<String> colorHexes = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before loadContacts, which queries it.
        blockListDb = new BlockListDb(getActivity());
        loadContacts();
        // Runs after loadContacts because the number of colours added equals names.size() at that
        // moment.
        assignColors();
        View view = inflater.inflate(R.layout.primary_layout_call, container, false);
        listView = (ListView) view.findViewById(R.id.contactListView);
        final ContactAdapter adapter = new ContactAdapter(getActivity(), names, numbers, colors, colorHexes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CallBlackerAppCompatAlertDialogStyle);
                builder.setMessage("Are you sure?").setTitle("Delete Contact");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is identified by the name and the number taken from the same
                        // index.
                        blockListDb.removeContact(names.get(selectedIndex), numbers.get(selectedIndex));
                        loadContacts();
                        adapter.notifyDataSetChanged();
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
     * Appends one drawable and one hex per name, without clearing first. Indexes 0 and 1 are
     * fixed; after that even indexes win, then multiples of 3, then multiples of 5. For example
     * index 9 gets the fourth colour, 15 also the fourth because 3 is tested before 5, 25 the
     * fifth, and 7 the sixth.
     */
    public void assignColors(){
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

    public void loadContacts(){

        // Cleared so that a reload replaces the rows instead of appending to them.
        names.clear();
        numbers.clear();
        Cursor cursor = blockListDb.queryContacts();

        if(cursor.getCount()!=0) {
            while (cursor.moveToNext()) {
                // Column 0 is read as the name and column 1 as the number, so each row adds one
                // entry to both lists and keeps them the same length.
                names.add(cursor.getString(0));
                numbers.add(cursor.getString(1));
            }
        }
        cursor.close();

    }
}
