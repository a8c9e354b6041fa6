package indev.initukang.user.activity.order;

/**
 * The job invoice of an order ("invoice.job" in order/show): the same fields as the survey invoice.
 */
public class ModelOrderDetailInvoiceJob extends ModelOrderDetailInvoiceSurvey {
}
