/*
 * Builds the settings screen as an eight-row list, where the tapped row's position picks the
 * action in onItemClick. Depending on the row, it opens the time-format panel or the licence or
 * about panels as child fragments, shows the language dialog, opens the store listing, starts a
 * feedback email, or opens one of two web pages. The time format is read from private
 * SharedPreferences in onCreateView and kept in the timeFormat field. CustomAdapter displays it,
 * and selected writes it back when TimeFormatFragment reports a choice. Row order in CustomAdapter
 * and the case numbers in onItemClick must stay aligned.
 */
package blc.hk.radio.hongkongradioschedule.Settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import blc.hk.radio.hongkongradioschedule.AboutDialogFragment;
import blc.hk.radio.hongkongradioschedule.BuildConfig;
import blc.hk.radio.hongkongradioschedule.Event.LanguageChangeEvent;
import blc.hk.radio.hongkongradioschedule.Helper.LanguageHelper;
import blc.hk.radio.hongkongradioschedule.OpenSourceDialogFragment;
import blc.hk.radio.hongkongradioschedule.R;
import blc.hk.radio.hongkongradioschedule.TimeFormatFragment;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends Fragment implements AdapterView.OnItemClickListener,TimeFormatFragment.TimeFormatFragmentCallback {

    /**
     * Opened in onCreateView; selected writes through it, so that callback depends on the view
     * having been created first.
     */
    private SharedPreferences sharedPreferences;

    private ListView listView;
    private CustomAdapter adapter;
    /**
     * 1 means 12-hour display; the adapter shows any other value as 24-hour.
     */
    private int timeFormat = 1;
    private Toolbar toolbar;

    /**
     * Key for the time-format int inside the settings preferences file.
     */
    public static final String KEY_SHARE_PREF_TIME_FORMAT = "KEY_SHARE_PREF_TIME_FORMAT";
    public static final String TAG = "SETTING-FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_setting,container,false);

        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back);

        // The back arrow hands off to the activity's back handling instead of popping anything
        // here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setTitle(R.string.settings);

        // Any other code reading the time format has to open this same file name.
        sharedPreferences = getActivity().getSharedPreferences("KEY_SHARE_PREF_SETTINGS",Context.MODE_PRIVATE);

        // Falls back to 1, so the 12-hour format is used until a choice is saved.
        timeFormat = sharedPreferences.getInt(KEY_SHARE_PREF_TIME_FORMAT,1);

        listView = v.findViewById(R.id.listView3);
        adapter = new CustomAdapter();
        listView.setAdapter(adapter);
        // Position i here is the same index as the adapter's titles and subtitles arrays.
        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch(i){
            case 0:
                // Passes the current format so the panel can mark it, and this fragment so
                // selected receives the choice; the back stack entry lets Back remove the panel.
                getChildFragmentManager().beginTransaction().add(TimeFormatFragment.newInstance(timeFormat, SettingFragment.this), null).addToBackStack(null).commit();
                break;

            case 1:
                LanguageDialogFragment languageDialogFragment = new LanguageDialogFragment();
                // The dialog calls this only after a different language has been stored.
                languageDialogFragment.callback = new LanguageDialogFragment.LanguageCallback() {
                    @Override
                    public void languageChanged(Locale locale) {
                        // A new adapter is built because its constructor is where every title and
                        // subtitle is looked up; notifyDataSetChanged would refresh only the
                        // time-format subtitle.
                        adapter =new CustomAdapter();
                        listView.setAdapter(adapter);
                        // Title is set again so it is looked up anew.
                        toolbar.setTitle(R.string.settings);
                        LanguageChangeEvent event = new LanguageChangeEvent(locale);
                        // Broadcasts the locale the dialog reported so other screens can react.
                        EventBus.getDefault().post(event);
                    }
                };
                languageDialogFragment.show(getFragmentManager(),null);
                break;

            case 2:
                getChildFragmentManager().beginTransaction().add(new OpenSourceDialogFragment(),null).addToBackStack(null).commit();
                break;

            case 3:
                // Tries the store app's market URI first; if no activity handles it,
                // ActivityNotFoundException falls back to the store's web page for the same
                // application id.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id="+BuildConfig.APPLICATION_ID));
                    startActivity(intent);
                }catch(ActivityNotFoundException anfe){
                    anfe.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+BuildConfig.APPLICATION_ID));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;

            case 4:
                // A mailto URI with ACTION_SENDTO keeps the chooser to email apps; the subject
                // carries version name and code, and the body comes from getSysInfo.
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@radioapp.example"));
                feedbackIntent.putExtra(Intent.EXTRA_EMAIL, "feedback@radioapp.example");
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "電台節目表意見"+"Android "+BuildConfig.VERSION_NAME+"("+BuildConfig.VERSION_CODE+")");
                feedbackIntent.putExtra(Intent.EXTRA_TEXT, getSysInfo());
                startActivity(Intent.createChooser(feedbackIntent, null));
                break;

            case 5:
                // Opens the page in a Custom Tab tinted with main_color; any exception falls back
                // to a plain VIEW intent for the same address.
                try {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.main_color, null))
                            .build();
                    customTabsIntent.launchUrl(getContext(), Uri.parse("http://radioapp.example"));
                }catch (Exception e){
                    e.printStackTrace();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radioapp.example"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;

            case 6:
                // Same Custom Tab attempt and plain-intent fallback as row 5, for the social page.
                try {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.main_color, null))
                            .build();
                    customTabsIntent.launchUrl(getContext(), Uri.parse("https://www.facebook.com/radioappstudio/"));
                }catch (Exception e){
                    e.printStackTrace();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/radioappstudio/"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;

            case 7:
                // Added as a child fragment on the back stack, like rows 0 and 2.
                getChildFragmentManager().beginTransaction().add(new AboutDialogFragment(),null).addToBackStack(null).commit();
                break;
        }
    }

    /**
     * Prefills the feedback body with the version name and code, the SDK level and the brand plus
     * product, then a bilingual comment prompt. For example, on SDK 33 the second line reads
     * "Android版本:33".
     */
    private String getSysInfo(){
        String sdk = "Android版本:"+ Build.VERSION.SDK_INT+"\n";
        String deviceName = "裝置名稱:"+ Build.BRAND+" " +Build.PRODUCT + "\n";
        return "========System Info========\n電台節目表版本:"+BuildConfig.VERSION_NAME+"("+BuildConfig.VERSION_CODE+")\n"+sdk+deviceName+"===========================\n請在下面留下你的意見:\n Please leave your comment: \n\n";
    }

    /**
     * Fixed-length list whose texts are all resolved once in the constructor from the fragment's
     * resources, so it has to be built while the fragment is attached.
     */
    private class CustomAdapter extends BaseAdapter{

        /**
         * Length 8 is what getCount returns; a new row needs a larger array, a constructor entry
         * and a matching case in onItemClick.
         */
        private String[] titles = new String[8];
        private String[] subtitles = new String[8];

        CustomAdapter(){
            titles[0] = getResources().getString(R.string.setting_time_format);
            if(timeFormat == 1){
                subtitles[0] = getResources().getString(R.string.setting_12_hours);
            }else{
                subtitles[0] = getResources().getString(R.string.setting_24_hours);
            }
            titles[1] = getResources().getString(R.string.setting_language);
            // Any stored locale other than Traditional Chinese is labelled English here, while the
            // dialog leaves no row checked for such a locale.
            if (!LanguageHelper.isLocaleSet(getContext())){
                subtitles[1] = getResources().getString(R.string.lang_system_default);
            }else if (Locale.TRADITIONAL_CHINESE.equals(LanguageHelper.getLocale(getContext()))){
                subtitles[1] = getResources().getString(R.string.lang_chinese);
            }else {
                subtitles[1] = getResources().getString(R.string.lang_english);
            }
            titles[2] = getResources().getString(R.string.setting_open_source_license);
            subtitles[2] =  getResources().getString(R.string.setting_open_source_license_desc);

            titles[3] = getResources().getString(R.string.rate_for_radio_schedule);
            subtitles[3] = getResources().getString(R.string.go_to_google_play_rate);

            titles[4] = getString(R.string.send_feedback);
            subtitles[4] = getString(R.string.email_us_for_more_feedback);

            titles[5] = getString(R.string.ben_leung_creative);
            subtitles[5] = getString(R.string.check_out_more_apps);

            titles[6] = getString(R.string.facebook_page);
            subtitles[6] = getString(R.string.ben_leung_creative);

            titles[7] = getResources().getString(R.string.setting_about);
            subtitles[7] = getResources().getString(R.string.about_this_app,getString(R.string.app_name));
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Items and ids carry no data; onItemClick works from the position alone.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rootView;
            // Reuses a recycled row when one is given and inflates setting_row only otherwise.
            if(view == null){
                rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setting_row, viewGroup, false);
            }else{
                rootView = view;
            }

            ((TextView)rootView.findViewById(R.id.textView3)).setText(titles[i]);

            // Visibility is set on both branches because a recycled row may arrive with the
            // subtitle hidden.
            if(subtitles[i] != null){
                rootView.findViewById(R.id.textView4).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.textView4)).setText(subtitles[i]);
            }else{
                rootView.findViewById(R.id.textView4).setVisibility(View.GONE);
            }

            return rootView;
        }

        /**
         * Overridden so a time-format change recomputes subtitle 0 before the list redraws; the
         * other rows keep the text from the constructor.
         */
        @Override
        public void notifyDataSetChanged() {
            if(timeFormat == 1){
                subtitles[0] = getString(R.string.setting_12_hours);
            }else{
                subtitles[0] = getString(R.string.setting_24_hours);
            }

            super.notifyDataSetChanged();
        }
    }

    /**
     * Called by TimeFormatFragment. The field is updated first because notifyDataSetChanged reads
     * it, and then the value is written synchronously with commit.
     */
    @Override
    public void selected(int timeFormat) {
        this.timeFormat = timeFormat;
        adapter.notifyDataSetChanged();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_SHARE_PREF_TIME_FORMAT,timeFormat);
        editor.commit();
    }
}
