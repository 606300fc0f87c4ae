package com.bratebex.listen.utils;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module of the app.
 */
public class ListenAppGlideModule extends AppGlideModule {
}
