package com.galrevik.fm.tagmanager;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * The app's Tag Manager container holder, once loaded.
 */
public class ContainerHolderSingleton {
    private static ContainerHolder containerHolder;

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
