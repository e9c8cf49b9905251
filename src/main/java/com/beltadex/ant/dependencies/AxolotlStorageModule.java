package com.beltadex.ant.dependencies;

import android.content.Context;

import dagger.Module;

/**
 * The object graph's module for the Signal protocol storage; it provides nothing to the classes
 * in the build.
 */
@Module (complete = false, injects = {})
public class AxolotlStorageModule {

  private final Context context;

  public AxolotlStorageModule(Context context) {
    this.context = context;
  }
}
