/*
 * Keys for TGVConfig.setInt and setString, which send key.name() to the core, so each constant's
 * exact spelling is the key the core receives.
 */
package com.renvaren.tgv.lib.config;

/**
 * Configuration keys; each is handed to the TGV Core under its name.
 */
public enum TGVConfigKeyString {
    /**
     * These constants have no int code, and only their names are sent. Their order carries no
     * meaning, but renaming a constant changes the key the core sees.
     */
    DispmanPageBufferSize,
    Renvaren_HQCacheWidth,
    Renvaren_HQCacheHeight,
    RenvarenInt_wanderThreshold,
    Renvaren_resourcePath,
    Renvaren_settingsPath,
    Renvaren_userDocumentsFolder,
    Renvaren_inlineTextEntry,
    RenvarenConfig_hasMenuButton,
    RenvarenConfig_appMarketUrl,
    RenvarenConfig_appMarketRateUrl,
    RenvarenConfig_cameraSupported,
    RenvarenConfig_startedWithTempFile,
    RenvarenConfig_emailSupported,
    RenvarenConfig_printingSupported,
    RenvarenConfig_docEditable,
    RenvarenConfig_premiumFeatures,
    RenvarenConfig_columnResizable,
    RenvarenConfig_saveAs,
    RenvarenConfig_allowSave,
    RenvarenConfig_allowUpload,
    RenvarenConfig_allowUploadAs,
    RenvarenConfig_allowPdfExport,
    RenvarenConfig_allowClipboard,
    Boxdotnet_refreshToken
}
