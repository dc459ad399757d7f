package com.selnorix.dytttv;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: screens open each other by their dytttv:// URIs and read their arguments
 * from the query of the URI that started them.
 */
public class BaseActivity extends FragmentActivity {

    public void startActivity(String uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public String getQueryParameter(String name) {
        return getIntent().getData().getQueryParameter(name);
    }
}
