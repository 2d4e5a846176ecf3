/*
 * Glide's entry point for app configuration. Every call delegates to the single VumeGlideModule
 * instance, no library modules are excluded, and request managers are built as VumeGlideRequests
 * through the constructor reference.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.synelix.vume.utils.glide.VumeGlideModule;
import com.synelix.vume.utils.glide.VumeGlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module as Glide loads it (what Glide's annotation processor writes beside the generated
 * VumeGlideRequests): applies VumeGlideModule and makes Glide.with() return VumeGlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final VumeGlideModule appGlideModule = new VumeGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // When the module turns manifest parsing off, Glide skips the modules declared in the
        // manifest.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so no annotated library module is left out.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return VumeGlideRequests::new;
    }
}
