package indev.initukang.user.library.spinnerdialog;

/**
 * One choice of the searchable picker dialog (layout dialog_spinner): the id that is kept and the
 * name that is shown. The third value is a free note; every caller passes "".
 */
public class ModelSpinnerDialog {
    private String id;
    private String name;
    private String note;

    public ModelSpinnerDialog(String id, String name, String note) {
        this.id = id;
        this.name = name;
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
