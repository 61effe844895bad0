/*
 * Declares the eleven texts of the smart help cards, grouped by card: cast introduction, smart
 * install, guided install and multi-device install.
 */
package app.cardconfig;

/**
 * The texts of the smart help cards.
 */
public interface CardTextSource {
    String getCardCastIntroductionTitle();

    /**
     * The subtitles and multi-device texts are CharSequence so that they can carry styling; the
     * other texts are plain strings.
     */
    CharSequence getCardCastIntroductionSubtitle();

    String getCardCastIntroductionConfirmActionLabel();

    String getCardSmartInstallTitle();

    CharSequence getCardSmartInstallSubtitle();

    String getCardSmartInstallConfirmActionLabel();

    String getCardSmartInstallGuidedTitle();

    String getCardSmartInstallGuidedSubtitle();

    String getCardSmartInstallGuidedConfirmActionLabel();

    CharSequence getCardSmartInstallMultiDeviceTitle();

    CharSequence getCardSmartInstallMultiDeviceSubtitle();
}
