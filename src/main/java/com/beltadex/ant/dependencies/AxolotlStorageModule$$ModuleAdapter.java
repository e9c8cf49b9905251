package com.beltadex.ant.dependencies;

import dagger.internal.ModuleAdapter;

/**
 * What Dagger's code generation makes for AxolotlStorageModule (the build runs no annotation
 * processor): the module's injectable classes and bindings, none so far.
 */
public final class AxolotlStorageModule$$ModuleAdapter extends ModuleAdapter<AxolotlStorageModule> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public AxolotlStorageModule$$ModuleAdapter() {
    // The boolean arguments are overrides, complete and library, as on the module.
    super(AxolotlStorageModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }
}
