package com.lorrovio.pinterestdownloader.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

public abstract class BaseActivity extends AppCompatActivity {

    private AppCompatDelegate mDelegate;


    /**
     * Retrieve a reference to this activity's ActionBar.
     */
    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().e();
    }

    /**
     * Set a {@link Toolbar} to act as the {@link ActionBar} for this Activity window.
     *
     * @param toolbar Toolbar to set as the Activity's action bar
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().a(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().d();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().c(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().i();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().k();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    public AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.a(this, null);
        }
        return mDelegate;
    }

    /**
     * Invalidate the activity's options menu.
     */
    @Override
    public void invalidateOptionsMenu() {
        getDelegate().g();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().h();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().f();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }
}
