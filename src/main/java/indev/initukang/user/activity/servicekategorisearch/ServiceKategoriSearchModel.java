/*
 * Group built once through its constructor, with only its name and service list read back.
 */
package indev.initukang.user.activity.servicekategorisearch;

import indev.initukang.user.activity.servicekategori.ModelSubKategori;

import java.util.List;

/**
 * A titled group of suggested services shown while the search field is empty.
 */
public class ServiceKategoriSearchModel {
    private int id;
    private String name;
    private List<ModelSubKategori> modelSubKategoris;

    public ServiceKategoriSearchModel(int id, String name, List<ModelSubKategori> modelSubKategoris) {
        this.id = id;
        this.name = name;
        // The list is kept as given, not copied, so later changes to the caller's list show up in
        // the group.
        this.modelSubKategoris = modelSubKategoris;
    }

    public String getName() {
        return name;
    }

    public List<ModelSubKategori> getModelSubKategoris() {
        return modelSubKategoris;
    }
}
