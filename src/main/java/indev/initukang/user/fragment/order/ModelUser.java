package indev.initukang.user.fragment.order;

/**
 * The ordering user inside an order (or a chat notification): {"id": n}.
 */
public class ModelUser {

    private Integer id;

    public Integer getId() {
        return id;
    }
}
