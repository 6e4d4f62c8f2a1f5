/*
 * One shared instance, created when SingletonHolder is first initialized.
 */
package com.mivorio.dev355241.app334141;

public final class Singleton {
    private Singleton() {
    }

    static final class SingletonHolder {
        public static final Singleton INSTANCE = new Singleton();
    }
}
