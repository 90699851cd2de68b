/*
 * Shows the reminders stored in the ReminderDetails table of the app's private ReminderDB SQLite
 * database as a list, with a set of floating buttons for adding, sorting and a few other actions.
 * onCreateView builds the screen, loads the rows whose category column is '0' into reminderList
 * and binds them to a CustomAdapter. Tapping a row opens NotificationRedirectActivity with that
 * row's fields. The sort dialog stores a choice in selectedChipNo, and onResume turns that choice
 * into an ORDER BY clause and reloads the list. isOpen records whether the floating-button menu is
 * expanded, so each tap on the opener flips it.
 */
package com.ralbevia.policyreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Fragment that owns the reminder list screen; the fields below are filled in onCreateView and
 * reused by the listeners and by onResume.
 */
public class DisplayList extends Fragment
{
    /**
     * fab opens the new-policy Form, and fabOpener expands or collapses the floating-button menu.
     */
    FloatingActionButton fab,fabFilter,fabHistory,fabSort,fabOpener;

    Button dialogClose,applyBtn;
    ChipGroup datechip_sort;
    /**
     * Sort choice from the dialog: 0 means unsorted and 1 to 4 each select one ORDER BY clause in
     * onResume. Because it is a field, the choice carries over to later resumes of the same
     * fragment instance.
     */
    int selectedChipNo = 0;
    private AdView mAdView;
    CustomAdapter arrayAdapter;
    ListView listView;
    /**
     * The item click listener reads this same list by position, so it must stay in step with the
     * adapter's rows; onResume empties and refills it rather than replacing it.
     */
    ArrayList<CustomArrayList> reminderList ;

    /**
     * Of these, the shown code only uses fab_clock and fab_anticlock, which rotate the opener
     * button.
     */
    private Animation fab_open,fab_close,fab_clock, fab_anticlock;

    /**
     * Starts false, so the first tap on the opener expands the menu.
     */
    boolean isOpen = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container, Bundle savedInstance)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=layoutInflater.inflate(R.layout.fragment_display_list, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().show();

        view.setBackgroundColor(Color.WHITE);
        fab=view.findViewById(R.id.fab_rem);
        fabOpener=view.findViewById(R.id.fab_expand);
        fabFilter=view.findViewById(R.id.fab_filter);
        fabSort=view.findViewById(R.id.fab_sort);
        fabHistory=view.findViewById(R.id.fab_hist);

        // Loads a banner ad into the layout's AdView with a default request.
        mAdView =view.findViewById(R.id.banner_main);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        fab_close = AnimationUtils.loadAnimation(getContext(),R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getContext(),R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getContext(),R.anim.fab_rotate);
        fab_anticlock = AnimationUtils.loadAnimation(getContext(),R.anim.fab_rotate_anticlock);

        listView=view.findViewById(R.id.list_reminder);
        reminderList=new ArrayList<>();
        // openOrCreateDatabase creates the database file if it does not exist yet; MODE_PRIVATE
        // keeps it readable only by this app.
        SQLiteDatabase db=getActivity().getApplicationContext().openOrCreateDatabase("ReminderDB",Context.MODE_PRIVATE,null);
        // The first load is unsorted, the same query that onResume uses when selectedChipNo is 0.
        String query="Select * from ReminderDetails where category = '0';";

        Cursor cursor=db.rawQuery(query,null);
        CustomArrayList ar;
        // On a new cursor, moveToNext moves to the first row; it returns false for an empty
        // result, so the list is simply left empty.
        if(cursor.moveToNext())
        {
            do
            {
                // Columns are read by position 0 to 7, so this depends on the table's column
                // order; numeric columns are turned into strings before they go to
                // CustomArrayList.
                ar = new CustomArrayList(String.valueOf(cursor.getLong(0)),
                        cursor.getString(1),cursor.getString(2),
                        String.valueOf(cursor.getInt(3)),String.valueOf(cursor.getLong(4)),
                        String.valueOf(cursor.getLong(5)),String.valueOf(cursor.getInt(6)),
                        cursor.getString(7));
                reminderList.add(ar);
            }
            while (cursor.moveToNext());
        }
        // The cursor is closed before the database that produced it.
        cursor.close();
        db.close();

        arrayAdapter = new CustomAdapter(getActivity().getApplicationContext(),reminderList);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Copies the tapped row's fields into extras under fixed string keys; the
                // receiving activity has to read the same keys.
                Intent i = new Intent(getContext(),NotificationRedirectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("number",reminderList.get(position).mNumber);
                bundle.putString("name",reminderList.get(position).mTitle);
                bundle.putString("amount",reminderList.get(position).mAmount);
                bundle.putString("next installment",reminderList.get(position).mDuration);
                bundle.putString("end date",reminderList.get(position).mEndDate);
                bundle.putString("installment span",reminderList.get(position).mInstallmentSpan);
                bundle.putString("uid",reminderList.get(position).mUniqueId);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        //on Click of the new Policy Form open new Fragment of Form
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the fragment tagged "List View Fragment", puts a new Form in the
                // replace_now container, and adds the change to the back stack so the back button
                // brings the list back.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations
                        ( R.anim.slide_in_left,R.anim.slide_out_anim)
                        .remove(getActivity().getSupportFragmentManager().findFragmentByTag("List View Fragment"))
                        .replace(R.id.replace_now,new Form(),"New Policy Fragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        //on long click on history Show Feature Coming soon
        fabHistory.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press only shows a toast. Returning false reports the long press as not
                // consumed.
                Toast.makeText(getContext(),"Feature Comming soon",Toast.LENGTH_SHORT).show();

                return false;
            }
        });

        fabSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Builds the sort dialog from the sort_dialog layout and shows it.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

                final ViewGroup viewGroup = v.findViewById(android.R.id.content);

                View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.sort_dialog,viewGroup,false);
                alertBuilder.setView(dialogView);

                final AlertDialog alertDialog = alertBuilder.create();

                alertDialog.show();

                // Copying the current window attributes keeps the dialog's other settings, so only
                // the width (full screen width) and the height (fit to content) change.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                alertDialog.getWindow().setAttributes(layoutParams);

                // These lookups come after show(), when the dialog's content view exists.
                dialogClose = alertDialog.findViewById(R.id.dialog_close_btn);
                datechip_sort = alertDialog.findViewById(R.id.sort_chip);
                final Chip chip1,chip2,chip3,chip4;
                 chip1 =  alertDialog.findViewById(R.id.chip1);
                 chip2 =  alertDialog.findViewById(R.id.chip2);
                chip3 = alertDialog.findViewById(R.id.chip3);
                chip4 = alertDialog.findViewById(R.id.chip4);

                applyBtn = alertDialog.findViewById(R.id.applybtn_dialog);

                applyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The first checked chip in the order 1 to 4 decides the value, and 0 is
                        // used if none is checked. For example, if only chip3 is checked,
                        // selectedChipNo becomes 3 and the list is ordered by amount, highest
                        // first.
                        if(chip1.isChecked())
                        {
                            selectedChipNo = 1;
                        }
                        else if(chip2.isChecked())
                        {
                            selectedChipNo = 2;
                        }
                        else if(chip3.isChecked())
                        {
                            selectedChipNo = 3;
                        }
                        else if(chip4.isChecked())
                        {
                            selectedChipNo = 4;
                        }
                        else
                        {
                            selectedChipNo = 0;
                        }
                        // Calls onResume directly so the list is queried again with the new sort
                        // choice, and then closes the dialog.
                        onResume();
                        alertDialog.cancel();

                    }
                });

                // Each chip's listener recolours only that chip: the highlight colour with white
                // text when checked, and the plain colour with black text when unchecked.
                chip1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if(isChecked)
                        {
                            chip1.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#CEF39E1C")));
                            chip1.setTextColor(Color.WHITE);

                        }
                        else {

                            chip1.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
                            chip1.setTextColor(Color.BLACK);}

                    }
                });

                chip2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        datechip_sort.getCheckedChipId();
                        if(isChecked)
                        {
                            chip2.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#CEF39E1C")));
                            chip2.setTextColor(Color.WHITE);
                        }
                        else {
                            chip2.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
                            chip2.setTextColor(Color.BLACK);
                        }
                    }
                });

                chip3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if(isChecked)
                        {
                            chip3.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#CEF39E1C")));
                            chip3.setTextColor(Color.WHITE);
                        }
                        else {
                            chip3.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
                            chip3.setTextColor(Color.BLACK);
                        }
                    }
                });

                chip4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if(isChecked)
                        {
                            chip4.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#CEF39E1C")));
                            chip4.setTextColor(Color.WHITE);
                        }
                        else {
                            chip4.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
                            chip4.setTextColor(Color.BLACK);
                        }
                    }
                });

                // Closing cancels the dialog without touching selectedChipNo, so the current order
                // stays.
                dialogClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });

                datechip_sort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        });

        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });


        // Expanding moves fab, fabHistory and fabSort upward by the standard_55, standard_105 and
        // standard_155 dimensions, which stacks them above the opener, and rotates the opener
        // clockwise. Collapsing moves them back to 0 and rotates the opener the other way.
        fabOpener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isOpen)
                {
                    fab.animate().translationY(0f);
                    fabHistory.animate().translationY(0f);
                    fabSort.animate().translationY(0f);
                    fabOpener.startAnimation(fab_anticlock);
                    // While collapsed the buttons sit behind the opener, so their clicks are
                    // turned off until the menu is opened again.
                    fab.setClickable(false);
                    fabFilter.setClickable(false);
                    fabHistory.setClickable(false);
                    fabSort.setClickable(false);
                    isOpen=false;
                }
                else
                {
                    fab.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
                    fabHistory.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
                    fabSort.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
                    fabOpener.startAnimation(fab_clock);
                    fab.setClickable(true);
                    fabSort.setClickable(true);
                    fabHistory.setClickable(true);
                    isOpen=true;
                }
            }
        });

        return view;

    }



    /**
     * Runs each time the fragment resumes and also when the sort dialog's apply button is pressed,
     * and it rebuilds the list from the database every time.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Empties the shared list in place with repeated remove(0), so references held elsewhere
        // see the new contents.
        while(!reminderList.isEmpty())
        {
            reminderList.remove(0);
        }
        SQLiteDatabase db=getActivity().getApplicationContext().openOrCreateDatabase("ReminderDB",Context.MODE_PRIVATE,null);
        String query="";
        // 1 orders by issuedate ascending, 2 by issuedate descending, 3 by amount descending, and
        // 4 by amount ascending. Any other value leaves the rows in the order the database returns
        // them.
        if(selectedChipNo == 1){
             query="Select * from ReminderDetails where category = '0' order by issuedate ;";
        }
        else if(selectedChipNo == 2){
            query="Select * from ReminderDetails where category = '0' order by issuedate desc;";
        }
        else if(selectedChipNo == 3){
            query="Select * from ReminderDetails where category = '0' order by amount desc;";
        }
        else if(selectedChipNo == 4){
            query="Select * from ReminderDetails where category = '0' order by amount;";
        }
        else{
             query="Select * from ReminderDetails where category = '0';";
        }
        Cursor cursor=db.rawQuery(query,null);
        CustomArrayList ar;
        // Uses the same positional column reading as onCreateView; an empty result leaves the list
        // empty.
        if(cursor.moveToNext())
        {
            do
            {
                ar = new CustomArrayList(String.valueOf(cursor.getLong(0)),
                        cursor.getString(1),cursor.getString(2),
                        String.valueOf(cursor.getInt(3)),String.valueOf(cursor.getLong(4)),
                        String.valueOf(cursor.getLong(5)),String.valueOf(cursor.getInt(6)),
                        cursor.getString(7));
                reminderList.add(ar);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        // A new adapter is built over the refilled list and set on the ListView, so the shown rows
        // match the new query.
        arrayAdapter = new CustomAdapter(getActivity().getApplicationContext(),reminderList);
        listView.setAdapter(arrayAdapter);
    }
}
