/*
 * Chooses Kotlin's default random source by platform level. A thread-local JDK-backed random is
 * used when the SDK level is at least 34 or unknown, and the inherited default otherwise. The SDK
 * level is read once by reflection in a holder class, so no Android class is referenced directly.
 */
package app.compat;

import kotlin.random.Random;

public class CompatPlatform extends kotlin.internal.PlatformImplementations {

    private final boolean isApiAtLeast(int level) {
        Integer sdkInt = SdkHolder.sdkInt;
        return sdkInt == null || sdkInt.intValue() >= level;
    }

    @Override
    public Random defaultPlatformRandom() {
        if (isApiAtLeast(34)) {
            return new kotlin.random.jdk8.PlatformThreadLocalRandom();
        } else {
            return super.defaultPlatformRandom();
        }
    }

    private static final class SdkHolder {
        public static final SdkHolder INSTANCE = new SdkHolder();
        public static final Integer sdkInt;

        static {
            Integer value = null;
            try {
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                Object field = versionClass.getField("SDK_INT").get(null);
                Integer parsed = field instanceof Integer ? (Integer) field : null;
                // Non-integer or non-positive values leave the level null, which isApiAtLeast
                // treats as new enough.
                if (parsed != null && parsed > 0) {
                    value = parsed;
                }
            } catch (Throwable t) {
                // Build class unavailable; the SDK level stays unknown.
            }
            sdkInt = value;
        }
    }
}
