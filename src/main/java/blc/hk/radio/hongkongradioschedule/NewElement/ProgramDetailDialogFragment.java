/*
 * Shows one program's details in an alert dialog and lets the user share them as plain text or
 * pass them to a calendar app as a new event. newInstance puts the ProgramObject into the
 * arguments bundle. onCreate reads it back from there on first creation, or from the saved state
 * after recreation. onSaveInstanceState writes it back under the same key, so onCreateDialog,
 * which runs after onCreate, finds programObject set. The dialog message, the share text and the
 * calendar description are built from the same fields, with the same host and time checks.
 */
package blc.hk.radio.hongkongradioschedule.NewElement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import blc.hk.radio.hongkongradioschedule.ChannelConst;
import blc.hk.radio.hongkongradioschedule.Classes.ProgramObject;
import blc.hk.radio.hongkongradioschedule.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class ProgramDetailDialogFragment extends DialogFragment {
    public static final String TAG = "ProgramDetailDialogFragment";
    /**
     * One key serves both the arguments bundle and the saved-state bundle, so either source is
     * read the same way.
     */
    private static final String EXTRA_PROGRAM_OBJ = "EXTRA_PROGRAM_OBJ";

    private ProgramObject programObject;
    private DateFormat dateFormat;

    /*------------------------------------------------------------------------*/
    // Helper Methods
    /*------------------------------------------------------------------------*/
    public static ProgramDetailDialogFragment newInstance(ProgramObject programObject){
        // Passing the program through arguments instead of a constructor lets the framework
        // rebuild the fragment with its data after recreation.
        ProgramDetailDialogFragment programDetailDialogFragment = new ProgramDetailDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PROGRAM_OBJ, programObject);
        programDetailDialogFragment.setArguments(args);
        return programDetailDialogFragment;
    }

    /*------------------------------------------------------------------------*/
    // Lifecycle
    /*------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the program comes from the arguments; after recreation it comes from
        // the copy saved in onSaveInstanceState.
        if(savedInstanceState == null){
            programObject = getArguments().getParcelable(EXTRA_PROGRAM_OBJ);
        } else {
            programObject = savedInstanceState.getParcelable(EXTRA_PROGRAM_OBJ);
        }

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("KEY_SHARE_PREF_SETTINGS", Context.MODE_PRIVATE);
        // The stored setting defaults to 1, which picks the 12-hour pattern; any other value picks
        // the 24-hour pattern, and both patterns follow the default locale and are pinned to
        // GMT+8.
        int timeFormat = sharedPreferences.getInt("KEY_SHARE_PREF_TIME_FORMAT", 1); // 1 is 12-hour, otherwise 24-hour
        if(timeFormat == 1){
            dateFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "hh:mm aa"), Locale.getDefault());
            dateFormat.setTimeZone(SimpleTimeZone.getTimeZone("GMT+8"));
        } else {
            dateFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "HH:mm"), Locale.getDefault());
            dateFormat.setTimeZone(SimpleTimeZone.getTimeZone("GMT+8"));
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        builder.setTitle(programObject.name.getString(getContext()));
        StringBuilder msgBuilder = new StringBuilder();
        // The host line is added only when a host is present, and the time line only when both
        // start and end times are set. Each line ends with a newline, which trim removes from the
        // last one.
        if(programObject.host!=null && !programObject.host.isEmpty())
            msgBuilder.append(getString(R.string.hosts)+programObject.host+"\n");

        if(programObject.startTime!=null && programObject.endTime!=null)
            msgBuilder.append(getString(R.string.time)+programObject.displayTimeStr+"\n");

        builder.setMessage(msgBuilder.toString().trim());

        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNeutralButton(R.string.share, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The share text repeats the dialog lines, puts the channel name and program name
                // first, and adds a closing line; it is sent through a chooser as plain text.
                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.channel)+ ChannelConst.getChannelNameFromCode(getResources(), programObject.channel)+"\n");
                builder.append(getString(R.string.name)+programObject.name.getString(getContext())+"\n");
                if(programObject.host!=null && !programObject.host.isEmpty())
                    builder.append(getString(R.string.hosts)+programObject.host+"\n");
                if(programObject.startTime!=null && programObject.endTime!=null)
                    builder.append(getString(R.string.time)+programObject.displayTimeStr+"\n");
                builder.append("電台節目表 https://app.example/schedule");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, builder.toString().trim());
                startActivity(Intent.createChooser(intent, null));
            }
        });

        builder.setNegativeButton(R.string.add_to_calendar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
                intent.setType("vnd.android.cursor.item/event");
                // The event title puts the channel name in square brackets right before the
                // program name, with no space between them.
                intent.putExtra(CalendarContract.Events.TITLE, "["+ChannelConst.getChannelNameFromCode(getResources(), programObject.channel)+"]"+programObject.name.getString(getContext()));
                // Begin and end are passed as the program's epoch milliseconds.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, programObject.startTime);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, programObject.endTime);
                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.name)+programObject.name.getString(getContext())+"\n");
                if(programObject.host!=null && !programObject.host.isEmpty())
                    builder.append(getString(R.string.hosts)+programObject.host+"\n");
                // Unlike the message, the last description line gets no newline, so the text is
                // used without trimming.
                if(programObject.startTime!=null && programObject.endTime!=null)
                    builder.append(getString(R.string.time)+programObject.displayTimeStr);
                intent.putExtra(CalendarContract.Events.DESCRIPTION, builder.toString());
                startActivity(Intent.createChooser(intent, null));
            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the program here is what onCreate reads back when savedInstanceState is not null.
        outState.putParcelable(EXTRA_PROGRAM_OBJ, programObject);
    }

}
