package indev.initukang.user.activity.order;

import java.io.File;

/**
 * One picture slot of the order form. An empty slot has the path "" and no file.
 */
public class ModelImagePick {

    private String path;

    private File file;

    public ModelImagePick(String path, File file) {
        this.path = path;
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        return file;
    }
}
