/*
 * Lists the apps of one developer, named by the DEVELOPER_NAME intent extra, in a RecyclerView.
 * When the LOCAL extra is true, the list comes from a bundled JSON asset, and any failure there
 * falls back to a Volley request to a URL built by AdLauncher; otherwise the request is made
 * directly. Both paths read the "apps" array into the ads list, which the adapter holds by
 * reference, and then call notifyDataSetChanged. Tapping a row passes the item to
 * AdLauncher.openAd with a listener that ignores every event.
 */
package com.eltaria.adnetwork.allapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.adnetwork.R;
import com.eltaria.adnetwork.listener.AdListener;
import com.eltaria.adnetwork.model.AdItem;
import com.eltaria.adnetwork.launcher.AdLauncher;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllAppsActivity extends AppCompatActivity implements AppsAdapter.OnItemClickListener {
    RecyclerView recyclerView;
    AppsAdapter adapter;
    public List<AdItem> ads;
    String developerName;
    Toolbar toolbar;
    boolean localMode;
    private AdListener listener;

    /**
     * Any of these throws into the catch, which reports the error and then loads remotely: a null
     * text from readLocalJson, a missing "apps" array, or a bad entry. Entries added before the
     * failure stay in the list.
     */
    private void loadLocalAds() {
        try {
            JSONObject obj = new JSONObject(readLocalJson());
            JSONArray jsonArray = obj.optJSONArray("apps");
            // fromJson is called on this one AdItem for each entry, and whatever it returns is
            // appended.
            AdItem ad = new AdItem();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ads.add(ad.fromJson(jsonObject));

            }
            listener.onAdsLoaded();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            listener.onAdError(e.getMessage());
            loadRemoteAds();
        }
    }

    /**
     * A new request queue is created on each call. The URL names this screen's developer instead
     * of the launcher's default.
     */
    private void loadRemoteAds() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String adUrl = AdLauncher.buildUrlForDeveloper(this, developerName);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, adUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optJSONArray returns null when "apps" is absent, so length() throws
                        // inside the try and the load ends in onAdError.
                        JSONArray jsonArray = response.optJSONArray("apps");
                        AdItem ad = new AdItem();
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ads.add(ad.fromJson(jsonObject));

                            }
                            listener.onAdsLoaded();
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            listener.onAdError(e.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onAdError(error.getMessage());
            }
        });
        // The first attempt times out after 5000 ms and one retry is allowed. The 1.0 multiplier
        // raises the retry's timeout to 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(request);

    }

    public void loadAds() {
        if (localMode) loadLocalAds();
        else loadRemoteAds();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allAppsLayout);
        Intent intent = getIntent();
        // No-op listener, so ad events from this screen go nowhere. It must exist before loadAds,
        // whose callbacks call it unconditionally.
        listener=new AdListener() {
            @Override
            public void onAdClicked(String adType) {
            }

            @Override
            public void onAdError(String errorLog) {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdsLoaded() {

            }
        };
        developerName = intent.getStringExtra("DEVELOPER_NAME");
        localMode = intent.getBooleanExtra("LOCAL", false);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(developerName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The list and adapter are created before loadAds runs, because both load paths append to
        // ads and notify adapter.
        ads = new ArrayList<AdItem>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new AppsAdapter(getApplicationContext(), ads, this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView.setAdapter(adapter);
        loadAds();

    }

    @Override
    public void onItemClick(int position, AdItem ad) {
        AdLauncher.openAd(this,ad,listener);

    }

    public String readLocalJson() {
        String json = null;
        try {
            // Picks nav.json when the developer name contains "tudio", otherwise swa.json.
            InputStream is = getAssets().open(developerName.contains("tudio")?"nav.json":"swa.json");
            // The whole asset is read in one call into a buffer sized by available() and decoded
            // as UTF-8. On IOException the method returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
