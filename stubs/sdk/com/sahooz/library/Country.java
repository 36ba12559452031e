// Stand-in for com.sahooz.library.Country (country picker library): a country with its calling code,
// built from the JVM's locales and libphonenumber.
package com.sahooz.library;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class Country {

    public int code;
    public String name;
    public String locale;
    // No flag art here: every country shows the same framework icon.
    public int flag = android.R.drawable.ic_menu_mapmode;

    public Country(int code, String name, String locale) {
        this.code = code;
        this.name = name;
        this.locale = locale;
    }

    // The country of the context's configured locale, or null if it names none with a calling code.
    public static Country getDefaultCountry(Context context) {
        Locale current = context.getResources().getConfiguration().getLocales().get(0);
        return forRegion(current.getCountry(), current);
    }

    // Every country with a calling code, named in the given locale and sorted by name.
    static List<Country> getAll(Locale display) {
        TreeSet<String> regions = new TreeSet<>();
        for (Locale l : Locale.getAvailableLocales()) {
            regions.add(l.getCountry());
        }
        List<Country> countries = new ArrayList<>();
        for (String region : regions) {
            Country country = forRegion(region, display);
            if (country != null) {
                countries.add(country);
            }
        }
        countries.sort((a, b) -> a.name.compareTo(b.name));
        return countries;
    }

    private static Country forRegion(String region, Locale display) {
        if (region.length() != 2) {
            return null;
        }
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        if (code == 0) {
            return null;
        }
        return new Country(code, new Locale("", region).getDisplayCountry(display), region);
    }
}
