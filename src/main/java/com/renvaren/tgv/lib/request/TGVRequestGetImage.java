package com.renvaren.tgv.lib.request;

/**
 * Asks for an image, from the gallery or the camera; answered with its path.
 */
public class TGVRequestGetImage extends TGVRequestResponseEvent {
    private final TGVRequestImageType imageType;

    TGVRequestGetImage(Object source, TGVUserRequest request, TGVRequestImageType imageType) {
        super(source, request);
        this.imageType = imageType;
    }

    public TGVRequestImageType getImageType() {
        return imageType;
    }
}
