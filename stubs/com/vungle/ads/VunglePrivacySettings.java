// Stand-in for the Vungle SDK's privacy settings, which cannot be had here.
package com.vungle.ads;

public class VunglePrivacySettings {
    public static void setGDPRStatus(boolean optedIn, String consentMessageVersion) {}

    public static void setCCPAStatus(boolean optedIn) {}
}
