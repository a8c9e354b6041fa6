/*
 * Receives review list results: the first page, later pages, the summary score and the own-review
 * flag.
 */
package indev.initukang.user.activity.order.review;

import java.util.List;

public interface ReviewListView {
    void onReviewList(List<ModelItemReview> items);

    void onReviewListPaging(List<ModelItemReview> items);

    void setSummaryScore(String summary);

    void setFeedbackButton(boolean isVisible);
}
