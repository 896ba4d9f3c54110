package com.ixdafen.rxdrone.icatch.data.type;

import com.evsalor.reliant.customer.type.ICatchFile;

/**
 * Kind of file on the camera's card, as the gallery asks for it.
 */
public enum FileType {
    FILE_PHOTO(1),
    FILE_VIDEO(2),
    /** Photos and videos alike. */
    FILE_ALL(0);

    /** ICatchFile.getFileType of this kind; 0 for every kind. */
    private final int sdkType;

    FileType(int sdkType) {
        this.sdkType = sdkType;
    }

    /** Whether the camera file is of this kind. */
    public boolean matches(ICatchFile file) {
        return file != null && (sdkType == 0 || file.getFileType() == sdkType);
    }
}
