package com.bratebex.listen.utils;

import imageloading.AppImageModule;

/**
 * Glide module of the app.
 */
public class ListenAppGlideModule extends AppImageModule {
}
