/*
 * Shows every region that has a calling code and returns the tapped one to the caller. The two
 * startForResult overloads build the same intent, for a fragment caller and for an activity
 * caller; the intent says whether rows show the calling code. onCreate gets the sorted list from
 * countryList, which reuses the application-wide copy when there is one, and turns each entry into
 * one text row. A tap returns that entry's code and name, found by list position.
 */
package com.beltadex.ant.login.selectCountry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the countries and regions that have a calling code, by name, and answers the pick with
 * RESULT_OK and the extras "country_code" (int, e.g. 86) and "country_name".
 */
public class CountrySelectionActivity extends BaseActionBarActivity {

    /**
     * Read in onCreate; when the extra is absent, the rows show names only.
     */
    private static final String EXTRA_SHOW_CALLING_CODE = "show_calling_code";

    /**
     * Kept so the click handler can map a row position back to its entry; rows are built in the
     * same order.
     */
    private List<SelectCountryData> countries;

    /**
     * Opens the list for the fragment's result. showCallingCode puts each country's calling code
     * after its name.
     */
    public static void startForResult(Fragment fragment, int requestCode, boolean showCallingCode) {
        // requireContext throws when the fragment is not attached, so this must be called from an
        // attached fragment.
        fragment.startActivityForResult(intent(fragment.requireContext(), showCallingCode), requestCode);
    }

    public static void startForResult(Activity activity, int requestCode, boolean showCallingCode) {
        activity.startActivityForResult(intent(activity, showCallingCode), requestCode);
    }

    private static Intent intent(Context context, boolean showCallingCode) {
        return new Intent(context, CountrySelectionActivity.class).putExtra(EXTRA_SHOW_CALLING_CODE, showCallingCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selection);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        // dynamicLanguage comes from the base class; its locale names and orders the entries only
        // when the list is first built.
        countries = countryList(dynamicLanguage.getCurrentLocale());
        boolean showCallingCode = getIntent().getBooleanExtra(EXTRA_SHOW_CALLING_CODE, false);

        List<String> rows = new ArrayList<>();
        for (SelectCountryData country : countries) {
            // The string resource takes the name and the int code, e.g. a name and 86.
            rows.add(showCallingCode ? getString(R.string.country_selection_item, country.getName(), country.getCountryCode())
                                     : country.getName());
        }
        ListView listView = findViewById(R.id.country_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SelectCountryData country = countries.get(position);
            Intent result = new Intent();
            // Sent as an int; RegisterPhoneFragment reads it with getIntExtra.
            result.putExtra("country_code", country.getCountryCode());
            result.putExtra("country_name", country.getName());
            setResult(RESULT_OK, result);
            finish();
        });
    }

    /**
     * Every region libphonenumber knows, named in the given language and sorted by name. Built
     * once and kept by the application.
     */
    private static List<SelectCountryData> countryList(Locale locale) {
        // The cached list ignores the locale, so after a language change the list keeps the names
        // and order of the first build.
        List<SelectCountryData> countries = ApplicationContext.getInstance().getCountryList();
        if (countries != null) {
            return countries;
        }
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        countries = new ArrayList<>();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            // A Locale with an empty language and the region code gives the region's name in the
            // requested locale, e.g. "JP" named in English.
            countries.add(new SelectCountryData(new Locale("", region).getDisplayCountry(locale),
                                                phoneNumberUtil.getCountryCodeForRegion(region)));
        }
        // The Collator orders names by the locale's rules rather than by raw char values.
        Collator collator = Collator.getInstance(locale);
        Collections.sort(countries, (a, b) -> collator.compare(a.getName(), b.getName()));
        ApplicationContext.getInstance().setCountryList(countries);
        return countries;
    }
}
