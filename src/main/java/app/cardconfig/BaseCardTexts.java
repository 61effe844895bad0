/*
 * A delegating CardTextSource: each of the eleven getters returns whatever the wrapped source
 * returns for the same text. A subclass overrides only the texts it resolves itself and inherits
 * the rest from the wrapped source. This lets one source serve as the fallback for another, the
 * way CastConfig wraps configured texts around the SDK's defaults.
 */
package app.cardconfig;

/**
 * Card texts that hand every getter on to another source; subclasses override the ones they
 * resolve themselves.
 */
public class BaseCardTexts implements CardTextSource {
    /**
     * The fallback for every text. It is fixed at construction and must not be null, because every
     * getter calls it.
     */
    private final CardTextSource source;

    public BaseCardTexts(CardTextSource source) {
        this.source = source;
    }

    @Override
    public String getCardCastIntroductionTitle() {
        // The object is returned exactly as the source gave it, so a styled CharSequence from the
        // source keeps its styling through this layer.
        return source.getCardCastIntroductionTitle();
    }

    @Override
    public CharSequence getCardCastIntroductionSubtitle() {
        return source.getCardCastIntroductionSubtitle();
    }

    @Override
    public String getCardCastIntroductionConfirmActionLabel() {
        return source.getCardCastIntroductionConfirmActionLabel();
    }

    @Override
    public String getCardSmartInstallTitle() {
        return source.getCardSmartInstallTitle();
    }

    @Override
    public CharSequence getCardSmartInstallSubtitle() {
        return source.getCardSmartInstallSubtitle();
    }

    @Override
    public String getCardSmartInstallConfirmActionLabel() {
        return source.getCardSmartInstallConfirmActionLabel();
    }

    @Override
    public String getCardSmartInstallGuidedTitle() {
        return source.getCardSmartInstallGuidedTitle();
    }

    @Override
    public String getCardSmartInstallGuidedSubtitle() {
        return source.getCardSmartInstallGuidedSubtitle();
    }

    @Override
    public String getCardSmartInstallGuidedConfirmActionLabel() {
        return source.getCardSmartInstallGuidedConfirmActionLabel();
    }

    @Override
    public CharSequence getCardSmartInstallMultiDeviceTitle() {
        return source.getCardSmartInstallMultiDeviceTitle();
    }

    @Override
    public CharSequence getCardSmartInstallMultiDeviceSubtitle() {
        return source.getCardSmartInstallMultiDeviceSubtitle();
    }
}
