/*
 * Tells the review form screen that a review was accepted.
 */
package indev.initukang.user.activity.order.review;

public interface ReviewFormView {
    void onSuccess();
}
