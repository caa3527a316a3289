/*
 * Collects update details through a fluent Builder and launches UpdateDownloadActivity with them
 * as intent extras. toBundle maps each builder field to a fixed "extra_*" key. update reads the
 * builder's context and bundle, so it needs a non-null context.
 */
package com.youzan.apub.updatelib.updater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class AppUpdater {

  protected Builder builder;

  /**
   * Package-private; instances come from Builder.build, which passes the builder itself rather
   * than a copy.
   */
  AppUpdater(Builder builder) {
    this.builder = builder;
  }

  public static class Builder {

    public Context context;
    private String appName;
    private String url;
    private String versionName;

    private String title;
    private String content;
    private String description;
    private int packageId;
    private boolean force;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder app(String name) {
      appName = name;
      return this;
    }

    public AppUpdater build() {
      return new AppUpdater(this);
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    public Builder description(String desc) {
      description = desc;
      return this;
    }

    public Builder force(boolean force) {
      this.force = force;
      return this;
    }

    public Builder packageId(int id) {
      packageId = id;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    /**
     * Unset values go in as their defaults: null strings, packageId 0 and force false.
     */
    @NonNull
    public Bundle toBundle() {
      Bundle bundle = new Bundle();
      bundle.putString("extra_download_app_name", appName);
      bundle.putString("extra_url", url);
      bundle.putString("extra_title", title);
      bundle.putString("extra_message", content);
      bundle.putString("extra_download_description", description);
      bundle.putInt("extra_package_id", packageId);
      bundle.putBoolean("extra_force", force);
      bundle.putString("extra_version_name", versionName);
      return bundle;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder versionName(String name) {
      versionName = name;
      return this;
    }
  }

  public void update() {
    Intent intent = new Intent(builder.context, UpdateDownloadActivity.class);
    intent.putExtras(builder.toBundle());
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an Activity,
    // such as an application context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    builder.context.startActivity(intent);
  }
}
