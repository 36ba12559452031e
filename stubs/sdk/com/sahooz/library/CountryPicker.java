// Stand-in for com.sahooz.library.CountryPicker (country picker library): a dialog listing
// "+code name" rows; tapping one reports it to OnPick and closes the dialog.
package com.sahooz.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only a plain list with no search field and no per-country flags, whereas the library's
 * picker dialog offers search and flags.
 */
public class CountryPicker extends DialogFragment {

    private OnPick onPick;

    public static CountryPicker newInstance(@Nullable Bundle args, OnPick onPick) {
        CountryPicker picker = new CountryPicker();
        picker.setArguments(args);
        picker.onPick = onPick;
        return picker;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        List<Country> countries = Country.getAll(getResources().getConfiguration().getLocales().get(0));
        List<String> rows = new ArrayList<>();
        for (Country country : countries) {
            rows.add("+" + country.code + " " + country.name);
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            onPick.onPick(countries.get(position));
            dismiss();
        });
        return list;
    }
}
