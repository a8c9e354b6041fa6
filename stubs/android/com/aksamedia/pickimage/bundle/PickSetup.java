// Stand-in for the PickImage dialog settings (com.aksamedia.pickimage.bundle.PickSetup), which no
// Maven repository here serves. Written from the app's call sites (OrderPrepareActivity.kt,
// UbahProfilActivity.kt, ImagePickPermissionCallback.kt, ConfirmAksiPermissionCallback.kt): plain
// getters and void setters, so Kotlin can assign them as properties (setup.title = ...).
//   PickSetup()          - a dialog that a tap outside or Back closes;
//   PickSetup(cancelable) - false: only the dialog's cancel button closes it.
package com.aksamedia.pickimage.bundle;

public class PickSetup {

    private final boolean cancelable;
    private String title = "Choose";
    private int titleColor = 0xFF212121;
    private int backgroundColor = 0xFFFFFFFF;
    private String progressText = "Loading...";
    private int progressTextColor = 0xFF424242;
    private String cancelText = "Cancel";
    private int cancelTextColor = 0xFF424242;
    private int buttonTextColor = 0xFF424242;
    private String cameraButtonText = "Camera";
    private String galleryButtonText = "Gallery";
    private int cameraIcon;
    private int galleryIcon;

    public PickSetup() {
        this(true);
    }

    public PickSetup(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public int getCancelTextColor() {
        return cancelTextColor;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getCameraButtonText() {
        return cameraButtonText;
    }

    public void setCameraButtonText(String cameraButtonText) {
        this.cameraButtonText = cameraButtonText;
    }

    public String getGalleryButtonText() {
        return galleryButtonText;
    }

    public void setGalleryButtonText(String galleryButtonText) {
        this.galleryButtonText = galleryButtonText;
    }

    /** Drawable resource id of the camera button icon; 0 uses a built-in one. */
    public int getCameraIcon() {
        return cameraIcon;
    }

    public void setCameraIcon(int cameraIcon) {
        this.cameraIcon = cameraIcon;
    }

    /** Drawable resource id of the gallery button icon; 0 uses a built-in one. */
    public int getGalleryIcon() {
        return galleryIcon;
    }

    public void setGalleryIcon(int galleryIcon) {
        this.galleryIcon = galleryIcon;
    }
}
