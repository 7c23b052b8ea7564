/*
 * Wraps a platform type in a Platform value, which TOPAuthorizeApi passes to each handler's
 * onCreate; the outer class is never instantiated.
 */
package com.dradatro.topsdk.core.config;

import com.dradatro.topsdk.core.enums.PlatformTypeEnum;

public final class TOPPlatformConfig {

    private TOPPlatformConfig() {
    }

    public static class Platform {

        private final PlatformTypeEnum name;

        public Platform(PlatformTypeEnum name) {
            this.name = name;
        }

        public PlatformTypeEnum getName() {
            return name;
        }
    }
}
