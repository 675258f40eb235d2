package tech.jalvalor.core_sdk.core;

public final class SdkInitializer {
    /**
     * Repeated calls do nothing more, because class initialization runs only once.
     */
    public static void initialize() {
        // Reading the instance forces the class to initialize.
        SdkBootstrap sdkBootstrap = SdkBootstrap.INSTANCE;
    }
}
