/*
 * Offers two buttons. One deletes the data held by the two player and download helpers. The other
 * removes every play history record from the database. Each shows a toast when done.
 */
package com.selnorix.dytttv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.selnorix.dytttv.db.PlayHistory;
import com.belrovia.XiguaPlayerManager;
import com.xunlei.downloadlib.XLTaskHelper;

import reco.frame.tv.view.TvButton;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TvButton btnClearCache;
    private TvButton btnClearHistory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        btnClearCache = (TvButton) findViewById(R.id.activity_setting_btn_clear);
        btnClearHistory = (TvButton) findViewById(R.id.activity_setting_btn_clear_history);
        btnClearCache.setOnClickListener(this);
        btnClearHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by reference, compared against the fields set in onCreate.
        if(v == btnClearCache){
            XiguaPlayerManager.instance(this).deleteAll();
            XLTaskHelper.instance(this).deleteAll();
            Toast.makeText(this,"清除缓存成功", Toast.LENGTH_SHORT).show();
        }else if(v == btnClearHistory){
            // Empties the same PlayHistory box the history screen reads, so that screen shows an
            // empty list the next time it opens.
            MyApplication.app().getBoxStore().boxFor(PlayHistory.class).removeAll();
            Toast.makeText(this,"清除播放成功", Toast.LENGTH_SHORT).show();
        }
    }
}
