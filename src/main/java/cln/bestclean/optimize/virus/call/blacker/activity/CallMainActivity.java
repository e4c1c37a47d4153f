/*
 * Hosts the call-blocker screen: a TabFragment in the container, a floating menu with three
 * entries and an options menu. Numbers reach BlockListDb along two paths, the custom dialog and
 * the contact picker result, which share the contactName, contactNumber and normalizedNumber
 * fields. Each path sets contactNumber first, calls normalizeNumber, then inserts all three
 * values. On success the container gets a fresh TabFragment; otherwise a toast is shown. onResume
 * also swaps in a new TabFragment on every return, including from the call log screen.
 */
package cln.bestclean.optimize.virus.call.blacker.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.call.blacker.database.BlockListDb;
import cln.bestclean.optimize.virus.call.blacker.util.PhoneNumberFormatter;
import cln.bestclean.optimize.virus.call.blacker.fragment.TabFragment;
import cln.bestclean.optimize.virus.call.blacker.service.CallDetectService;

import com.github.clans.fab.FloatingActionMenu;

/**
 * CallMainActivity - Main screen of the call blocker. It shows the block list tabs and lets the user
 * add numbers by hand, from the call log or from the contacts.
 *
 */
public class CallMainActivity extends cln.bestclean.optimize.virus.call.blacker.activity.CallBaseActivity {

    DrawerLayout drawerLayout;
    /**
     * Both are reassigned before every swap because a FragmentTransaction can be committed only
     * once, so each swap begins a new one.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Toolbar toolbar;

    // BlockListDb - To store blocked numbers in the database.
    BlockListDb store = new BlockListDb(this);

    /**
     * Shared between the dialog callback, onActivityResult and normalizeNumber, which reads
     * contactNumber and rewrites both number fields; contactNumber must be set before
     * normalizeNumber runs.
     */
    String contactName, contactNumber, normalizedNumber;
    /**
     * A Boolean wrapper that is null until the first insert from the dialog.
     */
    Boolean saved;

    //Floating Action Button - To open and close.
    com.github.clans.fab.FloatingActionMenu fabMenu;

    /**
     * Runs the service start and a TabFragment commit on each creation; onResume then commits
     * another TabFragment right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_call);

        fabMenu = (com.github.clans.fab.FloatingActionMenu) findViewById(R.id.menu_red);
        fabMenu.setClosedOnTouchOutside(true);

        // Start the call detection service.
        Intent serviceIntent = new Intent(CallMainActivity.this, CallDetectService.class);
        startService(serviceIntent);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.call_blacker);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        drawerLayout = (android.support.v4.widget.DrawerLayout) findViewById(R.id.drawerLayout);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss commits even after state has been saved instead of throwing, at
        // the cost of the change being lost if the activity is restored.
        fragmentTransaction.replace(R.id.containerView, new TabFragment()).commitAllowingStateLoss();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_setting) {
            Intent setting = new Intent(this, CallSettingActivity.class);
            startActivity(setting);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected String getPageName() {
        return "主页面";
    }

    // onActivityResult(int, int, Intent)- Receives the contact picked in contacts(View) and adds
    // its details to the block list.

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Picked contact
        switch (reqCode) {
            // Request code 1 is the one contacts() passes to startActivityForResult; other codes
            // fall through untouched.
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri contactData = data.getData();
                        Cursor c = getContentResolver().query(contactData, null, null, null, null);
                        try {
                            // The result of moveToFirst is not checked. An empty cursor makes
                            // getString throw, and that, like a null cursor, a number too short
                            // for normalizeNumber or a failing insert, ends in the outer catch and
                            // its already-exists toast.
                            c.moveToFirst();

                            contactNumber = PhoneNumberFormatter.format(c.getString(c
                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            contactName = c.getString(c
                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        } finally {
                            // Closing in finally releases the cursor even when a column read
                            // throws.
                            c.close();
                        }

                        normalizeNumber();
                        // insert returning false means the row was refused, reported with the same
                        // toast as the catch below.
                        if (store.insert(contactName, contactNumber, normalizedNumber)) {
                            fragmentManager = getSupportFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.containerView, new TabFragment()).commitAllowingStateLoss();

                        } else {
                            Toast.makeText(this, getString(R.string.callblacker_data_already_exist), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.callblacker_data_already_exist), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void refresh() {

    }


    //onResume() - To refresh all the fragments when ever user comes back into the app.
    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from the swap is swallowed so resuming never fails on it.
        try {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.containerView, new TabFragment()).commitAllowingStateLoss();
        } catch (Exception e) {
        }

    }

    //custom(View v) - Will call this whenever user pressed the custom button to input numbers.
    public void custom(View v) {
        fabMenu.close(true);
        refresh();
        //Inflate the contact dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog = inflater.inflate(R.layout.contactdialog, null);

        // show() returns at once; the insert happens later, in the positive button callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CallBlackerAppCompatAlertDialogStyle);
        builder.setView(dialog);

        final EditText nameInput = (EditText) dialog.findViewById(R.id.editTextName);
        final EditText numberInput = (EditText) dialog.findViewById(R.id.editTextNumber);

        // Set up the buttons
        builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        //When User Clicks it gets the Name and Number and store it in variable and inserts it into
        // Database if properData.

        builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                contactName = nameInput.getText().toString();
                // matches("") is true only for the empty string, so a name made of spaces counts
                // as filled. The number keeps its digits and "+" alone, as a picked contact's does;
                // the check comes down to an empty number.
                contactNumber = PhoneNumberFormatter.format(numberInput.getText().toString());

                // if number is blank.
                if ((contactNumber.matches("") && contactName.matches(""))
                        || (contactNumber.matches(""))) {
                    Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_enter_proper_number), Toast.LENGTH_SHORT).show();
                } else {

                    // if name is blank.
                    if ((contactName.matches("")) && (!contactNumber.matches(""))) {
                        // The number is copied before normalizeNumber strips spaces and dashes
                        // from contactNumber, so the stored name keeps the number as it was at
                        // this point.
                        contactName = contactNumber;

                        // A number too short for normalizeNumber or an exception from insert shows
                        // the not-sent toast, and the saved check below still runs afterwards on
                        // whatever saved holds.
                        try {
                            normalizeNumber();
                            saved = store.insert(contactName, contactNumber, normalizedNumber);
                        } catch (Exception e) {
                            Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_data_not_sent), Toast.LENGTH_SHORT).show();
                        }
                        // Boolean.TRUE.equals treats a null saved, before any insert, as not saved
                        // instead of throwing on unboxing.
                        if (Boolean.TRUE.equals(saved)) {
                            fragmentManager = getSupportFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.containerView, new TabFragment()).commitAllowingStateLoss();
                        } else {
                            Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_data_already_exist), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // if no name is blank.
                    else {
                        // Same steps as the blank-name branch but keeps the typed name.
                        try {
                            normalizeNumber();
                            saved = store.insert(contactName, contactNumber, normalizedNumber);
                        } catch (Exception e) {
                            Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_data_not_sent), Toast.LENGTH_SHORT).show();
                        }
                        if (Boolean.TRUE.equals(saved)) {
                            fragmentManager = getSupportFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.containerView, new TabFragment()).commitAllowingStateLoss();
                        } else {
                            Toast.makeText(CallMainActivity.this, getString(R.string.callblacker_data_already_exist), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        builder.create().show();
    }

    public void calllog(View v) {
        fabMenu.close(true);
        refresh();
        // No result is awaited; CallLogActivity writes to the database itself, and onResume swaps
        // in a new TabFragment when this screen returns.
        startActivity(new Intent(this, CallLogActivity.class));
    }

    //contacts(View v) - Will read contact details from users phone.
    public void contacts(View v) {
        fabMenu.close(true);
        refresh();
        // Picking from the phone table returns a row Uri whose Phone.NUMBER and DISPLAY_NAME
        // columns onActivityResult reads under request code 1.
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactIntent, 1);
    }

    /**
     * Examples: "+441234" drops "+44" to give "01234"; "0044 1234" drops "0044" to give "0 1234",
     * then "01234" after stripping; "0123" and "123" stay as they are. The number needs at least
     * two characters, and at least three after a leading "+"; otherwise String.substring throws,
     * which the callers catch.
     */
    public void normalizeNumber() {
        //Replace a leading "+" or "00" prefix and the two characters after it with "0", then strip spaces and dashes.
        if (contactNumber.substring(0,1).matches("0") && !contactNumber.substring(0,2).matches("00")){
            normalizedNumber=contactNumber;
        }
        else if (contactNumber.substring(0,1).matches("\\+") || contactNumber.substring(0,2).matches("00")) {
            normalizedNumber = "0" + contactNumber.substring(contactNumber.startsWith("00") ? 4 : 3);
        }
        else {
            normalizedNumber=contactNumber;
        }
        // Reaching this line needs a non-empty contactNumber, so the stripping runs on every call
        // that gets this far.
        if (!contactNumber.matches("") || normalizedNumber.matches("")) {
            contactNumber = contactNumber.replaceAll("\\s+", "");
            normalizedNumber = normalizedNumber.replaceAll("\\s+", "");
            contactNumber = contactNumber.replaceAll("-", "");
            normalizedNumber = normalizedNumber.replaceAll("-", "");
        }
    }


}
