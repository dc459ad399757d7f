package com.selnorix.dytttv;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.selnorix.dytttv.model.MovieModel;

import org.junit.Test;

import java.util.List;

/**
 * The start command (README): launches the app as a user would, with the API server replacement
 * running, and prints what the main screen shows. The plain test run leaves it out.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(MyApplication.app().getPackageName());
        FragmentActivity main = AppTestBase.<FragmentActivity>open(launcher).get();
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        waitFor(() -> pages.stream().allMatch(p -> grid(p).getCount() > 0));
        ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tth_container)).getChildAt(0);
        System.out.println("API server replacement: " + server.host());
        for (int i = 0; i < titles.getChildCount(); i++) {
            System.out.println("[" + ((TextView) titles.getChildAt(i)).getText() + "]");
            Adapter grid = grid(pages.get(i));
            for (int j = 0; j < grid.getCount(); j++) {
                System.out.println("  " + ((MovieModel) grid.getItem(j)).getName());
            }
        }
    }

    static Adapter grid(Fragment page) {
        return ((android.widget.AdapterView<?>) page.getView().findViewById(R.id.tgv_imagelist)).getAdapter();
    }
}
