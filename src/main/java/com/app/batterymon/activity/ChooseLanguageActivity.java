/*
 * Lets the user pick the app language from a list of system default, Korean, Chinese and English,
 * and applies it on save. The adapter marks the stored choice when it is built and tracks the
 * tapped row in selectedIndex. The Save button reads that row's value, stores it, sets the locale
 * on the app resources and relaunches MainActivity so its screens reload in the new language.
 */
package com.app.batterymon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.batterymon.R;
import com.app.batterymon.bean.Language;
import com.app.batterymon.util.LanguageConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseLanguageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts from the given context without a new-task flag, so it expects an Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ChooseLanguageActivity.class);
        context.startActivity(intent);
    }

    private RecyclerView mRecyclerView;
    private ChooseLanguageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        ActionBar actionBar = getSupportActionBar();
        // Save is wired only when an action bar exists; any other view routed to onClick just
        // closes the screen.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_choose_language);
            actionBar.getCustomView().findViewById(R.id.btnSave).setOnClickListener(this);
        }

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ChooseLanguageAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            // selectedIndex is 0, the system entry, unless the stored language matched or a row
            // was tapped.
            String value = mAdapter.getItem(mAdapter.selectedIndex).value;
             Resources resources=getResources();
            Configuration config=resources.getConfiguration();

            Log.d("TAG", "onClick: value  "+value);
            // An empty value means follow the device, so LanguageConfig supplies the default
            // locale instead of the current configuration, which may already hold an earlier
            // chosen language.
            if (value.equals("")) {
                Locale sysLocale = LanguageConfig.getDefaultLocale();
                Log.d("TAG", "onClick: "+sysLocale.getLanguage()+" country = "+sysLocale.getCountry());

                config.setLocale(sysLocale);
            } else if (value.equals("zh")) {
                config.setLocale(Locale.CHINA); // 中文为简体
            } else {
                // Other values, ko and en here, become language-only locales with no country, such
                // as new Locale("en").
                config.setLocale(new Locale(value));
            }
            // Stores the raw value, empty for system, which the adapter matches against to re-mark
            // the row next time.
            LanguageConfig.setUserLanguage(this, value);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            // Relies on MainActivity.mainActivity holding the running main screen; it is finished
            // and a new one started so its views are rebuilt with the updated resources, then this
            // screen closes.
            MainActivity.mainActivity.finish();
            startActivity(new Intent(ChooseLanguageActivity.this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }

    static class ChooseLanguageAdapter extends RecyclerView.Adapter<ChooseLanguageAdapter.ViewHolder> {

        /**
         * The order matters: position 0 is the system entry, which is also the fallback selection.
         */
        private List<Language> mLanguages = new ArrayList<>();
        private int selectedIndex = 0;

        public ChooseLanguageAdapter(Context context) {
            mLanguages.add(new Language(context.getString(R.string.lng_system), "",false));
            mLanguages.add(new Language(context.getString(R.string.lng_ko), "ko",false));
            mLanguages.add(new Language(context.getString(R.string.lng_zh), "zh",false));
            mLanguages.add(new Language(context.getString(R.string.lng_en), "en",false));
            String language = LanguageConfig.getUserLanguage(context);


               // Marks the first entry whose value equals the stored language, so a stored en
               // marks position 3; with no match, selectedIndex stays 0 but no row shows a check.
               int index = 0;
                for (Language l : mLanguages) {
                    if (language.equals(l.value)) {
                        l.isSelect = true;
                        selectedIndex = index;
                        break;
                    }
                    index++;
                }
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Language language = getItem(position);
            holder.languageName.setText(language.name);
            // GONE rather than INVISIBLE, so unselected rows keep no space for the check image.
            holder.selectedImage.setVisibility(language.isSelect ? View.VISIBLE : View.GONE);
        }

        public Language getItem(int position) {
            return mLanguages.get(position);
        }

        @Override
        public int getItemCount() {
            return mLanguages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView languageName;
            ImageView selectedImage;

            ViewHolder(View itemView) {
                super(itemView);
                languageName = itemView.findViewById(R.id.languageName);
                selectedImage = itemView.findViewById(R.id.selectedImage);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves exactly one row selected, using the tapped row's layout position,
                        // then rebinds every row so the old check disappears and the new one
                        // shows.
                        for (int i = 0; i < mLanguages.size(); i++) {
                            getItem(i).isSelect = i == getLayoutPosition();
                        }
                        selectedIndex = getLayoutPosition();
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
