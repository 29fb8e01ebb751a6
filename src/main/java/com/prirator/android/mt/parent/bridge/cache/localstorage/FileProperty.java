package com.prirator.android.mt.parent.bridge.cache.localstorage;

/**
 * Kinds of downloaded or recorded files: each has its own folder under the app's storage root
 * (getPath, with a trailing separator, created on use) and a file name suffix.
 */
public enum FileProperty {
    /**
     * Voice recordings and downloaded voice messages.
     */
    VOICE("voice", ".amr"),
    /**
     * Practice pages saved as HTML.
     */
    HTML("html", ".html"),
    /**
     * Empty marker files, one per image id whose original has been fetched.
     */
    JPG_ORIGINAL_FILE_SIGN("image/original", "");

    private final String folder;
    private final String suffix;

    FileProperty(String folder, String suffix) {
        this.folder = folder;
        this.suffix = suffix;
    }

    public String getPath() {
        return LocalFileStorageManager.getInstance().getFolderPath(folder);
    }

    public String getSuffix() {
        return suffix;
    }
}
