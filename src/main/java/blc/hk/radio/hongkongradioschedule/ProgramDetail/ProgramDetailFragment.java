/*
 * Shows one program's full details as a page: a toolbar, the title, host, start and end times, the
 * duration, and a banner ad at the bottom. newInstance stores the program and a tablet flag as
 * arguments. onCreate reads both from the saved state if there is one, or else from the arguments.
 * onSaveInstanceState writes them back under the same keys. onViewCreated binds the views, adds
 * the banner and then calls updateUI. updateUI fills the text fields and uses calculateDuration to
 * turn the gap between start and end into hours-and-minutes text.
 */
package blc.hk.radio.hongkongradioschedule.ProgramDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import blc.hk.radio.hongkongradioschedule.Classes.ProgramObject;
import blc.hk.radio.hongkongradioschedule.Helper.LanguageHelper;
import blc.hk.radio.hongkongradioschedule.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;

public class ProgramDetailFragment extends Fragment {
    public static final String TAG = "ProgramDetailFragment";
    /**
     * These keys are used both for the arguments and for the saved state, so one set of reads
     * serves both.
     */
    private static final String EXTRA_PROGRAM_OBJECT = "EXTRA_PROGRAM_OBJECT";
    private static final String EXTRA_IS_TABLET = "EXTRA_IS_TABLET";

    private Toolbar toolbar;
    private TextView programTitleTextView;
    private TextView programHostTextView;
    private TextView programStartTimeTextView;
    private TextView programEndTimeTextView;
    private TextView programDurationTextView;
    private FrameLayout endOfPageContainer;
    private AdView bannerAD;


    private ProgramObject programObject;
    /**
     * Built in onCreate, before any view exists, so it is ready when updateUI formats the times.
     */
    private DateFormat simpleDateFormat;

    /**
     * Whether this fragment is shown in tablet mode; no back arrow is shown then.
     * */
    private boolean mIsTablet;

    /*------------------------------------------------------------------------*/
    // Helper Methods
    /*------------------------------------------------------------------------*/
    public static ProgramDetailFragment newInstance(ProgramObject programObject, boolean mIsTablet){
        ProgramDetailFragment programDetailFragment = new ProgramDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PROGRAM_OBJECT, programObject);
        bundle.putBoolean(EXTRA_IS_TABLET, mIsTablet);
        programDetailFragment.setArguments(bundle);
        return programDetailFragment;
    }


    /*------------------------------------------------------------------------*/
    // Lifecycle
    /*------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstaceState){
        super.onCreate(savedInstaceState);
        // Replacing the parameter with the arguments lets the same two reads handle both first
        // creation and recreation. A missing tablet flag reads as false.
        if(savedInstaceState == null) {
            savedInstaceState = getArguments();
        }
        mIsTablet = savedInstaceState.getBoolean(EXTRA_IS_TABLET, false);
        programObject = savedInstaceState.getParcelable(EXTRA_PROGRAM_OBJECT);
        // The short time format follows the app's language locale. The time zone is pinned so
        // times show in GMT+8, as in the schedule rows.
        simpleDateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, LanguageHelper.getLocale(getContext()));
        simpleDateFormat.setTimeZone(SimpleTimeZone.getTimeZone("GMT+8"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_PROGRAM_OBJECT, programObject);
        outState.putBoolean(EXTRA_IS_TABLET, mIsTablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.program_detail));
        toolbar.inflateMenu(R.menu.menu_program_detail);

        // In phone mode a back arrow is shown, and tapping it hands off to the activity's
        // back-press handling.
        if(!mIsTablet){
            toolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        programTitleTextView = view.findViewById(R.id.programTitleTextView);
        programHostTextView = view.findViewById(R.id.programHostTextView);
        programStartTimeTextView = view.findViewById(R.id.programStartTimeTextView);
        programEndTimeTextView = view.findViewById(R.id.programEndTimeTextView);
        programDurationTextView = view.findViewById(R.id.programDurationTextView);
        endOfPageContainer = view.findViewById(R.id.endOfPageContainer);

        // A new banner is made each time the view is created. It is added at a fixed 300 by 250
        // size to the end-of-page container.
        bannerAD = new AdView(getContext());
        bannerAD.setAdSize(new AdSize(300, 250));
        bannerAD.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAD.loadAd(adRequest);
        endOfPageContainer.addView(bannerAD);

        // updateUI runs last because it writes into the view fields bound just above.
        updateUI();
    }

    @Override
    public void onDestroyView() {
        // The banner is made with each view, so it is destroyed with it.
        bannerAD.destroy();
        super.onDestroyView();
    }

    private void updateUI(){
        // With no program every field is cleared, so no earlier text is left showing.
        if(programObject==null){
            programTitleTextView.setText("");
            programHostTextView.setText("");
            programStartTimeTextView.setText("");
            programEndTimeTextView.setText("");
            programDurationTextView.setText("");
        } else {
            programTitleTextView.setText(programObject.name.getString(getContext()));
            // A null or empty host shows as blank text.
            if(programObject.host!=null && !programObject.host.isEmpty()){
                programHostTextView.setText(programObject.host);
            } else {
                programHostTextView.setText("");
            }
            // Both times go through simpleDateFormat, so they show in GMT+8 whatever the device's
            // time zone.
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(programObject.startTime);
            programStartTimeTextView.setText(simpleDateFormat.format(startTime.getTime()));

            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(programObject.endTime);
            programEndTimeTextView.setText(simpleDateFormat.format(endTime.getTime()));
            programDurationTextView.setText(calculateDuration());
        }
    }

    /**
     * Returns empty text when there is no program. Otherwise it takes the gap between end and
     * start and splits it into whole hours and leftover minutes, with plural words picked by
     * count.
     */
    private String calculateDuration(){
        if(programObject==null) return "";
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(programObject.startTime);

        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(programObject.endTime);

        // Example: a 10:00 start and an 11:30 end give 5,400,000 ms, then 5400 s, then 90 min, so
        // hrs is 1 and min is 30. Leftover seconds are dropped by the integer division.
        long durationInMs = endTime.getTimeInMillis() - startTime.getTimeInMillis();
        long durationInSec = durationInMs / 1000;
        int durationInMin = (int) (durationInSec / 60);

        int hrs = durationInMin / 60;
        int min= durationInMin % 60;

        // Both parts appear only when both are nonzero; a 120 min gap gives hrs 2 and min 0, so
        // only the hours count is formatted. A gap under one minute, or an end not after the
        // start, leaves neither part above zero and returns empty text.
        if(hrs>0 || min>0){
            if(hrs>0 && min>0)
                return getString(R.string.n_hours_n_minutes,
                        hrs,
                        getResources().getQuantityString(R.plurals.hours_pl, hrs),
                        min,
                        getResources().getQuantityString(R.plurals.minutes_pl, min));
            else if(hrs>0)
                return getString(R.string.n_minutes,
                        hrs,
                        getResources().getQuantityString(R.plurals.hours_pl, hrs));
            else
                return getString(R.string.n_minutes,
                        min,
                        getResources().getQuantityString(R.plurals.minutes_pl, min));
        } else {
            return "";
        }

    }
}
